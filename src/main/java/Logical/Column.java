/*
 * Models one rotating wheel cell of the board grid, with four ball slots indexed by the SIDE
 * constants and drawn into LogicalScreen's shared buffer. start begins a slide animation, and tick
 * advances it one step per call while keeping the colour rotation in line with what is drawn.
 * resolveMatch tests the slots against the level goal, the colour queue or a plain four-of-a-kind,
 * and on a match it spawns four Explosion sprites. tick then watches the head of LogicalScreen's
 * sprite list to clear and lock the cell and return it to idle.
 */
package Logical;

import javax.microedition.lcdui.Graphics;

class Column
{

    public static final int PHASE_IDLE = 0;
    public static final int PHASE_SLIDE_LEFT = 1;
    public static final int PHASE_MATCHED = 2;
    public static final int PHASE_SLIDE_RIGHT = 3;
    public static final int SIDE_TOP = 0;
    public static final int SIDE_LEFT = 1;
    public static final int SIDE_RIGHT = 2;
    public static final int SIDE_BOTTOM = 3;
    /**
     * One entry per side; 0 means no ball, otherwise the value is the colour index plus one, as
     * setColorAt stores it.
     */
    public int[] colors;
    public int phase;
    /**
     * Set once the cell has matched and its balls were cleared in tick; resolveMatch reads it to
     * choose the hint text.
     */
    public boolean locked;
    /**
     * Slide frame 0 to 2; draw never sees 3 because tick leaves the slide phase before drawing at
     * that value.
     */
    private int step;
    /**
     * Ticks left before step advances.
     */
    private int stepTicks;
    private int column;
    private int row;

    public Column(int c, int r)
    {
        column = c;
        row = r;
        colors = new int[4];
        phase = PHASE_IDLE;
        locked = false;
    }

    void draw()
    {
        Graphics g = LogicalScreen.buffer.getGraphics();
        // Cells are 19 pixels square starting at (7, 9); column 2, row 1 draws at (45, 28).
        int dx = 7 + column * 19;
        int dy = 9 + row * 19;
        // The wheel strip is clipped to one 19-pixel frame; frame k is exposed by shifting the
        // image left by 19*k, so frame 0 here is the resting wheel.
        g.setClip(dx, dy, 19, 19);
        if (phase == PHASE_IDLE || phase == PHASE_MATCHED)
        {
            g.drawImage(LogicalScreen.wheelsImage, dx, dy, Graphics.LEFT | Graphics.TOP);
            for (int i = 0; i < 4; i++)
            {
                if (colors[i] > 0)
                {
                    // Ball sprites sit in ballsImage at x = 28 + 7*pos, y = 14; drawing at minus
                    // that offset inside a 7x7 clip exposes just that ball. A stored value of 3
                    // gives pos 2 and sheet x 42.
                    int pos = colors[i] - 1;
                    g.setClip(dx + LogicalScreen.EXIT_DX[i], dy + LogicalScreen.EXIT_DY[i], 7, 7);
                    g.drawImage(LogicalScreen.ballsImage,
                            dx + LogicalScreen.EXIT_DX[i] - 28 - pos * 7,
                            dy + LogicalScreen.EXIT_DY[i] - 14,
                            Graphics.LEFT | Graphics.TOP);
                }
            }
        } else if (phase == PHASE_SLIDE_LEFT)
        {
            // Slide left shows wheel frames 1, 2, 3 for steps 0, 1, 2, with ball positions taken
            // from the per-step offset tables.
            g.drawImage(LogicalScreen.wheelsImage, dx - 19 * (1 + step), dy, Graphics.LEFT | Graphics.TOP);
            for (int i = 0; i < 4; i++)
            {
                if (colors[i] > 0)
                {
                    int pos = colors[i] - 1;
                    g.setClip(dx + LogicalScreen.LINK_OFFSETS[step][i], dy + LogicalScreen.LINK_TABLE[step][i], 7, 7);
                    g.drawImage(LogicalScreen.ballsImage,
                            dx + LogicalScreen.LINK_OFFSETS[step][i] - 28 - pos * 7,
                            dy + LogicalScreen.LINK_TABLE[step][i] - 14,
                            Graphics.LEFT | Graphics.TOP);
                }
            }
        } else if (phase == PHASE_SLIDE_RIGHT)
        {
            // Slide right plays the same frames backwards, 3, 2, 1, indexing the tables with 2 -
            // step.
            g.drawImage(LogicalScreen.wheelsImage, dx - 19 * (1 + (2 - step)), dy, Graphics.LEFT | Graphics.TOP);
            for (int i = 0; i < 4; i++)
            {
                if (colors[i] > 0)
                {
                    int pos = colors[i] - 1;
                    g.setClip(dx + LogicalScreen.LINK_OFFSETS[2 - step][i], dy + LogicalScreen.LINK_TABLE[2 - step][i], 7, 7);
                    g.drawImage(LogicalScreen.ballsImage,
                            dx + LogicalScreen.LINK_OFFSETS[2 - step][i] - 28 - pos * 7,
                            dy + LogicalScreen.LINK_TABLE[2 - step][i] - 14,
                            Graphics.LEFT | Graphics.TOP);
                }
            }
        }
    }

    /**
     * Returns false and changes nothing unless the cell is idle. SIDE_TOP slides left; every other
     * value slides right.
     */
    boolean start(int direction)
    {
        if (phase != PHASE_IDLE)
        {
            return false;
        }
        phase = (direction == SIDE_TOP) ? PHASE_SLIDE_LEFT : PHASE_SLIDE_RIGHT;
        step = 0;
        // The first step lasts 3 ticks in both directions. Later steps last 2 ticks sliding left
        // and 3 sliding right, so a left slide takes 7 ticks and a right slide 9.
        stepTicks = 3;
        // A right slide replays the left-slide frames in reverse, so the rotation is applied up
        // front and the reversed frames show the move from the old arrangement to the new one.
        // Top, left, right, bottom = 1, 2, 3, 4 becomes 2, 4, 1, 3; the left slide's rotation in
        // tick is the exact inverse.
        if (direction != SIDE_TOP)
        {
            int tmp = colors[SIDE_RIGHT];
            colors[SIDE_RIGHT] = colors[SIDE_TOP];
            colors[SIDE_TOP] = colors[SIDE_LEFT];
            colors[SIDE_LEFT] = colors[SIDE_BOTTOM];
            colors[SIDE_BOTTOM] = tmp;
        }
        // Draws the first slide frame at once instead of waiting for tick.
        draw();
        return true;
    }

    /**
     * Only one rule is tested per call, in priority order: the level goal, when the lock is
     * enabled and `counters[0]` is set; otherwise the queue, while `queueStart` is 0 or more;
     * otherwise four equal non-empty balls.
     */
    void resolveMatch()
    {
        // Cell origin, used below to place the explosions.
        int dx = 7 + column * 19;
        int dy = 9 + row * 19;
        //Color matches level goal?
        if (LogicalScreen.comboLockEnabled && LogicalScreen.counters[0] != 0)
        {
            // counters holds the goal in the same stored form as colors, so the slots compare
            // directly. On a mismatch no other rule is tried.
            if (colors[0] == LogicalScreen.counters[0]
                    && colors[1] == LogicalScreen.counters[1]
                    && colors[2] == LogicalScreen.counters[2]
                    && colors[3] == LogicalScreen.counters[3])
            {
                LogicalScreen.resetCounters();
                LogicalScreen.drawCounters(null);

                phase = PHASE_MATCHED;
                Game.soundPlayer.playSound(SoundPlayer.SOUND_DISBAND);
                // Each met goal counts as a colour job, which ResultScreen pays at 500 points.
                LogicalScreen.scoreBonus++;
                if (LogicalScreen.queueStart >= 0)
                {
                    // Shows the hint for the queue colour now at the front, while the queue is
                    // still active.
                    LogicalScreen.message = Messages.HINTS[3 + LogicalScreen.queueColors[LogicalScreen.queueStart]];
                    LogicalScreen.messageTimer = LogicalScreen.MESSAGE_TIME;
                }
            }

        } //Color matches level goal?
        else if (LogicalScreen.queueStart >= 0)
        {
            // queueColors holds raw colour indices, so one is added to compare with the stored
            // slot values.
            int color = LogicalScreen.queueColors[LogicalScreen.queueStart] + 1;
            if (colors[0] == color
                    && colors[1] == color
                    && colors[2] == color
                    && colors[3] == color)
            {
                // Moves to the next queued colour. After the third entry queueStart becomes -1,
                // which turns this rule off on later calls and lets the four-of-a-kind rule apply.
                LogicalScreen.queueStart++;
                if (LogicalScreen.queueStart == 3)
                {
                    LogicalScreen.queueStart = -1;
                }
                LogicalScreen.drawQueue(null);
                Game.soundPlayer.playSound(SoundPlayer.SOUND_DISBAND);


                phase = PHASE_MATCHED;
                if (LogicalScreen.queueStart >= 0)
                {
                    LogicalScreen.message = Messages.HINTS[3 + LogicalScreen.queueColors[LogicalScreen.queueStart]];
                    LogicalScreen.messageTimer = LogicalScreen.MESSAGE_TIME;
                }
            }
        } //Are four colors same?
        else if (colors[0] != 0 && colors[1] == colors[0] && colors[2] == colors[0] && colors[3] == colors[0])
        {

            phase = PHASE_MATCHED;
            Game.soundPlayer.playSound(SoundPlayer.SOUND_DISBAND);
        }
        if (phase == PHASE_MATCHED)
        {
            // A hint set above takes precedence; the remaining-count text is written only when no
            // message is pending.
            if (LogicalScreen.message == null)
            {
                if (!locked)
                {
                    // Starting at -1 leaves this cell out of the count while it is still unlocked.
                    // Three unlocked cells including this one give 2 and the text "2" followed by
                    // HINTS[11].
                    int count = -1;
                    for (int i = 0; i < 6; i++)
                    {
                        for (int j = 0; j < 5; j++)
                        {
                            if (LogicalScreen.pieceGrid[i][j] != null && !LogicalScreen.pieceGrid[i][j].locked)
                            {
                                count++;
                            }
                        }
                    }
                    if (count > 1)
                    {
                        LogicalScreen.message = new StringBuffer().append(Integer.toString(count)).append(Messages.HINTS[11]).toString();
                    } else if (count == 1)
                    {
                        LogicalScreen.message = Messages.HINTS[12];
                    } else
                    {
                        // With none left no message is set, though the timer below is still reset.
                        LogicalScreen.message = null;
                    }
                } else
                {
                    // A cell that was already locked gets HINTS[2] instead of a count.
                    LogicalScreen.message = Messages.HINTS[2];
                }
                LogicalScreen.messageTimer = LogicalScreen.MESSAGE_TIME;
            }
            for (int i = 0; i < 4; i++)
            {
                // One explosion per side, centred on its 7x7 slot; each is pushed onto the sprite
                // list that tick watches.
                new Explosion(dx + LogicalScreen.EXIT_DX[i] + 3 + 1, dy + LogicalScreen.EXIT_DY[i] + 3 + 2);
            }
        }
    }

    void tick()
    {
        if (phase == PHASE_SLIDE_LEFT)
        {
            if (--stepTicks <= 0)
            {
                step++;
                if (step < 3)
                {
                    stepTicks = 2;
                    draw();
                } else
                {
                    // Leaving the phase before drawing makes draw use the resting frame. This
                    // rotation turns 1, 2, 3, 4 into 3, 1, 4, 2.
                    phase = PHASE_IDLE;
                    int tmp2 = colors[SIDE_RIGHT];
                    colors[SIDE_RIGHT] = colors[SIDE_BOTTOM];
                    colors[SIDE_BOTTOM] = colors[SIDE_LEFT];
                    colors[SIDE_LEFT] = colors[SIDE_TOP];
                    colors[SIDE_TOP] = tmp2;
                    draw();
                }
            }
        } else if (phase == PHASE_SLIDE_RIGHT)
        {
            if (--stepTicks <= 0)
            {
                step++;
                if (step < 3)
                {
                    stepTicks = 3;
                    draw();
                } else
                {
                    // The colours were already rotated in start, so only the phase changes.
                    phase = PHASE_IDLE;
                    draw();
                }
            }
        } else if (phase == PHASE_MATCHED)
        {
            // firstSprite is the most recently created explosion; when it shows frame 2 the balls
            // are emptied and the cell is locked.
            if (LogicalScreen.firstSprite != null && LogicalScreen.firstSprite.frame == 2)
            {
                for (int i = 0; i < 4; i++)
                {
                    colors[i] = 0;
                }
                locked = true;
                draw();
            }
            // The cell stays MATCHED until the whole sprite list is empty, including explosions
            // started by other cells.
            if (LogicalScreen.firstSprite == null)
            {
                phase = PHASE_IDLE;
            }
        }
    }

    void setColorAt(int side, int color)
    {
        // Storing colour plus one keeps colour 0 distinct from an empty slot.
        colors[side] = color + 1;
        draw();
    }

    void clearSide(int side)
    {
        colors[side] = 0;
        draw();
    }
}
