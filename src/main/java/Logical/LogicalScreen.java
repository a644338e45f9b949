/*
 * Runs one level of a ball-routing puzzle on a 6 by 5 grid, drawn into a 128 by 128 off-screen
 * buffer. loadLevel reads 100 bytes per level from /logical.dat, fills the static tileTypes,
 * tileData and pieceGrid arrays, and paints the static board and HUD into buffer once. paint
 * copies that buffer, draws the moving balls, bars and cursor on top, then calls gameTick while
 * this screen is current, so painting and simulation keep each other going through canvas.repaint.
 * Key presses move a cursor, start a wheel, or select one and shoot a ball from one of its sides;
 * balls travel through tiles until they land in a free side of a wheel. When every wheel reports
 * locked, the wheels are removed one by one with explosions and the level completes, while running
 * out of steps or time fails it.
 */
package Logical;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Game state lives in static fields shared with the static drawing and movement helpers, so one
 * set of board, ball and timer state exists however many instances are made.
 */
class LogicalScreen extends BaseScreen
{
   static final byte TILE_EMPTY = 0;

   static final byte TILE_PIECE = 1;
   static final byte TILE_BLOCK_LEFT = 2;
   static final byte TILE_BLOCK_B = 3;
   static final byte TILE_BLOCK_C = 4;
   static final byte TILE_PORTAL_A = 5;
   static final byte TILE_BLOCK_D = 6;
   static final byte TILE_LOCK_A = 7;
   static final byte TILE_SOCKET = 8;
   static final byte TILE_GATE_A = 9;
   static final byte TILE_ROTATOR_A = 10;
   static final byte TILE_ROTATOR_B = 11;
   static final byte TILE_ROTATOR_C = 12;
   static final byte TILE_SWITCH_A = 13;
   static final byte TILE_SWITCH_B = 14;
   static final byte TILE_SPAWN_A = 15;
   static final byte TILE_SPAWN_B = 16;
   static final byte TILE_SPAWN_C = 17;
   static final byte TILE_TURN_A = 18;
   static final byte TILE_TURN_B = 19;
   static final byte TILE_TURN_C = 20;
   static final byte TILE_TURN_D = 21;
   static final byte TILE_TIMER_BONUS = 22;
   static final byte TILE_FLAG = 23;
   static final byte TILE_GOAL = 24;

   static final int SCREEN_HEIGHT = 128;
   static final int SCREEN_WIDTH = 128;

   public static final int DIR_NONE = 0;

   public static final int DIR_LEFT = 7;

   public static final int DIR_UP = 9;

   public static final int BOARD_MARGIN_X = 19;
   public static final int BOARD_MARGIN_Y = 19;
   public static final int CELL_SIZE_X = 7;
   public static final int CELL_SIZE_Y = 7;
   public static final int PIECE_INSET = 6;
   public static final int PIECE_INSET_B = 6;
   public static final int PIECE_OFFSET = 7;
   public static final int PIECE_OFFSET_B = 7;
   public static final int HUD_HEIGHT = 28;
   public static final int HUD_BAR_HEIGHT = 14;
   /**
    * Offsets from a cell's top-left corner to the 7 px ball slot on each side, indexed 0 up, 1
    * left, 2 right, 3 down to match the side indices of Column.colors; EXIT_DX[3] and EXIT_DY[1]
    * are both 6 and together give the cell centre that movePiece tests.
    */
   public static final int[] EXIT_DX = new int[] { 6, 0, 12, 6 };

   public static final int[] EXIT_DY = new int[] { 0, 6, 6, 12 };

   public static final int[][] LINK_OFFSETS = new int[][] { { 4, 1, 11, 8 }, { 2, 2, 10, 10 }, { 1, 3, 9, 11 } };

   public static final int[][] LINK_TABLE = new int[][] { { 1, 8, 4, 11 }, { 2, 10, 2, 10 }, { 3, 11, 1, 9 } };

   public static final int[] CELL_BORDERS = new int[] { 19, 38, 57, 76 };

   public static final int QUEUE_LIMIT = 95;

   private static final int CURSOR_DELAY = 32;
   private static final int CURSOR_STEP = 20;
   private static final int SPEED_FAST = 5;
   private static final int SPEED_NORMAL = 7;
   private static final int SPEED_SLOW = 6;
   private static final int MAX_WAIT = 30;
   private static final int MIN_WAIT = 3;
   private static final int MIN_FRAMES = 3;
   private static final int MIN_SPEED = 3;
   private static final int[] SLOT_X = new int[] { 85, 79, 91, 85 };

   private static final int[] SLOT_Y = new int[] { 1, 5, 5, 8 };

   private static final int SLOT_X_BASE = 77;
   private static final int SLOT_INDEX_ZERO = 0;
   private static final int SLOT_WAIT = 30;
   private static final int SLOT_LIMIT = 12;
   private static final int MAX_LEVELS = 64;
   private static final int GRID_COLS_MIN = 3;
   private static final int GRID_ROWS_MIN = 6;
   private static final int MIN_MOVES = 3;
   public static final int TILE_GRID_W = 6;
   public static final int TILE_GRID_H = 5;
   public static final int PIECE_TYPES = 7;
   public static final int PIECE_LIMIT = 14;
   public static final int BONUS_LIMIT = 13;
   public static final int ROTATE_LIMIT = 6;
   /**
    * Set from hookImage in loadResources; paint uses HOOK_HEIGHT so that the hook's bottom edge
    * sits 6 px below the top of a locked wheel's cell.
    */
   public static int HOOK_WIDTH;
   public static int HOOK_HEIGHT;
   /**
    * Indexed by the 4-bit open mask from buildOpenMask; each pair gives the sprite's column and
    * row in the modules image in 19 px steps.
    */
   private static final byte[] WALL_DX = new byte[] { 0, 4, 6, 0, 7, 3, 7, 9, 5, 6, 2, 11, 1, 12, 10, 8 };

   private static final byte[] WALL_DY = new byte[] { 0, 1, 1, 1, 1, 1, 0, 0, 1, 0, 1, 0, 1, 0, 0, 0 };

   /**
    * RGB values indexed by a colour from 0 to 3; drawPreview uses previewColor here, and entry 1
    * is also the fill colour of the time bar.
    */
   private static final int[] PALETTE = new int[] { 16711680, 15773712, 255, 65280 };

   private static final long BONUS_TIMEOUT = 90L;
   /**
    * Head of the Explosion chain walked by paint and gameTick; while it is non-null, match
    * resolution and the removal step both wait.
    */
   static Explosion firstSprite;
   private Game game;
   public static Image wheelsImage;
   static Image ballsImage;
   private static Image lowerImage;
   private static Image cursorImage;
   private static Image bubbleImageA;
   private static Image bubbleImageB;
   private static Image hookImage;
   /**
    * Highest level that startLevel accepts; it is read from and written to byte 0 of the record.
    */
   private static int maxLevelUnlocked;
   /**
    * Level to resume when startLevel gets -1, or -1 when there is none; loaded from byte 1 of the
    * record.
    */
   public static int lastLevelIndex;
   public static int currentLevel;
   /**
    * Pool of four flying balls; state -1 marks a free slot, and states 1 to 4 move the ball up,
    * left, right and down in movePiece.
    */
   private static TileCell[] pieces;
   /**
    * Ball waiting to be dropped that shuttles along the top row; in updateCursor state 2 moves it
    * right and any other state moves it left.
    */
   private static TileCell cursorPiece;
   /**
    * Three queued colours shown from index queueStart onward; queueStart -1 hides the queue.
    */
   static int[] queueColors;
   static int queueStart;
   /**
    * Frames left, starting at 10 from resetCounters, before rerollCounters runs while counters[0]
    * is 0 and the combo lock is on.
    */
   static int timeCounter;
   /**
    * Four HUD slots where 0 is empty and 1 to 4 pick the ball sprite drawn by drawCounters.
    */
   static int[] counters;
   static boolean comboLockEnabled;
   /**
    * Tile type per cell indexed [column][row] over 6 by 5; values 22 and 24 from the file are
    * stored as 3 and 4.
    */
   static int[][] tileTypes;
   /**
    * Per-cell parameter, one less than the level byte, used as the colour for gate and recolour
    * tiles.
    */
   static int[][] tileData;
   /**
    * Wheel per cell, created only where the tile type is 1; the removal phase sets cells back to
    * null.
    */
   static Column[][] pieceGrid;
   /**
    * Off-screen image holding the static board and HUD; the helpers that patch HUD parts draw into
    * it when given null.
    */
   public static Image buffer;
   private static boolean previewEnabled;
   private static long timeLimit;
   private static long startTime;
   /**
    * Frames per step of the step bar; 0 or less turns the step countdown off in gameTick.
    */
   private static int ticksPerStep;
   /**
    * Steps left before the level fails, reset to 208 by each call to resetCursor.
    */
   private static int stepsLeft;
   private static int tickCounter;
   private static int animFrame;
   private static Random random;
   private static int cursorX;
   private static int cursorY;
   /**
    * 0 means arrow keys move the cursor; 1 means the wheel under the cursor is selected and the
    * next arrow key shoots from it.
    */
   private static int selectState;
   /**
    * True while the Get Ready screen shows; the first key press clears it and play starts.
    */
   private static boolean readyPhase;
   private static int previewColor;
   /**
    * -1 while playing, -2 once all wheels are locked and no removal has started, otherwise the
    * index column + 6 * row of the wheel being removed.
    */
   private static int removalIndex;
   static int movesCount;
   static int scoreBonus;
   /**
    * Play time in ms recorded when all wheels lock; getProgressPercent reads it.
    */
   private static long elapsedTime;
   public static int livesLeft;
   private static boolean timedMode;
   private static int readyTicks;
   static String message;
   /**
    * Frames left for the current message; paint counts it down and clears message at 0.
    */
   static int messageTimer;
   static final int MESSAGE_TIME = 80;

   public LogicalScreen(Game game, Canvas canvas)
   {
      super(canvas);
      this.game = game;
   }

   /**
    * Must run before any level is started, since it allocates every array and the buffer that
    * loadLevel and the drawing helpers use. The buffer takes the canvas size, while drawing
    * coordinates assume 128 by 128. If an image fails to load, only a message is printed, and the
    * images after it stay unassigned.
    */
   public void loadResources()
   {
      random = new Random();
      pieces = new TileCell[4];

      for (int i = 0; i < 4; i++) {
         pieces[i] = new TileCell();
         // Mark every slot free so findFreePiece can hand them out.
         pieces[i].state = -1;
      }

      cursorPiece = new TileCell();
      tileTypes = new int[6][5];
      tileData = new int[6][5];
      pieceGrid = new Column[6][5];
      queueColors = new int[3];
      counters = new int[4];
      buffer = Image.createImage(this.canvas.getWidth(), this.canvas.getHeight());
      try
      {
         cursorImage = Image.createImage("/cursor.png");
         wheelsImage = Image.createImage("/wheels.png");
         ballsImage = Image.createImage("/balls.png");
         lowerImage = Image.createImage("/lower.png");
         bubbleImageA = Image.createImage("/blubb1.png");
         bubbleImageB = Image.createImage("/blubb2.png");
         hookImage = Image.createImage("/haken.png");
         HOOK_WIDTH = hookImage.getWidth();
         HOOK_HEIGHT = hookImage.getHeight();
         Explosion.loadResources(this);
      }
      catch (IOException ex)
      {
         System.err.println("Failed loading data! ");
      }

      // Runs last, so maxLevelUnlocked and lastLevelIndex are known before startLevel checks its
      // argument.
      loadProgress();
   }

   /**
    * The four canEnterFrom checks are used only by buildOpenMask on raw bytes from the level file,
    * so types 22 and 24 are matched there before loadLevel stores them as 3 and 4.
    */
   private boolean canEnterFromLeft(int tile)
   {
      return (tile == 1) || (tile == 2) || (tile == 4) || (tile == 5) || (tile == 7) || (tile == 8) || (tile == 10) || (tile == 11) || (tile == 13) || (tile == 14);
   }

   private boolean canEnterFromRight(int tile)
   {
      return (tile == 1) || (tile == 2) || (tile == 4) || (tile == 5) || (tile == 7) || (tile == 8) || (tile == 10) || (tile == 11) || (tile == 13) || (tile == 15);
   }

   private boolean canEnterFromAbove(int tile)
   {
      return (tile == 1) || (tile == 3) || (tile == 4) || (tile == 6) || (tile == 7) || (tile == 9) || (tile == 10) || (tile == 12) || (tile == 13) || (tile == 17) || (tile == 22) || (tile == 24);
   }

   private boolean canEnterFromBelow(int tile)
   {
      return (tile == 1) || (tile == 3) || (tile == 4) || (tile == 6) || (tile == 7) || (tile == 9) || (tile == 10) || (tile == 12) || (tile == 13) || (tile == 16);
   }

   /**
    * Adds bits to mask for each neighbour whose raw tile type connects to this cell: 1 above, 8
    * below, 4 left, 2 right. Edge cells skip the missing side. The result indexes WALL_DX and
    * WALL_DY to choose the frame sprite of a direction tile.
    */
   private int buildOpenMask(int mask, int column, int row, byte[] levelData)
   {
      // Each cell takes 2 bytes and a row holds 8 cells, so the type of cell (c, r-1) sits at 2 +
      // (c + 8 * (r - 1)) * 2, which is -14 + (c + 8r) * 2; the other three offsets shift by one
      // row or one cell the same way.
      if ((row > 0) && (canEnterFromAbove(levelData[(-14 + (column + 8 * row) * 2)]))) mask |= 1;

      if ((row < 4) && (canEnterFromBelow(levelData[(18 + (column + 8 * row) * 2)]))) mask |= 8;

      if ((column > 0) && (canEnterFromLeft(levelData[(0 + (column + 8 * row) * 2)]))) mask |= 4;

      if ((column < 5) && (canEnterFromRight(levelData[(4 + (column + 8 * row) * 2)]))) mask |= 2;

      return mask;
   }

   /**
    * Resets all per-level state, decodes the grid and options from the level's 100-byte record,
    * and paints the board and HUD into buffer. Any balls in flight and the removal phase are
    * cleared, and readyPhase is set, so play waits for a key.
    */
   private void loadLevel(int level)
   {
      byte[] levelData = new byte[100];
      InputStream input = getClass().getResourceAsStream("/logical.dat");
      Image modules = null;
      try
      {
         // Records are fixed at 100 bytes, so level 3 starts at byte 300.
         input.skip(level * 100);
         for (int i = 0; i < 100; i++) {
            levelData[i] = (byte)input.read();
         }
         input.close();
         Object imageRef = null;
         // The board graphics cycle through four strips: level 0 uses modules1.png and level 5
         // uses modules2.png.
         modules = Image.createImage(new StringBuffer().append("/modules").append(Integer.toString(1 + level % 4)).append(".png").toString());
      }
      catch (IOException ex) {
         try {
            modules = Image.createImage("/modules1.png");
         }
         catch (IOException ex2)
         {
         }
      }
      Graphics graphics = buffer.getGraphics();
      // Byte 82 is the time limit in units and byte 81 the step speed; the speed is scaled by 3/2,
      // so 10 becomes 15 frames per step.
      timeLimit = levelData[82];
      ticksPerStep = levelData[81];
      ticksPerStep = ticksPerStep * 3 / 2;
      tickCounter = 0;
      selectState = 0;
      // Free every ball slot so no ball from the previous level keeps moving.
      TileCell piece0 = pieces[0];
      TileCell piece1 = pieces[1];
      TileCell piece2 = pieces[2];
      pieces[3].state = -1;
      piece2.state = -1;
      piece1.state = -1;
      piece0.state = -1;
      queueColors[2] = 0;
      queueColors[1] = 0;
      queueColors[0] = 0;
      queueStart = -1;
      removalIndex = -1;
      movesCount = 0;
      scoreBonus = 0;
      comboLockEnabled = false;
      previewEnabled = false;
      timedMode = false;
      // Also redraws the empty counter slots into buffer, which must already exist.
      resetCounters();
      readyPhase = true;
      readyTicks = 0;
      cursorY = 2;
      cursorX = 2;
      for (int j = 0; j < 6; j++)
        for (int k = 0; k < 5; k++)
        {
          // Cell (j, k) takes its type from byte 2 + 2j + 16k and its parameter from the next
          // byte.
          byte tile = (byte)(tileTypes[j][k] = levelData[(2 + (j + 8 * k) * 2)]);
          tileData[j][k] = (levelData[(3 + (j + 8 * k) * 2)] - 1);
          pieceGrid[j][k] = null;
          // Cells are 19 px squares, with the board offset 7 px right and 9 px down.
          int left = 7 + 19 * j;
          int top = 9 + 19 * k;
          // The clip keeps the large sprite strip, drawn at a negative offset, to this one cell.
          graphics.setClip(left, top, 19, 19);
          switch (tile)
          {
          case 0:
            graphics.drawImage(modules, left, top, Graphics.TOP | Graphics.LEFT);
            break;
          case 1:
            pieceGrid[j][k] = new Column(j, k);
            graphics.drawImage(wheelsImage, left, top, Graphics.TOP | Graphics.LEFT);
            break;
          case 2:
            graphics.drawImage(modules, left - 133, top, Graphics.TOP | Graphics.LEFT);
            break;
          // Type 22 is stored as 3 and falls through to draw the same sprite.
          case 22:
            tileTypes[j][k] = 3;
          case 3:
            graphics.drawImage(modules, left - 114, top, Graphics.TOP | Graphics.LEFT);
            break;
          // Type 24 is stored as 4 and falls through to draw the same sprite.
          case 24:
            tileTypes[j][k] = 4;
          case 4:
            graphics.drawImage(modules, left - 152, top, Graphics.TOP | Graphics.LEFT);
            break;
          case 5:
            graphics.drawImage(modules, left - 133, top, Graphics.TOP | Graphics.LEFT);
            // Gate, recolour and redirect tiles add a 7 px ball sprite in the cell centre, chosen
            // by the tile's colour or by a fixed offset.
            graphics.setClip(left + 6, top + 6, 7, 7);
            graphics.drawImage(ballsImage, left + 6 - tileData[j][k] * 7, top + 6, Graphics.TOP | Graphics.LEFT);
            break;
          case 6:
            graphics.drawImage(modules, left - 114, top, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(left + 6, top + 6, 7, 7);
            graphics.drawImage(ballsImage, left + 6 - tileData[j][k] * 7, top + 6, Graphics.TOP | Graphics.LEFT);
            break;
          case 7:
            graphics.drawImage(modules, left - 152, top, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(left + 6, top + 6, 7, 7);
            graphics.drawImage(ballsImage, left + 6 - tileData[j][k] * 7, top + 6, Graphics.TOP | Graphics.LEFT);
            break;
          case 8:
            graphics.drawImage(modules, left - 133, top, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(left + 6, top + 6, 7, 7);
            graphics.drawImage(ballsImage, left + 6 - 35, top + 6 - 7, Graphics.TOP | Graphics.LEFT);
            break;
          case 9:
            graphics.drawImage(modules, left - 114, top, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(left + 6, top + 6, 7, 7);
            graphics.drawImage(ballsImage, left + 6 - 42, top + 6 - 7, Graphics.TOP | Graphics.LEFT);
            break;
          case 10:
            graphics.drawImage(modules, left - 152, top, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(left + 6, top + 6, 7, 7);
            graphics.drawImage(ballsImage, left + 6 - 28, top + 6 - 7, Graphics.TOP | Graphics.LEFT);
            break;
          case 11:
            graphics.drawImage(modules, left - 133, top, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(left + 6, top + 6, 7, 7);
            graphics.drawImage(ballsImage, left + 6 - tileData[j][k] * 7, top + 6 - 14, Graphics.TOP | Graphics.LEFT);
            break;
          case 12:
            graphics.drawImage(modules, left - 114, top, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(left + 6, top + 6, 7, 7);
            graphics.drawImage(ballsImage, left + 6 - tileData[j][k] * 7, top + 6 - 14, Graphics.TOP | Graphics.LEFT);
            break;
          case 13:
            graphics.drawImage(modules, left - 152, top, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(left + 6, top + 6, 7, 7);
            graphics.drawImage(ballsImage, left + 6 - tileData[j][k] * 7, top + 6 - 14, Graphics.TOP | Graphics.LEFT);
            break;
          case 14:
            // The seed bit marks the tile's own direction: 2 for 14, 4 for 15, 1 for 16 and 8 for
            // 17, matching the right, left, up and down turns in movePiece.
            int mask = buildOpenMask(2, j, k, levelData);
            graphics.drawImage(modules, left - WALL_DX[mask] * 19, top - WALL_DY[mask] * 19, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(left + 6, top + 6, 7, 7);
            graphics.drawImage(ballsImage, left + 6 - 0, top + 6 - 7, Graphics.TOP | Graphics.LEFT);
            break;
          case 15:
            mask = buildOpenMask(4, j, k, levelData);
            graphics.drawImage(modules, left - WALL_DX[mask] * 19, top - WALL_DY[mask] * 19, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(left + 6, top + 6, 7, 7);
            graphics.drawImage(ballsImage, left + 6 - 14, top + 6 - 7, Graphics.TOP | Graphics.LEFT);
            break;
          case 16:
            mask = buildOpenMask(1, j, k, levelData);
            graphics.drawImage(modules, left - WALL_DX[mask] * 19, top - WALL_DY[mask] * 19, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(left + 6, top + 6, 7, 7);
            graphics.drawImage(ballsImage, left + 6 - 7, top + 6 - 7, Graphics.TOP | Graphics.LEFT);
            break;
          case 17:
            mask = buildOpenMask(8, j, k, levelData);
            graphics.drawImage(modules, left - WALL_DX[mask] * 19, top - WALL_DY[mask] * 19, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(left + 6, top + 6, 7, 7);
            graphics.drawImage(ballsImage, left + 6 - 21, top + 6 - 7, Graphics.TOP | Graphics.LEFT);
            break;
          case 18:
          case 19:
          case 20:
          case 21:
          case 23:
            graphics.drawImage(modules, left, top, Graphics.TOP | Graphics.LEFT);
          }
          currentLevel = level;
        }
      // level options are stored among the first 40 bytes
      for (int i = 0; i < 40; i++) {
         switch (levelData[i])
         {
         case 19:
            timedMode = true;
            // Clamped to 1 to 10 units of 90 s, so a byte of 4 gives 360000 ms and a byte of 0
            // gives 90000 ms.
            if (timeLimit > 10L) timeLimit = 10L;
            if (timeLimit < 1L) {
            	timeLimit = 1L;
            }

            timeLimit *= 90000L;
            startTime = System.currentTimeMillis();
            break;
         case 20:
            comboLockEnabled = true;
            break;
         case 21:
            queueStart = 0;
            // Three consecutive colours mod 4, such as 2, 3, 0. The hint shown follows the first
            // one.
            queueColors[0] = (random.nextInt() & 0x3);
            queueColors[1] = (queueColors[0] + 1 & 0x3);
            queueColors[2] = (queueColors[1] + 1 & 0x3);
            message = Messages.HINTS[(3 + queueColors[0])];
            messageTimer = MESSAGE_TIME;
            break;
         case 23:
            // Falls through into the empty cases, so nothing else runs for it.
            previewEnabled = true;
            previewColor = (random.nextInt() & 0x3);
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
         case 15:
         case 16:
         case 17:
         case 18:
         case 22:
         }
      }
      // Draw the lower HUD strip, the top border from the modules strip, and black side bars that
      // the step and time bars later draw over.
      graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
      graphics.drawImage(lowerImage, 0, 104, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(0, 0, 7, 9);
      graphics.drawImage(modules, -171, -19, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(121, 0, 7, 9);
      graphics.drawImage(modules, -50, -19, Graphics.TOP | Graphics.LEFT);
      for (int j = 0; j < 6; j++) {
         graphics.setClip(7 + j * 19, 0, 19, 9);
         graphics.drawImage(modules, 7 + j * 19 - 152, -19, Graphics.TOP | Graphics.LEFT);
      }
      graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 9, 7, 95);
      graphics.fillRect(121, 9, 7, 95);
      graphics.fillRect(0, 104 + lowerImage.getHeight(),128, 20);
      drawQueue(graphics);
      drawCounters(graphics);
      drawPreview(graphics);
      // Pick the first ball to drop; this also refreshes the preview when it is enabled.
      resetCursor();
   }

   /**
    * Redraws the queue area of buffer, or of the given graphics: the background is restored first,
    * then the colours from queueStart onward, each 7 px apart.
    */
   static void drawQueue(Graphics graphics) {
      if (graphics == null) {
         graphics = buffer.getGraphics();
      }
      graphics.setClip(32, 104, 20, 5);
      graphics.drawImage(lowerImage, 0, 104, Graphics.TOP | Graphics.LEFT);
      if (queueStart >= 0) {
         for (int i = queueStart; i < 3; i++) {
            graphics.setClip(32 + i * 7, 105, 6, 5);
            graphics.drawImage(ballsImage, 32 + i * 7 - (4 + queueColors[i]) * 7, 103, Graphics.TOP | Graphics.LEFT);
         }
      }
   }

   /**
    * Redraws the four counter slots, restoring their background first so that emptied slots
    * disappear. Returns early when loadResources has not run.
    */
   static void drawCounters(Graphics graphics) {
      if (buffer == null) {
         return;
      }
      if (graphics == null) {
         graphics = buffer.getGraphics();
      }
      graphics.setClip(77, 104, 30, 12);
      graphics.drawImage(lowerImage, 0, 104, Graphics.TOP | Graphics.LEFT);
      for (int i = 0; i < 4; i++)
         if (counters[i] != 0) {
            graphics.setClip(SLOT_X[i], 104 + SLOT_Y[i], 3, 3);
            // The sprite shift picks the ball image for values 1 to 4 and places a 3 by 3 part of
            // it in the slot.
            graphics.drawImage(ballsImage, SLOT_X[i] - 30 - (counters[i] - 1) * 7, 104 + SLOT_Y[i] - 3, Graphics.TOP | Graphics.LEFT); }
   }

   /**
    * Paints the next cursor colour as a small bar; when preview is off nothing is drawn, and an
    * old bar stays until loadLevel redraws the HUD.
    */
   static void drawPreview(Graphics graphics)
   {
      if (graphics == null) {
         graphics = buffer.getGraphics();
      }
      if (previewEnabled) {
         graphics.setColor(PALETTE[previewColor]);
         graphics.fillRect(64, 107, 6, 3);
      }
   }

   /**
    * Empties the counters and restarts the 10-frame countdown used by gameTick.
    */
   static void resetCounters() {
      timeCounter = 10;
      counters[2] = (counters[3] = 0);
      counters[0] = (counters[1] = 0);
      drawCounters(null);
   }

   /**
    * Fills every slot with a colour from 1 to 4, so counters[0] is non-zero again and the
    * countdown in gameTick stops.
    */
   static void rerollCounters() {
      for (int i = 0; i < 4; i++) {
         counters[i] = (1 + (random.nextInt() & 0x3));
      }
      drawCounters(null);
      message = Messages.HINTS[7];
      messageTimer = MESSAGE_TIME;
   }

   /**
    * Prepares the next ball to drop. It starts at x 128 with state 2, so the first updateCursor
    * step pushes it past 114 and turns it left. Resetting stepsLeft means the step bar refills
    * after each drop.
    */
   private static void resetCursor() {
      cursorPiece.x = 128;
      cursorPiece.y = 2;
      cursorPiece.state = 2;
      if (previewEnabled) {
         // While the preview is shown, the previewed colour is used and a new preview is drawn.
         cursorPiece.color = previewColor;
         previewColor = (random.nextInt() & 0x3);
         drawPreview(null);
      } else {
         cursorPiece.color = (random.nextInt() & 0x3);
      }
      // 208 steps map to the 95 px bar, so the bar starts empty and fills as steps run out.
      stepsLeft = 208;
   }

   /**
    * Returns the first free slot or null; callers show a hint or keep waiting when all four balls
    * are in flight.
    */
   private static TileCell findFreePiece()
   {
      for (int i = 0; i < 4; i++)
        if (pieces[i].state == -1) {
          return pieces[i];
        }
      return null;
   }

   /**
    * Used for left and right shots, while canPassHorizontal is used for up and down shots; both
    * accept types 14 to 17.
    */
   private boolean canPassVertical(int tile)
   {
      return (tile == 1) || (tile == 2) || (tile == 4) || (tile == 5) || (tile == 7) || (tile == 8) || (tile == 10) || (tile == 11) || (tile == 13) || (tile == 14) || (tile == 15) || (tile == 16) || (tile == 17);
   }

   private boolean canPassHorizontal(int tile)
   {
      return (tile == 1) || (tile == 3) || (tile == 4) || (tile == 6) || (tile == 7) || (tile == 9) || (tile == 10) || (tile == 12) || (tile == 13) || (tile == 14) || (tile == 15) || (tile == 16) || (tile == 17);
   }

   /**
    * During the ready screen any key only starts play. After that, keys 1 and 3 go to the wheel
    * under the cursor in either state. Otherwise selectState chooses between moving the cursor and
    * shooting from the selected wheel.
    */
   public void keyPressed(int keyCode)
   {
      if (readyPhase) {
         readyPhase = false;
         return;
      }
      // Key 5 is folded into the left soft key so both act as select.
      if (keyCode == Canvas.KEY_NUM5) {
         keyCode = SoftKeyCanvas.LEFT_SOFT_KEY;
      }
      int action = getAction(keyCode);
      // A FIRE game action that does not come from the soft keys acts like key 1.
      if ((keyCode != SoftKeyCanvas.LEFT_SOFT_KEY) && (keyCode != SoftKeyCanvas.RIGHT_SOFT_KEY) && (action == Canvas.FIRE)) {
         keyCode = Canvas.KEY_NUM1;
      }
      // Handled before selectState is checked, so these keys also cancel a pending selection.
      switch (keyCode)
      {
      case Canvas.KEY_NUM3:
         selectState = 0;
         if (pieceGrid[cursorX][cursorY] == null) {
            message = Messages.HINTS[1];
            messageTimer = MESSAGE_TIME;
         }
         else {
            pieceGrid[cursorX][cursorY].start(1);
         }
         return;
      case Canvas.KEY_NUM1:
         selectState = 0;
         if (pieceGrid[cursorX][cursorY] == null) {
            message = Messages.HINTS[1];
            messageTimer = MESSAGE_TIME;
         }
         else {
            pieceGrid[cursorX][cursorY].start(0);
         }
         return;
      default:
         break;
      }
      // The remapping above turns key 5 into the left soft key, so selection goes through the
      // first case.
      if (selectState == 0) {
         switch (keyCode) {
         case SoftKeyCanvas.LEFT_SOFT_KEY:
         case Canvas.KEY_NUM5:
            // Selection needs a wheel under the cursor; on an empty cell the key is ignored.
            if (pieceGrid[cursorX][cursorY] != null) {
               selectState = 1;
            }
            break;
         case SoftKeyCanvas.RIGHT_SOFT_KEY:
            game.showPause(this);
            break;
         case -5:
         case -4:
         case -3:
         case -2:
         case -1:
         case 0:
         case Canvas.KEY_NUM0:
         case Canvas.KEY_NUM2:
         case Canvas.KEY_NUM4:
         case Canvas.KEY_NUM6:
         case Canvas.KEY_NUM7:
         case Canvas.KEY_NUM8:
         case Canvas.KEY_NUM9:
         case Canvas.KEY_POUND:
         case Canvas.KEY_STAR:
         default:
            // The cursor wraps at the edges: up from row 0 goes to row 4, and right from column 5
            // goes to column 0.
            switch (action)
            {
            case Canvas.UP:
               if (cursorY > 0) {
                  cursorY -= 1; } else {
                  cursorY = 4;
               }
               break;
            case Canvas.LEFT:
               if (cursorX > 0) {
                  cursorX -= 1; } else {
                  cursorX = 5;
               }
               break;
            case Canvas.RIGHT:
               if (cursorX < 5) {
                  cursorX += 1; } else {
                  cursorX = 0;
               }
               break;
            case Canvas.DOWN:
               if (cursorY < 4) {
                  cursorY += 1; } else {
                  cursorY = 0;
               }
               break;
            case 3:
            case 4:
            default:
            }
            break;
         }
      } else {
         // Shoots from the selected side if there is a neighbour in that direction, its tile type
         // lets balls through, the wheel holds a colour on that side, and any neighbouring wheel
         // has its facing side empty. The colour leaves the wheel and becomes a flying ball.
         switch (action) {
         case Canvas.UP:
            if ((cursorY > 0) && (canPassHorizontal(tileTypes[cursorX][(cursorY - 1)])) && (pieceGrid[cursorX][cursorY].colors[0] != 0) && ((pieceGrid[cursorX][(cursorY - 1)] == null) || (pieceGrid[cursorX][(cursorY - 1)].colors[3] == 0)))
            {
               TileCell piece = findFreePiece();
               if (piece == null) {
                  message = Messages.HINTS[13];
                  messageTimer = MESSAGE_TIME;
               } else {
                  piece.state = 1;
                  // The ball starts at the side's slot, so a ball shot up from cell (2, 1) starts
                  // at x 7 + 38 + 6 = 51, y 9 + 19 = 28.
                  piece.x = (7 + cursorX * 19 + EXIT_DX[0]);
                  piece.y = (9 + cursorY * 19 + EXIT_DY[0]);
                  // Wheel sides store colour plus one, with 0 meaning empty, so one is taken off
                  // for the ball.
                  piece.color = (pieceGrid[cursorX][cursorY].colors[0] - 1);
                  pieceGrid[cursorX][cursorY].clearSide(0);
                  piece.column = cursorX;
                  piece.row = cursorY;
                  Game.soundPlayer.playSound(SoundPlayer.SOUND_SHOOT);
               }
            }
            break;
         case Canvas.DOWN:
            if ((cursorY < 4) && (canPassHorizontal(tileTypes[cursorX][(cursorY + 1)])) && (pieceGrid[cursorX][cursorY].colors[3] != 0) && ((pieceGrid[cursorX][(cursorY + 1)] == null) || (pieceGrid[cursorX][(cursorY + 1)].colors[0] == 0)))
            {
               TileCell piece = findFreePiece();
               if (piece == null) {
                  message = Messages.HINTS[13];
                  messageTimer = MESSAGE_TIME;
               } else {
                  piece.state = 4;
                  piece.x = (7 + cursorX * 19 + EXIT_DX[3]);
                  piece.y = (9 + cursorY * 19 + EXIT_DY[3]);
                  piece.color = (pieceGrid[cursorX][cursorY].colors[3] - 1);
                  pieceGrid[cursorX][cursorY].clearSide(3);
                  piece.column = cursorX;
                  piece.row = cursorY;
                  Game.soundPlayer.playSound(SoundPlayer.SOUND_SHOOT);
               }
            }
            break;
         case Canvas.LEFT:
            if ((cursorX > 0) && (canPassVertical(tileTypes[(cursorX - 1)][cursorY])) && (pieceGrid[cursorX][cursorY].colors[1] != 0) && ((pieceGrid[(cursorX - 1)][cursorY] == null) || (pieceGrid[(cursorX - 1)][cursorY].colors[2] == 0)))
            {
               TileCell piece = findFreePiece();
               if (piece == null) {
                  message = Messages.HINTS[13];
                  messageTimer = MESSAGE_TIME;
               } else {
                  piece.state = 2;
                  piece.x = (7 + cursorX * 19 + EXIT_DX[1]);
                  piece.y = (9 + cursorY * 19 + EXIT_DY[1]);
                  piece.color = (pieceGrid[cursorX][cursorY].colors[1] - 1);
                  pieceGrid[cursorX][cursorY].clearSide(1);
                  piece.column = cursorX;
                  piece.row = cursorY;
                  Game.soundPlayer.playSound(SoundPlayer.SOUND_SHOOT);
               }
            }
            break;
         case Canvas.RIGHT:
            if ((cursorX < 5) && (canPassVertical(tileTypes[(cursorX + 1)][cursorY])) && (pieceGrid[cursorX][cursorY].colors[2] != 0) && ((pieceGrid[(cursorX + 1)][cursorY] == null) || (pieceGrid[(cursorX + 1)][cursorY].colors[1] == 0)))
            {
               TileCell piece = findFreePiece();
               if (piece == null) {
                  message = Messages.HINTS[13];
                  messageTimer = MESSAGE_TIME;
               } else {
                  piece.state = 3;
                  piece.x = (7 + cursorX * 19 + EXIT_DX[2]);
                  piece.y = (9 + cursorY * 19 + EXIT_DY[2]);
                  piece.color = (pieceGrid[cursorX][cursorY].colors[2] - 1);
                  pieceGrid[cursorX][cursorY].clearSide(2);
                  piece.column = cursorX;
                  piece.row = cursorY;
                  Game.soundPlayer.playSound(SoundPlayer.SOUND_SHOOT);
               }
            }
            break;
         case 3:
         case 4:
         default:
         }
         // Any key pressed while a wheel is selected ends the selection, whether or not a ball was
         // shot.
         selectState = 0;
      }
   }

   /**
    * Release events change no state.
    */
   public void keyReleased(int keyCode)
   {
      switch (getAction(keyCode))
      {
      case Canvas.LEFT:
         break;
      case Canvas.RIGHT:
         break;
      case 3:
         break;
      case 4:
         break;
      case Canvas.DOWN:
         break;
      }
   }

   /**
    * Draws one frame over the static buffer, then advances the game by calling gameTick while this
    * screen is current. The step bar on the left and the time bar on the right grow from the top
    * as steps and time are used up, and blink once they pass 71 of their 95 px.
    */
   public void paint(Graphics graphics)
   {
      int showMemory = 0;
      // Bar length is 95 px times the share of the 208 steps used: 104 steps left gives 95 - 47 =
      // 48, and the warning starts at 54 steps left, where the bar reaches 71.
      int stepBar = 95 - stepsLeft * 5 * 19 / 208;
      // Elapsed time scaled to 95 px, so half of the time limit gives 47.
      long timeBar = timedMode ? (System.currentTimeMillis() - startTime) * 5L * 19L / timeLimit : 0L;
      graphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
      if (!readyPhase) {
         if (messageTimer > 0) {
            messageTimer -= 1;
         }
         if (messageTimer <= 0) {
            message = null;
         }
         // Another screen drawn over this one gets a blank soft-key line instead of game text.
         if (game.getCurrentScreen() == this) {
            graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            graphics.setColor(0);
            graphics.fillRect(0, 118, 128, 10);
            graphics.setColor(255, 255, 255);
            if (showMemory != 0) {
               graphics.drawString(Long.toString(Runtime.getRuntime().freeMemory()), 1, Game.SOFTKEY_Y, Graphics.LEFT | Graphics.TOP);
            } else if (stepBar >= 71) {
               graphics.drawString(Messages.HINTS[9], 1, Game.SOFTKEY_Y, Graphics.TOP | Graphics.LEFT);
            } else if ((timedMode) && (timeBar >= 71L)) {
               graphics.drawString(Messages.HINTS[10], 1, Game.SOFTKEY_Y, Graphics.TOP | Graphics.LEFT);
            } else if ((message != null) && (messageTimer > 0) && (messageTimer <= 80)) {
               graphics.drawString(message, 1, Game.SOFTKEY_Y, Graphics.TOP | Graphics.LEFT);
            } else {
               if (selectState == 0) {
                  graphics.drawString("Shoot", 1, Game.SOFTKEY_Y, Graphics.TOP | Graphics.LEFT);
                  graphics.drawString("Menu", 127, Game.SOFTKEY_Y, Graphics.RIGHT | Graphics.TOP);
               } else {
                  graphics.drawString(Messages.HINTS[0], 1, Game.SOFTKEY_Y, Graphics.TOP | Graphics.LEFT);
               }
            }
          } else {
            graphics.setColor(0);
            graphics.fillRect(0, 118, 128, 10);
          }
          cursorPiece.drawCell(graphics, ballsImage);
          for (int k = 0; k < 4; k++)
            if (pieces[k].state != -1)
              pieces[k].drawCell(graphics, ballsImage);
      } else {
         // Resetting startTime on each ready frame makes the time limit count from the first frame
         // of play.
         startTime = System.currentTimeMillis();
         for (int j = 0; j < livesLeft; j++) {
            // Centres livesLeft balls 8 px apart; three balls start at x 52.
            int ballX = (128 - livesLeft * 8) / 2 + j * 8;
            int ballY = 0;
            graphics.setClip(ballX, ballY, 7, 7);
            graphics.drawImage(ballsImage, ballX - 28 - 14, ballY - 14, Graphics.TOP | Graphics.LEFT);
         }
         graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
         graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
         graphics.setColor(0, 0, 0);
         // black outline around the white text
         for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
               graphics.drawString("Get Ready!", 64 + dx, 47 + dy, Graphics.TOP | Graphics.HCENTER);
               graphics.drawString(new StringBuffer().append("Level: ").append(Integer.toString(currentLevel + 1)).toString(), 64 + dx, 62 + dy, Graphics.TOP | Graphics.HCENTER);
            }
         }
         graphics.setColor(255, 255, 255);
         graphics.drawString("Start", 1, Game.SOFTKEY_Y, Graphics.TOP | Graphics.LEFT);
         graphics.drawString("Get Ready!", 64, 47, Graphics.TOP | Graphics.HCENTER);
         graphics.drawString(new StringBuffer().append("Level: ").append(Integer.toString(currentLevel + 1)).toString(), 64, 62, Graphics.TOP | Graphics.HCENTER);
      }
      graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
      // Bit 0x200 of the clock flips every 512 ms, so a bar past its warning point shows and hides
      // in turn.
      if ((stepBar < 71) || ((System.currentTimeMillis() & 0x200) == 0L)) {
         graphics.setColor(0, 255, 0);
         // With at least 5 px left, the bubble top is drawn and filled solid below it; otherwise
         // only the clipped part of the bubble is drawn.
         if (95 - stepBar >= 5) {
            graphics.setClip(1, 9 + stepBar, 5, 5);
            graphics.drawImage(bubbleImageA, 1 - 8 * (animFrame % 10), 9 + stepBar, Graphics.TOP | Graphics.LEFT);
            stepBar += 5;
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            graphics.fillRect(1, 9 + stepBar, 5, 95 - stepBar);
         } else {
            graphics.setClip(1, 9 + stepBar, 5, 95 - stepBar);
            graphics.drawImage(bubbleImageA, 1 - 8 * (animFrame % 10), 9 + stepBar, Graphics.TOP | Graphics.LEFT);
         }
      }
      if (!readyPhase) {
         graphics.setClip(0, 104, 7, 14);
         // Frame index is (animFrame & 15) >> 1, so each bubble frame lasts two ticks; the
         // right-hand bubble plays the frames in reverse.
         graphics.drawImage(bubbleImageB, 0 - 8 * ((animFrame & 0xF) >> 1), 89, Graphics.TOP | Graphics.LEFT);
      }
      graphics.setColor(PALETTE[1]);
      if ((timedMode) && (!readyPhase)) {
         graphics.setClip(121, 104, 7, 14);
         graphics.drawImage(bubbleImageB, 121 - 8 * (7 - ((animFrame & 0xF) >> 1)), 104, Graphics.TOP | Graphics.LEFT);
      } else {
         // Without timed mode the time bar is drawn full, as if no time had passed.
         timeBar = 0L;
      }
      if ((timeBar < 71L) || ((System.currentTimeMillis() & 0x200) == 0L)) {
         int barX = 122;
         if (95L - timeBar >= 5L) {
            graphics.setClip(barX, 9 + (int)timeBar, 5, 5);
            graphics.drawImage(bubbleImageA, barX - 8 * (animFrame % 10), 9 + (int)timeBar - 8, Graphics.TOP | Graphics.LEFT);
            long fillTop = timeBar + 5L;
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            graphics.fillRect(barX, 9 + (int)fillTop, 5, 95 - (int)fillTop);
         } else {
            graphics.setClip(barX, 9 + (int)timeBar, 5, 95 - (int)timeBar);
            graphics.drawImage(bubbleImageA, barX - 8 * (animFrame % 10), 9 + (int)timeBar - 8, Graphics.TOP | Graphics.LEFT);
         }
      }
      graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
      graphics.setColor(255, 255, 255);
      graphics.fillRect(2, 9, 1, 95);
      graphics.fillRect(123, 9, 1, 95);
      if (!readyPhase) {
         // The cursor image is right-aligned to the centre of the selected cell.
         graphics.drawImage(cursorImage, 7 + cursorX * 19 + 9, 9 + cursorY * 19 + 9, Graphics.RIGHT | Graphics.TOP);
      }

      for (Explosion sprite = firstSprite; sprite != null; sprite = sprite.next) {
         sprite.draw(graphics);
      }
      graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
      // Hooks mark wheels that report locked.
      for (int column = 0; column < 6; column++)
        for (int row = 0; row < 5; row++)
          if ((pieceGrid[column][row] != null) && (pieceGrid[column][row].locked))
            graphics.drawImage(hookImage, 7 + column * 19 + 13, 9 + row * 19 + 6 - HOOK_HEIGHT, Graphics.TOP | Graphics.LEFT);
      // Ties the simulation to paint: gameTick ends with repaint, which calls paint again.
      if (game.getCurrentScreen() == this)
         gameTick();
   }

   /**
    * Share of the time limit left when all wheels locked, e.g. 90000 ms used of 360000 gives 75;
    * returns 0 outside timed mode.
    */
   public static int getProgressPercent()
   {
      if (!timedMode) {
         return 0;
      }
      return 100 - (int)(100L * elapsedTime / timeLimit);
   }

   /**
    * Level -1 resumes lastLevelIndex; other levels must lie from 0 to maxLevelUnlocked and below
    * 100. Lives reset to 3, the level is loaded, and saving it records it as the level to resume.
    */
   public boolean startLevel(int level)
   {
      if ((level < -1) || (level > maxLevelUnlocked) || (level >= 100)) return false;
      if (level == -1) level = lastLevelIndex;
      lastLevelIndex = -1;
      livesLeft = 3;
      loadLevel(level);
      saveProgress(level);
      return true;
   }

   /**
    * Reloads the current level without touching livesLeft.
    */
   public boolean restartLevel() {
      loadLevel(currentLevel);
      saveProgress(currentLevel);
      return true;
   }

   /**
    * Refuses below 0 and from 99 up, so levels go no higher than 99; saving the new level also
    * raises maxLevelUnlocked.
    */
   public boolean nextLevel() {
      if ((currentLevel < 0) || (currentLevel >= 99)) return false;
      currentLevel += 1;
      loadLevel(currentLevel);
      saveProgress(currentLevel);
      return true;
   }

   /**
    * Reads record 1 of the "logical" store: byte 0 is the highest unlocked level and byte 1 the
    * level to resume. A RecordStoreException, such as the store not existing since it is not
    * created here, resets both; any other exception resets only the resume level.
    */
   private void loadProgress() {
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore("logical", false);
         byte[] record = store.getRecord(1);
         maxLevelUnlocked = record[0];
         lastLevelIndex = record[1];
         store.closeRecordStore();
      } catch (RecordStoreException ex) {
         maxLevelUnlocked = 0;
         lastLevelIndex = -1;
      } catch (Exception ex) {
         lastLevelIndex = -1;
      }
   }

   /**
    * Raises maxLevelUnlocked to level if needed, then stores both values as a 2-byte record.
    * Failures are ignored, so progress is kept in memory only.
    */
   private void saveProgress(int level)
   {
      if (level > maxLevelUnlocked) maxLevelUnlocked = level;
      RecordStore store = null;
      try {
         // Deleting and recreating the store keeps the single record at ID 1, the first ID a new
         // MIDP record store assigns, which loadProgress reads.
         RecordStore.deleteRecordStore("logical");
      } catch (RecordStoreException ex) {
      }
      try {
         byte[] record = new byte[2];
         record[0] = (byte)maxLevelUnlocked;
         record[1] = (byte)level;
         store = RecordStore.openRecordStore("logical", true);
         store.addRecord(record, 0, 2);
         store.closeRecordStore();
      } catch (RecordStoreException ex) {
      }
   }

   /**
    * Writes 99 as both highest and last level, so startLevel accepts any level up to 99.
    */
   public void unlockAllLevels() {
      saveProgress(99);
   }

   /**
    * Moves the waiting ball 1 px, turning at x 114 and below x 7. At each column centre it tries
    * to drop: into the top wheel's upper side, or as a falling ball over a tile of type 3 or 4. On
    * success resetCursor brings a new ball.
    */
   private static void updateCursor() {
      if (cursorPiece.state == 2) {
         cursorPiece.x += 1;
         if (cursorPiece.x >= 114) cursorPiece.state = 3;
      }
      else {
         cursorPiece.x -= 1;
         if (cursorPiece.x < 7) cursorPiece.state = 2;
      }
      // drop the ball when it passes over the middle of a column
      if ((cursorPiece.x - 7) % 19 == 6) {
         int column = (cursorPiece.x - 7) / 19;
         // x 127 gives (127 - 7) % 19 == 6 but column 6, so that position is skipped.
         if ((column >= 0) && (column < 6)) {
            // A drop needs the top wheel's upper side empty and the wheel idle; otherwise the ball
            // moves on.
            if ((pieceGrid[column][0] != null) && (pieceGrid[column][0].colors[0] == 0) && (pieceGrid[column][0].phase == Column.PHASE_IDLE))
            {
               pieceGrid[column][0].setColorAt(0, cursorPiece.color);
               Game.soundPlayer.playSound(SoundPlayer.SOUND_SPLASH);
               resetCursor();
            } else if ((tileTypes[column][0] == 3) || (tileTypes[column][0] == 4)) {
               TileCell piece = findFreePiece();
               if (piece != null) {
                  piece.state = 4;
                  piece.x = cursorPiece.x;
                  piece.y = cursorPiece.y;
                  piece.color = cursorPiece.color;
                  piece.column = column;
                  piece.row = 0;
                  Game.soundPlayer.playSound(SoundPlayer.SOUND_SPLASH);
                  resetCursor();
               }
            }
         }
      }
   }

   /**
    * Sends a ball on tile 8, 9 or 10 to the next cell of type 10 or of the matching type: 9 for
    * vertical travel, 8 for horizontal. Up and left movers search backwards through cells in
    * row-major order, down and right movers forwards, wrapping around the grid. The ball lands on
    * the found cell's centre and keeps its direction.
    */
   private static void moveToNextSpot(TileCell piece)
   {
      int target = 0;
      switch (piece.state)
      {
      case 1:
      case 4:
         target = 9;
         break;
      case 2:
      case 3:
         target = 8;
         break;
      default:
         return;
      }
      int column = piece.column;
      int row = piece.row;
      // Backward scan from (0, 2) goes to (5, 1); from (0, 0) it wraps to (5, 4).
      if ((piece.state == 1) || (piece.state == 2)) {
         do {
            if (column > 0)
               column--;
            else {
               row--;
               column = 5;
               if (row < 0) row = 4;

            }

         }
         while ((tileTypes[column][row] != 10) && (tileTypes[column][row] != target));
      } else {
        // Forward scan from (5, 2) goes to (0, 3); from (5, 4) it wraps to (0, 0).
        do {
           if (column < 5)
              column++;
           else {
              row++;
              column = 0;
              if (row >= 5) row = 0;
           }

        }
        while ((tileTypes[column][row] != 10) && (tileTypes[column][row] != target));
      }

      Game.soundPlayer.playSound(SoundPlayer.SOUND_WARP);
      piece.column = column;
      piece.row = row;
      // The ball is placed exactly on the centre, but movePiece tests the centre only after
      // moving, so it leaves this cell before any tile effect runs again.
      piece.x = (7 + piece.column * 19 + EXIT_DX[3]);
      piece.y = (9 + piece.row * 19 + EXIT_DY[1]);
   }

   /**
    * Moves a ball 1 px in its direction. When it crosses 3 px past the edge of its cell it either
    * reverses at the board edge, lands in a free and idle side of the next wheel and frees its
    * slot, bounces off a busy wheel, or enters the next cell. A ball that reaches a cell centre
    * then gets that tile's effect.
    */
   private static void movePiece(TileCell piece) {
      switch (piece.state) {
      case 1:
         piece.y -= 1;
         // A ball going up in row 2 starts at y 47 and crosses at y 44, 3 px above the cell top at
         // 47.
         if (piece.y <= 9 + piece.row * 19 - 3) {
            if (piece.row <= 0) {
               piece.state = 4;
            } else if (pieceGrid[piece.column][(piece.row - 1)] != null) {
               Column neighbor = pieceGrid[piece.column][(piece.row - 1)];
               if ((neighbor.colors[3] == 0) && (neighbor.phase == Column.PHASE_IDLE)) {
                  neighbor.setColorAt(3, piece.color);
                  piece.state = -1;
                  Game.soundPlayer.playSound(SoundPlayer.SOUND_SPLASH);
               } else {
                  // When it bounces, the ball counts as being in the wheel's cell while it heads
                  // back, so on its next crossing the wheel it was shot from is the one checked.
                  piece.row -= 1;
                  piece.state = 4;
               }
            } else {
                // With no wheel ahead the ball just enters the next cell and keeps going.
                piece.row -= 1;
            }
         }
         break;
      case 3:
         piece.x += 1;
         if (piece.x > 7 + (piece.column + 1) * 19 - 3) {
            if (piece.column >= 5) {
               piece.state = 2;
            } else if (pieceGrid[(piece.column + 1)][piece.row] != null) {
               Column neighbor = pieceGrid[(piece.column + 1)][piece.row];
               if ((neighbor.colors[1] == 0) && (neighbor.phase == Column.PHASE_IDLE)) {
                  neighbor.setColorAt(1, piece.color);
                  piece.state = -1;
                  Game.soundPlayer.playSound(SoundPlayer.SOUND_SPLASH);
               } else {
                  piece.column += 1;
                  piece.state = 2;
               }
            } else {
                piece.column += 1;
            }
         }
         break;
      case 2:
         piece.x -= 1;
         if (piece.x <= 7 + piece.column * 19 - 3) {
            if (piece.column <= 0) {
               piece.state = 3;
            } else if (pieceGrid[(piece.column - 1)][piece.row] != null) {
               Column neighbor = pieceGrid[(piece.column - 1)][piece.row];
               if ((neighbor.colors[2] == 0) && (neighbor.phase == Column.PHASE_IDLE)) {
                  neighbor.setColorAt(2, piece.color);
                  piece.state = -1;
                  Game.soundPlayer.playSound(SoundPlayer.SOUND_SPLASH);
               } else {
                   piece.column -= 1;
                   piece.state = 3;
               }
            } else {
                piece.column -= 1;
            }
         }
         break;
      case 4:
         piece.y += 1;
         if (piece.y > 9 + (piece.row + 1) * 19 - 3) {
            if (piece.row >= 4) {
               piece.state = 1;
            } else if (pieceGrid[piece.column][(piece.row + 1)] != null) {
               Column neighbor = pieceGrid[piece.column][(piece.row + 1)];
               if ((neighbor.colors[0] == 0) && (neighbor.phase == Column.PHASE_IDLE)) {
                  neighbor.setColorAt(0, piece.color);
                  piece.state = -1;
                  Game.soundPlayer.playSound(SoundPlayer.SOUND_SPLASH);
               } else {
                  piece.row += 1;
                  piece.state = 1;
               }
            } else {
                piece.row += 1;
            }
         }
         break;
      case 0:
      }
      // the ball is in the centre of a tile
      if ((piece.x == 7 + piece.column * 19 + EXIT_DX[3]) && (piece.y == 9 + piece.row * 19 + EXIT_DY[1]))
      {
         switch (tileTypes[piece.column][piece.row])
         {
         case 5:
         case 6:
         case 7:
            // A gate of a different colour plays the failure sound and reverses the ball; a
            // matching colour passes through.
            if (piece.color != tileData[piece.column][piece.row]) {
               Game.soundPlayer.playSound(SoundPlayer.SOUND_FAILURE);
               switch (piece.state) {
               case 1:
                  piece.state = 4;
                  break;
               case 2:
                  piece.state = 3;
                  break;
               case 3:
                  piece.state = 2;
                  break;
               case 4:
                  piece.state = 1;
               }
            } break;
         // Types 8, 9 and 10 send the ball on through moveToNextSpot.
         case 8:
         case 9:
         case 10:
            moveToNextSpot(piece);
            break;
         case 11:
         case 12:
         case 13:
              // Recolour tiles give the ball the tile's colour.
              piece.color = tileData[piece.column][piece.row];
              break;
         // Direction tiles set the state: 14 right, 15 left, 16 up, 17 down.
         case 14:
              piece.state = 3;
              break;
         case 15:
              piece.state = 2;
              break;
         case 16:
              piece.state = 1;
              break;
         case 17:
              piece.state = 4;
         }
      }
   }

   /**
    * Only requests a repaint; the game advances in gameTick, which paint calls.
    */
   public void update() {
      canvas.repaint();
   }

   /**
    * While playing, runs up to two simulation steps per frame, then the step countdown, the combo
    * countdown and the time limit check. Once all wheels are locked it removes one wheel at a
    * time, waiting for its explosions to finish. Explosions then advance and a repaint is
    * requested.
    */
   public void gameTick()
   {
      animFrame += 1;
      if (readyPhase) {
         readyTicks += 1;
         canvas.repaint();
         return;
      }
      if (removalIndex == -1) {
         // Two simulation steps run per frame, so balls move 2 px per painted frame, until all
         // wheels are locked.
         for (int j = 0; j < 2 && removalIndex == -1; j++) {
            // With no wheels on the board this stays true and the removal phase starts at once.
            boolean allLocked = true;
            updateCursor();
            for (int i = 0; i < 4; i++) {
               movePiece(pieces[i]);
            }
            for (int k = 0; k < 6; k++) {
               for (int row = 0; row < 5; row++) {
                  if (pieceGrid[k][row] != null) {
                     pieceGrid[k][row].tick();
                     // Matches wait while explosions are showing.
                     if (firstSprite == null) {
                        pieceGrid[k][row].resolveMatch();
                     }
                     allLocked &= pieceGrid[k][row].locked;
                  }
               }
            }
            if (allLocked) {
               // Balls still in flight count as extra moves when the level locks.
               for (int i = 0; i < 4; i++) {
                  if (pieces[i].state != -1) {
                     movesCount += 1;
                  }
               }
               elapsedTime = System.currentTimeMillis() - startTime;
               removalIndex = -2;
            }
         }
         // Every ticksPerStep frames one step is used; at 0 the level fails with reason 1.
         if (((tickCounter += 1) >= ticksPerStep) && (ticksPerStep > 0)) {
           tickCounter = 0;
           stepsLeft -= 1;
           if (stepsLeft <= 0) {
              game.showLevelFailed(1);
              return;
            }
         }
         // The countdown runs only while slot 0 is empty; after 11 frames rerollCounters refills
         // it.
         if ((comboLockEnabled) && (counters[0] == 0)) {
           timeCounter -= 1;
           if (timeCounter < 0) {
              rerollCounters();
              }
         }
         // Timed levels fail with reason 0 once the limit in ms has passed since startTime.
         if ((timedMode) && (System.currentTimeMillis() - startTime >= timeLimit)) {
           game.showLevelFailed(0);
           return;
        }
      } else {
         // all wheels are locked: remove them one after another
         int column = removalIndex % 6;
         int row = removalIndex / 6;
         // -2 % 6 is -2 in Java, so the cell is used only when removalIndex is 0 or more.
         if (removalIndex >= 0) {
            // A cell already cleared means no wheel is left to remove, so the level is done.
            if (pieceGrid[column][row] == null) {
              game.showLevelComplete();
              return;
            }
            pieceGrid[column][row].tick();
         }
         // The next wheel is chosen only after the last explosion ends.
         if (firstSprite == null)
         {
            if (removalIndex >= 0) {
               pieceGrid[column][row] = null;
            }
            // Random start at index 0, 5, 10, 15, 20 or 25; 10 gives column 4, row 1, and the scan
            // goes forward from there, wrapping around.
            removalIndex = Math.abs(random.nextInt() % 6) * 5;
            boolean foundPiece = false;

            int x = removalIndex % 6;
            int y = removalIndex / 6;
            int startX = x;
            int startY = y;

            do {
              if (pieceGrid[x][y] != null) {
                int left = 7 + x * 19;
                int top = 9 + y * 19;
                // The found wheel is marked matched and gets one explosion per side; each side
                // still holding a colour adds a move.
                pieceGrid[x][y].phase = Column.PHASE_MATCHED;
                Game.soundPlayer.playSound(SoundPlayer.SOUND_DISBAND);
                for (int side = 0; side < 4; side++) {
                   if (pieceGrid[x][y].colors[side] != 0) {
                      movesCount += 1;
                    }
                   new Explosion(left + EXIT_DX[side] + 3 + 1, top + EXIT_DY[side] + 3 + 2);
                }
                removalIndex = x + 6 * y;
                foundPiece = true;
                break;
              }
              if (x < 5) x++; else {
                 y++; x = 0;
                 if (y >= 5) y = 0;
              }

            }
            while ((x != startX) || (y != startY));

            // The level is complete once no wheel is left.
            if (!foundPiece) {
                game.showLevelComplete();
                return;
            }
         }
      }

      // Explosions advance once per frame in both phases.
      for (Explosion sprite = firstSprite; sprite != null; sprite = sprite.next) {
         sprite.advance();
      }
      canvas.repaint();
   }
}
