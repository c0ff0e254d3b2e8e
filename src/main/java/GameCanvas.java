/*
 * Runs the whole game screen as one state machine keyed on the static byte currentState. Each
 * paint draws that state's screen into the 240x320 backBuffer, draws the GameUtils object list
 * sorted by lineWidth, and copies the buffer to the display, turning it gray first when
 * useRgbRender is set. keyPressed sends input to the handler for the same state; most handlers
 * move cursor or subCursor or call setState, which zeroes both cursors. Many screens are timed:
 * paint counts cursor up once per frame and changes state at a fixed count, so the state switch
 * also restarts the next screen's counter. hideNotify parks the game in STATE_PAUSED_HIDDEN, and
 * the next key brings back the saved state.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance is created and stored in the static field instance. Most state is static so that
 * setState and the static helpers can reach it without that instance.
 */
public final class GameCanvas extends Canvas {
  public static byte savedFlag = 0;
  /**
   * When true, keyPressed turns the arrows and the 2/4/6/8 keys a quarter turn before dispatching.
   * It starts false, so raw key codes are used.
   */
  boolean keyMapEnabled = false;
  /**
   * backBuffer and pixelBuffer are sized from these: 240 * 320 = 76800 pixels.
   */
  public static final int SCREEN_WIDTH = 240;
  public static final int SCREEN_HEIGHT = 320;
  /**
   * In MIDP, face 0 is FACE_SYSTEM, style 0 is STYLE_PLAIN and size 8 is SIZE_SMALL. drawDialogue
   * takes its cell width and line height from this font.
   */
  protected static final Font font = Font.getFont(0x0, 0x0, 0x8);
  /**
   * Navigation and soft keys arrive as these negative device codes. Digit keys arrive as their
   * character codes, so KEY_5 is 53, the code of '5', and keyPressed also matches them as plain
   * numbers such as 48 and 56.
   */
  public static final int KEY_UP = -1;
  public static final int KEY_DOWN = -2;
  public static final int KEY_LEFT = -3;
  public static final int KEY_RIGHT = -4;
  public static final int KEY_SOFT_LEFT = -6;
  public static final int KEY_SOFT_RIGHT = -7;
  public static final int KEY_FIRE = -5;
  public static final byte KEY_0 = (byte) 48;
  public static final byte KEY_1 = (byte) 49;
  public static final byte KEY_2 = (byte) 50;
  public static final byte KEY_3 = (byte) 51;
  public static final byte KEY_4 = (byte) 52;
  public static final byte KEY_5 = (byte) 53;
  public static final byte KEY_6 = (byte) 54;
  public static final byte KEY_7 = (byte) 55;
  public static final byte KEY_8 = (byte) 56;
  public static final byte KEY_9 = (byte) 57;
  public static final byte KEY_STAR = (byte) 42;
  public static final byte KEY_POUND = (byte) 35;
  /**
   * Elsewhere, states are often passed as raw numbers: 1 is STATE_PLAY, 2 STATE_PAUSE, 3
   * STATE_OPTIONS, 7 STATE_ENDING, 12 STATE_DIALOGUE, 18 STATE_STATUS, 20 STATE_SCORE_A, 34
   * STATE_SCENE_34 and 40 STATE_SCENE_40. Check paint for what each one shows: STATE_PAUSE draws
   * the start menu and STATE_ENDING runs the stage.
   */
  protected static final byte STATE_SOFT_RESTART = (byte) -3;
  protected static final byte STATE_RESTART = (byte) -2;
  protected static final byte STATE_INIT = (byte) -1;
  protected static final byte STATE_MAIN_MENU = (byte) 0;
  protected static final byte STATE_PLAY = (byte) 1;
  protected static final byte STATE_PAUSE = (byte) 2;
  protected static final byte STATE_OPTIONS = (byte) 3;
  protected static final byte STATE_SAVE = (byte) 4;
  protected static final byte STATE_LOAD = (byte) 5;
  protected static final byte STATE_HELP = (byte) 6;
  protected static final byte STATE_ENDING = (byte) 7;
  protected static final byte STATE_STORY = (byte) 8;
  protected static final byte STATE_CREDITS = (byte) 9;
  protected static final byte STATE_SETTINGS = (byte) 10;
  protected static final byte STATE_NOTICE = (byte) 11;
  protected static final byte STATE_DIALOGUE = (byte) 12;
  protected static final byte STATE_RESULT = (byte) 14;
  protected static final byte STATE_CONFIRM = (byte) 15;
  protected static final byte STATE_ITEM = (byte) 16;
  protected static final byte STATE_EQUIP = (byte) 17;
  protected static final byte STATE_STATUS = (byte) 18;
  protected static final byte STATE_MAP = (byte) 19;
  protected static final byte STATE_SCORE_A = (byte) 20;
  protected static final byte STATE_SCORE_B = (byte) 21;
  protected static final byte STATE_SCORE_C = (byte) 22;
  protected static final byte STATE_SCORE_D = (byte) 23;
  protected static final byte STATE_TITLE_ALT = (byte) 30;
  protected static final byte STATE_SCENE_31 = (byte) 31;
  protected static final byte STATE_SCENE_32 = (byte) 32;
  protected static final byte STATE_SCENE_33 = (byte) 33;
  protected static final byte STATE_SCENE_34 = (byte) 34;
  protected static final byte STATE_SCENE_35 = (byte) 35;
  protected static final byte STATE_SCENE_36 = (byte) 36;
  protected static final byte STATE_SCENE_37 = (byte) 37;
  protected static final byte STATE_SCENE_38 = (byte) 38;
  protected static final byte STATE_SCENE_39 = (byte) 39;
  protected static final byte STATE_SCENE_40 = (byte) 40;
  protected static final byte STATE_SCENE_41 = (byte) 41;
  protected static final byte STATE_SCENE_42 = (byte) 42;
  protected static final byte STATE_SCENE_43 = (byte) 43;
  protected static final byte STATE_SPECIAL_A = (byte) 99; // 'c'
  protected static final byte STATE_SPECIAL_B = (byte) 100; // 'd'
  protected static final byte STATE_SPECIAL_C = (byte) 101; // 'e'
  /**
   * Although the name says key mode, this is a state value. In this state keyPressed records a
   * movement direction.
   */
  protected static final byte KEY_MODE_44 = (byte) 44;
  protected static final byte STATE_SCENE_45 = (byte) 45; // '-'
  protected static final byte STATE_SCENE_60 = (byte) 60; // '<'
  protected static final byte STATE_SCENE_61 = (byte) 61; // '='
  protected static final byte STATE_SCENE_62 = (byte) 62; // '>'
  protected static final byte STATE_SCENE_69 = (byte) 69; // 'E'
  protected static final byte STATE_SCENE_70 = (byte) 70; // 'F'
  protected static final byte STATE_SCENE_71 = (byte) 71; // 'G'
  protected static final byte STATE_SCENE_73 = (byte) 73; // 'I'
  protected static final byte STATE_SCENE_88 = (byte) 88; // 'X'
  protected static final byte STATE_SCENE_89 = (byte) 89; // 'Y'
  String[] mainMenuItems = new String[] { "\u5c5e\u6027", "\u88c5\u5907", "\u7269\u54c1", "\u4efb\u52a1", "\u5b58\u6863" };
  String[] itemActions = new String[] { "\u67e5\u770b", "\u4f7f\u7528", "\u5206\u89e3", "\u4e22\u5f03", "\u53d6\u6d88" };
  String[] confirmActions = new String[] { "\u67e5\u770b", "\u4e22\u5f03", "\u53d6\u6d88" };
  /**
   * Starts at STATE_SOFT_RESTART, so the first frames are drawn by SceneRenderer.draw and keys go
   * to SceneRenderer.handleKey until that code changes state.
   */
  static byte currentState = -3;
  /**
   * Set by paint to 2, 3 or 7 while those screens show. setState reads it to skip the menuState
   * reset after state 62, and the back keys in STATE_LOAD, STATE_HELP, STATE_SCENE_36 and
   * STATE_SCENE_70 return to it.
   */
  static byte lastState = -3;
  /**
   * Has a different meaning per state: a menu selection in menu states, a frame counter in timed
   * screens. setState zeroes it on every change.
   */
  static int cursor = 0;
  /**
   * Selection on the start menu, cycling 0 to 5. drawMenu maps it through a six-entry order table.
   */
  static int subCursor = 0;
  /**
   * Frame counters for tickSpecialB and tickSpecialA. setState does not reset them.
   */
  static int tickB = 0;
  static int tickA = 0;
  static boolean needsRedraw = true;
  /**
   * Bumped once per paint. drawCursorSprite uses it to make the cursor bob.
   */
  public static int frameIndex = 0;
  public static boolean paused = false;
  public static boolean initialized = false;
  /**
   * Created in the constructor before saveScreen, because SaveScreen is built from it.
   */
  static GameStage stage;
  static ScoreUploadPanel overlay;
  static GameCanvas instance;
  boolean isEmulator;
  static SaveScreen saveScreen;
  /**
   * Ten highlight rectangles of 47x11 at 12 px steps (the last at 107). drawMenu uses entries 0,
   * 1, 5, 4, 3 and 8, so subCursor 2 highlights the rectangle at y 60.
   */
  int[][] buttonRects = new int[][] { { 0, 0, 47, 11 }, { 0, 12, 47, 11 },
      { 0, 24, 47, 11 }, { 0, 36, 47, 11 }, { 0, 48, 47, 11 },
      { 0, 60, 47, 11 }, { 0, 72, 47, 11 }, { 0, 84, 47, 11 },
      { 0, 96, 47, 11 }, { 0, 107, 47, 11 } };
  byte pendingAction = 0;
  short scrollX = 0;
  short scrollY = 0;
  /**
   * Its length, three, sets the wrap bound for cursor in STATE_OPTIONS and the number of rows
   * drawPauseMenu draws.
   */
  String[] pauseMenuItems = new String[] { "\u8fd4\u56de\u6e38\u620f",
      "\u6e38\u620f\u5e2e\u52a9", "\u8fd4\u56de\u83dc\u5355" };
  /**
   * Added to every row's y in drawPauseMenu.
   */
  int textOffsetY = 10;
  byte selectedSlot = 0;
  protected static final byte STATE_PAUSED_HIDDEN = (byte) 50;
  /**
   * The constructor seeds these from the MapRenderer scroll, but paint sets both to 0 at the start
   * of every frame.
   */
  int originX;
  int originY;
  /**
   * Every screen draws into this image through graphics. Only the final step of paint touches the
   * real display.
   */
  static Image backBuffer = Image.createImage(SCREEN_WIDTH, SCREEN_HEIGHT);
  Graphics graphics;
  /**
   * When true, paint converts the buffer to gray with toGrayArray and draws it with drawRGB
   * instead of drawImage.
   */
  boolean useRgbRender;
  /**
   * Five image ids, indexed by cursor on the STATE_NOTICE choice screen. keyPressed keeps that
   * cursor within 0 to 4.
   */
  int[] charImageIds;
  /**
   * Four source rectangles. tickSpecialA draws entries 0, 1 and 3; tickSpecialB draws 0, 1 and 2.
   */
  int[][] spriteRects;
  /**
   * Per-row points on the status page: each kill count times a fixed value, worked out in
   * drawStatusPage.
   */
  int scoreA;
  int scoreB;
  int scoreC;
  int scoreD;
  int scoreE;
  int scoreF;
  int totalPoints;
  int totalScore;
  String[] messageLines;
  int nextScene;
  boolean fromGame;
  /**
   * Picked when STATE_PLAY is entered and used by drawStory to choose a line from textBuffer.
   */
  static int randomIndex = 0;
  /**
   * Seven empty strings. splitLines returns an empty vector for "", so drawStory shows no text
   * lines while these stay empty.
   */
  static String[] textBuffer = new String[] { "", "", "", "", "", "", "" };
  /**
   * Indexed [dialogueId][dialogueIndex] to give an index into speakerNames. drawDialogue reads it
   * with no null check, so it must be filled before STATE_SETTINGS is painted.
   */
  byte[][] speakerIds;
  String[][] dialogueLines;
  /**
   * Each of the five names has its own slide offset, nameOffsetA to nameOffsetE, in that order.
   */
  public static final String[] speakerNames = new String[] { "\u739b\u4e3d", "\u7237\u7237",
      "\u86cb\u7cd5\u8001\u4eba", "\u9b3c\u5996\u8776", "\u5deb\u5a46" };
  /**
   * drawDialogue writes these as the literals 9 and 2 rather than using the constants.
   */
  static final int LINE_CHARS = 9;
  static final int VISIBLE_LINES = 2;
  /**
   * Index of the first dialogue text line shown for the current entry. It is reset to 0 when
   * dialogueIndex moves on.
   */
  static int lineOffset;
  static byte dialogueId;
  static byte dialogueIndex;
  /**
   * Set by a fire or down key in STATE_SETTINGS. drawDialogue then slides the text up over four
   * frames and clears it.
   */
  boolean isScrolling;
  static final byte SCROLL_UNIT = 1;
  /**
   * Portrait positions. They start off screen (-100 on the left, 340 on the right) and move 30 px
   * per frame toward a resting spot while their speaker talks.
   */
  int nameOffsetA;
  int nameOffsetB;
  int nameOffsetC;
  int nameOffsetD;
  int nameOffsetE;
  /**
   * Parallel arrays rebuilt by parseColoredText on every dialogue frame: one string per shown
   * character and its colour code.
   */
  static String[] dialogueChars;
  static char[] dialogueColors;
  static boolean dialogueActive;
  /**
   * Start-menu selections are acted on in drawMenu during the next paint, not in keyPressed. In
   * STATE_OPTIONS paint forces this true every frame, so a select key acts at once.
   */
  static boolean pendingSelect;
  /**
   * With cellSize 8 the constructor derives tileCount 240 / 8 = 30, tileRows 320 / 30 + 1 = 11 and
   * mapLimit 11 * 1 + 15 + 2 = 28.
   */
  byte cellSize;
  byte cellScale;
  byte viewRange;
  int tileCount;
  int tileRows;
  int[] tileCounts;
  int mapLimit;
  private static final String[] creditLines = new String[] { "\u6e38\u620f\u540d\u79f0\uff1a",
      "3D\u5766\u514b\u5927\u6218(\u7ecf\u5178\u7248)", "\u53d1\u884c\u5546\uff1a\u793a\u4f8b\u6e38\u620f",
      "\u5f00\u53d1\u5546\uff1a\u793a\u4f8b\u6e38\u620f", "\u793a\u4f8b\u6e38\u620f\u8f6f\u4ef6",
      "\u5f00\u53d1\u516c\u53f8\u4e3a", "3D\u5766\u514b\u5927\u6218(\u7ecf\u5178\u7248)",
      "\u6e38\u620f\u7684\u8f6f\u4ef6\u8457\u4f5c\u6743\u4eba", "\u793a\u4f8b\u6e38\u620f\u8f6f\u4ef6",
      "\u5f00\u53d1\u516c\u53f8", "\u5728\u4e2d\u56fd\u5927\u9646\u4ece", "\u4e8b\u672c\u6e38\u620f\u7684\u5546\u4e1a\u8fd0\u8425",
      "\u793a\u4f8b\u6e38\u620f\u540c\u65f6\u8d1f\u8d23\u5904", "\u7406\u672c\u6e38\u620f\u8fd0\u8425\u7684\u76f8\u5173",
      "\u5ba2\u6237\u670d\u52a1\u53ca\u6280\u672f\u652f\u6301", "\u5ba2\u670d\u7535\u8bdd\uff1a", "13800000000",
      "\u5ba2\u670d\u90ae\u7bb1 :", "13800000000", "@mail.example" };
  /**
   * Computed by drawHelp each frame. keyPressed reads it to wrap the page cursor in STATE_LOAD.
   */
  private int pageTotal;
  /**
   * Eleven lines, so drawHelp shows them as two pages of eight.
   */
  static final String[] helpLines = new String[] { "2\uff0c4\uff0c6\uff0c8\u952e\u4e3a\u65b9\u5411\u952e",
      "2\u53f7\u952e\u5411\u4e0a\u79fb\u52a8", "4\u53f7\u952e\u5411\u5de6\u79fb\u52a8",
      "6\u53f7\u952e\u5411\u53f3\u79fb", "8\u53f7\u952e\u5411\u4e0b\u79fb\u52a8",
      "5\u53f7\u952e\u4e3a\u53d1\u5c04\u5bfc\u5f39\u653b\u51fb\u952e", "\u53f3\u8f6f\u952e\u8fdb\u5165\u83dc\u5355",
      "\u672c\u6e38\u620f\u5177\u6709\u4e92\u52a8\u529f\u80fd", "\u4f7f\u7528\u4e92\u52a8\u529f\u80fd\u5c06\u4f1a\u4ea7\u751f\u6d41\u91cf",
      "\u6d41\u91cf\u8d44\u8d39\u6309\u4e2d\u56fd\u79fb\u52a8",
      "\u6d41\u91cf\u8d44\u8d39\u6807\u51c6\u6536\u53d6" };
  int selectedIndex;
  boolean hasSelection;
  /**
   * Set by the music prompt in STATE_SCENE_33 and shown by drawSettings.
   */
  static boolean soundEnabled;
  /**
   * The state to return to after hideNotify. Any key in STATE_PAUSED_HIDDEN restores it.
   */
  byte savedState;
  boolean upPressed;
  boolean rightPressed;
  /**
   * Reset to 0 whenever a key is released during play.
   */
  int holdTicks;
  /**
   * -1 means no direction. The KEY_MODE_44 handler sets 0 for left, 1 for right, 2 for up and 3
   * for down; every key release sets it back to -1.
   */
  byte direction;
  /**
   * Keeps a second hideNotify from overwriting savedState with the paused state itself.
   */
  boolean isHidden;
  public static final byte DIR_ZERO = 0;
  public static final byte DIR_ONE = 1;
  public static final byte DIR_TWO = 2;
  public static final byte DIR_THREE = 3;
  int[] palette;
  public static final byte PEN_0 = 0;
  public static final byte PEN_1 = 1;
  public static final byte PEN_2 = 2;
  public static final byte IMG_FIRST = 30;
  public static final byte IMG_30 = 30;
  public static final byte IMG_31 = 31;
  public static final byte IMG_32 = 32;
  public static final byte IMG_33 = 33;
  public static final byte IMG_34 = 34;
  public static final byte IMG_35 = 35;
  public static final byte IMG_36 = 36;
  public static final byte IMG_37 = 37;
  public static final byte IMG_38 = 38;
  public static final byte IMG_39 = 39;
  public static final byte IMG_40 = 40;
  public static final byte IMG_41 = 41;
  public static final byte IMG_42 = 42;
  public static final byte IMG_43 = 43;
  public static final byte IMG_44 = 44;
  public static final byte IMG_45 = 45;
  public static final byte IMG_46 = 46;
  public static final byte IMG_47 = 47;
  public static final byte IMG_48 = 48;
  public static final byte IMG_49 = 49;
  public static final byte IMG_50 = 50;
  public static final byte IMG_51 = 51;
  public static final byte IMG_52 = 52;
  public static final byte IMG_53 = 53;
  public static final byte IMG_54 = 54;
  public static final byte IMG_55 = 55;
  public static final byte IMG_56 = 56;
  public static final byte IMG_57 = 57;
  public static final byte IMG_58 = 58;
  public static final byte IMG_59 = 59;
  public static final byte IMG_60 = 60;
  public static final byte IMG_61 = 61;
  boolean gameReady;
  /**
   * Filled by openOptionMenu. drawOptionMenu draws optionItems and then switches to returnState.
   */
  static byte returnState;
  static String[] optionItems;
  int markX;
  int markY;
  byte[] flagBytes;
  /**
   * 240 * 320 entries to start. When useRgbRender is on, paint replaces it each frame with the
   * array that toGrayArray allocates.
   */
  static int[] pixelBuffer = new int[76800];
  int renderMode;
  short[][] tileMapA;
  short[][] tileMapB;
  /**
   * Bit set of held keys, with bits chosen by flagBit. keyReleased clears single bits and
   * hideNotify clears them all.
   */
  static int flagBits;
  int frameCounter;
  static int loadCounter;
  short[][] tileMapC;

  /**
   * Order matters here: graphics must come from backBuffer before any drawing, and stage must
   * exist before SaveScreen is built from it. instance is assigned before GameStage is
   * constructed.
   */
  public GameCanvas() {
    this.originX = MapRenderer.scrollX + 32;
    this.originY = MapRenderer.scrollY + 50;
    this.graphics = backBuffer.getGraphics();
    this.charImageIds = new int[] { 51, 69, 67, 31, 29 };
    this.spriteRects = new int[][] { { 0, 0, 158, 176 }, { 8, 185, 140, 105 }, { 160, 7, 140, 91 }, { 160, 103, 140, 91 } };
    this.messageLines = null;
    this.nextScene = 0;
    this.nameOffsetA = -100;
    this.nameOffsetB = 340;
    this.nameOffsetC = 340;
    this.nameOffsetD = 340;
    this.nameOffsetE = 340;
    this.cellSize = 8;
    this.cellScale = 1;
    this.viewRange = 3;
    // 240 / 8 = 30 cells across. tileRows then becomes 320 / 30 + 1 = 11, which sizes tileCounts.
    this.tileCount = SCREEN_WIDTH / this.cellSize;
    this.tileRows = (SCREEN_HEIGHT / this.tileCount) + 1;
    this.tileCounts = new int[this.tileRows];
    this.mapLimit = (this.tileRows * this.cellScale) + (this.tileCount / 2) + 2;
    this.selectedIndex = 0;
    this.holdTicks = 0;
    this.direction = -1;
    this.palette = new int[] { 0, 5998060, 33126, 10944521 };
    this.gameReady = true;
    this.tileMapA = (short[][]) null;
    this.tileMapB = (short[][]) null;
    // Built here with GameMIDlet.midlet. It later paints state 89 and takes that state's keys.
    overlay = new ScoreUploadPanel(GameMIDlet.midlet);
    setFullScreenMode(true);
    instance = this;
    stage = new GameStage();
    saveScreen = new SaveScreen(stage);
    this.isEmulator = false;
    if (System.getProperty("platform") == "null") {
      this.isEmulator = true;
    }
    // Reads and logs the resource. The returned text is not kept.
    loadTextResource("num.txt");
    SceneRenderer.init();
  }

  /**
   * Every state change goes through here, except the resume from STATE_PAUSED_HIDDEN, which
   * assigns currentState directly.
   */
  public static void setState(byte newState) {
    // Zeroing both cursors means every menu opens on its first entry and every timed screen starts
    // counting from 0.
    cursor = 0;
    subCursor = 0;
    if (newState == STATE_PLAY) {
      // Picks which textBuffer line drawStory will show, from 0 up to 6 for the seven-entry
      // buffer.
      randomIndex = stage.randomBelow(textBuffer.length);
    }
    currentState = newState;
    // Entering state 23, 2 or 7 clears every SaveScreen.menuState entry except index 8. When the
    // previous state was 62 the entries are kept.
    if ((newState == STATE_SCORE_D || newState == STATE_PAUSE
        || newState == STATE_ENDING) && lastState != STATE_SCENE_62) {
      for (int i = 0; i < SaveScreen.menuState.length; ++i) {
        if (i != 8) {
          SaveScreen.menuState[i] = (byte) 0;
        }
      }
      return;
    }
  }

  private void resetFrame() {
  }

  /**
   * Draws the start menu each frame while in STATE_PAUSE, then acts on a selection that keyPressed
   * has flagged.
   */
  public void drawMenu(Graphics graphics) {
    fromGame = false;
    clearScreen(graphics, 0);
    resetFrame();
    // Maps the six menu positions to buttonRects rows, so subCursor 3 highlights row 4 at y 48.
    byte[] order = new byte[] { 0, 1, 5, 4, 3, 8 };
    Renderer.enqueueImage(52, MapRenderer.scrollX, MapRenderer.scrollY, 20, (byte) 0, 0);
    Renderer.enqueueImage(12, 120, 300, 3, (byte) 0, 1);
    Renderer.enqueueIntArray(44, 120, 300,
        this.buttonRects[order[subCursor]], 3, (byte) 0, 1000);
    Renderer.enqueueScaled(46, 82, 300, 0, 0, 10, 14, 3,
        (byte) 0, 1);
    Renderer.enqueueScaled(46, 158, 300, 10 + 1, 0, 10,
        14, 3, (byte) 0, 1);
    if (pendingSelect) {
      switch (subCursor) {
      // New game: level 0 and score 0, a full reset, then the STATE_NOTICE character choice.
      case 0: {
        GameStage.level = 0;
        GameStage.player.state = STATE_PLAY;
        GameStage.score = 0;
        resetGame();
        setState(STATE_NOTICE);
        break;
      }
      case 1: {
        GameStage.player.firstSpawn = false;
        // resetGame runs before loadRecord, so the save arrays it replaces are not reset again
        // after the record is read.
        resetGame();
        saveScreen.loadRecord(0, true);
        setState(STATE_PLAY);
        break;
      }
      case 2: {
        setState(STATE_SCENE_73);
        break;
      }
      case 3: {
        setState(STATE_LOAD);
        break;
      }
      case 4: {
        setState(STATE_HELP);
        break;
      }
      case 5: {
        setState(STATE_SCENE_70);
        break;
      }
      }
      // setState has already zeroed subCursor when a case matched. Clearing pendingSelect stops
      // the same choice from firing on the next frame.
      subCursor = 0;
      pendingSelect = false;
    }
  }

  /**
   * Draws one 48x12 label per entry, 27 px apart. Rows use source column 0 unless selected; the
   * selected row is drawn last, from column 48. With y = scrollY + 50, row 1 lands at scrollY + 50
   * + 50 + 27 = scrollY + 127.
   */
  public void drawPauseMenu(int x, int y, int w, int h) {
    for (int i = 0; i < this.pauseMenuItems.length; ++i) {
      if (cursor != i) {
        Renderer.enqueueScaled(47, (x + 90) - 46, (y + 50) - 10 + 27 * i + this.textOffsetY, 0, i * 12,
            48, 12, 17, (byte) 0, 11);
      }
    }
    Renderer.enqueueScaled(47, (x + 90) - 46, (y + 50) - 10 + 27 * cursor + this.textOffsetY, 48,
        cursor * 12, 48, 12, 17, (byte) 0, 11);
  }

  /**
   * Draws the pause menu a third of the way across the screen and 50 px down. The x and y
   * arguments do not change where it goes.
   */
  private void drawSelectTitle(Graphics graphics, int x, int y) {
    resetFrame();
    byte[] order = new byte[] { 0, 1, 2 };
    drawPauseMenu(MapRenderer.scrollX + 240 / 3, MapRenderer.scrollY + 50, order[cursor],
        10);
  }

  /**
   * Title in the centre, with the two answers at the left and right bottom corners above the soft
   * keys.
   */
  public void drawReturnDialog(Graphics graphics) {
    GameUtils.drawText(graphics, "\u56de\u4e3b\u83dc\u5355", 120, 160, 33, 16777215);
    GameUtils.drawText(graphics, "\u662f", 5, 320 - 10, 36, 16777215);
    GameUtils.drawText(graphics, "\u5426", 240 - 5, 320 - 10, 40, 16777215);
  }

  public static void clearScreen(Graphics graphics, int color) {
    graphics.setColor(color);
    graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
  }

  /**
   * Scrolls the ending text up 5 px per frame from the bottom, stopping at -20, and returns to the
   * start menu after 100 frames. At frame 20 the first line is at 320 - 100 = 220; the stop is
   * reached at frame 68.
   */
  private void drawEnding() {
    MapRenderer.setOffset(0, 0);
    ++cursor;
    int y = SCREEN_HEIGHT - cursor * 5;
    if (y < -20) {
      y = -20;
    }
    // Lines are 20 px apart, so the last of the twelve sits 220 px below the first.
    if (cursor <= 100) {
      String[] lines = new String[] { "\u739b\u4e3d\u6700\u7ec8\u6253\u8d25",
          "\u4e86\u90aa\u6076\u7684\u5deb\u5a46", "\u7834\u788e\u4e86\u5979\u7edf\u6cbb",
          "\u4e16\u754c\u7684\u9634\u8c0b", "\u4e16\u754c\u91cd\u73b0\u5149\u660e",
          "\u5979\u53d1\u8a93\u8981\u4ee5\u751f\u547d", "\u5b88\u62a4\u4e16\u754c\u7684",
          "\u548c\u5e73\u548c\u5149\u660e\u2026\u2026", "     ", "     ", "     ",
          "\u606d\u559c\u901a\u5173" };
      for (int i = 0; i < lines.length; ++i) {
        Renderer.enqueueText((byte) 4, lines[i], 120, y + i * 20, 33, 16777215, 0);
      }
      return;
    }
    setState(STATE_PAUSE);
  }

  /**
   * The screen is cleared white, or black for STATE_INIT. On the 20th frame the intro moves on by
   * sending KEY_0 through keyPressed, whose handler chains -2 to -1, -1 to 34 and 0 to 2.
   */
  private void drawIntro(Graphics graphics, int paramInt) {
    clearScreen(graphics, 16777215);
    Image image = null;
    switch (paramInt) {
    case STATE_INIT: {
      clearScreen(graphics, 0);
    }
      break;
    }
    if (++cursor < 20) {
      if (image != null) graphics.drawImage(image, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    } else {
      keyPressed(KEY_0);
    }
  }

  /**
   * The graphics parameter is the display; this.graphics draws into backBuffer. Every case draws
   * into the buffer, and only the end of this method copies it out.
   */
  protected void paint(Graphics graphics) {
    ++frameIndex;
    this.graphics.setFont(font);
    this.originX = 0;
    this.originY = 0;
    if (this.useRgbRender) {
    }
    switch (currentState) {
    case STATE_SOFT_RESTART: {
      SceneRenderer.draw(this.graphics);
      break;
    }
    case STATE_RESTART: {
      drawIntro(this.graphics, -2);
      break;
    }
    case STATE_INIT: {
      drawIntro(this.graphics, -1);
      break;
    }
    case STATE_MAIN_MENU: {
      drawIntro(this.graphics, 0);
      break;
    }
    case STATE_PLAY: {
      // STATE_PLAY shows an 11-frame text and progress screen before drawStory moves on to
      // STATE_ENDING.
      drawStory(this.graphics);
      break;
    }
    case STATE_PAUSE: {
      // Whenever the start menu shows, image slot 52 is dropped and the stage's transient flags
      // are cleared, so a new run does not inherit effects from the last one.
      GameUtils.imageCache[52] = null;
      GameStage.player.firstSpawn = true;
      stage.enemiesPaused = false;
      GameStage.player.deathSlide = 0;
      stage.autoMove = false;
      stage.invulnerable = false;
      stage.highlightEnabled = false;
      stage.freezeActive = false;
      stage.moving = false;
      stage.transparent = false;
      stage.lowHealth = false;
      stage.invincible = false;
      MapRenderer.setOffset(0, 0);
      // Recorded so that the help and load screens return to the start menu.
      lastState = 2;
      clearScreen(this.graphics, 0);
      drawMenu(this.graphics);
      needsRedraw = true;
      nextScene = 0;
    }
      break;
    case STATE_OPTIONS: {
      clearScreen(this.graphics, 0);
      lastState = 3;
      drawSelectTitle(this.graphics, MapRenderer.scrollX + 120 - 44, this.originY);
      // Forcing the flag every frame lets the first select key in keyPressed act without a
      // separate confirm step.
      if (!pendingSelect) {
        pendingSelect = true;
      }
    }
      break;
    case STATE_SAVE: {
      clearScreen(this.graphics, 0);
      drawSettings(this.graphics, this.originX + 30, this.originY);
      break;
    }
    case STATE_LOAD: {
      clearScreen(this.graphics, 0);
      drawHelp(this.graphics, this.originX, this.originY);
      break;
    }
    case STATE_HELP: {
      clearScreen(this.graphics, 0);
      drawCredits(this.graphics, this.originX + 30, this.originY);
      break;
    }
    // The main play state: the stage updates and paints every frame, and keys go to the player.
    case STATE_ENDING: {
      lastState = 7;
      stage.update();
      stage.paint(this.graphics, true);
      break;
    }
    case STATE_SETTINGS: {
      // On level 80 the player state machine is frozen during dialogue; on every other level it
      // keeps running.
      if (GameStage.level != 80) {
        GameStage.player.updateStateMachine();
      }
      stage.paint(this.graphics, true);
      break;
    }
    case STATE_NOTICE: {
      drawStartBackdrop(75 + MapRenderer.scrollX, 70 + MapRenderer.scrollY);
      Renderer.enqueueImage(this.charImageIds[cursor], 50 + MapRenderer.scrollX, 120 + MapRenderer.scrollY + 80,
          20, (byte) 0, 1000);
      break;
    }
    case STATE_DIALOGUE: {
      stage.update();
      stage.paint(this.graphics, true);
      break;
    }
    case STATE_RESULT: {
      stage.update();
      stage.paint(this.graphics, true);
      drawSpinner(this.graphics);
      break;
    }
    case STATE_CONFIRM: {
      drawCountdown(this.graphics);
      break;
    }
    case STATE_ITEM: {
      drawDone(this.graphics);
      break;
    }
    case STATE_EQUIP: {
      // Painting this state goes straight to the start menu on the next frame, so STATE_SCENE_34
      // leads to 17 and then to 2.
      setState((byte) 2);
    }
      break;
    case STATE_STATUS: {
      clearScreen(this.graphics, 0);
      drawEnding();
      break;
    }
    case STATE_MAP: {
      clearScreen(this.graphics, 0);
      GameStage.score = 0;
      drawStatusPage();
    }
      break;
    case STATE_SCORE_A: {
      clearScreen(this.graphics, 0);
      drawBlankFrame(this.graphics);
      break;
    }
    case STATE_SCORE_B: {
      clearScreen(this.graphics, 0);
      drawThanks(this.graphics);
      break;
    }
    case STATE_SCORE_D: {
      clearScreen(this.graphics, 0);
      saveScreen.dispatchKeyPress();
      break;
    }
    case STATE_TITLE_ALT:
    case STATE_SCENE_31: {
      clearScreen(this.graphics, 0);
      saveScreen.drawSaveMenu(this.originX, this.originY, 100);
      // State 30 labels the left soft key as save and 31 labels it as load. Both share the same
      // save menu.
      drawSoftKeys((currentState == 30) ? "存档" : "读档", "返回");
      break;
    }
    case STATE_SCENE_33: {
      drawMusicPrompt(this.graphics);
      break;
    }
    case STATE_SCENE_34: {
      drawLoadingBar(this.graphics);
      break;
    }
    case STATE_SCENE_40: {
      drawOptionMenu(this.originX, this.originY + 50);
      break;
    }
    case STATE_SCENE_42: {
      drawWheel(this.graphics);
      break;
    }
    case STATE_SCENE_45: {
      clearScreen(this.graphics, 0);
    }
      break;
    case STATE_PAUSED_HIDDEN: {
      clearScreen(this.graphics, 0);
      Renderer.enqueueText((byte) 4, "\u6682   \u505c", MapRenderer.scrollX + 120,
          MapRenderer.scrollY + 160 - 10, 16 | 1, 16777215, 1);
      Renderer.enqueueText((byte) 4, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", MapRenderer.scrollX + 120,
          MapRenderer.scrollY + 160 + 20, 16 | 1, 16777215, 1);
      break;
    }
    case STATE_SCENE_60: {
      drawFrame(this.graphics);
    }
      break;
    case STATE_SCENE_61: {
      stage.drawQuestions(this.graphics, MapRenderer.scrollX, MapRenderer.scrollY);
      break;
    }
    case STATE_SCENE_69: {
      clearScreen(this.graphics, 0);
      drawReturnDialog(this.graphics);
    }
      break;
    case 70: {
      SceneRenderer.drawScene(this.graphics);
    }
      break;
    case 71: {
      SceneRenderer.drawSceneB(this.graphics);
    }
      break;
    case 73: {
      SceneRenderer.drawSceneC(this.graphics);
    }
      break;
    case 89: {
      overlay.paintUploadState(this.graphics);
    }
      break;
    case STATE_SPECIAL_A: {
      clearScreen(this.graphics, 0);
      stage.highlightEnabled = false;
      GameStage.score = 0;
      drawStatusPage();
    }
      break;
    case STATE_SPECIAL_B: {
      stage.paint(this.graphics, true);
      tickSpecialB();
    }
      break;
    case STATE_SPECIAL_C: {
      stage.paint(this.graphics, true);
      tickSpecialA();
    }
      break;
    }
    // Draws everything queued during this frame in lineWidth order and empties the list.
    flushDrawQueue(this.graphics);
    // Dialogue text is drawn directly after the flush, so it appears above every queued object.
    if (currentState == 10) {
      drawDialogue(this.graphics, 0, 0);
    }
    if (this.useRgbRender) {
      // drawRGB is given scan length 240 with processAlpha true, so the alpha that toGrayArray
      // sets is honoured.
      pixelBuffer = toGrayArray(backBuffer);
      graphics.drawRGB(pixelBuffer, 0, SCREEN_WIDTH, 0, 0,
          SCREEN_WIDTH, SCREEN_HEIGHT, true);
    } else {
      // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the buffer is copied with its corner at 0,0.
      graphics.drawImage(backBuffer, 0, 0, 20);
    }
  }

  /**
   * Draws the background, the panel at dx,dy and a cursor over one of five slots: two on a row 2
   * px above the panel and three on a row 35 px below its top. Cursor 3 puts it at dx + 46, dy +
   * 35.
   */
  void drawStartBackdrop(int dx, int dy) {
    Renderer.enqueueImage(64, 0, 0, 20, (byte) 0, 1000);
    Renderer.enqueueImage(43, dx, dy, 20, (byte) 0, 1000);
    int[][] tbl = new int[][] { { 30, -2 }, { 62, -2 },
        { 15, 35 }, { 46, 35 },
        { 79, 35 } };
    drawCursorSprite(dx + tbl[cursor][0], dy + tbl[cursor][1], 1002);
  }

  public void drawCursorSprite(int x, int y, int depth) {
    // bob the cursor up and down by one pixel
    Renderer.enqueueImage(42, x, y + frameIndex / 2 % 2, 33, (byte) 0, depth);
  }

  public void drawBlankFrame(Graphics graphics) {
    if (cursor == 0) {
    }
  }

  public void drawFrame(Graphics graphics) {
    if (cursor == 0) {
    }
  }

  /**
   * A timeline driven by tickA: nothing for frames 1 to 4, then rectangles 0, 1, then 0 and 3
   * together, then 3 alone until frame 39. Nothing is drawn at frame 40, and from frame 41 on
   * showResult is called on every frame.
   */
  public void tickSpecialA() {
    ++tickA;
    if (tickA >= 5 && tickA < 7) {
      // The x is the screen centre minus 60 (scrollX + 60), and scrollY + 80 - 100 puts this
      // rectangle 20 px above the top edge.
      Renderer.enqueueIntArray(32, MapRenderer.scrollX + SCREEN_WIDTH / 2 - 60,
          MapRenderer.scrollY + 80 - 100, this.spriteRects[0],
          20, (byte) 0, 1000);
    } else if (tickA >= 7 && tickA < 9) {
      Renderer.enqueueIntArray(32, MapRenderer.scrollX + SCREEN_WIDTH / 2 - 60,
          MapRenderer.scrollY + 80, this.spriteRects[1], 20, (byte) 0, 1000);
    } else if (tickA >= 9 && tickA < 11) {
      Renderer.enqueueIntArray(32, MapRenderer.scrollX + SCREEN_WIDTH / 2 - 60,
          MapRenderer.scrollY + 80 - 100, this.spriteRects[0],
          20, (byte) 0, 1000);
      Renderer.enqueueIntArray(32, MapRenderer.scrollX + SCREEN_WIDTH / 2 - 60,
          MapRenderer.scrollY + 80, this.spriteRects[3], 20, (byte) 0, 999);
    } else if (tickA >= 11 && tickA < 40) {
      Renderer.enqueueIntArray(32, MapRenderer.scrollX + SCREEN_WIDTH / 2 - 60,
          MapRenderer.scrollY + 80, this.spriteRects[3], 20, (byte) 0, 1000);
    } else if (tickA > 40) {
      overlay.showResult(GameStage.score, DIR_ONE, (byte) 19);
    }
  }

  /**
   * The same timeline as tickSpecialA, but it uses rectangle 2 and tickB, and passes DIR_TWO and
   * 99 to showResult.
   */
  public void tickSpecialB() {
    ++tickB;
    if (tickB >= 5 && tickB < 7) {
      Renderer.enqueueIntArray(32, MapRenderer.scrollX + SCREEN_WIDTH / 2 - 60,
          MapRenderer.scrollY + 80 - 100, this.spriteRects[0],
          20, (byte) 0, 1000);
    } else if (tickB >= 7 && tickB < 9) {
      Renderer.enqueueIntArray(32, MapRenderer.scrollX + SCREEN_WIDTH / 2 - 60,
          MapRenderer.scrollY + 80, this.spriteRects[1], 20, (byte) 0, 1000);
    } else if (tickB >= 9 && tickB < 11) {
      Renderer.enqueueIntArray(32, MapRenderer.scrollX + SCREEN_WIDTH / 2 - 60,
          MapRenderer.scrollY + 80 - 100, this.spriteRects[0],
          20, (byte) 0, 1000);
      Renderer.enqueueIntArray(32, MapRenderer.scrollX + SCREEN_WIDTH / 2 - 60,
          MapRenderer.scrollY + 80, this.spriteRects[2], 20, (byte) 0, 999);
    } else if (tickB >= 11 && tickB < 40) {
      Renderer.enqueueIntArray(32, MapRenderer.scrollX + SCREEN_WIDTH / 2 - 60,
          MapRenderer.scrollY + 80, this.spriteRects[2], 20, (byte) 0, 1000);
    } else if (tickB > 40) {
      overlay.showResult(GameStage.score, DIR_TWO, (byte) 99);
    }
  }

  /**
   * Six rows of kill count, fixed point value and row score, with a rule and then the totals. The
   * score fields drawn here are the ones the previous call worked out, because they are recomputed
   * only after the drawNumber calls have read them.
   */
  public void drawStatusPage() {
    Renderer.enqueueImage(64, MapRenderer.scrollX, MapRenderer.scrollY, 20, (byte) 0, 1001);
    Renderer.enqueueScaled(60, MapRenderer.scrollX + SCREEN_WIDTH / 2 - 30, MapRenderer.scrollY + 12, 0, 0, 73,
        12, 20, (byte) 0, 1001);
    Renderer.enqueueScaled(60, MapRenderer.scrollX + SCREEN_WIDTH / 2 - 30, MapRenderer.scrollY + 30, 49, 13,
        23, 11, 20, (byte) 0, 1001);
    GameStage.drawNumber(49, GameStage.level + 1, 2, MapRenderer.scrollX + SCREEN_WIDTH / 2 + 5,
        MapRenderer.scrollY + 40, 9, 1, 36, 1002, 9, 0);
    Renderer.enqueueImage(0, MapRenderer.scrollX + 24, MapRenderer.scrollY + 40,
        20, (byte) 0, 1001);
    Renderer.enqueueImage(1, MapRenderer.scrollX + 24, MapRenderer.scrollY + 40 + 34,
        20, (byte) 0, 1001);
    Renderer.enqueueImage(2, MapRenderer.scrollX + 24, MapRenderer.scrollY + 40 + 68,
        20, (byte) 0, 1001);
    Renderer.enqueueImage(3, MapRenderer.scrollX + 24, MapRenderer.scrollY + 40 + 102,
        20, (byte) 0, 1001);
    Renderer.enqueueImage(4, MapRenderer.scrollX + 24, MapRenderer.scrollY + 40 + 136,
        20, (byte) 0, 1001);
    Renderer.enqueueImage(5, MapRenderer.scrollX + 24, MapRenderer.scrollY + 40 + 170,
        20, (byte) 0, 1001);
    GameStage.drawNumber(49, stage.killCount5, 2,
        MapRenderer.scrollX + SCREEN_WIDTH / 2 - 50, MapRenderer.scrollY + 40 + 20,
        9, 1, 36, 1002, 9, 0);
    GameStage.drawNumber(49, stage.killCount9, 2,
        MapRenderer.scrollX + SCREEN_WIDTH / 2 - 50, MapRenderer.scrollY + 40 + 55,
        9, 1, 36, 1002, 9, 0);
    GameStage.drawNumber(49, stage.killCount10, 2,
        MapRenderer.scrollX + SCREEN_WIDTH / 2 - 50, MapRenderer.scrollY + 40 + 90,
        9, 1, 36, 1002, 9, 0);
    GameStage.drawNumber(49, stage.killCount11, 2,
        MapRenderer.scrollX + SCREEN_WIDTH / 2 - 50, MapRenderer.scrollY + 40 + 125,
        9, 1, 36, 1002, 9, 0);
    GameStage.drawNumber(49, stage.killCount12, 2,
        MapRenderer.scrollX + SCREEN_WIDTH / 2 - 50, MapRenderer.scrollY + 40 + 160,
        9, 1, 36, 1002, 9, 0);
    GameStage.drawNumber(49, stage.killCount13, 2,
        MapRenderer.scrollX + SCREEN_WIDTH / 2 - 50, MapRenderer.scrollY + 40 + 190,
        9, 1, 36, 1002, 9, 0);
    Renderer.enqueueScaled(14, MapRenderer.scrollX + SCREEN_WIDTH / 2 - 30,
        MapRenderer.scrollY + 40 + 10, 0, 0, 7, 8, 20, (byte) 0, 1001);
    Renderer.enqueueScaled(14, MapRenderer.scrollX + SCREEN_WIDTH / 2 - 30,
        MapRenderer.scrollY + 40 + 45, 0, 0, 7, 8, 20, (byte) 0, 1001);
    Renderer.enqueueScaled(14, MapRenderer.scrollX + SCREEN_WIDTH / 2 - 30,
        MapRenderer.scrollY + 40 + 80, 0, 0, 7, 8, 20, (byte) 0, 1001);
    Renderer.enqueueScaled(14, MapRenderer.scrollX + SCREEN_WIDTH / 2 - 30,
        MapRenderer.scrollY + 40 + 115, 0, 0, 7, 8, 20, (byte) 0, 1001);
    Renderer.enqueueScaled(14, MapRenderer.scrollX + SCREEN_WIDTH / 2 - 30,
        MapRenderer.scrollY + 40 + 150, 0, 0, 7, 8, 20, (byte) 0, 1001);
    Renderer.enqueueScaled(14, MapRenderer.scrollX + SCREEN_WIDTH / 2 - 30,
        MapRenderer.scrollY + 40 + 180, 0, 0, 7, 8, 20, (byte) 0, 1001);
    // Fixed per-row point values. They must match the multipliers used for scoreA to scoreF below.
    GameStage.drawNumber(49, 30, 2, MapRenderer.scrollX + SCREEN_WIDTH / 2,
        MapRenderer.scrollY + 40 + 20, 9, 1, 36, 1002, 9, 0);
    GameStage.drawNumber(49, 50, 2, MapRenderer.scrollX + SCREEN_WIDTH / 2,
        MapRenderer.scrollY + 40 + 55, 9, 1, 36, 1002, 9, 0);
    GameStage.drawNumber(49, 100, 2, MapRenderer.scrollX + SCREEN_WIDTH / 2,
        MapRenderer.scrollY + 40 + 90, 9, 1, 36, 1002, 9, 0);
    GameStage.drawNumber(49, 120, 2, MapRenderer.scrollX + SCREEN_WIDTH / 2,
        MapRenderer.scrollY + 40 + 125, 9, 1, 36, 1002, 9, 0);
    GameStage.drawNumber(49, 160, 2, MapRenderer.scrollX + SCREEN_WIDTH / 2,
        MapRenderer.scrollY + 40 + 160, 9, 1, 36, 1002, 9, 0);
    GameStage.drawNumber(49, 220, 2, MapRenderer.scrollX + SCREEN_WIDTH / 2,
        MapRenderer.scrollY + 40 + 190, 9, 1, 36, 1002, 9, 0);
    Renderer.enqueueScaled(14, MapRenderer.scrollX + SCREEN_WIDTH / 2 + 20,
        MapRenderer.scrollY + 40 + 10, 8, 1, 9, 7, 20, (byte) 0, 1001);
    Renderer.enqueueScaled(14, MapRenderer.scrollX + SCREEN_WIDTH / 2 + 20,
        MapRenderer.scrollY + 40 + 45, 8, 1, 9, 7, 20, (byte) 0, 1001);
    Renderer.enqueueScaled(14, MapRenderer.scrollX + SCREEN_WIDTH / 2 + 20,
        MapRenderer.scrollY + 40 + 80, 8, 1, 9, 7, 20, (byte) 0, 1001);
    Renderer.enqueueScaled(14, MapRenderer.scrollX + SCREEN_WIDTH / 2 + 20,
        MapRenderer.scrollY + 40 + 115, 8, 1, 9, 7, 20, (byte) 0, 1001);
    Renderer.enqueueScaled(14, MapRenderer.scrollX + SCREEN_WIDTH / 2 + 20,
        MapRenderer.scrollY + 40 + 150, 8, 1, 9, 7, 20, (byte) 0, 1001);
    Renderer.enqueueScaled(14, MapRenderer.scrollX + SCREEN_WIDTH / 2 + 20,
        MapRenderer.scrollY + 40 + 180, 8, 1, 9, 7, 20, (byte) 0, 1001);
    GameStage.drawNumber(49, this.scoreA, 2,
        MapRenderer.scrollX + SCREEN_WIDTH / 2 + 60, MapRenderer.scrollY + 40 + 20,
        9, 1, 36, 1002, 9, 0);
    GameStage.drawNumber(49, this.scoreB, 2,
        MapRenderer.scrollX + SCREEN_WIDTH / 2 + 60, MapRenderer.scrollY + 40 + 55,
        9, 1, 36, 1002, 9, 0);
    GameStage.drawNumber(49, this.scoreC, 2,
        MapRenderer.scrollX + SCREEN_WIDTH / 2 + 60, MapRenderer.scrollY + 40 + 90,
        9, 1, 36, 1002, 9, 0);
    GameStage.drawNumber(49, this.scoreD, 2,
        MapRenderer.scrollX + SCREEN_WIDTH / 2 + 60, MapRenderer.scrollY + 40 + 125,
        9, 1, 36, 1002, 9, 0);
    GameStage.drawNumber(49, this.scoreE, 2,
        MapRenderer.scrollX + SCREEN_WIDTH / 2 + 60, MapRenderer.scrollY + 40 + 160,
        9, 1, 36, 1002, 9, 0);
    GameStage.drawNumber(49, this.scoreF, 2,
        MapRenderer.scrollX + SCREEN_WIDTH / 2 + 60, MapRenderer.scrollY + 40 + 190,
        9, 1, 36, 1002, 9, 0);
    Renderer.enqueueRectFlag((byte) 1, MapRenderer.scrollX + 10, MapRenderer.scrollY + 240, 220, 2,
        true, 20, 0xFF00FF, 1001);
    // Example: kill counts 2, 3, 0, 0, 0 and 1 give scoreA 60, scoreB 150 and scoreF 220, so
    // totalPoints is 6 and totalScore is 430.
    scoreA = stage.killCount5 * 30;
    scoreB = stage.killCount9 * 50;
    scoreC = stage.killCount10 * 100;
    scoreD = stage.killCount11 * 120;
    scoreE = stage.killCount12 * 160;
    scoreF = stage.killCount13 * 220;
    totalPoints = stage.killCount5 + stage.killCount9 +
        stage.killCount10 +
        stage.killCount11 + stage.killCount12 +
        stage.killCount13;
    totalScore = scoreA + scoreB +
        scoreC + scoreD + scoreE + scoreF;
    Renderer.enqueueScaled(60, MapRenderer.scrollX + SCREEN_WIDTH / 2 - 100,
        MapRenderer.scrollY + 40 + 210, 0, 13, 47, 11, 20, (byte) 0, 1001);
    GameStage.drawNumber(49, totalPoints,
        2, MapRenderer.scrollX + SCREEN_WIDTH / 2 - 80, MapRenderer.scrollY + 40 + 240,
        9, 1, 36, 1002, 9, 0);
    Renderer.enqueueScaled(60, MapRenderer.scrollX + SCREEN_WIDTH / 2 + 50,
        MapRenderer.scrollY + 40 + 210, 0, 13 + 12,
        35, 11, 20, (byte) 0, 1001);
    GameStage.drawNumber(49, totalScore, 2,
        MapRenderer.scrollX + SCREEN_WIDTH / 2 + 70, MapRenderer.scrollY + 40 + 240,
        9, 1, 36, 1002, 9, 0);
  }

  /**
   * Leaves STATE_ITEM on its first frame and goes straight to STATE_ENDING.
   */
  private void drawDone(Graphics graphics) {
    setState((byte) 7);
  }

  /**
   * Pass "" to leave out one side, as drawCredits and drawHelp do for the left key. Labels sit 5
   * px in from each edge at y 319.
   */
  public void drawSoftKeys(String left, String right) {
    if (left != "") {
      Renderer.enqueueText((byte) 4, left, MapRenderer.scrollX + 5, MapRenderer.scrollY + 319,
          36, 16771679, 50);
    }
    if (right != "") {
      Renderer.enqueueText((byte) 4, right, MapRenderer.scrollX + 240 - 5,
          MapRenderer.scrollY + 319, 40, 16771679, 50);
    }
  }

  /**
   * Calls stage.handleCommand with the frame count, shows the chosen textBuffer line in
   * 10-character rows 25 px apart, and grows a bar to cursor * 84 / 10 px (42 px at frame 5). On
   * the 11th frame it moves to STATE_ENDING.
   */
  public void drawStory(Graphics graphics) {
    clearScreen(graphics, 0);
    stage.handleCommand(cursor);
    Vector lines = splitLines(textBuffer[randomIndex], 10);
    for (int i = 0; i < lines.size(); i++) {
      Renderer.enqueueText((byte) 4, (String) lines.elementAt(i),
          (MapRenderer.scrollX + SCREEN_WIDTH / 2), MapRenderer.scrollY + i * 25 + 30, 1 | 16, 12596935, 200);
    }
    int borderX = 50;
    Renderer.enqueueImage(64, MapRenderer.scrollX, MapRenderer.scrollY, 20, (byte) 0, 0);
    Renderer.enqueueScaled(40, MapRenderer.scrollX + 106 - 20, MapRenderer.scrollY + 257 - 66, 0, 0,
        cursor * 84 / 10, 4, 20, (byte) 0, 20);
    Renderer.enqueueScaled(40, MapRenderer.scrollX + 100 - 20, MapRenderer.scrollY + 235 - 50, 0, 5, 96, 16,
        20, (byte) 0, 19);
    if (++cursor >= 11) {
      setState((byte) 7);
    }
  }

  /**
   * Splits text into pieces of at most width characters: "abcdefghijkl" with width 10 becomes
   * "abcdefghij" and "kl". Empty text gives an empty vector. width must be positive, because with
   * 0 the text never shrinks and the loop does not end.
   */
  public static Vector splitLines(String text, int width) {
    String source = null;
    Vector lines = new Vector();
    int position = 0;
    while (!text.equals("")) {
      if (text.length() > width) {
        lines.addElement(text.substring(0, width));
        text = text.substring(width);
      } else {
        lines.addElement(text);
        text = "";
      }
    }
    return lines;
  }

  public void drawEmptyPanel(Graphics graphics, int x, int y, int flag) {
    if (flag == 0) {
      return;
    }
  }

  /**
   * Runs every frame in STATE_SETTINGS after the flush. It moves the portraits, rebuilds the
   * coloured characters for the current line and draws either a still two-line view or one frame
   * of the scroll animation.
   */
  public void drawDialogue(Graphics graphics, int x, int y) {
    drawEmptyPanel(graphics, x, y + 320 - 59, speakerIds[dialogueId][dialogueIndex]);
    // slide the current speaker's portrait in, park the others off screen
    if (speakerNames[speakerIds[dialogueId][dialogueIndex]] == "\u739b\u4e3d") {
      // The first speaker's offset goes -70, -40, -10 and is then held at 0. The others fall from
      // 340 in 30 px steps to their own stops.
      nameOffsetA += 30;
      if (nameOffsetA >= 0) {
        nameOffsetA = 0;
      }
    } else {
      nameOffsetA = -100;
    }
    if (speakerNames[speakerIds[dialogueId][dialogueIndex]] == "\u7237\u7237") {
      nameOffsetB -= 30;
      if (nameOffsetB <= 119) {
        nameOffsetB = 119;
      }
    } else {
      nameOffsetB = 340;
    }
    if (speakerNames[speakerIds[dialogueId][dialogueIndex]] == "\u86cb\u7cd5\u8001\u4eba") {
      nameOffsetC -= 30;
      if (nameOffsetC <= 88) {
        nameOffsetC = 88;
      }
    } else {
      nameOffsetC = 340;
    }
    if (speakerNames[speakerIds[dialogueId][dialogueIndex]] == "\u9b3c\u5996\u8776") {
      nameOffsetD -= 30;
      if (nameOffsetD <= 117) {
        nameOffsetD = 117;
      }
    } else {
      nameOffsetD = 340;
    }
    if (speakerNames[speakerIds[dialogueId][dialogueIndex]] == "\u5deb\u5a46") {
      nameOffsetE -= 30;
      if (nameOffsetE <= 97) {
        nameOffsetE = 97;
      }
    } else {
      nameOffsetE = 340;
    }
    graphics.setColor(16771679);
    graphics.setFont(font);
    // The text is re-parsed every frame as the speaker's name, a colon and the line. The name
    // therefore takes up the first characters of the 9-column grid.
    prepareText(speakerNames[speakerIds[dialogueId][dialogueIndex]] + ":"
        + dialogueLines[dialogueId][dialogueIndex]);
    // Nine characters per row, plus one: 20 characters give 3 rows, and exactly 18 also give 3,
    // the last one empty.
    int lineCount = dialogueChars.length / 9 + 1;
    // One CJK glyph width is used as the cell for every character, so Latin characters sit on the
    // same fixed grid.
    int charWidth = font.charWidth('\u5b57');
    int lineHeight = font.getHeight() + 2;
    if (isScrolling) {
      // Limits drawing to a 40 px band starting at y 253. The third row, drawn below the two
      // visible ones, then only shows as it slides up into view.
      graphics.setClip(x, y + 320 - 47 - 20, 240, 40);
      for (int line = lineOffset; line < lineOffset + 2 + 1; line++) {
        if (line <= lineCount - 1) {
          for (int c = line * 9; c < (line + 1) * 9; c++) {
            if (c <= dialogueChars.length - 1) {
              graphics.setColor(colorFor(dialogueColors[c]));
              // Column x is 20 + (c % 9) * charWidth. Row y starts at 254, steps by lineHeight and
              // rises 5 px per scroll frame.
              graphics.drawString(dialogueChars[c], x + 20 + c % 9 * charWidth,
                  y + 320 - 20 - 46 + (line - lineOffset) * lineHeight - cursor * 5, 20);
            }
          }
        }
      }
      // Checked before drawing moves on: if the visible window already shows the final row, the
      // last entry ends the dialogue and any other entry moves to the next one.
      if (dialogueIndex >= dialogueLines[dialogueId].length - 1) {
        if (lineOffset + 1 > lineCount - 1) {
          onDialogueEnd();
          isScrolling = false;
          return;
        }
      } else if (lineOffset + 1 >= lineCount) {
        dialogueIndex++;
        lineOffset = 0;
        cursor = 0;
        isScrolling = false;
        return;
      }
      // After four scroll frames (20 px) the window drops by one row, unless that row was the
      // last, in which case the same end-or-advance rule applies.
      cursor++;
      if (cursor >= 4) {
        isScrolling = false;
        if (dialogueIndex >= dialogueLines[dialogueId].length - 1) {
          if (lineOffset + 1 > lineCount - 1) {
            onDialogueEnd();
            isScrolling = false;
            cursor = 0;
            return;
          }
          lineOffset++;
        } else {
          if (lineOffset + 1 >= lineCount) {
            dialogueIndex++;
            lineOffset = 0;
            cursor = 0;
            isScrolling = false;
            return;
          }
          lineOffset++;
        }
        isScrolling = false;
      }
      return;
    }
    // Still view: two rows from lineOffset. It returns as soon as the characters run out.
    for (int line = lineOffset; line < lineOffset + 2; line++) {
      if (line <= lineCount - 1) {
        for (int c = line * 9; c < (line + 1) * 9; c++) {
          if (c > dialogueChars.length - 1) {
            return;
          }
          graphics.setColor(colorFor(dialogueColors[c]));
          graphics.drawString(dialogueChars[c], x + 20 + c % 9 * charWidth,
              y + 320 - 20 - 46 + (line - lineOffset) * lineHeight, 20);
        }
      }
    }
  }

  public void prepareText(String text) {
    parseColoredText(text);
  }

  /**
   * Code B gives 0x0000FF, G gives 0x00FF00 and R gives 0xFF0000. A and any unknown code give the
   * same default dialogue colour.
   */
  public static int colorFor(char code) {
    switch (code) {
    case 'A':
      return 16771679;
    case 'B':
      return 255;
    case 'G':
      return 65280;
    case 'R':
      return 16711680;
    default:
      return 16771679;
    }
  }

  // "#X" switches the colour of the following characters to code X
  public static void parseColoredText(String text) {
    // Makes two passes: the first sizes the arrays by taking 2 off the length for each '#', the
    // second fills them. "#Rab" gives two characters, both with code R. Each '#' must be followed
    // by one code character other than '#', or the two passes no longer agree.
    int length = text.length();
    int count = length;
    for (int i = 0; i < length; i++) {
      if (text.charAt(i) == '#') {
        count -= 2;
      }
    }
    dialogueChars = new String[count];
    dialogueColors = new char[count];
    int index = 0;
    // Text starts in colour A on every call. A code stays in force until the next '#'.
    char color = 'A';
    for (int i = 0; i < length; i++) {
      char ch = text.charAt(i);
      if (ch == '#') {
        i++;
        color = text.charAt(i);
      } else {
        dialogueChars[index] = ch + "";
        dialogueColors[index] = color;
        index++;
      }
    }
  }

  /**
   * All of the listed dialogue ids, and any other, go to STATE_ENDING. Id 4 also unlocks player
   * input and id 8 unlocks the map renderer.
   */
  public void onDialogueEnd() {
    switch (dialogueId) {
    case 4: {
      GameStage.player.inputLocked = false;
      setState((byte) 7);
      break;
    }
    case 8: {
      setState((byte) 7);
      GameStage.mapRenderer.locked = false;
      break;
    }
    case 11:
      setState((byte) 7);
      break;
    case 13:
      setState((byte) 7);
      break;
    case 17:
      setState((byte) 7);
      break;
    default:
      setState((byte) 7);
      break;
    }
    dialogueActive = false;
    // Checked last, so a chained dialogue replaces the move to STATE_ENDING with STATE_DIALOGUE
    // and a fresh cursor.
    if (stage.chainDialogue) {
      setState((byte) 12);
    }
  }

  /**
   * Sets the frame delay to 80, then runs an opening wipe for cursor 0 to 10. On the next frame it
   * decides where to go: game over when hp is 0 or less outside subStage 1, the status state for
   * reservedFlag 99 or -1, and otherwise the next level through STATE_PLAY.
   */
  private void drawCountdown(Graphics graphics) {
    GameMIDlet.frameDelay = 80;
    int steps = 10;
    if (cursor <= steps) {
      drawWipe(cursor, steps, MapRenderer.scrollX - 200 + 120, MapRenderer.scrollY - 200 + 160, false);
    } else {
      MapRenderer.setOffset(0, 0);
      GameStage.player.inputLocked = false;
      if (GameStage.player.hp <= 0 && stage.subStage != 1) {
        GameUtils.releaseAllImages();
        System.out.println("in");
        setState((byte) 20);
        return;
      }
      if (stage.reservedFlag == 99) {
        setState((byte) 18);
      } else if (stage.reservedFlag == -1) {
        GameUtils.releaseAllImages();
        setState((byte) 18);
      } else {
        // This reads the old level before it is replaced with reservedFlag below. setState does
        // not touch the level.
        if (GameStage.level == 21) {
          stage.setupLevel(true);
        }
        setState((byte) 1);
        GameStage.level = stage.reservedFlag;
      }
    }
    // This also runs after a state change, so the next state starts with cursor 1 rather than 0.
    cursor++;
    // tileCounts[0] rises every frame. Each slot above cellScale bumps the next one in the same
    // pass, so the rise spreads one slot further per frame; nothing here resets them.
    tileCounts[0]++;
    for (int i = 0; i < tileCounts.length - 1; i++) {
      if (tileCounts[i] > cellScale) {
        tileCounts[i + 1]++;
      }
    }
  }

  /**
   * A closing wipe for cursor 0 to 10, then STATE_ENDING. The cursor++ afterwards leaves the new
   * state at 1.
   */
  private void drawSpinner(Graphics graphics) {
    int steps = 10;
    if (cursor <= steps) {
      drawWipe(cursor, steps, MapRenderer.scrollX - 200 + 120, MapRenderer.scrollY - 200 + 160, true);
    } else {
      setState((byte) 7);
      needsRedraw = false;
    }
    cursor++;
  }

  /**
   * When opening, the step is mirrored so the opposite progression is drawn. With ten steps the
   * value passed is (10 - step) * 36: a closing wipe at step 3 passes 252, and an opening one
   * passes 108 because step 3 becomes 7.
   */
  public void drawWipe(int step, int steps, int x, int y, boolean closing) {
    if (!closing) {
      step = steps - step;
    }
    Renderer.enqueueConditional((byte) 2, MapRenderer.scrollX - 200 + 120, MapRenderer.scrollY - 200 + 160, 400, 400, 90,
        (steps - step) * (360 / steps), true, 20, 0, 3000);
  }

  /**
   * Four calls start at 0, 90, 180 and 270, and each passes cursor * 9, which reaches 90 at cursor
   * 10. On the 11th frame the intro is marked done, rail 2 is chosen and play starts with cursor
   * 1.
   */
  public void drawWheel(Graphics graphics) {
    if (cursor < 11) {
      for (int i = 0; i < 4; i++) {
        Renderer.enqueueConditional((byte) 2, MapRenderer.scrollX - 200 + 120, MapRenderer.scrollY - 200 + 160, 400, 400,
            90 * i, cursor * 9, true, 20, 0, 3000);
      }
    } else {
      setState((byte) 7);
      stage.introDone = true;
      stage.railIndex = 2;
      stage.introTimer = 0;
    }
    cursor++;
  }

  public void drawCredits(Graphics graphics, int x, int y) {
    clearScreen(graphics, 0);
    graphics.setColor(16771679);
    // cursor rises once per line, 20 per frame, so the text climbs about 3.3 px per frame. The
    // wrap at 5000 happens when offsetY is 320 - 833 = -513, which puts the last line (475 px
    // lower) just above the top.
    int offsetY = 320 - cursor / 6;
    for (int i = 0; i < creditLines.length; ++i) {
      Renderer.enqueueText((byte) 4, creditLines[i],
          MapRenderer.scrollX + SCREEN_WIDTH / 2, MapRenderer.scrollY + offsetY + 5 + 25 * i,
          16 | 1, 16777215, 1);
      ++cursor;
      if (cursor > 5000) {
        cursor = 0;
      }
      graphics.setColor(0);
      graphics.fillRect(0, SCREEN_HEIGHT - 20, SCREEN_WIDTH, 20);
    }
    drawSoftKeys("", "\u8fd4\u56de");
  }

  /**
   * Reads /dat/ plus fileName in 2048-byte chunks and decodes it as UTF-8. A missing resource
   * returns "". If the resource is shorter than four characters, the substring logging throws; the
   * exception is caught and the decoded text is still returned.
   */
  static String loadTextResource(String fileName) {
    String strReturn = "";
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(out);
    byte[] bf = new byte[2048];
    int pos = 0;
    try {
      InputStream onlinein = "".getClass().getResourceAsStream("/dat/" + fileName);
      if (onlinein != null) {
        while ((pos = onlinein.read(bf)) > 0) {
          dos.write(bf, 0, pos);
        }
        bf = out.toByteArray();
        strReturn = new String(bf, "UTF-8");
        System.out.println("strReturn:" + strReturn + "  " + strReturn.length());
        System.out.println("bbb:" + strReturn.substring(0, 1));
        System.out.println("bbb:" + strReturn.substring(1, 2));
        System.out.println("bbb:" + strReturn.substring(1, 4));
        onlinein.close();
      } else {
        System.out.println("null");
      }
      dos.close();
      out.close();
    } catch (Exception e) {
      System.out.println("txt load error:" + fileName);
      e.printStackTrace();
    }
    return strReturn;
  }

  private void drawHelp(Graphics graphics, int x, int y) {
    int maxLines = 8;
    this.pageTotal = (helpLines.length - 1) / maxLines + 1;
    if (cursor >= this.pageTotal || cursor < 0) {
      cursor = (cursor + this.pageTotal) % this.pageTotal;
    }
    int beginLine = cursor * maxLines;
    clearScreen(graphics, 0);
    Renderer.enqueueText((byte) 4, "游戏帮助", MapRenderer.scrollX + SCREEN_WIDTH / 2 + 1,
        MapRenderer.scrollY + 45, 17, 12596935, 111);
    int i = 0;
    while (i < maxLines && (beginLine + i) < helpLines.length) {
      Renderer.enqueueText((byte) 4, helpLines[beginLine + i],
          MapRenderer.scrollX + SCREEN_WIDTH / 2, MapRenderer.scrollY + 70 + i * 20, 17, 12596935, 111);
      ++i;
    }
    // The arrows appear only when there is a page in that direction.
    if (cursor != 0) {
      Renderer.enqueueText((byte) 4, "<<", MapRenderer.scrollX + SCREEN_WIDTH / 2 - 1,
          MapRenderer.scrollY + 285, 40, 12596935, 111);
    }
    if (cursor != this.pageTotal - 1) {
      Renderer.enqueueText((byte) 4, ">>",
          MapRenderer.scrollX + SCREEN_WIDTH / 2 + 1, MapRenderer.scrollY + 285, 36, 12596935, 111);
    }
    drawSoftKeys("", "\u8fd4\u56de");
  }

  /**
   * Shows one line and calls GameMIDlet.returnToMenu on the 31st frame.
   */
  private void drawThanks(Graphics graphics) {
    MapRenderer.setOffset(0, 0);
    String[] lines = new String[] { "\u611f\u8c22\u4f7f\u7528" };
    graphics.setFont(font);
    for (int i = 0; i < lines.length; ++i) {
      Renderer.enqueueText((byte) 4, lines[i], SCREEN_WIDTH / 2, 40 + i * 20, 16 | 1, 16777215, 1);
    }
    if (++cursor > 30) {
      GameMIDlet.returnToMenu();
    }
  }

  private void drawSettings(Graphics graphics, int x, int y) {
    clearScreen(graphics, 0);
    Renderer.enqueueText((byte) 4, "游戏设置",
        x + 89, y + 30, 17, 12596935, 1);
    Renderer.enqueueText((byte) 4,
        "声音  " + (soundEnabled ? "\u5f00" : "\u5173"),
        x + 88, y + 90, 16 | 1, 12596935, 1);
    drawSoftKeys("设置", "返回");
  }

  /**
   * The stage always sees the raw code first, before any remapping or state check. After that the
   * code goes to the handler for the current state.
   */
  public void keyPressed(int keyCode) {
    int k = keyCode;
    stage.onKeyEvent(k);
    // rotated key layout, used only when keyMapEnabled is set
    switch (k) {
    case KEY_RIGHT: {
      k = KEY_UP;
    }
      break;
    case KEY_LEFT: {
      k = KEY_DOWN;
    }
      break;
    case KEY_DOWN: {
      k = KEY_RIGHT;
    }
      break;
    case KEY_UP: {
      k = KEY_LEFT;
    }
      break;
    // The same quarter turn for the digits: '2' becomes '4', '4' becomes '8', '6' becomes '2' and
    // '8' becomes '6'.
    case 50: {
      k = 52;
    }
      break;
    case 52: {
      k = 56;
    }
      break;
    case 54: {
      k = 50;
    }
      break;
    case 56: {
      k = 54;
    }
      break;
    default:
      break;
    }
    if (!keyMapEnabled) k = keyCode;
    switch (currentState) {
    case STATE_SOFT_RESTART: {
      SceneRenderer.handleKey(k);
      break;
    }
    // Any key moves the intro chain along: -2 to -1, -1 to the loading bar, 0 to the start menu.
    case STATE_RESTART:
      setState(STATE_INIT);
      break;
    case STATE_INIT:
      setState(STATE_SCENE_34);
      break;
    case STATE_MAIN_MENU: {
      setState(STATE_PAUSE);
    }
      break;
    case STATE_PAUSE: {
      switch (k) {
      case KEY_SOFT_LEFT:
      case KEY_FIRE:
      // This only flags the choice. drawMenu carries it out on the next paint.
      case KEY_5: {
        if (!pendingSelect) {
          pendingSelect = true;
        }
      }
        break;
      case KEY_RIGHT:
      case KEY_DOWN:
      case KEY_6:
      case KEY_8: {
        rightPressed = true;
        // Wraps over six entries, 0 to 5, the length of drawMenu's order table.
        if (subCursor < 5) {
          subCursor++;
        } else {
          subCursor = 0;
        }
        break;
      }
      case KEY_LEFT:
      case KEY_UP:
      case KEY_2:
      case KEY_4: {
        upPressed = true;
        if (subCursor > 0) {
          subCursor--;
        } else {
          subCursor = 5;
        }
        break;
      }
      }
    }
      break;
    case STATE_OPTIONS: {
      switch (k) {
      case KEY_SOFT_RIGHT:
        setState((byte) 7);
        break;
      case KEY_SOFT_LEFT:
      case KEY_FIRE:
      case KEY_5: {
        if (pendingSelect) {
          // Cursor 0 resumes play, 1 opens the help pages through STATE_LOAD, and 2 saves slot 0
          // and shows the upload result with return state 69.
          switch (cursor) {
          case 0:
            setState((byte) 7);
            break;
          case 1:
            setState(STATE_LOAD);
            break;
          case 2: {
            saveScreen.saveRecord(0);
            overlay.showResult(GameStage.score, (byte) 3, (byte) 69);
            break;
          }
          }
          pendingSelect = false;
          cursor = 0;
        }
      }
        break;
      case KEY_RIGHT:
      case KEY_DOWN:
      case KEY_6:
      case KEY_8:
        if (cursor < this.pauseMenuItems.length - 1) {
          cursor++;
        } else {
          cursor = 0;
        }
        break;
      case KEY_LEFT:
      case KEY_UP:
      case KEY_2:
      case KEY_4:
        if (cursor > 0) {
          cursor--;
        } else {
          cursor = this.pauseMenuItems.length - 1;
        }
        break;
      }
    }
      break;
    case STATE_LOAD: {
      switch (k) {
      case KEY_SOFT_RIGHT:
      case KEY_SOFT_LEFT:
        cursor = 0;
        // lastState is 2 or 3 depending on which screen opened the help pages, so back returns
        // there.
        setState(lastState);
        break;
      case KEY_RIGHT:
      case KEY_6:
        if (cursor < this.pageTotal - 1) {
          cursor++;
        } else {
          cursor = 0;
        }
        break;
      case KEY_LEFT:
      case KEY_4:
        if (cursor > 0) {
          cursor--;
        } else {
          cursor = this.pageTotal - 1;
        }
        break;
      }
    }
      break;
    case STATE_HELP: {
      switch (k) {
      case KEY_SOFT_RIGHT:
      case KEY_SOFT_LEFT:
        setState(lastState);
        break;
      }
    }
      break;
    case STATE_ENDING:
    case STATE_SCENE_43: {
      // During play, keys go to the player object.
      GameStage.player.onKeyPressed(k);
    }
      break;
    case STATE_STORY: {
      switch (k) {
      case KEY_SOFT_LEFT:
      case KEY_FIRE: {
        switch (cursor) {
        case 0:
          setState(STATE_PLAY);
          break;
        case 1:
          setState(STATE_PAUSE);
          break;
        case 2:
          setState((byte) 21);
          break;
        }
      }
        break;
      case KEY_DOWN:
        cursor = (cursor + 1 >= 3) ? 0 : cursor + 1;
        break;
      case KEY_UP:
        cursor = ((cursor - 1) <= -1) ? 2 : cursor - 1;
        break;
      }
    }
      break;
    case STATE_CREDITS: {
      switch (k) {
      case KEY_SOFT_LEFT: {
        setState((byte) 7);
      }
        break;
      }
    }
      break;
    case STATE_SETTINGS: {
      switch (k) {
      case KEY_FIRE:
      case KEY_DOWN:
      case KEY_5:
      case KEY_8: {
        // Ignored while a scroll is already running, so rapid presses do not skip rows.
        if (!isScrolling) {
          isScrolling = true;
          cursor = 0;
        }
      }
        break;
      // Key '0' skips the rest of the dialogue.
      case 48: {
        onDialogueEnd();
        isScrolling = false;
        cursor = 0;
      }
        break;
      }
    }
      break;
    case STATE_NOTICE: {
      switch (k) {
      case KEY_FIRE:
      case KEY_5:
        // The cursor picks the player kind: slots 0 to 4 give 2, 0, 8, 1 and 7. Movement is
        // clamped at both ends, not wrapped.
        switch (cursor) {
        case 0: {
          GameStage.player.kind = 2;
          setState(STATE_PLAY);
        }
          break;
        case 1: {
          GameStage.player.kind = 0;
          setState(STATE_PLAY);
        }
          break;
        case 2: {
          GameStage.player.kind = 8;
          setState(STATE_PLAY);
        }
          break;
        case 3: {
          GameStage.player.kind = 1;
          setState(STATE_PLAY);
        }
          break;
        case 4: {
          GameStage.player.kind = 7;
          setState(STATE_PLAY);
        }
          break;
        }
        break;
      case KEY_RIGHT:
      case KEY_6: {
        if (cursor < 4) {
          cursor++;
        }
      }
        break;
      case KEY_LEFT:
      case KEY_4: {
        if (cursor > 0) {
          cursor--;
        }
      }
        break;
      }
      break;
    }
    case STATE_EQUIP: {
      if (cursor >= 84) {
        GameUtils.releaseAllImages();
        setState((byte) 2);
      }
    }
      break;
    case STATE_MAP: {
      switch (k) {
      case KEY_SOFT_LEFT:
      case KEY_FIRE:
      case KEY_5: {
        // Clears the kill counts that drawStatusPage showed. Level 23 leads to the ending scroll;
        // any other level moves to the next one.
        stage.killCount5 = 0;
        stage.killCount9 = 0;
        stage.killCount10 = 0;
        stage.killCount11 = 0;
        stage.killCount12 = 0;
        stage.killCount13 = 0;
        if (GameStage.level == 23) {
          setState(STATE_STATUS);
          break;
        }
        ++GameStage.level;
        stage.freezeActive = false;
        setState((byte) 1);
      }
        break;
      }
    }
      break;
    case STATE_SCORE_A: {
      switch (k) {
      case KEY_SOFT_RIGHT: {
        setState(STATE_PAUSE);
      }
        break;
      case KEY_SOFT_LEFT:
      case KEY_FIRE:
      case KEY_5:
        // Images are freed before either choice. Continuing refills hp and mana after the state
        // change.
        GameUtils.releaseAllImages();
        switch (cursor) {
        case 0: {
          setState((byte) 1);
          GameStage.player.hp = GameStage.player.maxHp;
          GameStage.player.mana = GameStage.player.maxMana;
        }
          break;
        case 1: {
          setState((byte) 2);
        }
          break;
        }
        cursor = 0;
        break;
      case KEY_RIGHT:
      case KEY_DOWN:
      case KEY_6:
      case KEY_8:
        if (cursor < 1) {
          cursor++;
        } else {
          cursor = 0;
        }
        break;
      case KEY_LEFT:
      case KEY_UP:
      case KEY_2:
      case KEY_4:
        if (cursor > 0) {
          cursor--;
        } else {
          cursor = 1;
        }
        break;
      }
    }
      break;
    case STATE_SCORE_C: {
      switch (k) {
      case KEY_SOFT_LEFT:
      case KEY_FIRE:
      case KEY_5: {
        // Accepts only after cursor passes 30. fromGame, which drawMenu clears, decides between
        // STATE_STATUS and STATE_EQUIP.
        if (cursor > 30) {
          if (fromGame) {
            setState((byte) 18);
            this.messageLines = null;
          } else {
            this.messageLines = null;
            setState(STATE_EQUIP);
          }
        }
      }
        break;
      }
    }
      break;
    case STATE_SCORE_D: {
      saveScreen.dispatchKey(k);
      break;
    }
    case STATE_TITLE_ALT:
    case STATE_SCENE_31: {
      saveScreen.handleSaveInput(k);
      break;
    }
    case STATE_SCENE_33: {
      switch (k) {
      case KEY_SOFT_RIGHT: {
        soundEnabled = false;
        setState((byte) 34);
        break;
      }
      case KEY_SOFT_LEFT:
      case KEY_FIRE:
      case KEY_5: {
        soundEnabled = true;
        setState((byte) 34);
        break;
      }
      }
    }
      break;
    case STATE_SCENE_35: {
      switch (k) {
      case KEY_SOFT_RIGHT: {
        setState(STATE_SCORE_D);
      }
        break;
      case KEY_SOFT_LEFT:
      case KEY_FIRE:
      case KEY_5: {
        setState((byte) 36);
      }
        break;
      }
    }
      break;
    case STATE_SCENE_36: {
      switch (k) {
      case KEY_SOFT_RIGHT:
        setState(lastState);
        break;
      case KEY_RIGHT:
      case KEY_LEFT:
      case KEY_4:
      case KEY_6: {
        // Toggles between entries 0 and 1.
        cursor ^= 1;
      }
        break;
      }
    }
      break;
    case KEY_MODE_44: {
      // The stage gets the key a second time here, this time with the possibly remapped code.
      stage.onKeyEvent(k);
      switch (k) {
      case KEY_RIGHT:
      case KEY_6:
        direction = 1;
        break;
      case KEY_LEFT:
      case KEY_4:
        direction = 0;
        break;
      case KEY_DOWN:
      case KEY_8:
        direction = 3;
        break;
      case KEY_UP:
      case KEY_2:
        direction = 2;
        break;
      }
    }
      break;
    case STATE_SCENE_45: {
      setState((byte) 7);
    }
      break;
    case STATE_PAUSED_HIDDEN: {
      // Assigned directly rather than through setState, so cursor and subCursor keep their values
      // and a timed screen carries on where it stopped.
      currentState = this.savedState;
      this.isHidden = false;
      break;
    }
    case STATE_SCENE_60:
    case STATE_SCENE_69: {
      switch (k) {
      case KEY_SOFT_RIGHT: {
        setState((byte) 3);
      }
        break;
      case KEY_SOFT_LEFT:
      case KEY_FIRE:
      case KEY_5: {
        // Cursor 0 frees images and goes to the start menu; cursor 1 goes to the options.
        switch (cursor) {
        case 0: {
          setState((byte) 2);
          GameUtils.releaseAllImages();
        }
          break;
        case 1: {
          setState((byte) 3);
        }
          break;
        }
        cursor = 0;
      }
        break;
      case KEY_RIGHT:
      case KEY_DOWN:
      case KEY_6:
      case KEY_8:
        if (cursor < 1) {
          cursor++;
        } else {
          cursor = 0;
        }
        break;
      case KEY_LEFT:
      case KEY_UP:
      case KEY_2:
      case KEY_4:
        if (cursor > 0) {
          cursor--;
        } else {
          cursor = 1;
        }
        break;
      }
    }
      break;
    case STATE_SCENE_61: {
      stage.handleKey(k);
    }
      break;
    case STATE_SCENE_70: {
      switch (k) {
      case KEY_SOFT_RIGHT:
        GameMIDlet.returnToMenu();
        break;
      case KEY_SOFT_LEFT:
      case KEY_FIRE:
      case KEY_5: {
        setState(lastState);
        break;
      }
      }
    }
      break;
    case STATE_SCENE_71: {
      switch (k) {
      case KEY_SOFT_RIGHT:
        GameMIDlet.returnToMenu();
        break;
      case KEY_SOFT_LEFT:
      case KEY_FIRE:
      case KEY_5: {
        GameMIDlet.selectMode(1);
        GameMIDlet.returnToMenu();
      }
        break;
      }
    }
      break;
    case STATE_SCENE_73: {
      switch (k) {
      case KEY_SOFT_RIGHT:
        setState((byte) 2);
        break;
      case KEY_SOFT_LEFT: {
        GameMIDlet.selectMode(0);
        GameMIDlet.returnToMenu();
      }
        break;
      }
    }
      break;
    case STATE_SCENE_89: {
      overlay.handleKey(k);
    }
      break;
    case STATE_SPECIAL_A: {
      switch (k) {
      case KEY_SOFT_LEFT:
      case KEY_FIRE:
      case KEY_5: {
        stage.killCount5 = 0;
        stage.killCount9 = 0;
        stage.killCount10 = 0;
        stage.killCount11 = 0;
        stage.killCount12 = 0;
        stage.killCount13 = 0;
        setState(STATE_PLAY);
      }
        break;
      }
    }
      break;
    }
  }

  /**
   * Every release clears direction and the key's bit. Only states 7 and 43 also pass the release
   * to the player and reset holdTicks.
   */
  public void keyReleased(int key) {
    direction = -1;
    if (currentState == 7 || currentState == 43) {
      GameStage.player.onKeyReleased(key);
      holdTicks = 0;
    }
    clearFlag(key);
  }

  /**
   * Draws the first objCount entries of objIndices in sorted order. Setting the count to 0 starts
   * the next frame with an empty list.
   */
  private void flushDrawQueue(Graphics graphics) {
    sortDrawQueue();
    for (int i = 0; i < GameUtils.objCount; ++i) {
      GameUtils.drawObject(graphics, GameUtils.objIndices[i]);
    }
    GameUtils.objCount = 0;
  }

  // insertion sort of the queued draw objects by depth
  private void sortDrawQueue() {
    // Strict less-than keeps entries with equal lineWidth in the order they were queued. Keys 5,
    // 2, 7, 2 become 2, 2, 5, 7, with the earlier 2 first.
    int i = 0;
    for (i = 1; i < GameUtils.objCount; ++i) {
      if (GameUtils.lineWidth[GameUtils.objIndices[i]] < GameUtils.lineWidth[GameUtils.objIndices[i - 1]]) {
        int j = i - 1;
        int target = GameUtils.objIndices[i];
        while (GameUtils.lineWidth[target] < GameUtils.lineWidth[GameUtils.objIndices[j]]) {
          GameUtils.objIndices[j + 1] = GameUtils.objIndices[j];
          // Stops when j goes below 0, so an entry smaller than all before it is placed at index
          // 0.
          if (--j < 0) {
            break;
          }
        }
        GameUtils.objIndices[j + 1] = target;
      }
    }
  }

  public void showNotify() {
  }

  /**
   * The state is saved only on the first hide. Key bits are cleared so a key held when the canvas
   * was hidden does not stay set.
   */
  public void hideNotify() {
    if (!this.isHidden) {
      this.savedState = currentState;
    }
    this.isHidden = true;
    currentState = STATE_PAUSED_HIDDEN;
    flagBits = 0;
  }

  public void onSizeChange(int paramInt1, int paramInt2) {
  }

  /**
   * Shows items for a short while, then returns to returnTo. drawOptionMenu does the timing.
   */
  public static void openOptionMenu(String[] items, byte returnTo) {
    returnState = returnTo;
    optionItems = items;
    setState((byte) 40);
  }

  public void drawOptionMenu(int x, int y) {
    // Painted with originX 0, so the box spans x -32 to 208. It closes on the 11th frame.
    drawMenuBox(x - 32, y, 240, 25 * optionItems.length + 1, optionItems, 20);
    if (++cursor > 10) {
      setState(returnState);
    }
  }

  /**
   * Draws nothing while stage.pauseFrames is positive. The height comes from the item count, 25 px
   * per item plus 1, and the h argument is ignored.
   */
  public static void drawMenuBox(int x, int y, int w, int h, String[] items, int layer) {
    if (stage.pauseFrames > 0) {
      return;
    }
    int boxHeight = 25 * items.length + 1;
    // Three stacked fills, each inset 1 px more at top and bottom, leave 1 px edge bands around
    // the inner colour.
    Renderer.enqueueRectFlag((byte) 1, x, y, w, boxHeight, true, 20, 6371384, layer);
    Renderer.enqueueRectFlag((byte) 1, x, y + 1, w, boxHeight - 2, true, 20, 6371384, layer);
    Renderer.enqueueRectFlag((byte) 1, x, y + 2, w, boxHeight - 4, true, 20, 5743319, layer);
    for (int i = 0; i < items.length; i++) {
      // Each item is drawn twice: a gray copy offset by 1,1 first, then white on top, giving a
      // drop shadow.
      Renderer.enqueueText((byte) 4, items[i], x + w / 2 + 1, y + 3 + 25 * i + 1, 17, 11711407, layer);
      Renderer.enqueueText((byte) 4, items[i], x + w / 2, y + 3 + 25 * i, 17, 16777215, layer);
    }
  }

  /**
   * Draws in three phases by ticks. Up to 4, a line grows from the centre with width 1 + 60 *
   * ticks (ticks 2 gives x 60, width 121). From 5 to 7 a band opens: ticks 6 gives height 15 at y
   * 153. From 8 on, the full 30 px band is drawn with its label.
   */
  public void drawProgressBar(int x, int y, int ticks, String label) {
    int barHeight = 30;
    int centerX = 120;
    int centerY = 160;
    if (ticks <= 4) {
      // horizontal line grows from the centre
      Renderer.enqueueRectFlag((byte) 1, x + centerX - 240 * ticks / 8, y + centerY, 1 + 240 * ticks / 4, 1,
          true, 20, 0x72d84, 100);
    } else if (ticks < 8) {
      // band opens vertically
      Renderer.enqueueRectFlag((byte) 1, x, y + centerY - (ticks - 4) * barHeight / 8, 240, (ticks - 4) * barHeight / 4,
          true, 20, 0x72d84, 100);
    } else {
      Renderer.enqueueRectFlag((byte) 1, x, y + centerY - barHeight / 2, 240, barHeight,
          true, 20, 0x72d84, 100);
      Renderer.enqueueText((byte) 4, label, x + 120, y + centerY - barHeight / 2 + 3, 17,
          15724416, 100);
    }
  }

  /**
   * Left soft key or fire turns sound on, the right soft key turns it off; both go on to the
   * loading bar.
   */
  public void drawMusicPrompt(Graphics graphics) {
    clearScreen(graphics, 0);
    Renderer.enqueueImage(48, MapRenderer.scrollX + SCREEN_WIDTH / 2 - 15, MapRenderer.scrollY + SCREEN_HEIGHT / 2 - 10,
        20 + 16, (byte) 0, 20);
    Renderer.enqueueText((byte) 4, "\u662f\u5426\u5f00\u542f\u97f3\u4e50", 240 / 2, 320 / 2, 17,
        16771679, 50);
    drawSoftKeys("\u662f", "\u5426");
  }

  /**
   * Draws the same bar as drawStory. On the 6th frame every sprite resource is loaded inside this
   * paint; on the 11th the state moves to STATE_EQUIP, which the next paint turns into the start
   * menu.
   */
  public void drawLoadingBar(Graphics graphics) {
    clearScreen(graphics, 0);
    int speed = 50;
    Renderer.enqueueImage(64, MapRenderer.scrollX, MapRenderer.scrollY, 20, (byte) 0, 0);
    Renderer.enqueueScaled(40, MapRenderer.scrollX + 106 - 20, MapRenderer.scrollY + 257 - 66, 0, 0,
        cursor * 84 / 10, 4, 20, (byte) 0, 20);
    Renderer.enqueueScaled(40, MapRenderer.scrollX + 100 - 20, MapRenderer.scrollY + 235 - 50, 0, 5, 96, 16,
        20, (byte) 0, 19);
    ++cursor;
    switch (cursor) {
    case 6: {
      SpriteDataLoader.loadAllResources();
    }
      break;
    case 11: {
      setState(STATE_EQUIP);
    }
      break;
    }
  }

  /**
   * Replaces each pixel with an opaque gray taken from its green channel, so 0xFF336699 becomes
   * 0xFF666666. Only a pixel whose whole int, alpha included, equals 0x00FFFFFF is left as it was.
   */
  public static int[] toGrayArray(Image image) {
    int[] pixels = new int[image.getWidth() * image.getHeight()];
    image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image
        .getHeight());
    for (int i = 0; i < pixels.length; i++) {
      int r = (pixels[i] & 0xFF0000) >> 16;
      int g = (pixels[i] & 0xFF00) >> 8;
      int b = pixels[i] & 0xFF;
      if (pixels[i]!=(0XFFFFFF))
      pixels[i] = (g << 16) | (g << 8) | g | 0xFF000000;
    }
    return pixels;
  }

  /**
   * Puts the stage, player and SaveScreen progress back to starting values. applyBonuses runs only
   * after the save arrays and tiers are zeroed.
   */
  public void resetGame() {
    System.out.println("in");
    stage.subStage = 0;
    stage.hasMonster = false;
    stage.hasRobot = false;
    stage.hasRubyUpdate = true;
    stage.lastDirection = 0;
    stage.bossTick = 0;
    SaveScreen.totalProgress = 50;
    GameStage.player.powerLevel = 1;
    SaveScreen.sfxIds = new byte[] { 0, 1 };
    for (int i = 0; i < stage.railLocked.length; ++i) {
      stage.railLocked[i] = 0;
    }
    for (int i = 0; i < SaveScreen.saveSlots.length; ++i) {
      SaveScreen.saveSlots = new byte[40][30];
    }
    for (int i = 0; i < SaveScreen.saveRows.length; ++i) {
      SaveScreen.saveRows = new byte[5][30];
    }
    SaveScreen.energy = 20;
    saveScreen.progress = new short[] { 0, 0, 0, 0 };
    saveScreen.tierIndex = new short[] { 0, 0, 0, 0 };
    GameStage.player.state = STATE_PLAY;
    stage.enemies = null;
    GameStage.player.animFrame = 0;
    saveScreen.applyBonuses();
    // Chooses the first rail whose railLocked entry is 0. If the array is empty, railIndex is left
    // unchanged.
    for (int m = 0; m < stage.railLocked.length; ++m) {
      if (stage.railLocked[m] == 0) {
        stage.railIndex = m;
        break;
      }
    }
  }

  // maps a key code to its bit in flagBits
  public static int flagBit(int flag) {
    // Bits 0 to 3 are up, down, left and right; 4 to 6 are the left soft key, right soft key and
    // fire; 7 to 16 are digits '0' to '9'. So '5' is 1 << 12 = 4096. Any other code gives 0, which
    // makes hasFlag false and setFlag and clearFlag do nothing.
    switch (flag) {
    case KEY_SOFT_RIGHT:
      return 1 << 5;
    case KEY_SOFT_LEFT:
      return 1 << 4;
    case KEY_FIRE:
      return 1 << 6;
    case KEY_RIGHT:
      return 1 << 3;
    case KEY_LEFT:
      return 1 << 2;
    case KEY_DOWN:
      return 1 << 1;
    case KEY_UP:
      return 1 << 0;
    case 48:
      return 1 << 7;
    case 49:
      return 1 << 8;
    case 50:
      return 1 << 9;
    case 51:
      return 1 << 10;
    case 52:
      return 1 << 11;
    case 53:
      return 1 << 12;
    case 54:
      return 1 << 13;
    case 55:
      return 1 << 14;
    case 56:
      return 1 << 15;
    case 57:
      return 1 << 16;
    default:
      return 0;
    }
  }

  /**
   * True only while the key's bit is set. Codes that flagBit does not map always give false.
   */
  public static boolean hasFlag(int flag) {
    return (flagBits & flagBit(flag)) != 0;
  }

  public static void setFlag(int flag) {
    flagBits |= flagBit(flag);
  }

  public static void clearFlag(int flag) {
    flagBits &= ~flagBit(flag);
  }

}
