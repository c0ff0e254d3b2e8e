/*
 * Runs one play stage of the game. It owns the enemy roster, the shared vectors of shot records,
 * the pending item events, the queued animations and the enemy entry effects, plus the score, the
 * kill counters and a small multiple-choice quiz mode. The canvas calls update to step enemies,
 * shots, the player and the camera. It calls paint to draw the map, player, HUD, enemies and
 * shots, apply item touches, run tile and hit checks while currentState is 7, and finish with
 * animations and a scaled position overlay. handleCommand prepares a level: it refills the item
 * events through loadMapData, command 6 builds enemies from fixed spawn tables in loadLevel, and
 * command 4 creates fresh shot vectors. Most state is static, and each constructor run replaces
 * the static instance, map renderer, player and effect list.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameStage
{
    /**
     * Copied from GameCanvas.instance in the constructor; drawAnimations reads its palette to
     * colour the message boxes.
     */
    static GameCanvas gameMain;
    /**
     * Created by the constructor with a 240 by 320 view. It supplies the tile layers, scroll
     * position, shake state and camera following used throughout this class.
     */
    static MapRenderer mapRenderer;
    /**
     * One Player per spawn row, built by loadLevel; null before that and after clearEnemies. Loops
     * here index entries without a per-entry null check, so once the array exists every slot must
     * hold a Player.
     */
    Player[] enemies;
    /**
     * Scratch spawn table: loadLevel fills it, builds the enemies from it and then sets it back to
     * null, so outside loadLevel it is null. Each row has seven shorts. The third column holds 5,
     * 9, 10 or 11, values that also appear among the enemy kinds processTouches scores.
     */
    static short[][] enemyLayout;
    Player spareSprite;
    Player cursorSprite;
    /**
     * Shot records in the addToList layout whose overlap with the player hurts the player in
     * checkItemHits; they also break type-1 tiles and vanish on type-2 tiles. In this class only
     * handleCommand command 4 creates the vector, and update and paint use it without a null
     * check.
     */
    static Vector pickups;
    /**
     * Item event records of ten ints built by addEvent: x, y, type, extra, then fields set only
     * for type -3. loadMapData rebuilds the list; levels 3, 8 and 14 get it empty from
     * handleCommand.
     */
    static Vector pendingEvents;
    /**
     * Shot records that hurt enemies in checkBulletHits and break tiles in updateBullets; command
     * 4 creates this vector together with pickups.
     */
    static Vector projectiles;
    /**
     * Entry effects stored as {x, frame, enemy index}. drawEnemies adds one per promoted enemy,
     * and drawEffects plays nine frames before setting that enemy's state to 9.
     */
    static Vector effectList;
    /**
     * Current level; it also indexes enemyCountPerLevel, whose 24 entries cover levels 0 to 23.
     * The value 80 (SPECIAL_LEVEL) selects the alternate paths in handleCommand, initSpawnPoints
     * and handleGameKey.
     */
    static byte level = 0;
    static byte reservedFlag = 0;
    /**
     * Shared by chance, randomBelow, randomRange and shuffleIndices. Each shifts nextInt right by
     * one without sign, so the later modulo result is never negative.
     */
    static Random rng = new Random();
    /**
     * Incremented once per paint call.
     */
    static int frameCount = 0;
    static GameStage instance;
    /**
     * In this class only item 110 kills in processTouches raise it; drawHud shows it as five
     * digits.
     */
    static int score = 0;
    /**
     * One counter per enemy kind 5, 9, 10, 11, 12 and 13. processTouches bumps the matching one
     * when item 110 destroys an enemy of that kind.
     */
    int killCount5 = 0;
    int killCount9 = 0;
    int killCount10 = 0;
    int killCount11 = 0;
    int killCount12 = 0;
    int killCount13 = 0;
    int tempCount = 0;
    int screenX = -100;
    int screenY = 0;
    public static Player player;
    /**
     * Five choice slots. clearChoices replaces the whole array with null rather than emptying it,
     * so anything reading it after command 2 has to handle null.
     */
    static ChoiceButton[] choiceButtons = new ChoiceButton[5];
    /**
     * Item flags: autoMove (item 103), lowHealth (105), transparent (106), moving (108) and
     * invincible (109) are cleared, along with highlightEnabled (102), by the 200-tick reset in
     * processTouches.
     */
    boolean autoMove;
    boolean invulnerable;
    boolean highlightEnabled;
    /**
     * Set by item 107. While it or cameraFixed is true, update keeps the camera's horizontal
     * centre instead of following the player.
     */
    boolean freezeActive;
    boolean cameraFixed;
    boolean moving;
    /**
     * Counts processTouches calls toward the single shared 200-tick reset of the timed item
     * effects.
     */
    int spriteTick = 0;
    boolean tianWudi;
    boolean transparent;
    boolean lowHealth;
    boolean invincible;
    boolean hudHidden, chainDialogue, introDone;
    int introTimer;
    int reserveCount;
    /**
     * Starts at enemyCountPerLevel[level] in loadLevel and drops by one for each enemy that item
     * 110 destroys. The stage-clear check fires at zero or below, and drawHud shows the value as
     * two digits.
     */
    int enemies_fallen;
    /**
     * Per-level enemy totals for levels 0 to 23: 24 for levels 0 to 7 and 30 from level 8 on.
     * These match the row counts of the loadLevel tables for the same levels: 24 rows for 0 to 7,
     * 30 for 8 to 23.
     */
    final int[] enemyCountPerLevel = { 24, 24, 24, 24, 24, 24, 24, 24, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30 };
    final int maxHits = 3;
    boolean waveCleared = false;
    /**
     * While above zero, update skips enemy and shot movement, and paint skips the map, HUD and
     * item queue; update lowers it by one per call. Example: a value of 3 skips three updates, and
     * the fourth moves things again.
     */
    int pauseFrames;
    static final byte SPECIAL_LEVEL = 80;
    boolean playerLocked;
    /**
     * Quiz data of five rows with five strings each. [wave][0] is the scrolling question, [1] to
     * [3] are the three options, and [4] is the number of the right option, counted from 1 and
     * stored as text, which handleKey parses.
     */
    String[][] questionData;
    byte[] byteFields;
    /**
     * Quiz countdown, lowered by timeStep in each drawQuestions call while no answer is pending;
     * reaching zero fails the quiz.
     */
    int timeRemaining;
    int timer2;
    /**
     * In the quiz, the highlighted option from 0 to 2. handleKey moves it and compares it with the
     * parsed answer.
     */
    int timer3;
    /**
     * Index of the current question row in questionData; it advances after each right answer.
     */
    int wave;
    /**
     * Number of questions to answer. The quiz succeeds when wave reaches it, so the default of 1
     * needs one right answer.
     */
    int questionCount = 1;
    /**
     * Horizontal offset of the scrolling question text. drawQuestions moves it by scrollSpeed and
     * wraps it back to MapRenderer.viewWidth.
     */
    int extraX;
    int scrollSpeed = -4;
    /**
     * Frames since an answer was given; drawQuestions acts once it passes 10.
     */
    int timer_for_return_to_map;
    int timeStep = 2;
    /**
     * 0 while waiting for an answer, 1 after a right one, 2 after a wrong one, as handleKey sets
     * it.
     */
    int answerState = 0;
    /**
     * Counts right quiz answers.
     */
    int isRight;
    byte subStage;
    boolean hasMonster;
    boolean hasRobot;
    boolean hasRubyUpdate;
    byte lastDirection;
    int bossTick;
    /**
     * Recounted on every drawEnemies call: enemies not in state 19 or 99, including those in state
     * 100.
     */
    static int aliveEnemies = 0;
    /**
     * Level 80 only: 30 random pairs from initSpawnPoints, the first value from 50 to 4999 and the
     * second from 10 to 279.
     */
    short[][] spawnPoints;
    byte cardRevealIndex;
    int[] colors;
    byte animIndex;
    byte doubleDropFlag;
    int demoTimer;
    byte numRanks;
    boolean showUpperCard;
    int previousCount;
    /**
     * Clip rectangles passed to Renderer.enqueueIntArray; drawHud uses entries 0 and 2.
     */
    int[][] rectangles;
    int rollIndex;
    int lastScore;
    /**
     * Frame counter for drawBonusIcons, wrapped to 0 after 1000; its value modulo 4 picks one of
     * four clips.
     */
    int animCycle;
    
    /**
     * Item event types 101 to 111. drawEventIcons picks an icon for each and processTouches an
     * effect; event records with other types get no icon and no effect.
     */
    public static final byte SHIELD_ITEM = 101;
    public static final byte ENHANCE_ITEM = 102;
    public static final byte BOMB_ITEM = 103;
    public static final byte HEAL_HP_ITEM = 104;
    public static final byte ROCKET_ITEM = 105;
    public static final byte SLOW_ITEM = 106;
    public static final byte FREEZE_ITEM = 107;
    public static final byte MINE_ITEM = 109;
    public static final byte SPEED_ITEM = 108;
    public static final byte NUKE_ITEM = 110;
    public static final byte HEAL_LIFE_ITEM = 111;
    public static final byte CODE_0 = 0;
    public static final byte CODE_1 = 1;
    public static final byte CODE_2 = 2;
    public static final byte CODE_1B = 1;
    public static final byte CODE_2B = 2;
    public static final byte CODE_6 = 6;
    public static final byte CODE_8 = 8;
    public static final byte CODE_13 = 13;
    public static final byte CODE_15 = 15;
    public static final byte CODE_19 = 19;
    public static final byte CODE_20 = 20;
    public static final byte CODE_21 = 21;
    public static final byte CODE_27 = 27;
    public static final byte CODE_22 = 22;
    public static final byte CODE_23 = 23;
    public static final byte CODE_24 = 24;
    public static final byte CODE_26 = 26;
    public static final byte CODE_45 = 45;
    public static final byte CODE_46 = 46;
    public static final byte CODE_47 = 47;
    public static final byte CODE_48 = 48;
    public static final byte CODE_49 = 49;
    public static final byte CODE_50 = 50;
    public static final byte CODE_51 = 51;
    public static final byte CODE_30 = 30;
    public static final byte CODE_31 = 31;
    public static final byte CODE_32 = 32;
    public static final byte CODE_33 = 33;
    public static final byte CODE_34 = 34;
    public static final byte CODE_35 = 35;
    public static final byte CODE_36 = 36;
    public static final byte CODE_37 = 37;
    public static final byte CODE_38 = 38;
    public static final byte CODE_39 = 39;
    public static final byte CODE_40 = 40;
    public static final byte CODE_42 = 42;
    public static final byte CODE_43 = 43;
    public static final byte CODE_44 = 44;
    /**
     * Animation records {x, y, frame counter, type, a, b, c} from addAnimation; drawAnimations
     * advances and removes them. handleCommand command 4 and the level-80 soft keys in
     * handleGameKey empty the queue.
     */
    public static Vector animQueue = new Vector();
    static byte effectState = 0;
    public static final byte SHOT_1 = 1;
    public static final byte SHOT_10 = 10;
    public static final byte SHOT_11 = 11;
    public static final byte SHOT_12 = 12;
    public static final byte SHOT_13 = 13;
    public static final byte SHOT_14 = 14;
    public static final byte SHOT_15 = 15;
    public static final byte SHOT_16 = 16;
    public static final byte SHOT_17 = 17;
    public static final byte SHOT_18 = 18;
    public static final byte SHOT_2 = 2;
    public static final byte SHOT_3 = 3;
    public static final byte SHOT_4 = 4;
    public static final byte SHOT_21 = 21;
    public static final byte SHOT_22 = 22;
    public static final byte SHOT_23 = 23;
    public static final byte SHOT_24 = 24;
    public static final byte SHOT_25 = 25;
    /**
     * moveEvents copies these into every shot record before moving it, so the per-record speeds
     * given to addToList are replaced on each step. Both start at 0 here.
     */
    int bulletSpeedX;
    int bulletSpeedY;
    int comboCount;
    int autoFlyCounter;
    int dayIndex;
    int retryCount;
    /**
     * Twenty-three bytes, all zero, set in the constructor.
     */
    byte[] railLocked;
    boolean inputBlocked;
    /**
     * Length of iconBuffer, read when the constructor allocates it.
     */
    public static byte iconBufferSize = 40;
    public static int[][] positionTable;
    public static int[][] offsetTable;
    public static byte iconLimit = 20;
    int screenHeight;
    int screenWidth;
    int stageTimer;
    byte[] iconBuffer;
    /**
     * Advanced by drawTrails while enemies exist; tickA / 5 % 2 swaps the overlay dot colours
     * every five frames.
     */
    int tickA;
    /**
     * Two-colour pairs for the overlay dots: A for enemies, B for the player.
     */
    int[] pulseColorsA;
    int[] pulseColorsB;
    int railIndex;
    int flipFlag;
    boolean enemiesPaused;
    byte userInputHistory;
    boolean infoVisible;
    String[] messageLines;
    /**
     * Index of the first enemy that findEnemyAt matched.
     */
    int hitEnemyIndex;
    
    /**
     * Sets the per-instance tables, then publishes this object as the static instance and creates
     * a new map renderer, player and effect list. Because those are static, building a second
     * GameStage replaces everything the first one used.
     */
    public GameStage() {
        this.questionData = new String[5][5];
        this.isRight = 0;
        this.subStage = 0;
        this.hasMonster = false;
        this.hasRobot = false;
        this.hasRubyUpdate = true;
        this.lastDirection = 0;
        this.bossTick = 0;
        this.cardRevealIndex = 0;
        this.colors = new int[] { 16777215, 15724391, 13264879, 3667025, 3429074 };
        this.demoTimer = 0;
        this.rectangles = new int[][] { { 0, 4, 244, 35 }, { 0, 0, 125, 4 }, { 0, 40, 176, 32 } };
        this.railLocked = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        this.screenHeight = 320;
        this.screenWidth = 240;
        this.stageTimer = 0;
        this.iconBuffer = new byte[GameStage.iconBufferSize];
        this.tickA = 0;
        this.pulseColorsA = new int[] { 65520, 16776960 };
        this.pulseColorsB = new int[] { 16711935, 16711680 };
        this.userInputHistory = 0;
        this.infoVisible = false;
        this.messageLines = null;
        // Set before MapRenderer and Player are built with this stage, so GameStage.instance
        // already refers to this object while they are being constructed.
        GameStage.instance = this;
        GameStage.gameMain = GameCanvas.instance;
        GameStage.mapRenderer = new MapRenderer(240, 320, this);
        GameStage.player = new Player(this);
        GameStage.effectList = new Vector();
    }

    /**
     * Partial Fisher-Yates shuffle. For each i below count it swaps values[i] with a random slot
     * from i to values.length - 1, then copies the settled value out. The input array is reordered
     * in place, and count must not exceed its length. Example: with values {10, 20, 30} and count
     * 2, if i = 0 draws 2 the array becomes {30, 20, 10} and result[0] is 30; then i = 1 draws 1
     * or 2.
     */
    public static int[] shuffledCopy(int count, final int[] values) {
        final int[] result = new int[count];
        for (int i = 0; i < count; ++i) {
            // randomRange excludes its upper bound, so the slot lies between i and values.length -
            // 1.
            final int randomIdx = randomRange(i, values.length);
            // result[i] serves as the swap temporary; the last line of the loop reloads it with
            // the value now at position i.
            result[i] = values[i];
            values[i] = values[randomIdx];
            values[randomIdx] = result[i];
            result[i] = values[i];
        }
        return result;
    }
    
    /**
     * Every command first prepares per-level data. Level 80 sets the player's kind to 102, levels
     * 3, 8 and 14 get an empty event list, and all other levels reload their item events through
     * loadMapData. So even a small command such as 7 rebuilds the event list before the switch
     * runs the command itself.
     */
    public void handleCommand(final int command) {
        if (GameStage.level == 80) {
            GameStage.player.kind = 102;
            this.refreshFrameState();
        }
        else if (GameStage.level != 3 && GameStage.level != 8 && GameStage.level != 14) {
            this.loadMapData();
        }
        else {
            GameStage.pendingEvents = new Vector();
        }
        switch (command) {
            case 2: {
                // Command 2 clears the choice slots and resets the pause and stage timers.
                this.clearChoices();
                this.pauseFrames = 0;
                this.stageTimer = 0;
                if (GameStage.level == 0) {
                    // On level 0 this writes the entry (32, 0) at the index equal to the number of
                    // filled save slots, the same pattern collectEvents uses.
                    SaveScreen.addToSlot(SaveScreen.countFilled(SaveScreen.saveSlots), SaveScreen.saveSlots, (byte)32, (byte)0);
                }
                if (GameStage.level == 1 && this.subStage == 0) {
                    // Level 1 at sub-stage 0 sets totalProgress to 1000, overwriting any earlier
                    // value.
                    SaveScreen.totalProgress = 1000;
                }
                break;
            }
            case 4: {
                // Command 4 starts a fresh round: it drops queued animations and loaded images and
                // creates the two shot vectors that update and paint rely on.
                this.waveCleared = false;
                GameStage.animQueue.removeAllElements();
                GameUtils.releaseAllImages();
                GameStage.pickups = new Vector();
                GameStage.projectiles = new Vector();
                this.refreshFrameState();
                break;
            }
            case 6: {
                // Command 6 resets the player for the level before building the enemies; loadLevel
                // then sets the remaining-enemy count.
                GameStage.player.reset(GameStage.level);
                this.loadLevel(GameStage.level);
                break;
            }
            case 7: {
                // Command 7 clears both input locks, the stage's and the player's.
                this.inputBlocked = false;
                GameStage.player.inputLocked = false;
                break;
            }
            case 8: {
                GameStage.mapRenderer.loadLevel(GameStage.level);
                this.onPause();
                break;
            }
            // Case labels match by value, not by position, so command 9 still reaches its own case
            // below this default.
            default: {
                break;
            }
            case 9: {
                // Clears the key flag bits and four specific flags, the same reset enterStage
                // performs.
                GameCanvas.flagBits = 0;
                GameCanvas.clearFlag(54);
                GameCanvas.clearFlag(-4);
                GameCanvas.clearFlag(52);
                GameCanvas.clearFlag(-3);
                System.out.println("gameRank:" + GameStage.level);
                // A record is saved for every level except 0.
                if (GameStage.level != 0) {
                    GameCanvas.saveScreen.saveRecord(0);
                    break;
                }
                break;
            }
        }
    }
    
    public void clearChoices() {
        GameStage.choiceButtons = null;
    }
    
    /**
     * Draws one quiz frame and advances its timers, using layer and height as the x and y origin
     * of the quiz panel. The order is: question text, the three options, the post-answer delay,
     * then the countdown, which runs only while no answer is pending.
     */
    public void drawQuestions(final Graphics graphics, final int layer, final int height) {
        Renderer.enqueueTextFull((byte) 7, this.questionData[this.wave][0], layer + this.extraX, height + 18, layer + 38, height + 15, 162, 50, 20, 16777215, 20);
        // Marquee scroll. n is the pixel width of the question, taken as the width of one CJK
        // glyph times the string length. Example: a 12-pixel glyph and a 10-character question
        // give 120. The text then moves 4 pixels left per frame until extraX drops below -120, and
        // restarts at the right edge of the view.
        this.extraX += this.scrollSpeed;
        final int n = GameCanvas.font.charWidth('\u5b57') * this.questionData[this.wave][0].length();
        if (this.extraX < -n) {
            this.extraX = MapRenderer.viewWidth;
        }
        for (int i = 0; i < 3; ++i) {
            // Options are numbered from 1 and stacked 35 pixels apart, starting 60 pixels below
            // the origin.
            Renderer.enqueueText((byte) 4, new StringBuffer().append(i + 1).append(".").append(this.questionData[this.wave][i + 1]).toString(), layer + 52, height + i * 35 + 60, 20, 0, 25);
        }
        // The delay counter only advances while an answer is pending, because short-circuit
        // evaluation skips the increment otherwise. Action happens on the eleventh frame after the
        // answer.
        if (this.answerState > 0 && ++this.timer_for_return_to_map > 10) {
            // A wrong answer ends the quiz with the failure message.
            if (this.answerState == 2) {
                System.out.println("isRight == 2");
                this.showAnswerResult(false);
                return;
            }
            // A right answer resets the delay, the marquee and the highlighted option, then moves
            // to the next question; reaching questionCount ends the quiz with success. With the
            // default questionCount of 1, one right answer is enough.
            this.timer_for_return_to_map = 0;
            this.answerState = 0;
            this.extraX = MapRenderer.viewWidth;
            this.timer3 = 0;
            ++this.wave;
            if (this.wave == this.questionCount) {
                System.out.println("curAnswer == maxanswerNum");
                this.showAnswerResult(true);
            }
        }
        if (this.answerState == 0) {
            // Example: timeRemaining 100 and timeStep 2 give 50 unanswered frames before failure.
            if (this.timeRemaining > 0) {
                this.timeRemaining -= this.timeStep;
            }
            else {
                System.out.println("time2 = 0");
                this.timeRemaining = 0;
                this.showAnswerResult(false);
            }
        }
    }
    
    /**
     * Success restores a fifth of maximum HP and mana, so maxHp 100 adds 20. Nothing is clamped
     * here; drawHud caps both values at their maximum the next time the HUD is drawn. Either
     * branch opens a one-line option menu of type 7.
     */
    public void showAnswerResult(final boolean b) {
        if (b) {
            GameStage.player.hp += GameStage.player.maxHp / 5;
            GameStage.player.mana += GameStage.player.maxMana / 5;
            GameCanvas.openOptionMenu(new String[] { "恢复20%的红和蓝！" }, (byte)7);
        }
        else {
            GameCanvas.openOptionMenu(new String[] { "回答错误！" }, (byte)7);
        }
    }
    
    /**
     * Moves the quiz selection and checks answers. Keys are ignored while playerLocked is set or
     * once an answer is pending, so only one answer is taken per question.
     */
    public void handleKey(final int n) {
        if (this.playerLocked) {
            return;
        }
        if (this.answerState != 0) {
            return;
        }
        switch (n) {
            // 56 and 50 are the MIDP key codes for keypad 8 and 2. Moving down is capped at option
            // index 2, and moving up at 0.
            case -2:
            case 56: {
                this.timer3 = (byte)Math.min(2, this.timer3 + 1);
                break;
            }
            case -1:
            case 50: {
                this.timer3 = (byte)Math.max(0, this.timer3 - 1);
                break;
            }
            case -5:
            case 53: {
                // The stored answer counts from 1 while the selection counts from 0, hence the
                // minus one: an answer text of 2 matches selection 1. A non-numeric answer string
                // makes parseInt throw.
                if (this.timer3 == Integer.parseInt(this.questionData[this.wave][4]) - 1) {
                    this.answerState = 1;
                    // A right answer is counted in isRight, and answerState 1 starts the delay in
                    // drawQuestions.
                    ++this.isRight;
                    break;
                }
                System.out.println("in  aaaaaaa");
                this.answerState = 2;
                break;
            }
        }
    }
    
    /**
     * Returns n2 distinct indices from 0 to n - 1 in random order. It fills 0 to n - 1, swaps each
     * position with a random position anywhere in the array, and copies out the first n2. n must
     * be positive and n2 at most n. Example: n 5 and n2 3 give three different values from 0 to 4.
     */
    public int[] shuffleIndices(final int n, final int n2) {
        final int[] array = new int[n];
        for (int i = 0; i < n; ++i) {
            array[i] = i;
        }
        int n3 = 1;
        int n4 = (GameStage.rng.nextInt() >>> n3) % n;
        for (int j = 0; j < array.length; ++j) {
            // Shifting right by one without sign clears the sign bit, so the modulo result lies in
            // 0 to length - 1.
            final int n5 = (GameStage.rng.nextInt() >>> n3) % array.length;
            final int n6 = array[j];
            array[j] = array[n5];
            array[n5] = n6;
        }
        final int[] array2 = new int[n2];
        for (int k = 0; k < array2.length; ++k) {
            array2[k] = array[k];
        }
        return array2;
    }
    
    public void onKeyEvent(final int n) {
        switch (n) {
            default:
                return;
        }
    }
    
    public void onPause() {
    }
    
    /**
     * Builds the enemy roster. The remaining-enemy count comes from GameStage.level while the
     * table is chosen by the level argument; handleCommand passes GameStage.level, so the two
     * agree. Levels share tables in groups. A level with no case leaves enemyLayout null, prints a
     * message and keeps enemies null.
     */
    public void loadLevel(final int level) {
        this.enemies = null;
        GameStage.enemyLayout = null;
        this.enemies_fallen = this.enemyCountPerLevel[GameStage.level];
        // Shows the bonus icons again; checkBulletHits and checkItemHits set this flag to hide
        // them.
        this.showUpperCard = false;
        switch (level) {
            case 0:
            case 1: {
                // Levels 0 and 1: 24 rows in four groups of six. Each group walks the same six
                // first-column values (44 to 307) with third-column value 5; only the last column
                // changes by group, through 100, 200, 300 and 400.
                GameStage.enemyLayout = new short[][] { { 44, 44, 5, 0, 1, 99, 100 }, { 78, 44, 5, 0, 1, 99, 100 }, { 145, 44, 5, 0, 1, 99, 100 }, { 205, 44, 5, 0, 1, 99, 100 }, { 275, 44, 5, 0, 1, 99, 100 }, { 307, 44, 5, 0, 1, 99, 100 }, { 44, 44, 5, 0, 1, 99, 200 }, { 78, 44, 5, 0, 1, 99, 200 }, { 145, 44, 5, 0, 1, 99, 200 }, { 205, 44, 5, 0, 1, 99, 200 }, { 275, 44, 5, 0, 1, 99, 200 }, { 307, 44, 5, 0, 1, 99, 200 }, { 44, 44, 5, 0, 1, 99, 300 }, { 78, 44, 5, 0, 1, 99, 300 }, { 145, 44, 5, 0, 1, 99, 300 }, { 205, 44, 5, 0, 1, 99, 300 }, { 275, 44, 5, 0, 1, 99, 300 }, { 307, 44, 5, 0, 1, 99, 300 }, { 44, 44, 5, 0, 1, 99, 400 }, { 78, 44, 5, 0, 1, 99, 400 }, { 145, 44, 5, 0, 1, 99, 400 }, { 205, 44, 5, 0, 1, 99, 400 }, { 275, 44, 5, 0, 1, 99, 400 }, { 307, 44, 5, 0, 1, 99, 400 } };
                break;
            }
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7: {
                // Levels 2 to 7: 24 rows mixing third-column values 5 and 9, all ending in 300.
                GameStage.enemyLayout = new short[][] { { 44, 44, 5, 0, 1, 99, 300 }, { 78, 44, 9, 0, 1, 99, 300 }, { 145, 44, 9, 0, 1, 99, 300 }, { 205, 44, 5, 0, 1, 99, 300 }, { 275, 44, 5, 0, 1, 99, 300 }, { 307, 44, 9, 0, 1, 99, 300 }, { 44, 44, 9, 0, 1, 99, 300 }, { 78, 44, 5, 0, 1, 99, 300 }, { 145, 44, 9, 0, 1, 99, 300 }, { 205, 44, 9, 0, 1, 99, 300 }, { 275, 44, 5, 0, 1, 99, 300 }, { 307, 44, 9, 0, 1, 99, 300 }, { 44, 44, 9, 0, 1, 99, 300 }, { 78, 44, 5, 0, 1, 99, 300 }, { 145, 44, 9, 0, 1, 99, 300 }, { 205, 44, 9, 0, 1, 99, 300 }, { 275, 44, 5, 0, 1, 99, 300 }, { 307, 44, 9, 0, 1, 99, 300 }, { 44, 44, 9, 0, 1, 99, 300 }, { 78, 44, 5, 0, 1, 99, 300 }, { 145, 44, 9, 0, 1, 99, 300 }, { 205, 44, 9, 0, 1, 99, 300 }, { 275, 44, 5, 0, 1, 99, 300 }, { 307, 44, 5, 0, 1, 99, 300 } };
                break;
            }
            case 8:
            case 9:
            case 10:
            case 11: {
                // Levels 8 to 11: 30 rows cycling third-column values 5, 9 and 10 across the six
                // first-column values.
                GameStage.enemyLayout = new short[][] { { 44, 44, 5, 0, 1, 99, 300 }, { 78, 44, 9, 0, 1, 99, 300 }, { 145, 44, 10, 0, 1, 99, 300 }, { 205, 44, 5, 0, 1, 99, 300 }, { 275, 44, 9, 0, 1, 99, 300 }, { 307, 44, 10, 0, 1, 99, 300 }, { 44, 44, 5, 0, 1, 99, 300 }, { 78, 44, 9, 0, 1, 99, 300 }, { 145, 44, 10, 0, 1, 99, 300 }, { 205, 44, 5, 0, 1, 99, 300 }, { 275, 44, 9, 0, 1, 99, 300 }, { 307, 44, 10, 0, 1, 99, 300 }, { 44, 44, 5, 0, 1, 99, 300 }, { 78, 44, 9, 0, 1, 99, 300 }, { 145, 44, 10, 0, 1, 99, 300 }, { 205, 44, 5, 0, 1, 99, 300 }, { 275, 44, 9, 0, 1, 99, 300 }, { 307, 44, 10, 0, 1, 99, 300 }, { 44, 44, 5, 0, 1, 99, 300 }, { 78, 44, 9, 0, 1, 99, 300 }, { 145, 44, 10, 0, 1, 99, 300 }, { 205, 44, 5, 0, 1, 99, 300 }, { 275, 44, 9, 0, 1, 99, 300 }, { 307, 44, 10, 0, 1, 99, 300 }, { 44, 44, 5, 0, 1, 99, 300 }, { 78, 44, 9, 0, 1, 99, 300 }, { 145, 44, 10, 0, 1, 99, 300 }, { 205, 44, 5, 0, 1, 99, 300 }, { 275, 44, 9, 0, 1, 99, 300 }, { 307, 44, 10, 0, 1, 99, 300 } };
                break;
            }
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20: {
                // Levels 12 to 20 use a table identical to the one for levels 8 to 11.
                GameStage.enemyLayout = new short[][] { { 44, 44, 5, 0, 1, 99, 300 }, { 78, 44, 9, 0, 1, 99, 300 }, { 145, 44, 10, 0, 1, 99, 300 }, { 205, 44, 5, 0, 1, 99, 300 }, { 275, 44, 9, 0, 1, 99, 300 }, { 307, 44, 10, 0, 1, 99, 300 }, { 44, 44, 5, 0, 1, 99, 300 }, { 78, 44, 9, 0, 1, 99, 300 }, { 145, 44, 10, 0, 1, 99, 300 }, { 205, 44, 5, 0, 1, 99, 300 }, { 275, 44, 9, 0, 1, 99, 300 }, { 307, 44, 10, 0, 1, 99, 300 }, { 44, 44, 5, 0, 1, 99, 300 }, { 78, 44, 9, 0, 1, 99, 300 }, { 145, 44, 10, 0, 1, 99, 300 }, { 205, 44, 5, 0, 1, 99, 300 }, { 275, 44, 9, 0, 1, 99, 300 }, { 307, 44, 10, 0, 1, 99, 300 }, { 44, 44, 5, 0, 1, 99, 300 }, { 78, 44, 9, 0, 1, 99, 300 }, { 145, 44, 10, 0, 1, 99, 300 }, { 205, 44, 5, 0, 1, 99, 300 }, { 275, 44, 9, 0, 1, 99, 300 }, { 307, 44, 10, 0, 1, 99, 300 }, { 44, 44, 5, 0, 1, 99, 300 }, { 78, 44, 9, 0, 1, 99, 300 }, { 145, 44, 10, 0, 1, 99, 300 }, { 205, 44, 5, 0, 1, 99, 300 }, { 275, 44, 9, 0, 1, 99, 300 }, { 307, 44, 10, 0, 1, 99, 300 } };
                break;
            }
            case 21:
            case 22:
            case 23: {
                // Levels 21 to 23: 30 rows cycling third-column values 5, 9, 10 and 11. Because
                // four values cycle against six first-column positions, the pairing shifts from
                // one group of six to the next.
                GameStage.enemyLayout = new short[][] { { 44, 44, 5, 0, 1, 99, 300 }, { 78, 44, 9, 0, 1, 99, 300 }, { 145, 44, 10, 0, 1, 99, 300 }, { 205, 44, 11, 0, 1, 99, 300 }, { 275, 44, 5, 0, 1, 99, 300 }, { 307, 44, 9, 0, 1, 99, 300 }, { 44, 44, 10, 0, 1, 99, 300 }, { 78, 44, 11, 0, 1, 99, 300 }, { 145, 44, 5, 0, 1, 99, 300 }, { 205, 44, 9, 0, 1, 99, 300 }, { 275, 44, 10, 0, 1, 99, 300 }, { 307, 44, 11, 0, 1, 99, 300 }, { 44, 44, 5, 0, 1, 99, 300 }, { 78, 44, 9, 0, 1, 99, 300 }, { 145, 44, 10, 0, 1, 99, 300 }, { 205, 44, 11, 0, 1, 99, 300 }, { 275, 44, 5, 0, 1, 99, 300 }, { 307, 44, 9, 0, 1, 99, 300 }, { 44, 44, 10, 0, 1, 99, 300 }, { 78, 44, 11, 0, 1, 99, 300 }, { 145, 44, 5, 0, 1, 99, 300 }, { 205, 44, 9, 0, 1, 99, 300 }, { 275, 44, 10, 0, 1, 99, 300 }, { 307, 44, 11, 0, 1, 99, 300 }, { 44, 44, 5, 0, 1, 99, 300 }, { 78, 44, 9, 0, 1, 99, 300 }, { 145, 44, 10, 0, 1, 99, 300 }, { 205, 44, 11, 0, 1, 99, 300 }, { 275, 44, 5, 0, 1, 99, 300 }, { 307, 44, 9, 0, 1, 99, 300 }};
                break;
            }
        }
        if (GameStage.enemyLayout != null) {
            // One Player per row, each filled from its row by loadFromSpawn. Row order becomes
            // enemy order, which drawEnemies also follows when it brings waiting enemies in.
            this.enemies = new Player[GameStage.enemyLayout.length];
            for (int i = 0; i < GameStage.enemyLayout.length; ++i) {
                this.enemies[i] = new Player(this);
                this.enemies[i].loadFromSpawn(GameStage.enemyLayout[i]);
            }
        }
        else {
            System.out.println("Load Enemy Data Fail");
        }
        // The table is dropped once every enemy has been built from it.
        GameStage.enemyLayout = null;
    }
    
    /**
     * Refills enemy slot b from a five-value row in the loadLevel column order: n and n2 first,
     * then b3 in the third column, b2 in the fourth and 1 in the fifth. Needs enemies to exist and
     * b to be a valid index.
     */
    public void spawnEnemy(final byte b, final short n, final short n2, final byte b2, final byte b3) {
        this.enemies[b].loadFromSpawn(new short[] { n, n2, b3, b2, 1 });
    }
    
    /**
     * Steps each enemy's state machine unless enemiesPaused is set. update calls it only when
     * pauseFrames is below 1.
     */
    public void updateEnemies() {
        if (this.enemiesPaused) {
            return;
        }
        if (this.enemies != null) {
            for (int i = 0; i < this.enemies.length; ++i) {
                this.enemies[i].updateStateMachine();
            }
        }
    }
    
    /**
     * Draws the visible enemies and recounts aliveEnemies. If fewer than six count, it promotes
     * the first state-99 enemy to state 100 and queues its entry effect. The return after one
     * promotion brings in at most one enemy per frame.
     */
    public void drawEnemies(final Graphics graphics) {
        if (this.enemies != null) {
            GameStage.aliveEnemies = 0;
            for (int i = 0; i < this.enemies.length; ++i) {
                // Enemies in state 19 or 99 are skipped. State-100 enemies are counted but not
                // rendered, so an entering enemy already takes one of the six places while
                // drawEffects plays its effect.
                if (this.enemies[i] != null && this.enemies[i].state != 19 && this.enemies[i].state != 99) {
                    if (this.enemies[i].state != 100) {
                        this.enemies[i].render();
                    }
                    ++GameStage.aliveEnemies;
                }
            }
            // keep at most six enemies on screen; bring in the next waiting one
            if (GameStage.aliveEnemies < 6) {
                // Example: with four counted, one enemy enters this frame and another on the next,
                // reaching six after two frames.
                for (int j = 0; j < this.enemies.length; ++j) {
                    if (this.enemies[j].state == 99) {
                        this.enemies[j].setState((byte)100);
                        ++GameStage.aliveEnemies;
                        // Effect record {x, frame 0, index}; the index lets drawEffects switch
                        // this same enemy to state 9 when the effect ends.
                        GameStage.effectList.addElement(new int[] { this.enemies[j].posX, 0, j });
                        return;
                    }
                }
            }
        }
    }
    
    /**
     * Level 80 only: fills 30 random pairs, the first in 50 to 4999 and the second in 10 to 279,
     * since randomRange excludes its upper bound.
     */
    public void initSpawnPoints() {
        if (GameStage.level == 80) {
            this.spawnPoints = new short[30][2];
            for (int i = 0; i < this.spawnPoints.length; ++i) {
                final short n = (short)randomRange(50, 5000);
                this.spawnPoints[i][0] = n;
                final short n2 = (short)randomRange(10, 280);
                this.spawnPoints[i][1] = n2;
            }
        }
    }
    
    public void resetSpawnPoints() {
        if (GameStage.level == 80) {
            for (int i = 0; i < this.spawnPoints.length; ++i) {
            }
        }
    }
    
    /**
     * Level 80 key handling. Unless input is blocked, each key is recorded with setFlag before the
     * switch looks at it.
     */
    public void handleGameKey(final int n) {
        if (GameStage.level == 80) {
            if (this.inputBlocked) {
                return;
            }
            GameCanvas.setFlag(n);
            switch (n) {
                case -7: {
                    // Key -7 drops pending animations and switches the canvas to state 23.
                    GameStage.animQueue.removeAllElements();
                    GameCanvas.setState((byte)23);
                    break;
                }
                case -6: {
                    // The right soft key does nothing while currentState is 43.
                    if (GameCanvas.currentState != 43) {
                        // In any other state, key -6 switches to state 3 and drops pending
                        // animations.
                        GameCanvas.setState((byte)3);
                        GameStage.animQueue.removeAllElements();
                    }
                    break;
                }
            }
        }
    }
    
    // draws the number digit by digit, centred on the given x
    public static int drawNumber(final int layer, int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int transform, final int zOrder, final int n7, final int n8) {
        // Digits are collected least significant first into the ten-slot array, enough for any
        // non-negative int. The count is then raised to the minimum width n2, and the extra slots,
        // still zero, become leading zeros. n must be non-negative and n2 at most 10.
        int n9 = n5;
        int index = 0;
        final int[] array = new int[10];
        do {
            array[index] = n % 10;
            ++index;
        } while ((n /= 10) > 0);
        // Padding example: 7 with n2 = 2 becomes two glyphs, 0 then 7.
        if (index <= n2) {
            index = n2;
        }
        for (int i = 0; i < index; ++i) {
            // Glyph i draws a digit starting from the most significant end. Its source x is the
            // digit times n5, so the digit strip runs from 0 to 9 left to right. Positions step by
            // n5 + n6 and the block is centred on n3: two glyphs with n5 9 and n6 1 land at n3 -
            // 10 and n3.
            Renderer.enqueueScaled(layer, n3 + i * (n9 + n6) - index * (n9 + n6) / 2, n4, array[index - 1 - i] * n5, n8, n5, n7, transform, (byte)0, zOrder);
        }
        // Returns the number of glyphs drawn, padding included.
        return index;
    }
    
    public void updateHook() {
    }
    
    public void paint(final Graphics graphics, final boolean b) {
        // The item queue and onHide run only when neither a pause nor a shake is active.
        if (this.pauseFrames < 1 && MapRenderer.shakeTimer < 1) {
            drawItemQueue(graphics);
            this.onHide();
        }
        this.updateHook();
        // On level 21 at sub-stage 1, enemy 0 is refilled to full HP every frame and bossTick
        // counts those frames.
        if (this.subStage == 1 && GameStage.level == 21) {
            this.enemies[0].hp = this.enemies[0].maxHp;
            ++this.bossTick;
        }
        ++GameStage.frameCount;
        // Three map modes: a full paint when calm, a paint with the last flag false while shaking,
        // and only a clear while paused.
        if (this.pauseFrames < 1 && MapRenderer.shakeTimer < 1) {
            GameStage.mapRenderer.paint(graphics, true, true);
            GameCanvas.clearScreen(graphics, 0);
        }
        else if (MapRenderer.shakeTimer > 0) {
            GameStage.mapRenderer.paint(graphics, true, false);
            GameCanvas.clearScreen(graphics, 0);
        }
        else {
            GameCanvas.clearScreen(graphics, 0);
        }
        if (GameStage.player != null) {
            GameStage.player.render();
        }
        // The HUD is hidden during a pause, but effects, enemies and shots still draw.
        if (this.pauseFrames < 1) {
            this.drawHud(graphics, MapRenderer.scrollX, MapRenderer.scrollY);
        }
        this.drawEffects(MapRenderer.scrollX, MapRenderer.scrollY);
        this.drawBonusIcons(graphics, MapRenderer.scrollX, MapRenderer.scrollY);
        this.drawEnemies(graphics);
        this.drawQueue(GameStage.pickups);
        this.drawQueue(GameStage.projectiles);
        drawEventIcons(graphics);
        // Item touches are driven from paint, so the 200-tick effect reset counts painted frames.
        this.processTouches();
        // Tile breaking and hit checks run only in state 7; enemy and shot movement happen in
        // update instead.
        if (GameCanvas.currentState == 7) {
            this.updateObjects();
        }
        
        this.drawAnimations(graphics);
        this.drawTrails(MapRenderer.scrollX, MapRenderer.scrollY);
    }
    
    public void updateExtra(final boolean b) {
    }
    
    public void setupLevel(final boolean b) {
    }
    
    public void onEnter() {
    }
    
    /**
     * Per-frame logic: enemy and shot movement, the pause countdown, the player's state machine,
     * then the camera and the shake. Movement is checked before the countdown, so a pause of N
     * skips exactly N updates.
     */
    public void update() {
        if (this.pauseFrames < 1) {
            this.updateEnemies();
            this.moveEvents(GameStage.pickups);
            this.moveEvents(GameStage.projectiles);
        }
        if (this.pauseFrames > 0) {
            --this.pauseFrames;
        }
        // enterStage sets currentState to 10, which freezes the player's state machine for the
        // dialogue.
        if (GameCanvas.currentState != 10) {
            GameStage.player.updateStateMachine();
        }
        if (!this.freezeActive && !this.cameraFixed) {
            // Normal case: the camera follows the player's position and facing.
            GameStage.mapRenderer.followTarget(GameStage.player.posX, GameStage.player.posY, GameStage.player.facingLeft);
        }
        else {
            // With freeze or a fixed camera, the view keeps its current horizontal centre (scrollX
            // + 120) and tracks only spawnY.
            GameStage.mapRenderer.followTarget(MapRenderer.scrollX + 240 / 2, GameStage.player.spawnY, GameStage.player.facingLeft);
        }
        // The shake is applied after the camera target has been set for this frame.
        GameStage.mapRenderer.updateShake();
        this.updateExtra(false);
    }
    
    /**
     * Starts dialogue n. It clears the key flags, puts the player into state 9 unless on level 80
     * or dialogue 3, sets currentState 10 with the dialogue at its first line, and counts the
     * entry in retryCount and railIndex.
     */
    public void enterStage(final int n) {
        GameCanvas.flagBits = 0;
        GameCanvas.clearFlag(54);
        GameCanvas.clearFlag(-4);
        GameCanvas.clearFlag(52);
        GameCanvas.clearFlag(-3);
        if (GameStage.level != 80 && n != 3) {
            GameStage.player.setState((byte)9);
            // Writing state and previousState directly after setState leaves both at 9, whatever
            // setState did with them.
            GameStage.player.state = 9;
            GameStage.player.previousState = 9;
        }
        GameCanvas.cursor = 0;
        GameCanvas.currentState = 10;
        GameCanvas.dialogueId = (byte)n;
        GameCanvas.dialogueIndex = 0;
        GameCanvas.lineOffset = 0;
        ++this.retryCount;
        ++this.railIndex;
    }
    
    /**
     * Tests projectiles against enemies, newest record first, so a removal does not shift records
     * still to be visited. An enemy is eligible when its HP is positive and its state is none of
     * 35, 17, 19, 8, 45, 99 and 100. Each hit applies applyHitKill(15, 0), removes the shot and
     * stops checking it against further enemies.
     */
    private void checkBulletHits() {
        if (this.enemies != null) {
            for (int length = this.enemies.length, i = 0; i < length; ++i) {
                if (this.enemies[i].hp > 0 && this.enemies[i].state != 35 && this.enemies[i].state != 17 && this.enemies[i].state != 19 && this.enemies[i].state != 8 && this.enemies[i].state == 45) {}
            }
            for (int j = GameStage.projectiles.size() - 1; j >= 0; --j) {
                final int[] array = (int[])GameStage.projectiles.elementAt(j);
                for (int k = 0; k < this.enemies.length; ++k) {
                    if (this.enemies[k].hp > 0 && this.enemies[k].state != 35 && this.enemies[k].state != 17 && this.enemies[k].state != 19 && this.enemies[k].state != 8 && this.enemies[k].state != 45 && this.enemies[k].state != 99 && this.enemies[k].state != 100) {
                        // The enemy box is 32 by 32 with its left edge at posX - 16, so posX is
                        // its horizontal centre; the shot box takes its size from record fields 6
                        // and 7.
                        if (GameUtils.rectsOverlapOffset(this.enemies[k].posX - 16, this.enemies[k].posY, 32, 32, array[0], array[1], array[6], array[7])) {
                            // Every type branch, default included, applies the same
                            // applyHitKill(15, 0).
                            switch (array[2]) {
                                case 0:
                                    this.enemies[k].applyHitKill(15, 0);
                                    break;
                                case 1:
                                    this.enemies[k].applyHitKill(15, 0);
                                    break;
                                case 2:
                                    this.enemies[k].applyHitKill(15, 0);
                                    break;
                                case 7:
                                    this.enemies[k].applyHitKill(15, 0);
                                    break;
                                case 8:
                                    this.enemies[k].applyHitKill(15, 0);
                                    break;
                                default:
                                    this.enemies[k].applyHitKill(15, 0);
                                    break;
                            }
                            try {
                                GameStage.projectiles.removeElementAt(j);
                                // break leaves the enemy loop, so one shot hits at most one enemy.
                                // If the removal throws, the catch lets execution continue and the
                                // area test below still runs.
                                break;
                            }
                            catch (Exception ex) {}
                        }
                        // A shot reaching the fixed 30 by 30 area at (159, 460) hides the bonus
                        // icons, plays an explosion there, sets weapon mode 1, releases images and
                        // switches to state 100. State 100 also makes addToList refuse new shots.
                        if (GameUtils.rectsOverlapOffset(159, 460, 30, 30, array[0], array[1], array[6], array[7])) {
                            this.showUpperCard = true;
                            GameStage.addAnimation(array[0], array[1], (byte)44, 0, 0, 0);
                            GameCanvas.tickB = 0;
                            GameStage.player.weaponMode = 1;
                            GameUtils.releaseAllImages();
                            GameCanvas.setState((byte)100);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Player-side counterpart of checkBulletHits: tests the records in pickups against the player,
     * newest first. Nothing is checked in state 51, at zero HP, or in states 35, 17, 19, 8, 45,
     * 12, 13, 11 and 20.
     */
    private void checkItemHits() {
        if (GameStage.player.state == 51) {
            return;
        }
        if (GameStage.player.hp <= 0 || GameStage.player.state == 35 || GameStage.player.state == 17 || GameStage.player.state == 19 || GameStage.player.state == 8 || GameStage.player.state == 45 || GameStage.player.state == 12 || GameStage.player.state == 13 || GameStage.player.state == 11 || GameStage.player.state == 20) {
            return;
        }
        for (int i = GameStage.pickups.size() - 1; i >= 0; --i) {
            final int[] array = (int[])GameStage.pickups.elementAt(i);
            // The player's box is 32 by 32 with its left edge at posX - 16; the record's box is
            // raised 15 pixels from its stored y.
            if (GameUtils.rectsOverlapOffset(GameStage.player.posX - 16, GameStage.player.posY, 32, 32, array[0], array[1] - 15, array[6], array[7])) {
                // Types 5 and 9 to 13 deal 30 damage and any other type deals 15: a type-9 record
                // costs 30, a type-1 record 15.
                switch (array[2]) {
                    case 5:
                        GameStage.player.applyDamage(30, 0);
                        break;
                    case 9:
                        GameStage.player.applyDamage(30, 0);
                        break;
                    case 10:
                        GameStage.player.applyDamage(30, 0);
                        break;
                    case 11:
                        GameStage.player.applyDamage(30, 0);
                        break;
                    case 12:
                        GameStage.player.applyDamage(30, 0);
                        break;
                    case 13:
                        GameStage.player.applyDamage(30, 0);
                        break;
                    default:
                        GameStage.player.applyDamage(15, 0);
                        break;
                }
                try {
                    GameStage.pickups.removeElementAt(i);
                    // Returning after the first hit limits the player to one hit per frame.
                    return;
                }
                catch (Exception ex) {}
            }
            // The same fixed-area check as in checkBulletHits, with the record raised 15 pixels.
            if (GameUtils.rectsOverlapOffset(159, 460, 30, 30, array[0], array[1] - 15, array[6], array[7])) {
                this.showUpperCard = true;
                GameStage.addAnimation(array[0], array[1], (byte)44, 0, 0, 0);
                GameCanvas.tickB = 0;
                GameStage.player.weaponMode = 1;
                GameUtils.releaseAllImages();
                GameCanvas.setState((byte)100);
            }
        }
    }
    
    public boolean isBlocked(final Player player) {
        return false;
    }
    
    /**
     * True when the given player's box overlaps the main player's box. Both use posX as the left
     * edge here, unlike the posX - 16 boxes in the hit checks.
     */
    public boolean isTouchingPlayer(final Player player) {
        if (GameUtils.rectsOverlapOffset(player.posX, player.posY, player.width, player.height, GameStage.player.posX, GameStage.player.posY, GameStage.player.width, GameStage.player.height)) {
            return true;
        }
        return false;
    }
    
    public boolean isTouchingRect(final int n, final int n2, final int n3, final int n4) {
        if (GameUtils.rectsOverlapOffset(n, n2, n3, n4, GameStage.player.posX, GameStage.player.posY, GameStage.player.width, GameStage.player.height)) {
            return true;
        }
        return false;
    }
    
    public boolean isNearEdge(final Player player) {
        for (byte b : (new byte[] { 46, 47, 48, 55, 56, 57, 58 })) {
        }
        return false;
    }

    public boolean isHidden(final Player player) {
        return false;
    }
    
    /**
     * Runs the tile passes first and the hit tests last, so a shot that a tile removes this frame
     * can no longer hit anything. Order: projectiles on breakable tiles, pickups on breakable
     * tiles, projectiles on type-2 tiles, pickups on type-2 tiles, then pickups against the player
     * and projectiles against enemies.
     */
    public void updateObjects() {
        this.updateBullets();
        this.collectPickups();
        this.updateProjectiles();
        this.updatePickups();
        this.checkItemHits();
        this.checkBulletHits();
    }
    
    /**
     * A pickups record touching a type-1 tile destroys it: an explosion is queued, the layer-1
     * tile and its flag are set to -1, and the record is removed. Iterating from the end keeps
     * removals from skipping records.
     */
    public void collectPickups() {
        for (int i = GameStage.pickups.size() - 1; i >= 0; --i) {
            final int[] array = (int[])GameStage.pickups.elementAt(i);
            if (GameStage.mapRenderer.isTileType1(array[0], array[1])) {
                GameStage.addAnimation(array[0], array[1], (byte)44, 0, 0, 0);
                final int tileIndex = MapRenderer.tileIndex(array[0], array[1]);
                GameStage.mapRenderer.tiles[1][tileIndex] = -1;
                MapRenderer.tileFlags[tileIndex] = -1;
                GameStage.pickups.removeElementAt(i);
            }
        }
    }
    
    /**
     * Projectiles touching a type-2 tile explode and disappear; the tile itself stays.
     */
    public void updateProjectiles() {
        for (int i = GameStage.projectiles.size() - 1; i >= 0; --i) {
            final int[] array = (int[])GameStage.projectiles.elementAt(i);
            if (GameStage.mapRenderer.isTileType2(array[0], array[1], false)) {
                GameStage.addAnimation(array[0], array[1], (byte)44, 0, 0, 0);
                GameStage.projectiles.removeElementAt(i);
            }
        }
    }
    
    /**
     * The same rule applied to pickups on type-2 tiles.
     */
    public void updatePickups() {
        for (int i = GameStage.pickups.size() - 1; i >= 0; --i) {
            final int[] array = (int[])GameStage.pickups.elementAt(i);
            if (GameStage.mapRenderer.isTileType2(array[0], array[1], false)) {
                GameStage.addAnimation(array[0], array[1], (byte)44, 0, 0, 0);
                GameStage.pickups.removeElementAt(i);
            }
        }
    }
    
    /**
     * Projectiles on type-1 tiles are handled like collectPickups, but this also calls
     * triggerAction at the tile centre. While highlightEnabled is set, it marks the five watched
     * tiles 147, 148, 149, 158 and 160 with flag 2 if they still exist.
     */
    public void updateBullets() {
        for (int i = GameStage.projectiles.size() - 1; i >= 0; --i) {
            final int[] array = (int[])GameStage.projectiles.elementAt(i);
            if (GameStage.mapRenderer.isTileType1(array[0], array[1])) {
                GameStage.addAnimation(array[0], array[1], (byte)44, 0, 0, 0);
                final int tileIndex = MapRenderer.tileIndex(array[0], array[1]);
                GameStage.mapRenderer.tiles[1][tileIndex] = -1;
                MapRenderer.tileFlags[tileIndex] = -1;
                // centre of the destroyed 32x32 tile
                final int n = tileIndex / MapRenderer.mapSize[0] * 32 + 16;
                final int n2 = tileIndex % MapRenderer.mapSize[0] * 32 + 16;
                // triggerAction gets the column-derived value first. With mapSize[0] 40 and
                // tileIndex 85, n2 is 5 * 32 + 16 = 176 and n is 2 * 32 + 16 = 80.
                GameStage.mapRenderer.triggerAction(n2, n);
                if (this.highlightEnabled) {
                    // These are the same five tiles drawBonusIcons marks with icons and the
                    // processTouches reset returns to flag 1.
                    if (GameStage.mapRenderer.tiles[1][147] != -1) {
                        MapRenderer.tileFlags[147] = 2;
                    }
                    if (GameStage.mapRenderer.tiles[1][148] != -1) {
                        MapRenderer.tileFlags[148] = 2;
                    }
                    if (GameStage.mapRenderer.tiles[1][149] != -1) {
                        MapRenderer.tileFlags[149] = 2;
                    }
                    if (GameStage.mapRenderer.tiles[1][158] != -1) {
                        MapRenderer.tileFlags[158] = 2;
                    }
                    if (GameStage.mapRenderer.tiles[1][160] != -1) {
                        MapRenderer.tileFlags[160] = 2;
                    }
                }
                GameStage.projectiles.removeElementAt(i);
            }
        }
    }
    
    /**
     * Takes the first pending event, searching from the end, whose 20 by 20 box overlaps the
     * player's box, shortened by 2 pixels. Type -1 fills HP, -2 fills mana, -3 adds to
     * totalProgress, and any other type goes into the next save slot with a notice. Returns true
     * for a pickup, and false if nothing is touched or the slots are full.
     */
    public boolean collectEvents() {
        for (int i = GameStage.pendingEvents.size() - 1; i >= 0; --i) {
            final int[] array = (int[])GameStage.pendingEvents.elementAt(i);
            if (GameUtils.rectsOverlapOffset(GameStage.player.posX, GameStage.player.posY, GameStage.player.width, GameStage.player.height - 2, array[0], array[1], 20, 20)) {
                if (array[2] == -1) {
                    GameStage.player.hp = GameStage.player.maxHp;
                    GameStage.pendingEvents.removeElementAt(i);
                    return true;
                }
                if (array[2] == -2) {
                    GameStage.player.mana = GameStage.player.maxMana;
                    GameStage.pendingEvents.removeElementAt(i);
                    return true;
                }
                if (array[2] == -3) {
                    // Adds an even amount from 2 to 2 * powerLevel. With powerLevel 3,
                    // randomRange(1, 4) gives 1 to 3, doubled to 2, 4 or 6. With powerLevel 0,
                    // randomRange(1, 1) returns 1, giving 2.
                    final int n = randomRange(1, GameStage.player.powerLevel + 1) * 2;
                    SaveScreen.totalProgress += n;
                    GameStage.pendingEvents.removeElementAt(i);
                    return true;
                }
                final byte countFilled = SaveScreen.countFilled(SaveScreen.saveSlots);
                // With every slot filled it returns false and leaves the event in place, so it can
                // be collected once a slot frees up.
                if (countFilled == SaveScreen.saveSlots.length) {
                    return false;
                }
                SaveScreen.addToSlot(countFilled, SaveScreen.saveSlots, (byte)array[2], (byte)array[3]);
                // Queues a type-20 animation with the event's type and extra in record fields 5
                // and 6, which drawAnimations uses as the item name index and the palette index.
                GameStage.addAnimation(0, 0, (byte)20, 0, array[2], array[3]);
                GameStage.pendingEvents.removeElementAt(i);
                return true;
            }
        }
        return false;
    }
    
    public byte[] buildBuffer(final byte b, final byte b2) {
        final byte[] array = new byte[30];
        switch (b2) {
            default:
                return array;
        }
    }
    
    /**
     * Draws the bottom HUD: clamps HP and mana to their maximums, then queues two panels, an HP
     * bar, an icon and three numbers, all anchored to the bottom of the 320-pixel view at z 999.
     */
    public void drawHud(final Graphics graphics, final int n, final int n2) {
        // This clamp also caps the quiz reward from showAnswerResult, which adds to HP and mana
        // without a check.
        if (GameStage.player.hp >= GameStage.player.maxHp) {
            GameStage.player.hp = GameStage.player.maxHp;
        }
        if (GameStage.player.mana >= GameStage.player.maxMana) {
            GameStage.player.mana = GameStage.player.maxMana;
        }
        Renderer.enqueueIntArray(8, n, n2 + 320, this.rectangles[0], 36, (byte)0, 999);
        // The HP bar width is 125 * hp / maxHp, so maxHp must be non-zero: hp 60 of 100 gives 75
        // pixels.
        Renderer.enqueueScaled(8, n + 9, n2 + 320 - 25, 0, 0, 125 * GameStage.player.hp / GameStage.player.maxHp, 4, 20, (byte)0, 999);
        Renderer.enqueueIntArray(8, n + 144, n2 + 320, this.rectangles[2], 36, (byte)0, 999);
        Renderer.enqueueImage(45, n + 211, n2 + 320 - 3, 36, (byte)0, 999);
        // Numbers shown: the level counted from 1 with two digits, the remaining enemies with two,
        // and the score with five; drawNumber centres each one on its x.
        drawNumber(50, GameStage.level + 1, 2, n + 107, n2 + 320 - 4, 9, 1, 36, 999, 9, 0);
        drawNumber(50, this.enemies_fallen, 2, n + 175, n2 + 320 - 12, 9, 1, 36, 999, 9, 0);
        drawNumber(50, GameStage.score, 5, n + 35, n2 + 320 - 10, 9, 1, 36, 999, 9, 0);
    }

    /**
     * Plays each entry effect in effectList: nine clips, one per call, drawn at the effect's x and
     * at y 44. After the ninth clip the effect sets its enemy to state 9 and is removed, and i--
     * keeps the next effect from being skipped. An effect added at frame 0 therefore lasts nine
     * paint calls.
     */
    public void drawEffects(final int n, final int n2) {
        final int[][] array = { { 0, 0, 43, 51 }, { 54, 0, 46, 52 }, { 109, 0, 46, 53 }, { 0, 54, 46, 53 }, { 55, 60, 49, 50 }, { 114, 58, 49, 48 }, { 0, 109, 46, 53 }, { 57, 115, 49, 49 }, { 116, 111, 49, 48 } };
        for (int i = 0; i < GameStage.effectList.size(); ++i) {
            final int[] array2 = (int[])GameStage.effectList.elementAt(i);
            Renderer.enqueueIntArray(13, array2[0], 44, array[array2[1]], 33, (byte)0, 100);
            ++array2[1];
            if (array2[1] >= 9) {
                this.enemies[array2[2]].setState((byte)9);
                GameStage.effectList.removeElementAt(i--);
            }
        }
    }

    /**
     * Draws the four-frame bonus icon at (175, 469) and, while highlightEnabled is set, an icon
     * over each watched tile still present. animCycle advances even while showUpperCard hides the
     * icons.
     */
    public void drawBonusIcons(final Graphics graphics, final int n, final int n2) {
        if (++this.animCycle > 1000) {
            this.animCycle = 0;
        }
        final int[][] array = { { 0, 0, 40, 46 }, { 40, 0, 38, 46 }, { 78, 0, 33, 46 }, { 111, 0, 39, 46 } };
        if (this.showUpperCard) {
            return;
        }
        Renderer.enqueueIntArray(11, 175, 469, array[this.animCycle % 4], 33, (byte)0, 998);
        if (this.highlightEnabled) {
            // Tiles 147, 148 and 149 map to x 130, 162 and 194 on the row at y 445; tiles 158 and
            // 160 map to x 130 and 194 at y 477.
            if (GameStage.mapRenderer.tiles[1][147] != -1) {
                Renderer.enqueueImage(68, 130, 445, 36, (byte)0, 997);
            }
            if (GameStage.mapRenderer.tiles[1][148] != -1) {
                Renderer.enqueueImage(68, 162, 445, 36, (byte)0, 997);
            }
            if (GameStage.mapRenderer.tiles[1][149] != -1) {
                Renderer.enqueueImage(68, 194, 445, 36, (byte)0, 997);
            }
            if (GameStage.mapRenderer.tiles[1][158] != -1) {
                Renderer.enqueueImage(68, 130, 477, 36, (byte)0, 997);
            }
            if (GameStage.mapRenderer.tiles[1][160] != -1) {
                Renderer.enqueueImage(68, 194, 477, 36, (byte)0, 997);
            }
        }
    }
    
    private void drawSprite(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int zOrder) {
        Renderer.enqueueScaled(n5, n, n2, n6 * n3, 0, n3, n4, 20, (byte)0, zOrder);
    }
    
    public void refreshFrameState() {
    }
    
    /**
     * Rebuilds pendingEvents for the current level from a table of {type, x, y, extra} rows;
     * addEvent receives them reordered as (x, y, type, extra). Levels with no case get an empty
     * list. The table types here are 0, 1 and 2, outside the 101 to 111 codes that drawEventIcons
     * handles.
     */
    public void loadMapData() {
        int[][] array = new int[0][];
        switch (GameStage.level) {
            case 0: {
                array = new int[][] { { 0, 720, 839, 0 }, { 0, 2020, 526, 0 }, { 0, 1492, 502, 0 }, { 1, 1783, 666, 0 },
                        { 1, 1369, 476, 0 }, { 2, 413, 814, 0 }, { 2, 530, 885, 0 }, { 2, 214, 810, 0 }, { 2, 918, 837, 0 },
                        { 2, 1781, 643, 0 }, { 2, 1922, 499, 0 }, { 2, 1588, 497, 0 }, { 2, 1181, 524, 0 }, { 2, 1156, 524, 0 },
                        { 2, 798, 595, 0 }, { 2, 772, 596, 0 }, { 2, 531, 329, 0 }, { 2, 510, 329, 0 }, { 2, 173, 259, 0 },
                        { 2, 149, 259, 0 } };
                break;
            }
            case 1: {
                array = new int[][] { { 0, 675, 550, 0 }, { 0, 927, 388, 0 }, { 0, 889, 191, 0 }, { 0, 915, 192, 0 },
                        { 0, 1010, 574, 0 }, { 1, 701, 547, 0 }, { 1, 907, 386, 0 }, { 1, 1038, 165, 0 }, { 1, 1015, 165, 0 },
                        { 1, 1039, 572, 0 }, { 1, 990, 571, 0 }, { 2, 415, 547, 0 }, { 2, 438, 546, 0 }, { 2, 294, 283, 0 },
                        { 2, 1303, 165, 0 }, { 2, 1280, 165, 0 }, { 2, 629, 308, 0 }, { 2, 653, 308, 0 }, { 2, 992, 524, 0 },
                        { 2, 1036, 524, 0 }, { 2, 56, 573, 0 } };
                break;
            }
            case 2: {
                array = new int[][] { { 0, 820, 504, 0 }, { 0, 1, 503, 0 }, { 0, 889, 694, 0 }, { 1, 361, 767, 0 }, { 1, 798, 501, 0 },
                        { 1, 4, 452, 0 }, { 1, 4, 212, 0 }, { 2, 99, 775, 0 }, { 2, 869, 861, 0 }, { 2, 747, 453, 0 },
                        { 2, 653, 717, 0 }, { 2, 5, 477, 0 }, { 2, 7, 427, 0 }, { 2, 245, 114, 0 }, { 2, 438, 332, 0 },
                        { 2, 414, 333, 0 }, { 2, 943, 126, 0 } };
                break;
            }
            case 4: {
                array = new int[][] { { 0, 510, 598, 0 }, { 0, 533, 599, 0 }, { 0, 1179, 479, 0 }, { 0, 1708, 574, 0 },
                        { 1, 415, 647, 0 }, { 1, 439, 645, 0 }, { 1, 1157, 477, 0 }, { 1, 1732, 573, 0 }, { 2, 127, 548, 0 },
                        { 2, 148, 548, 0 }, { 2, 510, 572, 0 }, { 2, 536, 572, 0 }, { 2, 1181, 453, 0 }, { 2, 1181, 429, 0 },
                        { 2, 1634, 330, 0 }, { 2, 1611, 331, 0 }, { 2, 918, 619, 0 }, { 2, 941, 618, 0 } };
                break;
            }
            case 5: {
                array = new int[][] { { 0, 726, 791, 0 }, { 0, 625, 286, 0 }, { 0, 558, 551, 0 }, { 0, 26, 190, 0 },
                        { 0, 339, 862, 0 }, { 1, 699, 788, 0 }, { 1, 846, 285, 0 }, { 1, 822, 285, 0 }, { 1, 2, 188, 0 },
                        { 1, 318, 859, 0 }, { 1, 1083, 692, 0 }, { 2, 870, 858, 0 }, { 2, 892, 858, 0 }, { 2, 5, 502, 0 },
                        { 2, 30, 502, 0 }, { 2, 1300, 187, 0 }, { 2, 1274, 188, 0 }, { 2, 628, 260, 0 }, { 2, 797, 523, 0 },
                        { 2, 512, 811, 0 } };
                break;
            }
            case 6: {
                // Across these tables only one row has a non-zero extra: {2, 1083, 501, 1} on
                // level 6.
                array = new int[][] { { 0, 98, 789, 0 }, { 0, 1297, 216, 0 }, { 0, 793, 815, 0 }, { 0, 508, 262, 0 },
                        { 1, 77, 786, 0 }, { 1, 1273, 215, 0 }, { 1, 4, 427, 0 }, { 1, 438, 260, 0 }, { 1, 1302, 355, 0 },
                        { 2, 413, 835, 0 }, { 2, 390, 835, 0 }, { 2, 844, 619, 0 }, { 2, 822, 620, 0 }, { 2, 27, 428, 0 },
                        { 2, 1083, 501, 1 }, { 2, 795, 789, 0 }, { 2, 581, 213, 0 }, { 2, 1205, 669, 0 }, { 2, 1155, 427, 0 } };
                break;
            }
            case 7: {
                array = new int[][] { { 0, 25, 310, 0 }, { 0, 649, 838, 0 }, { 0, 985, 695, 0 }, { 0, 861, 884, 0 },
                        { 0, 340, 647, 0 }, { 0, 697, 359, 0 }, { 0, 1179, 507, 0 }, { 1, 4, 309, 0 }, { 1, 387, 835, 0 },
                        { 1, 316, 645, 0 }, { 1, 366, 430, 0 }, { 1, 1062, 331, 0 }, { 2, 125, 837, 0 }, { 2, 150, 836, 0 },
                        { 2, 435, 573, 0 }, { 2, 411, 572, 0 }, { 2, 1038, 524, 0 }, { 2, 1038, 499, 0 }, { 2, 774, 309, 0 },
                        { 2, 294, 356, 0 }, { 2, 773, 548, 0 }, { 2, 747, 548, 0 }, { 2, 1013, 355, 0 }, { 2, 988, 355, 0 },
                        { 2, 772, 740, 0 }, { 2, 76, 547, 0 }, { 2, 486, 861, 0 } };
                break;
            }
            case 9: {
                array = new int[][] { { 0, 507, 214, 0 }, { 0, 193, 1438, 0 }, { 0, 102, 1702, 0 }, { 1, 175, 857, 0 },
                        { 1, 194, 1630, 0 }, { 1, 31, 1195, 0 }, { 2, 341, 211, 0 }, { 2, 76, 597, 0 }, { 2, 79, 1484, 0 },
                        { 2, 54, 980, 0 }, { 2, 149, 1124, 0 } };
                break;
            }
            case 10: {
                array = new int[][] { { 0, 433, 1823, 0 }, { 0, 314, 2470, 0 }, { 0, 171, 1699, 0 }, { 0, 410, 790, 0 },
                        { 0, 362, 646, 0 }, { 1, 219, 1820, 0 }, { 1, 573, 1837, 0 }, { 1, 174, 1509, 0 }, { 1, 122, 1243, 0 },
                        { 1, 342, 955, 0 }, { 2, 246, 2180, 0 }, { 2, 51, 1652, 0 }, { 2, 195, 1339, 0 }, { 2, 411, 1028, 0 },
                        { 2, 364, 524, 0 } };
                break;
            }
            case 11: {
                array = new int[][] { { 2, 1180, 405, 0 }, { 2, 1590, 428, 0 }, { 2, 98, 570, 0 }, { 2, 748, 499, 0 },
                        { 2, 1228, 536, 0 } };
                break;
            }
            case 12: {
                array = new int[][] { { 0, 1567, 395, 0 }, { 0, 1131, 477, 0 }, { 0, 650, 574, 0 }, { 1, 1542, 395, 0 },
                        { 1, 678, 305, 0 }, { 1, 319, 572, 0 }, { 2, 1370, 307, 0 }, { 2, 1470, 548, 0 }, { 2, 1446, 549, 0 },
                        { 2, 1757, 595, 0 }, { 2, 1132, 450, 0 }, { 2, 512, 259, 0 }, { 2, 917, 571, 0 }, { 2, 317, 307, 0 },
                        { 2, 412, 499, 0 }, { 2, 172, 595, 0 } };
                break;
            }
            case 13: {
                array = new int[][] { { 0, 26, 331, 0 }, { 0, 676, 814, 0 }, { 0, 1924, 788, 0 }, { 0, 385, 501, 0 },
                        { 0, 1344, 213, 0 }, { 1, 5, 329, 0 }, { 1, 1132, 815, 0 }, { 2, 196, 809, 0 }, { 2, 220, 810, 0 },
                        { 2, 1517, 811, 0 }, { 2, 1542, 811, 0 }, { 2, 1922, 546, 0 }, { 2, 1468, 362, 0 }, { 2, 1444, 362, 0 },
                        { 2, 1879, 237, 0 }, { 2, 1897, 237, 0 }, { 2, 1035, 404, 0 }, { 2, 892, 211, 0 }, { 2, 918, 212, 0 },
                        { 2, 245, 284, 0 } };
                break;
            }
            case 15: {
                array = new int[][] { { 0, 1225, 811, 0 }, { 0, 126, 834, 0 }, { 0, 823, 475, 0 }, { 0, 247, 498, 0 },
                        { 0, 4, 403, 0 }, { 0, 6, 210, 0 }, { 0, 1829, 405, 0 }, { 0, 2068, 354, 0 }, { 0, 2284, 646, 0 },
                        { 0, 1612, 233, 0 }, { 1, 1250, 811, 0 }, { 1, 457, 812, 0 }, { 1, 1107, 526, 0 }, { 1, 2, 453, 0 },
                        { 1, 2353, 211, 0 }, { 1, 2257, 501, 0 }, { 1, 1009, 212, 0 }, { 2, 268, 812, 0 }, { 2, 289, 813, 0 },
                        { 2, 965, 497, 0 }, { 2, 486, 523, 0 }, { 2, 461, 522, 0 }, { 2, 6, 380, 0 }, { 2, 4, 427, 0 },
                        { 2, 5, 234, 0 }, { 2, 774, 211, 0 }, { 2, 798, 210, 0 }, { 2, 1855, 402, 0 }, { 2, 1419, 236, 0 },
                        { 2, 2094, 354, 0 }, { 2, 390, 211, 0 } };
                break;
            }
            default: {
                break;
            }
        }
        // A fresh vector replaces the old list even when the level has no table.
        GameStage.pendingEvents = new Vector();
        for (int i = 0; i < array.length; ++i) {
            this.addEvent(array[i][1], array[i][2], array[i][0], 0);
        }
    }
    
    /**
     * Stores an event as ten ints: x, y, type, extra. Type -3 also gets y copied into slot 4 and
     * the fixed values 1, -8 and 0 in slots 5 to 7; other types leave those slots zero.
     */
    public void addEvent(final int n, final int n2, final int n3, final int n4) {
        final int[] array = new int[10];
        array[0] = n;
        array[1] = n2;
        array[2] = n3;
        array[3] = n4;
        if (n3 == -3) {
            array[4] = n2;
            array[5] = 1;
            array[6] = -8;
            array[7] = 0;
        }
        GameStage.pendingEvents.addElement(array);
    }
    
    /**
     * Queues one icon per pending event of type 101 to 111 at the event's position, with anchor
     * value 3 and z 19; other types draw nothing.
     */
    public static void drawEventIcons(final Graphics graphics) {
        Object image = null;
        int n = 0;
        Object image2 = null;
        int n2 = 0;
        for (int i = 0; i < GameStage.pendingEvents.size(); ++i) {
            final int[] array = (int[])GameStage.pendingEvents.elementAt(i);
            switch (array[2]) {
                case 101: {
                    Renderer.enqueueImage(16, array[0], array[1], 3, (byte)0, 19);
                    break;
                }
                case 102: {
                    Renderer.enqueueImage(21, array[0], array[1], 3, (byte)0, 19);
                    break;
                }
                case 103: {
                    Renderer.enqueueImage(24, array[0], array[1], 3, (byte)0, 19);
                    break;
                }
                case 104: {
                    Renderer.enqueueImage(19, array[0], array[1], 3, (byte)0, 19);
                    break;
                }
                case 105: {
                    Renderer.enqueueImage(20, array[0], array[1], 3, (byte)0, 19);
                    break;
                }
                case 106: {
                    Renderer.enqueueImage(17, array[0], array[1], 3, (byte)0, 19);
                    break;
                }
                case 107: {
                    Renderer.enqueueImage(18, array[0], array[1], 3, (byte)0, 19);
                    break;
                }
                case 108: {
                    Renderer.enqueueImage(23, array[0], array[1], 3, (byte)0, 19);
                    break;
                }
                case 109: {
                    Renderer.enqueueImage(25, array[0], array[1], 3, (byte)0, 19);
                    break;
                }
                case 110: {
                    Renderer.enqueueImage(26, array[0], array[1], 3, (byte)0, 19);
                    break;
                }
                case 111: {
                    Renderer.enqueueImage(22, array[0], array[1], 3, (byte)0, 19);
                    break;
                }
            }
        }
    }
    
    /**
     * Applies the items the player walks into, then advances spriteTick, which drives the shared
     * reset that ends the timed effects.
     */
    public void processTouches() {
        Object image = null;
        int n = 0;
        Object image2 = null;
        int n2 = 0;
        int n3 = 32;
        int n4 = 32;
        for (int i = 0; i < GameStage.pendingEvents.size(); ++i) {
            final int[] array = (int[])GameStage.pendingEvents.elementAt(i);
            switch (array[2]) {
                case 101: {
                    final int n5 = 32;
                    n3 = n5;
                    n4 = n5;
                    break;
                }
                case 102: {
                    final int n6 = 32;
                    n3 = n6;
                    n4 = n6;
                    break;
                }
                case 103: {
                    final int n7 = 32;
                    n3 = n7;
                    n4 = n7;
                    break;
                }
                case 104: {
                    final int n8 = 32;
                    n3 = n8;
                    n4 = n8;
                    break;
                }
                case 105: {
                    final int n9 = 32;
                    n3 = n9;
                    n4 = n9;
                    break;
                }
                case 106: {
                    final int n10 = 32;
                    n3 = n10;
                    n4 = n10;
                    break;
                }
                case 107: {
                    final int n11 = 32;
                    n3 = n11;
                    n4 = n11;
                    break;
                }
                case 108: {
                    final int n12 = 32;
                    n3 = n12;
                    n4 = n12;
                    break;
                }
                case 109: {
                    final int n13 = 32;
                    n3 = n13;
                    n4 = n13;
                    break;
                }
                case 110: {
                    final int n14 = 32;
                    n3 = n14;
                    n4 = n14;
                    break;
                }
                case 111: {
                    final int n15 = 32;
                    n3 = n15;
                    n4 = n15;
                    break;
                }
            }
            // The player's 24 by 24 box sits above posX, posY, starting at posX - 12, posY - 24.
            // The item's 24 by 24 box is centred on its stored position.
            if (GameUtils.rectsOverlapOffset(GameStage.player.posX - 12, GameStage.player.posY - 24, 24, 24, array[0] - 12, array[1] - 12, 24, 24)) {
                switch (array[2]) {
                    case 101: {
                        this.invulnerable = true;
                        GameStage.addAnimation(GameStage.player.posX, GameStage.player.posY, (byte)23, 0, 0, 0);
                        break;
                    }
                    case 102: {
                        this.highlightEnabled = true;
                        GameStage.addAnimation(GameStage.player.posX, GameStage.player.posY, (byte)24, 0, 0, 0);
                        break;
                    }
                    case 103: {
                        // Item 103 puts every enemy not already in state 9, 99 or 100 into state 9
                        // and sets autoMove.
                        for (int j = 0; j < this.enemies.length; ++j) {
                            if (this.enemies[j].state != 9 && this.enemies[j].state != 99 && this.enemies[j].state != 100) {
                                this.enemies[j].setState((byte)9);
                            }
                        }
                        this.autoMove = true;
                        GameStage.addAnimation(GameStage.player.posX, GameStage.player.posY, (byte)46, 0, 0, 0);
                        break;
                    }
                    case 104: {
                        final Player player = GameStage.player;
                        // Item 104 heals 20 and clamps the result at maxHp.
                        player.hp += 20;
                        if (GameStage.player.hp >= GameStage.player.maxHp) {
                            GameStage.player.hp = GameStage.player.maxHp;
                        }
                        GameStage.addAnimation(GameStage.player.posX, GameStage.player.posY, (byte)45, 0, 0, 0);
                        break;
                    }
                    // Items 105 and 106 set weapon modes 3 and 2; the timed reset returns the mode
                    // to 1.
                    case 105: {
                        this.lowHealth = true;
                        GameStage.player.weaponMode = 3;
                        GameStage.addAnimation(GameStage.player.posX, GameStage.player.posY, (byte)51, 0, 0, 0);
                        break;
                    }
                    case 106: {
                        this.transparent = true;
                        GameStage.player.weaponMode = 2;
                        break;
                    }
                    case 107: {
                        this.freezeActive = true;
                        GameStage.addAnimation(GameStage.player.posX, GameStage.player.posY, (byte)47, 0, 0, 0);
                        break;
                    }
                    // Item 108 adds 6 to both step sizes. The reset sets them back to 6 rather
                    // than subtracting, so even after two pickups (6 to 18) they return to 6.
                    case 108: {
                        final Player player2 = GameStage.player;
                        player2.moveStepX += 6;
                        final Player player3 = GameStage.player;
                        player3.moveStepY += 6;
                        this.moving = true;
                        GameStage.addAnimation(GameStage.player.posX, GameStage.player.posY, (byte)50, 0, 0, 0);
                        break;
                    }
                    case 109: {
                        this.invincible = true;
                        GameStage.addAnimation(GameStage.player.posX, GameStage.player.posY, (byte)48, 0, 0, 0);
                        break;
                    }
                    case 110: {
                        // Item 110 destroys every enemy not in state 99, 19 or 100. Each one goes
                        // to state 19, lowers the remaining count and scores by its kind. Example:
                        // active kinds 5, 9 and 10 add 30 + 50 + 100 = 180 points and lower the
                        // count by 3.
                        for (int k = 0; k < this.enemies.length; ++k) {
                            if (this.enemies[k].state != 99 && this.enemies[k].state != 19 && this.enemies[k].state != 100) {
                                this.enemies[k].setState((byte)19);
                                --this.enemies_fallen;
                                switch (this.enemies[k].kind) {
                                    case 5: {
                                        GameStage.score += 30;
                                        ++this.killCount5;
                                        break;
                                    }
                                    case 9: {
                                        GameStage.score += 50;
                                        ++this.killCount9;
                                        break;
                                    }
                                    case 10: {
                                        GameStage.score += 100;
                                        ++this.killCount10;
                                        break;
                                    }
                                    case 11: {
                                        GameStage.score += 120;
                                        ++this.killCount11;
                                        break;
                                    }
                                    case 12: {
                                        GameStage.score += 160;
                                        ++this.killCount12;
                                        break;
                                    }
                                    case 13: {
                                        GameStage.score += 220;
                                        ++this.killCount13;
                                        break;
                                    }
                                }
                                GameStage.addAnimation(this.enemies[k].posX, this.enemies[k].posY, (byte)44, 0, 0, 0);
                            }
                        }
                        // Same stage-clear condition as elsewhere. Once currentState becomes 101,
                        // addToList refuses new shots.
                        if (this.enemies_fallen <= 0) {
                            // tickA restarts and images are released before the switch to state
                            // 101.
                            GameCanvas.tickA = 0;
                            GameUtils.releaseAllImages();
                            GameCanvas.setState((byte)101);
                        }
                        GameStage.addAnimation(GameStage.player.posX, GameStage.player.posY, (byte)49, 0, 0, 0);
                        break;
                    }
                    case 111: {
                        this.tianWudi = true;
                        // Item 111 raises powerLevel by one, up to 4. The animation plays only if
                        // the level is still below 4 afterwards: going from 2 to 3 plays it, going
                        // from 3 to 4 does not.
                        if (GameStage.player.powerLevel < 4) {
                            ++GameStage.player.powerLevel;
                        }
                        if (GameStage.player.powerLevel > 4) {
                            GameStage.player.powerLevel = 4;
                        }
                        if (GameStage.player.powerLevel < 4) {
                            GameStage.addAnimation(GameStage.player.posX, GameStage.player.posY, (byte)22, 0, 0, 0);
                        }
                        break;
                    }
                }
                // The touched event is removed whatever its type, including types with no case
                // above.
                GameStage.pendingEvents.removeElementAt(i);
            }
        }
        // item effects wear off after 200 frames
        if (++this.spriteTick > 200) {
            // spriteTick counts every call, not the time since a pickup, so an item taken at tick
            // 150 wears off about 51 calls later.
            this.spriteTick = 0;
            GameStage.player.moveStepX = 6;
            GameStage.player.moveStepY = 6;
            this.transparent = false;
            this.lowHealth = false;
            this.invincible = false;
            this.autoMove = false;
            this.moving = false;
            GameStage.player.weaponMode = 1;
            this.highlightEnabled = false;
            // The watched tiles go back to flag 1, undoing the flag 2 that updateBullets sets
            // while highlightEnabled is on.
            if (GameStage.mapRenderer.tiles[1][147] != -1) {
                MapRenderer.tileFlags[147] = 1;
            }
            if (GameStage.mapRenderer.tiles[1][148] != -1) {
                MapRenderer.tileFlags[148] = 1;
            }
            if (GameStage.mapRenderer.tiles[1][149] != -1) {
                MapRenderer.tileFlags[149] = 1;
            }
            if (GameStage.mapRenderer.tiles[1][158] != -1) {
                MapRenderer.tileFlags[158] = 1;
            }
            if (GameStage.mapRenderer.tiles[1][160] != -1) {
                MapRenderer.tileFlags[160] = 1;
            }
        }
    }
    
    public static void drawItemQueue(final Graphics graphics) {
        if (GameStage.level != 3 && GameStage.level != 8 && GameStage.level != 14 && GameStage.level != 80) {
            Object image = null;
            int n = 0;
            Object image2 = null;
            int n2 = 0;
            for (int i = 0; i < GameStage.pendingEvents.size(); ++i) {
                final int[] array = (int[])GameStage.pendingEvents.elementAt(i);
                switch (array[2]) {
                    default: {
                        continue;
                    }
                }
            }
        }
    }
    
    public void onHide() {
    }
    
    /**
     * Per-step increment to travel from (n, n2) to (n3, n4) in n5 steps, using integer division
     * that truncates toward zero. Example: (0, 0) to (100, 50) in 10 steps gives (10, 5). A result
     * of (0, 0) becomes (10, 10), so (0, 0) to (5, 5) in 10 steps returns (10, 10). n5 must not be
     * zero.
     */
    public static int[] computeStep(final int n, final int n2, final int n3, final int n4, final int n5) {
        final int[] array = new int[2];
        array[0] = (n3 - n) / n5;
        array[1] = (n4 - n2) / n5;
        if (array[0] == 0 && array[1] == 0) {
            array[0] = 10;
            array[1] = 10;
        }
        return array;
    }
    
    public void onPlayerEvent(final int n, final int n2, final int n3, final boolean b) {
    }
    
    /**
     * Plays each queued animation. Field 3 picks the drawing and field 2 is the frame counter.
     * When the counter reaches the sequence length the record is removed and i is stepped back, so
     * the next record is not skipped.
     */
    public void drawAnimations(final Graphics graphics) {
        final int last = GameStage.animQueue.size() - 1;
        for (int i = 0; i < GameStage.animQueue.size(); ++i) {
            final int[] array = (int[])GameStage.animQueue.elementAt(i);
            int flipMode = -1;
            switch (array[3]) {
                // Type 8 counts four frames and draws nothing.
                case 8: {
                    final byte[] frames = { 0, 0, 1, 1 };
                    if (++array[2] == frames.length) {
                        GameStage.animQueue.removeElementAt(i);
                        array[2] = 0;
                        --i;
                    }
                    break;
                }
                case 13: {
                    // Type 13 shows a notice built from fields 5 and 6, for 50 frames when field 5
                    // is 3 and for 15 frames otherwise.
                    GameCanvas.saveScreen.drawNotice(0, 0, array[5], array[6]);
                    if (++array[2] == (array[5] == 3 ? 50 : 15)) {
                        GameStage.animQueue.removeElementAt(i);
                        --i;
                    }
                    break;
                }
                case 15: {
                    final byte[] frames = { 0, 1, 2, 3, 4, 5, 6 };
                    final byte[] offsetsY = { 0, 0, 1, 1, 1, 2, -15 };
                    final byte[] offsetsX = { 0, -5, -11, -11, -5, 0, 4 };
                    // Type 15 passes a per-frame offset position and frame to onAnimEvent over
                    // seven frames.
                    this.onAnimEvent(array[0] + offsetsX[array[2]], array[1] + offsetsY[array[2]], frames[array[2]], true, 21);
                    if (++array[2] == frames.length) {
                        GameStage.animQueue.removeElementAt(i);
                        array[2] = 0;
                        --i;
                    }
                    break;
                }
                case 19: {
                    // Types 19 and 20 show a message box along the bottom of the view for 20
                    // frames. It is coloured by palette[field 6] while field 5 is below 30, else
                    // by palette[0]. Type 20 takes its item name from field 5, as queued by
                    // collectEvents.
                    SaveScreen.drawTitledBox(MapRenderer.scrollX, MapRenderer.scrollY + 320 - 20, 240, 20, 200, false, "背包已满",
                            array[5] < 30 ? GameStage.gameMain.palette[array[6]] : GameStage.gameMain.palette[0]);
                    if (++array[2] == 20) {
                        GameStage.animQueue.removeElementAt(i);
                        --i;
                    }
                    break;
                }
                case 20: {
                    SaveScreen.drawTitledBox(MapRenderer.scrollX, MapRenderer.scrollY + 320 - 40, 240, 40, 200, false,
                            new StringBuffer().append("获得").append(SaveScreen.itemNames[array[5]]).toString(),
                            array[5] < 30 ? GameStage.gameMain.palette[array[6]] : GameStage.gameMain.palette[0]);
                    if (++array[2] == 20) {
                        GameStage.animQueue.removeElementAt(i);
                        --i;
                    }
                    break;
                }
                case 22: {
                    final byte[] frames = { 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3 };
                    // Types 22 to 24 and 45 to 51 draw a 16-frame loop of four images over the
                    // player, 4 pixels above posY, at z 1000.
                    Renderer.drawSprites(70, frames[array[2]], GameStage.player.posX, GameStage.player.posY - 4, SpriteDataLoader.upFrames, false, false, 1000);
                    if (++array[2] == frames.length) {
                        GameStage.animQueue.removeElementAt(i);
                        --i;
                    }
                    break;
                }
                case 23: {
                    final byte[] frames = { 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3 };
                    Renderer.drawSprites(62, frames[array[2]], GameStage.player.posX, GameStage.player.posY - 4, SpriteDataLoader.safeFrames, false, false, 1000);
                    if (++array[2] == frames.length) {
                        GameStage.animQueue.removeElementAt(i);
                        --i;
                    }
                    break;
                }
                case 24: {
                    final byte[] frames = { 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3 };
                    Renderer.drawSprites(10, frames[array[2]], GameStage.player.posX, GameStage.player.posY - 4, SpriteDataLoader.bileiFrames, false, false, 1000);
                    if (++array[2] == frames.length) {
                        GameStage.animQueue.removeElementAt(i);
                        --i;
                    }
                    break;
                }
                case 26: {
                    final byte[] frames = { 0, 1, 2, 3, 4, 5, 6, 7, 0, 1, 2, 3, 4, 5, 6, 7 };
                    // Type 26 loops eight images twice, 20 pixels above posY and one layer lower,
                    // at z 999.
                    Renderer.drawSprites(71, frames[array[2]], GameStage.player.posX, GameStage.player.posY - 20, SpriteDataLoader.wudiFrames, false, false, 999);
                    if (++array[2] == frames.length) {
                        GameStage.animQueue.removeElementAt(i);
                        --i;
                    }
                    break;
                }
                case 32: {
                    // Type 32 is removed as soon as it is reached.
                    GameStage.animQueue.removeElementAt(i);
                    --i;
                    break;
                }
                case 35: {
                    final int mirrored = array[4] == 0 ? 1 : 0;
                    final byte[] frames = { 0, 1, 2, 3 };
                    final short[][] clips = { { 0, 0, 13, 15 }, { 13, 0, 32, 31 }, { 0, 31, 33, 32 }, { 33, 31, 38, 32 } };
                    if (++array[2] == frames.length) {
                        GameStage.animQueue.removeElementAt(i);
                        array[2] = 0;
                        --i;
                    }
                    break;
                }
                case 36: {
                    final int mirrored = array[4] == 0 ? 1 : 0;
                    final byte[] frames = { 0, 1, 2 };
                    final short[][] clips = { { 0, 0, 48, 30 }, { 48, 0, 109, 85 }, { 0, 87, 127, 109 } };
                    if (++array[2] == frames.length) {
                        GameStage.animQueue.removeElementAt(i);
                        array[2] = 0;
                        --i;
                    }
                    break;
                }
                case 37: {
                    final int mirrored = array[4] == 0 ? 1 : 0;
                    final byte[] frames = { 0, 1, 2 };
                    final short[][] clips = { { 0, 0, 48, 30 }, { 48, 0, 109, 85 }, { 0, 87, 127, 109 } };
                    if (++array[2] == frames.length) {
                        GameStage.animQueue.removeElementAt(i);
                        array[2] = 0;
                        --i;
                    }
                    break;
                }
                case 38: {
                    final int mirrored = array[4] == 0 ? 1 : 0;
                    final byte[] frames = { 0, 1, 0, 1 };
                    final short[][] clips = { { 7, 0, 48, 49 }, { 56, 0, 61, 54 } };
                    // Type 38 alternates two clips over four frames; a field 4 of 0 gives flip
                    // flag 1, and any other value gives 0.
                    Renderer.enqueueShortArray(7, array[0], array[1], clips[frames[array[2]]], 0x20 | 1, mirrored == 0 ? (byte)0 : (byte)1, 23);
                    if (++array[2] == frames.length) {
                        GameStage.animQueue.removeElementAt(i);
                        array[2] = 0;
                        --i;
                    }
                    break;
                }
                case 39: {
                    final int mirrored = array[4] == 0 ? 1 : 0;
                    final byte[] frames = { 0, 1, 2, 0, 1, 2, 0, 1, 2 };
                    if (++array[2] == frames.length) {
                        GameStage.animQueue.removeElementAt(i);
                        array[2] = 0;
                        --i;
                    }
                    break;
                }
                case 44: {
                    final short[][] array7 = { { 0, 0, 30, 30 }, { 31, 0, 35, 36 }, { 67, 0, 46, 42 }, { 0, 43, 48, 48 }, { 49, 43, 51, 41 } };
                    final byte[] array8 = { 0, 1, 2, 3, 4 };
                    // Type 44 is the five-clip explosion that the tile and hit code queue, drawn
                    // with anchor value 3 at z 1001, above the 1000 used by the player effects.
                    Renderer.enqueueShortArray(39, array[0], array[1], array7[array8[array[2]]], 3, (byte)0, 1001);
                    if (++array[2] == array8.length) {
                        GameStage.animQueue.removeElementAt(i);
                        --i;
                    }
                    break;
                }
                case 45: {
                    final byte[] frames = { 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3 };
                    Renderer.drawSprites(34, frames[array[2]], GameStage.player.posX, GameStage.player.posY - 4, SpriteDataLoader.jiaxueFrames, false, false, 1000);
                    if (++array[2] == frames.length) {
                        GameStage.animQueue.removeElementAt(i);
                        --i;
                    }
                    break;
                }
                case 46: {
                    final byte[] frames = { 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3 };
                    Renderer.drawSprites(37, frames[array[2]], GameStage.player.posX, GameStage.player.posY - 4, SpriteDataLoader.jingzhiFrames, false, false, 1000);
                    if (++array[2] == frames.length) {
                        GameStage.animQueue.removeElementAt(i);
                        --i;
                    }
                    break;
                }
                case 47: {
                    final byte[] frames = { 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3 };
                    Renderer.drawSprites(33, frames[array[2]], GameStage.player.posX, GameStage.player.posY - 4, SpriteDataLoader.hongzhaFrames, false, false, 1000);
                    if (++array[2] == frames.length) {
                        GameStage.animQueue.removeElementAt(i);
                        --i;
                    }
                    break;
                }
                case 48: {
                    final byte[] frames = { 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3 };
                    Renderer.drawSprites(35, frames[array[2]], GameStage.player.posX, GameStage.player.posY - 4, SpriteDataLoader.jiguangFrames, false, false, 1000);
                    if (++array[2] == frames.length) {
                        GameStage.animQueue.removeElementAt(i);
                        --i;
                    }
                    break;
                }
                case 49: {
                    final byte[] frames = { 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3 };
                    Renderer.drawSprites(72, frames[array[2]], GameStage.player.posX, GameStage.player.posY - 4, SpriteDataLoader.zdFrames, false, false, 1000);
                    if (++array[2] == frames.length) {
                        GameStage.animQueue.removeElementAt(i);
                        --i;
                    }
                    break;
                }
                case 50: {
                    final byte[] frames = { 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3 };
                    Renderer.drawSprites(36, frames[array[2]], GameStage.player.posX, GameStage.player.posY - 4, SpriteDataLoader.jisuFrames, false, false, 1000);
                    if (++array[2] == frames.length) {
                        GameStage.animQueue.removeElementAt(i);
                        --i;
                    }
                    break;
                }
                case 51: {
                    final byte[] frames = { 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3 };
                    Renderer.drawSprites(65, frames[array[2]], GameStage.player.posX, GameStage.player.posY - 4, SpriteDataLoader.shizidanFrames, false, false, 1000);
                    if (++array[2] == frames.length) {
                        GameStage.animQueue.removeElementAt(i);
                        --i;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
    
    public void onAnimEvent(final int n, final int n2, final int n3, final boolean b, final int n4) {
    }
    
    /**
     * Draws a figure built from parts taken from an 11-entry clip table. n4 from 0 to 6 selects
     * the part list: three parts for 0 to 3, two for 4 to 6. Any other n4 leaves the list null.
     * When b is set, each part uses its mirrored x offset and its flip flag is inverted.
     */
    public void drawSpriteFrames(final int n, final int n2, final int n3, final int n4, final boolean b, final int n5) {
        final byte[][] array = { { 0, 0, 30, 24 }, { 31, 0, 33, 33 }, { 65, 0, 31, 22 }, { 97, 0, 33, 56 }, { 34, 34, 33, 24 }, { 0, 26, 29, 39 }, { 0, 66, 33, 22 }, { 71, 23, 17, 21 }, { 34, 59, 33, 24 }, {70, 45, 24, 14}, {73, 62, 17, 13 } };
        byte[] array2 = null;
        switch (n4) {
            case 0: {
                final byte[] array3 = { 0, 0, 0, 30, 0, 0, 30, 0, 0, 1, 1, 14, -11, 13, 0 };
                array2 = array3;
                break;
            }
            case 1: {
                final byte[] array4 = { 2, 0, 0, 31, 0, 2, 31, 0, 0, 1, 3, 14, -12, 15, 0 };
                array2 = array4;
                break;
            }
            case 2: {
                final byte[] array5 = { 4, 0, 0, 33, 0, 4, 33, 0, 0, 1, 5, 18, -40, 19, 0 };
                array2 = array5;
                break;
            }
            case 3: {
                final byte[] array6 = { 6, 0, 0, 33, 0, 6, 33, 0, 0, 1, 7, 24, -62, 25, 0 };
                array2 = array6;
                break;
            }
            case 4: {
                final byte[] array7 = { 8, 0, 0, 33, 0, 8, 33, 0, 0, 1};
                array2 = array7;
                break;
            }
            case 5: {
                final byte[] array8 = { 9, 0, 0, 26, 0, 9, 26, 0, 0, 1};
                array2 = array8;
                break;
            }
            case 6: {
                final byte[] array9 = { 10, 0, 0, 32, 0, 10, 32, 0, 0, 1};
                array2 = array9;
                break;
            }
        }
        // each part is 5 bytes: clip index, x, y, mirrored x, flip flag
        for (int i = 0; i < array2.length; i += 5) {
            // Example with n4 0 and mirroring on: the first part moves from x + 0 to x + 30 with
            // flip 1, and the second from x + 30 to x + 0 with flip 0, so the two halves swap
            // sides.
            Renderer.enqueueByteArray(n, n2 + array2[i + (b ? 3 : 1)], n3 + array2[i + 2], array[array2[i]], 36, b ? ((byte)(array2[i + 4] ^ 0x1)) : array2[i + 4], n5);
        }
    }
    
    /**
     * The frame counter starts at 0. n3, n4 and n5 land in fields 4 to 6, which some animation
     * types read as the mirror choice, item index and palette index.
     */
    public static void addAnimation(final int n, final int n2, final byte animType, final int n3, final int n4, final int n5) {
        GameStage.animQueue.addElement(new int[] { n, n2, 0, animType, n3, n4, n5 });
    }
    
    /**
     * Shot record: [x, y, type, direction 1..4, speedX, speedY, width, height, age]. Width and
     * height feed the hit boxes. Nothing is added once currentState is 100 or 101.
     */
    public static void addToList(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, final int n9, final Vector vector) {
        // Fields 4 and 5 are stored as given, but moveEvents overwrites them with bulletSpeedX and
        // bulletSpeedY on each step.
        if (GameCanvas.currentState != 100 && GameCanvas.currentState != 101) {
            vector.addElement(new int[] { n, n2, n3, n4, n5, n6, n7, n8, n9 });
        }
    }

    /**
     * Moves every shot record one step, newest first, so removals are safe. All types share one
     * rule: direction 1 moves left by speedX, 2 moves right, 3 moves up by speedY (y decreasing)
     * and 4 moves down; other directions stay put. The age in field 8 then rises, and the record
     * is removed when it reaches 40.
     */
    public void moveEvents(final Vector vector) {
        int n = 0;
        for (int i = vector.size() - 1; i >= 0; --i) {
            final int[] array = (int[])vector.elementAt(i);
            n = ((array[3] == -1) ? 1 : 0);
            switch (array[2]) {
                default: {
                    array[4] = this.bulletSpeedX;
                    array[5] = this.bulletSpeedY;
                    switch (array[3]) {
                        case 1: {
                            final int[] array2 = array;
                            final int n3 = 0;
                            array2[n3] -= array[4];
                            break;
                        }
                        case 2: {
                            final int[] array3 = array;
                            final int n4 = 0;
                            array3[n4] += array[4];
                            break;
                        }
                        case 3: {
                            final int[] array4 = array;
                            final int n5 = 1;
                            array4[n5] -= array[5];
                            break;
                        }
                        case 4: {
                            final int[] array5 = array;
                            final int n6 = 1;
                            array5[n6] += array[5];
                            break;
                        }
                    }
                    // shots expire after 40 steps
                    if (++array[8] == 40) {
                        // Example: a direction-2 shot created with age 0 and bulletSpeedX 8 moves
                        // 40 times, 320 pixels, before removal.
                        vector.removeElementAt(i);
                        break;
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Draws shot records and removes, rather than hides, any record whose x is outside scrollX to
     * scrollX + 240 or whose y is outside scrollY to scrollY + 320. On its first draw (age 0) each
     * type moves the record by a fixed offset for its direction, and because the record itself
     * changes, the hit box moves too.
     */
    public void drawQueue(final Vector vector) {
        int n = 0;
        int n2 = 0;
        int n3 = 0;
        int n4 = 0;
        int n5 = 0;
        for (int i = vector.size() - 1; i >= 0; --i) {
            final int[] array = (int[])vector.elementAt(i);
            if (array[0] <= MapRenderer.scrollX + 240 && array[0] >= MapRenderer.scrollX && array[1] <= MapRenderer.scrollY + 320 && array[1] >= MapRenderer.scrollY) {
                switch (array[2]) {
                    case 1: {
                        // Example for type 1 fired in direction 2: the record moves 29 right and
                        // 15 up once; later draws see an age above 0 and leave it alone.
                        if (array[8] == 0) {
                            switch (array[3]) {
                                case 1: {
                                    final int[] array4 = array;
                                    final int n8 = 0;
                                    array4[n8] -= 29;
                                    final int[] array5 = array;
                                    final int n9 = 1;
                                    array5[n9] -= 19;
                                    break;
                                }
                                case 2: {
                                    final int[] array6 = array;
                                    final int n10 = 0;
                                    array6[n10] += 29;
                                    final int[] array7 = array;
                                    final int n11 = 1;
                                    array7[n11] -= 15;
                                    break;
                                }
                                case 3: {
                                    final int[] array8 = array;
                                    final int n12 = 0;
                                    --array8[n12];
                                    final int[] array9 = array;
                                    final int n13 = 1;
                                    array9[n13] -= 35;
                                    break;
                                }
                                case 4: {
                                    final int[] array10 = array;
                                    final int n14 = 1;
                                    array10[n14] += 20;
                                    break;
                                }
                            }
                        }
                        this.drawBulletType1(array[0], array[1], array[3], array[8]);
                        break;
                    }
                    case 2: {
                        if (array[8] == 0) {
                            switch (array[3]) {
                                case 1: {
                                    final int[] array11 = array;
                                    final int n15 = 0;
                                    array11[n15] -= 29;
                                    final int[] array12 = array;
                                    final int n16 = 1;
                                    array12[n16] -= 19;
                                    break;
                                }
                                case 2: {
                                    final int[] array13 = array;
                                    final int n17 = 0;
                                    array13[n17] += 29;
                                    final int[] array14 = array;
                                    final int n18 = 1;
                                    array14[n18] -= 19;
                                    break;
                                }
                                case 3: {
                                    final int[] array15 = array;
                                    final int n19 = 0;
                                    array15[n19] -= 2;
                                    final int[] array16 = array;
                                    final int n20 = 1;
                                    array16[n20] -= 35;
                                    break;
                                }
                                case 4: {
                                    final int[] array17 = array;
                                    final int n21 = 1;
                                    array17[n21] += 12;
                                    break;
                                }
                            }
                        }
                        // Types 2 and 3 are drawn 15 pixels above the stored y.
                        this.drawBulletType2(array[0], array[1] - 15, array[3], array[8]);
                        break;
                    }
                    case 3: {
                        if (array[8] == 0) {
                            switch (array[3]) {
                                case 1: {
                                    final int[] array18 = array;
                                    final int n22 = 0;
                                    array18[n22] -= 29;
                                    final int[] array19 = array;
                                    final int n23 = 1;
                                    array19[n23] -= 20;
                                    break;
                                }
                                case 2: {
                                    final int[] array20 = array;
                                    final int n24 = 0;
                                    array20[n24] += 50;
                                    final int[] array21 = array;
                                    final int n25 = 1;
                                    array21[n25] -= 20;
                                    break;
                                }
                                case 3: {
                                    final int[] array22 = array;
                                    final int n26 = 0;
                                    array22[n26] -= 2;
                                    final int[] array23 = array;
                                    final int n27 = 1;
                                    array23[n27] -= 35;
                                    break;
                                }
                                case 4: {
                                    final int[] array24 = array;
                                    final int n28 = 0;
                                    array24[n28] += 50;
                                    final int[] array25 = array;
                                    final int n29 = 1;
                                    array25[n29] -= 50;
                                    break;
                                }
                            }
                        }
                        this.drawBulletType3(array[0], array[1] - 15, array[3], array[8]);
                        break;
                    }
                    case 4: {
                        if (array[8] == 0) {
                            switch (array[3]) {
                                case 1: {
                                    final int[] array26 = array;
                                    final int n30 = 0;
                                    array26[n30] -= 29;
                                    final int[] array27 = array;
                                    final int n31 = 1;
                                    array27[n31] -= 20;
                                    break;
                                }
                                case 2: {
                                    final int[] array28 = array;
                                    final int n32 = 0;
                                    array28[n32] += 50;
                                    final int[] array29 = array;
                                    final int n33 = 1;
                                    array29[n33] -= 20;
                                    break;
                                }
                                case 3: {
                                    final int[] array30 = array;
                                    final int n34 = 0;
                                    array30[n34] -= 2;
                                    final int[] array31 = array;
                                    final int n35 = 1;
                                    array31[n35] -= 35;
                                    break;
                                }
                                case 4: {
                                    final int[] array32 = array;
                                    final int n36 = 0;
                                    array32[n36] += 50;
                                    final int[] array33 = array;
                                    final int n37 = 1;
                                    array33[n37] -= 50;
                                    break;
                                }
                            }
                        }
                        this.drawBulletType4(array[0], array[1], array[3], array[8]);
                        break;
                    }
                    case 10: {
                        if (array[8] == 0) {
                            switch (array[3]) {
                                case 1: {
                                    final int[] array34 = array;
                                    final int n38 = 0;
                                    array34[n38] -= 29;
                                    final int[] array35 = array;
                                    final int n39 = 1;
                                    array35[n39] -= 22;
                                    break;
                                }
                                case 2: {
                                    final int[] array36 = array;
                                    final int n40 = 0;
                                    array36[n40] += 29;
                                    final int[] array37 = array;
                                    final int n41 = 1;
                                    array37[n41] -= 22;
                                    break;
                                }
                                case 3: {
                                    final int[] array38 = array;
                                    final int n42 = 0;
                                    --array38[n42];
                                    final int[] array39 = array;
                                    final int n43 = 1;
                                    array39[n43] -= 35;
                                    break;
                                }
                                case 4: {
                                    final int[] array40 = array;
                                    final int n44 = 1;
                                    array40[n44] += 12;
                                    break;
                                }
                            }
                        }
                        this.drawBulletType10(array[0], array[1], array[3], array[8]);
                        break;
                    }
                    case 11: {
                        if (array[8] == 0) {
                            switch (array[3]) {
                                case 1: {
                                    final int[] array41 = array;
                                    final int n45 = 0;
                                    array41[n45] -= 29;
                                    final int[] array42 = array;
                                    final int n46 = 1;
                                    array42[n46] -= 19;
                                    break;
                                }
                                case 2: {
                                    final int[] array43 = array;
                                    final int n47 = 0;
                                    array43[n47] += 29;
                                    final int[] array44 = array;
                                    final int n48 = 1;
                                    array44[n48] -= 19;
                                    break;
                                }
                                case 3: {
                                    final int[] array45 = array;
                                    final int n49 = 0;
                                    array45[n49] -= 2;
                                    final int[] array46 = array;
                                    final int n50 = 1;
                                    array46[n50] -= 35;
                                    break;
                                }
                                case 4: {
                                    final int[] array47 = array;
                                    final int n51 = 0;
                                    array47[n51] -= 5;
                                    final int[] array48 = array;
                                    final int n52 = 1;
                                    array48[n52] += 12;
                                    break;
                                }
                            }
                        }
                        this.drawBulletType11(array[0], array[1], array[3], array[8]);
                        break;
                    }
                    case 12: {
                        if (array[8] == 0) {
                            switch (array[3]) {
                                case 1: {
                                    final int[] array49 = array;
                                    final int n53 = 0;
                                    array49[n53] -= 29;
                                    final int[] array50 = array;
                                    final int n54 = 1;
                                    array50[n54] -= 19;
                                    break;
                                }
                                case 2: {
                                    final int[] array51 = array;
                                    final int n55 = 0;
                                    array51[n55] += 29;
                                    final int[] array52 = array;
                                    final int n56 = 1;
                                    array52[n56] -= 19;
                                    break;
                                }
                                case 3: {
                                    final int[] array53 = array;
                                    final int n57 = 0;
                                    array53[n57] -= 2;
                                    final int[] array54 = array;
                                    final int n58 = 1;
                                    array54[n58] -= 35;
                                    break;
                                }
                                case 4: {
                                    final int[] array55 = array;
                                    final int n59 = 0;
                                    array55[n59] += 2;
                                    final int[] array56 = array;
                                    final int n60 = 1;
                                    array56[n60] += 10;
                                    break;
                                }
                            }
                        }
                        this.drawBulletType12(array[0], array[1], array[3], array[8]);
                        break;
                    }
                    case 13: {
                        if (array[8] == 0) {
                            switch (array[3]) {
                                case 1: {
                                    final int[] array57 = array;
                                    final int n61 = 0;
                                    array57[n61] -= 29;
                                    final int[] array58 = array;
                                    final int n62 = 1;
                                    array58[n62] -= 19;
                                    break;
                                }
                                case 2: {
                                    final int[] array59 = array;
                                    final int n63 = 0;
                                    array59[n63] += 29;
                                    final int[] array60 = array;
                                    final int n64 = 1;
                                    array60[n64] -= 19;
                                    break;
                                }
                                case 3: {
                                    final int[] array61 = array;
                                    final int n65 = 0;
                                    array61[n65] -= 2;
                                    final int[] array62 = array;
                                    final int n66 = 1;
                                    array62[n66] -= 35;
                                    break;
                                }
                                case 4: {
                                    final int[] array63 = array;
                                    final int n67 = 1;
                                    array63[n67] += 12;
                                    break;
                                }
                            }
                        }
                        this.drawBulletType13(array[0], array[1], array[3], array[8]);
                        break;
                    }
                    case 14: {
                        if (array[8] == 0) {
                            switch (array[3]) {
                                case 1: {
                                    final int[] array64 = array;
                                    final int n68 = 0;
                                    array64[n68] -= 29;
                                    final int[] array65 = array;
                                    final int n69 = 1;
                                    array65[n69] -= 19;
                                    break;
                                }
                                case 2: {
                                    final int[] array66 = array;
                                    final int n70 = 0;
                                    array66[n70] += 29;
                                    final int[] array67 = array;
                                    final int n71 = 1;
                                    array67[n71] -= 20;
                                    break;
                                }
                                case 3: {
                                    final int[] array68 = array;
                                    final int n72 = 0;
                                    array68[n72] -= 2;
                                    final int[] array69 = array;
                                    final int n73 = 1;
                                    array69[n73] -= 35;
                                    break;
                                }
                                case 4: {
                                    final int[] array70 = array;
                                    final int n74 = 0;
                                    array70[n74] += 2;
                                    final int[] array71 = array;
                                    final int n75 = 1;
                                    array71[n75] += 20;
                                    break;
                                }
                            }
                        }
                        this.drawBulletType14(array[0], array[1], array[3], array[8]);
                        break;
                    }
                    case 15: {
                        if (array[8] == 0) {
                            switch (array[3]) {
                                case 1: {
                                    final int[] array72 = array;
                                    final int n76 = 0;
                                    array72[n76] -= 29;
                                    final int[] array73 = array;
                                    final int n77 = 1;
                                    array73[n77] -= 17;
                                    break;
                                }
                                case 2: {
                                    final int[] array74 = array;
                                    final int n78 = 0;
                                    array74[n78] += 29;
                                    final int[] array75 = array;
                                    final int n79 = 1;
                                    array75[n79] -= 17;
                                    break;
                                }
                                case 3: {
                                    final int[] array76 = array;
                                    final int n80 = 0;
                                    --array76[n80];
                                    final int[] array77 = array;
                                    final int n81 = 1;
                                    array77[n81] -= 35;
                                    break;
                                }
                                case 4: {
                                    final int[] array78 = array;
                                    final int n82 = 1;
                                    array78[n82] += 18;
                                    break;
                                }
                            }
                        }
                        this.drawBulletType15(array[0], array[1], array[3], array[8]);
                        break;
                    }
                    case 16: {
                        if (array[8] == 0) {
                            switch (array[3]) {
                                case 1: {
                                    final int[] array79 = array;
                                    final int n83 = 0;
                                    array79[n83] -= 29;
                                    final int[] array80 = array;
                                    final int n84 = 1;
                                    array80[n84] -= 15;
                                    break;
                                }
                                case 2: {
                                    final int[] array81 = array;
                                    final int n85 = 0;
                                    array81[n85] += 29;
                                    final int[] array82 = array;
                                    final int n86 = 1;
                                    array82[n86] -= 14;
                                    break;
                                }
                                case 3: {
                                    final int[] array83 = array;
                                    final int n87 = 0;
                                    array83[n87] -= 2;
                                    final int[] array84 = array;
                                    final int n88 = 1;
                                    array84[n88] -= 35;
                                    break;
                                }
                                case 4: {
                                    final int[] array85 = array;
                                    final int n89 = 0;
                                    array85[n89] -= 2;
                                    final int[] array86 = array;
                                    final int n90 = 1;
                                    array86[n90] += 12;
                                    break;
                                }
                            }
                        }
                        this.drawBulletType16(array[0], array[1], array[3], array[8]);
                        break;
                    }
                    case 17: {
                        if (array[8] == 0) {
                            switch (array[3]) {
                                case 1: {
                                    final int[] array87 = array;
                                    final int n91 = 0;
                                    array87[n91] -= 29;
                                    final int[] array88 = array;
                                    final int n92 = 1;
                                    array88[n92] -= 17;
                                    break;
                                }
                                case 2: {
                                    final int[] array89 = array;
                                    final int n93 = 0;
                                    array89[n93] += 29;
                                    final int[] array90 = array;
                                    final int n94 = 1;
                                    array90[n94] -= 17;
                                    break;
                                }
                                case 3: {
                                    final int[] array91 = array;
                                    final int n95 = 0;
                                    array91[n95] -= 2;
                                    final int[] array92 = array;
                                    final int n96 = 1;
                                    array92[n96] -= 35;
                                    break;
                                }
                                case 4: {
                                    final int[] array93 = array;
                                    final int n97 = 0;
                                    array93[n97] -= 2;
                                    final int[] array94 = array;
                                    final int n98 = 1;
                                    array94[n98] += 12;
                                    break;
                                }
                            }
                        }
                        this.drawBulletType17(array[0], array[1], array[3], array[8]);
                        break;
                    }
                    case 18: {
                        if (array[8] == 0) {
                            switch (array[3]) {
                                case 1: {
                                    final int[] array95 = array;
                                    final int n99 = 0;
                                    array95[n99] -= 29;
                                    final int[] array96 = array;
                                    final int n100 = 1;
                                    array96[n100] -= 19;
                                    break;
                                }
                                case 2: {
                                    final int[] array97 = array;
                                    final int n101 = 0;
                                    array97[n101] += 29;
                                    final int[] array98 = array;
                                    final int n102 = 1;
                                    array98[n102] -= 19;
                                    break;
                                }
                                case 3: {
                                    final int[] array99 = array;
                                    final int n103 = 0;
                                    array99[n103] -= 2;
                                    final int[] array100 = array;
                                    final int n104 = 1;
                                    array100[n104] -= 35;
                                    break;
                                }
                                case 4: {
                                    final int[] array101 = array;
                                    final int n105 = 1;
                                    array101[n105] += 12;
                                    break;
                                }
                            }
                        }
                        this.drawBulletType18(array[0], array[1], array[3], array[8]);
                        break;
                    }
                    default: {
                        // Records of unknown types are kept but not drawn.
                        continue;
                    }
                }
            }
            else {
                // Leaving the view removes the record, which ends the shot before its age limit.
                vector.removeElementAt(i);
            }
        }
    }
    
    /**
     * Direction 1 to 4 picks a pair of frame indices, and the age's parity alternates between them
     * on each draw; y doubles as the z order. Any other direction leaves array null.
     */
    void drawBulletType1(final int n, final int n2, final int n3, final int n4) {
        byte[] array = null;
        switch (n3) {
            case 1: {
                array = new byte[] { 26, 27 };
                break;
            }
            case 2: {
                array = new byte[] { 24, 25 };
                break;
            }
            case 3: {
                array = new byte[] { 22, 23 };
                break;
            }
            case 4: {
                array = new byte[] { 28, 29 };
                break;
            }
        }
        Renderer.drawSprites(55, array[n4 % 2], n, n2, SpriteDataLoader.frameSetR0, false, false, n2 );
    }
    
    /**
     * Uses the same two-frame scheme as type 1, with the frameSetR1 set and image 56.
     */
    void drawBulletType14(final int n, final int n2, final int n3, final int n4) {
        byte[] array = null;
        switch (n3) {
            case 1: {
                array = new byte[] { 16, 79 };
                break;
            }
            case 2: {
                array = new byte[] { 15, 78 };
                break;
            }
            case 3: {
                array = new byte[] { 13, 76 };
                break;
            }
            case 4: {
                array = new byte[] { 14, 77 };
                break;
            }
        }
        Renderer.drawSprites(56, array[n4 % 2], n, n2, SpriteDataLoader.frameSetR1, false, false, n2 );
    }
    
    void drawBulletType15(final int n, final int n2, final int n3, final int n4) {
        byte[] array = null;
        switch (n3) {
            case 1: {
                array = new byte[] { 76, 77 };
                break;
            }
            case 2: {
                array = new byte[] { 74, 75 };
                break;
            }
            case 3: {
                array = new byte[] { 72, 73 };
                break;
            }
            case 4: {
                array = new byte[] { 78, 79 };
                break;
            }
        }
        Renderer.drawSprites(57, array[n4 % 2], n, n2, SpriteDataLoader.frameSetR2, false, false, n2 );
    }
    
    void drawBulletType16(final int n, final int n2, final int n3, final int n4) {
        byte[] array = null;
        switch (n3) {
            case 1: {
                array = new byte[] { 50, 51 };
                break;
            }
            case 2: {
                array = new byte[] { 48, 49 };
                break;
            }
            case 3: {
                array = new byte[] { 54, 55 };
                break;
            }
            case 4: {
                array = new byte[] { 52, 53 };
                break;
            }
        }
        Renderer.drawSprites(58, array[n4 % 2], n, n2, SpriteDataLoader.frameSetR3, false, false, n2 );
    }
    
    void drawBulletType17(final int n, final int n2, final int n3, final int n4) {
        byte[] array = null;
        switch (n3) {
            case 1: {
                array = new byte[] { 52, 53 };
                break;
            }
            case 2: {
                array = new byte[] { 48, 49 };
                break;
            }
            case 3: {
                array = new byte[] { 54, 55 };
                break;
            }
            case 4: {
                array = new byte[] { 50, 51 };
                break;
            }
        }
        Renderer.drawSprites(59, array[n4 % 2], n, n2, SpriteDataLoader.frameSetR4, false, false, n2 );
    }
    
    /**
     * Type 18 alternates two byte clips and maps directions 1, 2, 3 and 4 to transform codes 3, 0,
     * 7 and 4; unknown directions keep 0.
     */
    void drawBulletType18(final int n, final int n2, final int n3, final int n4) {
        byte[] array = null;
        final byte[][] array2 = { { 1, 0, 24, 8 }, { 0, 8, 25, 8 } };
        int n5 = 0;
        switch (n3) {
            case 1: {
                n5 = 3;
                break;
            }
            case 2: {
                n5 = 0;
                break;
            }
            case 3: {
                n5 = 7;
                break;
            }
            case 4: {
                n5 = 4;
                break;
            }
        }
        Renderer.enqueueByteArray(61, n, n2, array2[n4 % 2], 20, (byte)n5, n2);
    }
    
    /**
     * Types 10 and 11 share their clips and the direction mapping 3, 0, 7, 4, and differ only in
     * the image id.
     */
    void drawBulletType10(final int n, final int n2, final int n3, final int n4) {
        byte[] array = null;
        final byte[][] array2 = { { 0, 0, 18, 13 }, { 24, 0, 17, 13 } };
        int n5 = 0;
        switch (n3) {
            case 1: {
                n5 = 3;
                break;
            }
            case 2: {
                n5 = 0;
                break;
            }
            case 3: {
                n5 = 7;
                break;
            }
            case 4: {
                n5 = 4;
                break;
            }
        }
        Renderer.enqueueByteArray(54, n, n2, array2[n4 % 2], 20, (byte)n5, n2);
    }
    
    void drawBulletType11(final int n, final int n2, final int n3, final int n4) {
        byte[] array = null;
        final byte[][] array2 = { { 0, 0, 18, 13 }, { 24, 0, 17, 13 } };
        int n5 = 0;
        switch (n3) {
            case 1: {
                n5 = 3;
                break;
            }
            case 2: {
                n5 = 0;
                break;
            }
            case 3: {
                n5 = 7;
                break;
            }
            case 4: {
                n5 = 4;
                break;
            }
        }
        Renderer.enqueueByteArray(27, n, n2, array2[n4 % 2], 20, (byte)n5, n2);
    }
    
    /**
     * Type 12 draws one whole image, using the same direction mapping.
     */
    void drawBulletType12(final int n, final int n2, final int n3, final int n4) {
        byte[] array = null;
        int n5 = 0;
        switch (n3) {
            case 1: {
                n5 = 3;
                break;
            }
            case 2: {
                n5 = 0;
                break;
            }
            case 3: {
                n5 = 7;
                break;
            }
            case 4: {
                n5 = 4;
                break;
            }
        }
        Renderer.enqueueImage(38, n, n2, 20, (byte)n5, n2);
    }
    
    void drawBulletType13(final int n, final int n2, final int n3, final int n4) {
        byte[] array = null;
        final byte[][] array2 = { { 0, 0, 15, 14 }, { 16, 0, 17, 16 } };
        int n5 = 0;
        switch (n3) {
            case 1: {
                n5 = 0;
                break;
            }
            case 2: {
                n5 = 0;
                break;
            }
            case 3: {
                n5 = 0;
                break;
            }
            case 4: {
                n5 = 0;
                break;
            }
        }
    }
    
    /**
     * Any exception from drawing, such as the null array an unknown direction leaves, is caught,
     * so the shot is simply not drawn that frame; types 3 and 4 do the same.
     */
    void drawBulletType2(final int n, final int n2, final int n3, final int n4) {
        byte[] array = null;
        switch (n3) {
            case 1: {
                array = new byte[] { 21, 22 };
                break;
            }
            case 2: {
                array = new byte[] { 15, 16 };
                break;
            }
            case 3: {
                array = new byte[] { 17, 18 };
                break;
            }
            case 4: {
                array = new byte[] { 19, 20 };
                break;
            }
        }
        try {
            Renderer.drawSprites(41, array[n4 % 2], n, n2, SpriteDataLoader.lvtankFrames, false, false, n2);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Type 3 plays a ten-frame sequence chosen by age % 10, with a two-frame flicker repeated in
     * the middle: direction 1 runs 24, 25, then 26, 27 three times, then 28, 29.
     */
    void drawBulletType3(final int n, final int n2, final int n3, final int n4) {
        byte[] array = null;
        switch (n3) {
            case 1: {
                array = new byte[] { 24, 25, 26, 27, 26, 27, 26, 27, 28, 29 };
                break;
            }
            case 2: {
                array = new byte[]{ 36, 37, 38, 39, 38, 39, 38, 39, 40, 41 };
                break;
            }
            case 3: {
                array = new byte[] { 30, 31, 32, 33, 32, 33, 32, 33, 34, 35 };
                break;
            }
            case 4: {
                array = new byte[] { 18, 19, 20, 21, 20, 21, 20, 21, 22, 23 };
                break;
            }
        }
        try {
            Renderer.drawSprites(28, array[n4 % 10], n, n2, SpriteDataLoader.firetankFrames, false, false, n2);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Type 4 uses the two-frame parity scheme with image 15 and the same guard as types 2 and 3.
     */
    void drawBulletType4(final int n, final int n2, final int n3, final int n4) {
        byte[] array = null;
        switch (n3) {
            case 1: {
                array = new byte[] { 46, 47 };
                break;
            }
            case 2: {
                array = new byte[] { 48, 49 };
                break;
            }
            case 3: {
                array = new byte[] { 44, 45 };
                break;
            }
            case 4: {
                array = new byte[] { 40, 41 };
                break;
            }
        }
        try {
            Renderer.drawSprites(15, array[n4 % 2], n, n2, SpriteDataLoader.daodantankFrames, false, false, n2);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Returns true with a probability of about n percent, with n clamped to 1 to 99: chance(0)
     * still succeeds about once in 100, and chance(150) about 99 times in 100.
     */
    public static boolean chance(int n) {
        if (n > 99) {
            n = 99;
        }
        if (n < 1) {
            n = 1;
        }
        return (GameStage.rng.nextInt() >>> 1) % 100 < n;
    }
    
    /**
     * Returns a value from 0 to n - 1; n must be positive.
     */
    public int randomBelow(final int n) {
        return (GameStage.rng.nextInt() >>> 1) % n;
    }
    
    /**
     * Returns a value from the smaller bound up to, but not including, the larger one; equal
     * bounds return that bound. Reversed arguments are swapped, so randomRange(5, 2) gives 2, 3 or
     * 4.
     */
    public static int randomRange(int n, int n2) {
        if (n == n2) {
            return n;
        }
        if (n > n2) {
            final int n3 = n;
            n = n2;
            n2 = n3;
        }
        return (GameStage.rng.nextInt() >>> 1) % (n2 - n) + n;
    }
    
    /**
     * Leaves enemies null; updateEnemies, drawEnemies, checkBulletHits, drawTrails and findEnemyAt
     * check for that.
     */
    public void clearEnemies() {
        this.enemies = null;
    }
    
    /**
     * Draws image 9 at the view origin, then a 4 by 4 dot for each active enemy and one for the
     * player, at one eighth of their positions. Example: an enemy at (320, 160) gets a dot at (n +
     * 38, n2 + 18). The colours alternate every five frames, and while enemies is null only the
     * image is drawn.
     */
    void drawTrails(final int n, final int n2) {
        Renderer.enqueueImage(9, n, n2, 20, (byte)0, 1000);
        if (this.enemies != null) {
            ++this.tickA;
            for (int i = this.enemies.length - 1; i >= 0; --i) {
                if (this.enemies[i].hp > 0) {
                    if (this.enemies[i] != null && this.enemies[i].state != 19 && this.enemies[i].state != 99 && this.enemies[i].state != 100) {
                        Renderer.enqueueRectFlag((byte)1, n + this.enemies[i].posX / 8 - 2, n2 + this.enemies[i].posY / 8 - 2, 4, 4, true, 20, this.pulseColorsA[this.tickA / 5 % 2], 1000);
                    }
                }
            }
            Renderer.enqueueRectFlag((byte)1, n + GameStage.player.posX / 8 - 2, n2 + GameStage.player.posY / 8 - 2, 4, 4, true, 20, this.pulseColorsB[this.tickA / 5 % 2], 1000);
        }
    }
    
    /**
     * Tests a player-sized box at (n, n2) against each enemy, with both boxes at half height. The
     * lowest matching index is stored in hitEnemyIndex and true is returned.
     */
    public boolean findEnemyAt(final int n, final int n2) {
        if (this.enemies == null) {
            return false;
        }
        for (int i = 0; i < this.enemies.length; ++i) {
            if (GameUtils.rectsOverlapOffset(n, n2, GameStage.player.width, GameStage.player.height / 2, this.enemies[i].posX, this.enemies[i].posY, this.enemies[i].width, this.enemies[i].height / 2)) {
                this.hitEnemyIndex = i;
                return true;
            }
        }
        return false;
    }
}
