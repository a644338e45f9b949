/*
 * The game's visible text, kept as static strings that the screens read directly. MENU_ITEMS is
 * the one array that is not final: MenuScreen2 indexes it by selectedItem, leaves entry 2 blank
 * and never selectable, and rewrites entry 6 with SOUND_ON or SOUND_OFF on each paint. Reordering
 * MENU_ITEMS therefore changes which action each row triggers. HELP_TEXT is not drawn as it is. It
 * carries control characters that TextWrapper turns into line breaks, half-line gaps and page
 * breaks.
 */
package Logical;

public class Messages
{
	public static final String LABEL_PROGRAMMING = "Programming:";
	public static final String LABEL_GRAPHICS = "Graphics:";
	public static final String LABEL_SOUND = "Sound:";	

//////////////////////////////////////////////////
// 
// 	Help: Info Screen
//
//////////////////////////////////////////////////

	public static final String HELP_TEXT = // \n breaks the line, \r adds an extra gap, \t starts a new page
"If you fill one of the gears with equally colored balls, they will " + 
"explode.\rPress the '1' or the green button to rotate the gear to the left or " + 
"press '3' to rotate it to the right.\rPress 'Shoot' followed by a direction key to " + 
"move a ball towards another gear. Alternatively, press a number pad button " +
"corresponding to the desired direction.\rGears will be ticked off, once exploded. " +
"After all gears exploded at least once, the level is complete.\t" +
"Sometimes there is a time limit:\n" +
"You need to solve the level before the orange slime on the right of the " + 
"screen runs out...\rAn added obstacle is the time you have to move incoming balls " +
"from the top of the screen into the network of gears. This is indicated by " +
"the green slime in the tube on the left of the screen. " + 
"The only way to refill the tube is to allow an additional ball into the gear " +
"network. Should you let the tube run out of slime, you'll lose the level.\t" +
"Below the main playing field, you'll see the indicators for " +
"color puzzles.\n" +
"The three horizontal lights, if lit, indicate from left " +
"to right the color of the balls you need to collect into a gear for the " +
"next explosion to happen.\t" +
"There is also a color combination lock.\n" +
"If this is active, gears will not explode upon them being " + 
"filled with equally colored balls, but only if filled with the " +
"exact combination of balls as displayed in the color lock.\n" +
"You may need to rotate to orient the colors exactly as " + 
"displayed in the color lock indicator.";



	/**
	 * In HELP_TEXT above, \n ends a line. \r ends a line and sets TextLine.FLAG_HALF_GAP, so
	 * drawFrom adds half a line of space. \t sets FLAG_PARAGRAPH_END, where pageCount starts a new
	 * page. HELP_TEXT contains no '~', the wrapper's optional-hyphen marker.
	 */
	public static final String[] HINTS = 
	{
		"Choose direction.",
		"Choose a gear.",
		"That has exploded before",
		"Blow up 4 red balls!",
		"Blow up 4 green balls!",
		"Blow up 4 blue balls!",
		"Blow up 4 yellow balls!",
		"Color combination!",
		"Level: %d",
		"Ball-Time expiring!",
		"Level-Time expiring.!",
        " gears to go.",
        "One last gear to go!",
        "To many balls in play!" 
	};

//////////////////////////////////////////////////
// 
// 	Soft key labels
//
//////////////////////////////////////////////////

	public static final String BACK = "Back";
	public static final String CONTINUE = "Continue";
	/**
	 * ChooseLevelScreen and MenuScreen2 draw this label left-aligned at x 1 and BACK right-aligned
	 * at x 127, both on Game.SOFTKEY_Y.
	 */
	public static final String SELECT = "Select";
	public static final String MENU = "Menu";
	public static final String RESTART = "Restart";
	public static final String SHOOT = "Shoot";
	public static final String DELETE = "Delete";

//////////////////////////////////////////////////
// 
// 	Game Menu strings
//
//////////////////////////////////////////////////

	public static String[] MENU_ITEMS = 
	{
		  "Return to Game",
		  "Restart Level",
		  "",
		  "New Game", 
		  "Choose Level", 
		  "Instructions",
		  "Sound on", 
		  "Credits",
		  "High Scores",
		  "Quit"
	};

	
//////////////////////////////////////////////////
// 
// 	Prefixes used for counting.  Public for easy
// 	access.
//
//////////////////////////////////////////////////

	public static final String HINT_PREFIX = "Hint (";
	public static final String UNDO_PREFIX = "Undo (";

//////////////////////////////////////////////////
// 
// 	Display strings... sound
//
//////////////////////////////////////////////////

	public static final String SOUND_ON = "Sound: on";
	/**
	 * MenuScreen2 copies one of these two into MENU_ITEMS[6] on every paint, according to
	 * Game.soundOn.
	 */
	public static final String SOUND_OFF = "Sound: off";
	/**
	 * The trailing space separates any value appended to it.
	 */
	public static final String VOLUME = "Volume ";

//////////////////////////////////////////////////
// 
// 	Level selection and loading strings
//
//////////////////////////////////////////////////

	public static final String ANALYZING = "Analyzing...";
	/**
	 * The heading of ChooseLevelScreen's panel, centred at x 64.
	 */
	public static final String CHOOSE_LEVEL = "Choose Level";
	/**
	 * Drawn with CHOOSE_LEVEL_LINE2 as two centred lines when startLevel refuses a level number of
	 * 99 or below.
	 */
	public static final String UNABLE_TO = "Unable to";
	public static final String CHOOSE_LEVEL_LINE2 = "choose level";
	/**
	 * Drawn with LEVEL as the two-line error for a selectedLevel above 99.
	 */
	public static final String INVALID = "Invalid";
	public static final String LEVEL = "Level";
	public static final String LOADING = "Loading";

	
//////////////////////////////////////////////////
// 
// 	Game Puzzle Text Banners
//
//////////////////////////////////////////////////
	
	public static final String BLOCKS_MUST_MATCH = "Blocks must match";
	public static final String NO_CONNECTION = "No connection possible";
	public static final String TRY_HINT = "Try 'Hint'";
	public static final String GAME_OVER = "Game over!";
	/**
	 * Together with BE_COMPLETED this reads as one sentence, split so each half can be drawn on
	 * its own line.
	 */
	public static final String CANNOT_COMPLETE = "The level cannot";
	public static final String BE_COMPLETED = "be completed.";
	public static final String LEVEL_WORD = "Level";
	public static final String COMPLETED = "completed!";	

	
//////////////////////////////////////////////////
// 
// 	Completion messages
//
//////////////////////////////////////////////////
	
	public static final String CONGRATULATIONS = "Congratulations!";
	/**
	 * Together with COMPLETED_SUFFIX this forms one two-line message.
	 */
	public static final String ALL_LEVELS = "All levels";
	public static final String COMPLETED_SUFFIX = "completed!";
	public static final String CANT_COMPLETE = "Can't complete level.";
	public static final String USE_UNDO = "Use 'Undo'!";



//////////////////////////////////////////////////
// 
// 	Score Information
//
//////////////////////////////////////////////////
	
	public static final String LEVEL_PREFIX = "Level: ";	
	public static final String START = "Start";
	public static final String GET_READY = "Get Ready!";
	public static final String TIME_BONUS = "Time Bonus:";
	public static final String BALL_BONUS = "Ball Bonus:";
	public static final String COLOR_JOBS = "Color jobs:";
	/**
	 * These two end in a space so the number can follow directly.
	 */
	public static final String TOTAL_BONUS = "Total Bonus: ";
	public static final String TOTAL_SCORE = "Total Score: ";
	public static final String OUT_OF_TIME = "Out of time";
	
}
