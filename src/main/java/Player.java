import java.util.Random;

/**
 * One class serves both the player tank forms (kind 0, 1, 2, 7, 8) and the enemy tanks (5 and 9
 * to 13); most methods branch on kind.
 */
public final class Player extends Config {
    /**
     * The rest of the class compares raw state codes. Among them, 9 is the resting state that keys
     * and the AI act from, 10 fires, 21 moves along direction, 42 is a short enemy step the AI
     * enters from 9, and 19 is set on a kill and is not drawn.
     */
    public static final byte STATE_STAND = 0;
    public static final byte STATE_WALK = 1;
    public static final byte STATE_JUMP = 2;
    public static final byte STATE_HURT = 7, STATE_ATTACK = 8, STATE_DEATH = 14, STATE_BLOCK = 100, STATE_KNOCKED = 102, STATE_CROUCH = 3, STATE_DASH = 4, STATE_SHOOT = 5, STATE_CHARGE = 9, STATE_SLIDE = 10, STATE_SPIN = 11, STATE_GUARD = 12, STATE_TAUNT = 13;

    /**
     * Pixels a player form travels per frame of state 21 through moveBy. handleFrame raises both
     * to 8 on every tick for kind 0, while the other forms keep the value they hold, 6 from this
     * initializer.
     */
    public byte moveStepX = 6, moveStepY = 6;
    /**
     * Static, so one value shifts every tank: it is added to drawY in reset, to the hitbox
     * outlines in drawHitbox and to the hit effect position in applyDamage.
     */
    public static byte cameraOffsetY = 0;

    /**
     * Static: the constructor repoints it for all instances, and every method reaches the stage,
     * the map and game.player through it.
     */
    public static GameStage game;

    /**
     * Static and overwritten by each moveBy or moveWithCollision call of any tank. The vertical
     * test runs last and writes it in both of its branches, so it ends up telling whether the
     * vertical probe at the feet was clear, not the horizontal one.
     */
    public static boolean moved = true;
    
    /**
     * Zeroed by setState on each state entry.
     */
    public int stateFrames = 0;
    public byte queuedState, nextState, previousState;
    /**
     * Ticks during which further hits are ignored: takeDamage sets 4, applyDamage and applyHitKill
     * set 15, updateStateMachine takes one off per call, and render draws the hp bars while it is
     * above 0.
     */
    public byte hitPause;      
    /**
     * When true, onKeyPressed and onKeyReleased ignore every key; reset clears it.
     */
    boolean inputLocked = false;
    /**
     * Frame id chosen by the last animation step from the matched row. render draws it and setSize
     * reads the hitbox at it, and a value of -1 makes render return before drawing anything.
     */
    byte frameId;
    /**
     * Set by handleInput when a left or right key flag is up, and cleared by every takeDamage
     * call, including hits that are then ignored.
     */
    boolean needsRedraw = true;

    byte idleTicks = 0;
    byte animTicks = 0;

    boolean onGround;
    boolean invulnerable = false;

    public int verticalOffset = -10;

    int attackStartX;
    int attackStartY;

    byte[] frameBoxesA = null;
    byte[] frameBoxesB = null;
    byte[] frameBoxesC = null;

    int hurtX;
    int hurtY;
    /**
     * runAnimation compares it with 10 when a row for state 40 runs out.
     */
    int comboIndex;
    int hitboxWidth;
    int hitboxHeight;
    int lastX;
    int lastY;
    int attackCooldown;
    int energy;
    /**
     * Amount regenEnergy adds per call; from 0, six calls reach the cap of 24.
     */
    int energyRegen = 4;
    int energyDrain = -2;
    short comboTimer = 0;
    int jumpCount = 0;
    int projectileCount = 0;
    boolean shielded = false;
    /**
     * Added to drawY when render draws the sprite; zeroed on each frame of the moving state 21
     * and, for player forms, of state 9.
     */
    int bounceOffset;
    /**
     * Vertical offset of the banner render slides while game.freezeActive or game.cameraFixed is
     * set. It drops by 10 per render, and the enemy sweep fires when it equals -260, after 26
     * renders.
     */
    int deathSlide = 0;
    int burning;
    int comboHits;
    int ammo = 0;
    /**
     * Counted up on each handleFrame tick in state 9 and tested by the fire key: it must be above
     * 8 at powerLevel 1 and above 2 at powerLevel 2 to 4. Only a shot zeroes it, so ticks from
     * earlier rests count too.
     */
    int chargeCount = 0;
    /**
     * Set by updateIdleSpan from animFrame to one of the three constants below.
     */
    byte idleSpan;
    final byte idleSpanLong = 4;
    final byte idleSpanShort = 9;
    final byte idleSpanMax = 20;
    /**
     * The first fire key press clears it and sets game.cameraFixed, which starts the banner slide
     * in render.
     */
    boolean firstSpawn = true;
    /**
     * A tank with this set is not moved to state 8 by updateCollisionAi when its hp runs out;
     * reset clears it.
     */
    boolean exempt = false;



    boolean blocking;




    /**
     * Loaded from spawn[6] by loadFromSpawn.
     */
    long timeMs = 0;
    int lastHitTime = -1;

    int pushX;
    /**
     * Lets the enemy AI start an aimed shot in states 21 and 42. It is cleared when an aimed shot
     * starts, set on each frame of state 17 and at the end of every state 42 tick, and set each
     * time nextRoll elapses in state 21.
     */
    boolean canHit;
    boolean flashing = false;
    int stunTimer = 0;
    /**
     * setState writes 8 here on each state entry.
     */
    int frameDelay = 10;

    /**
     * Number of state 21 ticks before the AI re-decides; drawn from randomRange(15, 25) at spawn
     * and from randomRange(10, 20) after each decision.
     */
    int nextRoll = 20;


    /**
     * Tick counter shared by the AI states 10, 21 and 42; each zeroes it when its limit is reached
     * or an aimed shot starts.
     */
    int decisionTicks;
    
    boolean airborne;
    /**
     * Weights chooseAttackDirection uses, in the order direction 4, 1, 2, 3, out of a total of
     * 180.
     */
    public int[] stateWeights = new int[]{100, 30, 30, 20};

    private static Random random = new Random();

    /**
     * Stores the stage and the life count only; position, stats and state come from reset or
     * loadFromSpawn.
     */
    public Player(GameStage stage) {

        // game is static, so each new Player repoints every instance to this stage and sets its
        // reserveCount back to 3.
        game = stage;
        game.reserveCount = 3;
    }

    public void reset(int playerIndex) {
        // Respawns the player tank idle at (178, 410) facing direction 3, with maxHp 180 and
        // maxMana 240, and refills hp and mana from them.
        previousState = STATE_CHARGE;
        // Writing both state fields means updateStateMachine sees no pending change, and animFrame
        // is zeroed by hand because setState is not called here.
        state = STATE_CHARGE;
        animFrame = 0;
        // applyDamage calls reset on a death, so this also ends the 15-tick pause that killing hit
        // had just started.
        hitPause = 0;
        exempt = false;
        // moved is static, so this resets it for every tank.
        moved = true;

        direction = 3;
        posY = 410;
        posX = 178;
        // applyBonuses runs before the fixed maxHp and maxMana below, so those two end at 180 and
        // 240 whatever it does to them.
        game.gameMain.saveScreen.applyBonuses();
        maxHp = 180;
        maxMana = 240;
        countO = 60;
        if (game.level == 0 || game.level == 23) {
            hp = maxHp;
            mana = maxMana;
        }
        spawnY = posY;
        inputLocked = false;
        drawX = posX;
        // drawY is narrowed to a short here; updateStateMachine later rebuilds it from posY
        // without cameraOffsetY.
        drawY = (short)(posY + cameraOffsetY);
        // Refilled on every level, so after reset hp is 180 and mana 240 whichever way the level
        // test above went.
        hp = maxHp;
        mana = maxMana;
    }

    // ========================================
    // MOVEMENT / COLLISION
    // ========================================

    public void moveBy(int dx, int dy) {
        // setBoxDefaults runs first, so every player probe uses a 13 px reach on each side,
        // whatever setSize left.
        setBoxDefaults();
        MapRenderer map = game.mapRenderer;

        // The probe goes at the leading edge: rightReach when moving right, leftReach when moving
        // left, the center when dx is 0. For example, posX 100, rightReach 13
        // and dx 8 probe x 121.
        int probeX = dx + (dx > 0 ? rightReach : dx == 0 ? 0 : -leftReach);
        int probeH = 20;
        // Moving up probes the top of the 20 px box (dy - 20); moving down probes the feet at
        // posY + dy.
        int probeY = dy + (dy < 0 ? -probeH : 0);
        int spare = 0;

        // The column is tested 1, 10 and 20 px above posY; a tile under any of those points
        // blocks the move.
        if (map.isWalkable(posX + probeX, posY - probeH / 2, true) && map.isWalkable(posX + probeX, posY - 1, true) && map.isWalkable(posX + probeX, posY - probeH, true)) {
            posX += dx;
            moved = true;
        } else {
            moved = false;
            if (dx < 0) {
                // Blocked going left: the left extent is put one pixel right of the blocking tile.
                // With tileWidth 16, posX 100, leftReach 13 and dx -8, probe 79 lies in the tile
                // starting at 64, so posX becomes 64 + 16 + 13 + 1 = 94.
                posX = (short) (((posX + probeX) / MapRenderer.tileWidth) * MapRenderer.tileWidth + MapRenderer.tileWidth + leftReach + 1);
            } else if (dx > 0) {
                // Blocked going right: the right extent ends one pixel left of the tile holding
                // the probe. With tileWidth 16, posX 100, rightReach 13 and dx 8, probe 121 lies in
                // the tile starting at 112, so posX becomes 112 - 13 - 1 = 98.
                posX = (short) (((posX + probeX) / MapRenderer.tileWidth) * MapRenderer.tileWidth - rightReach - 1);
            }
            spare = 1;
        }

        // The vertical test runs after posX has moved or snapped, so its corner probes at posX -
        // leftReach and posX + rightReach use the new column; a diagonal move blocked sideways can
        // still slide vertically.
        if (map.isWalkable(posX - leftReach, posY + probeY, true) && map.isWalkable(posX - leftReach, posY + probeY, true) && map.isWalkable(posX + rightReach, posY + probeY, true)) {
            posY += dy;
            moved = true;
        } else {
            moved = false;
            if (dy < 0) {
                // Blocked going up: posY is placed so the box top, posY - 20, sits one pixel
                // below the tile's bottom edge.
                posY = (short) (((posY + probeY) / MapRenderer.tileHeight) * MapRenderer.tileHeight + MapRenderer.tileHeight + probeH + 1);
            } else if (dy > 0) {
                // Blocked going down: the feet go one pixel above the blocking tile. With
                // tileHeight 16, posY 100 and dy 6, probe 106 lies in the tile starting at 96, so
                // posY becomes 95.
                posY = (short) (((posY + probeY) / MapRenderer.tileHeight) * MapRenderer.tileHeight - 1);
            }
            spare = 1;
        }

        // The map clamp applies only in canvas state 7. posX stays between leftReach and the map
        // width minus rightReach, and posY between one tile and the map height minus 21; a map 20
        // tiles of 16 px wide caps posX at 320 - 13 = 307.
        if (GameCanvas.currentState == 7) {
            posX = (short) Math.max(leftReach, posX);
            posX = (short) Math.min(posX, MapRenderer.mapSize[0] * MapRenderer.tileWidth - rightReach);
            posY = (short) Math.max(MapRenderer.tileHeight, posY);
            posY = (short) Math.min(posY, MapRenderer.mapSize[1] * MapRenderer.tileHeight - 20 - 1);
        }
    }

    /**
     * Steps actor toward the target by at most stepX, stepY per call and lands exactly once within
     * one step: posX 100 toward 110 with stepX 4 goes 104, 108, 110. It also returns true after
     * 30 calls that do not arrive, counted in animFrame, which any state change resets.
     */
    public static boolean approach(Player actor, int targetX, int targetY, int stepX, int stepY) {
        // The two axes step independently, so a target off both axes is reached along a diagonal
        // first and then in a straight run.
        if (Math.abs(actor.posX - targetX) > stepX) {
            if (actor.posX < targetX) {
                actor.posX += stepX;
            } else {
                actor.posX -= stepX;
            }
        } else {
            actor.posX = targetX;
        }
        if (Math.abs(actor.posY - targetY) > stepY) {
            if (actor.posY < targetY) {
                actor.posY += stepY;
            } else {
                actor.posY -= stepY;
            }
        } else {
            actor.posY = targetY;
        }
        if (actor.posX == targetX && actor.posY == targetY) {
            return true;
        } else if (++actor.animFrame >= 30) {
            return true;
        } else {
            return false;
        }
    }

    // ========================================
    // STATE MACHINE / ANIMATION UPDATE
    // ========================================

    public void updateStateMachine() {
        // Frame boxes are cleared and the draw position drawX, drawY is rebuilt from posX,
        // posY on every call, so no offset carries over from the previous tick.
        frameBoxesA = null;
        frameBoxesB = null;
        frameBoxesC = null;
        drawX = 0;
        drawY = 0;
        // previousState holds the requested state and state the running one. A write to
        // previousState alone takes effect here on the next update, and it restarts the frame
        // counter animFrame.
        if (previousState != state) {
            animFrame = 0;
            state = previousState;
        }
        // hitPause drops by one per update before any animation runs, so a pause of 15 set by
        // applyDamage lets the next hit through 15 updates later.
        if (hitPause > 0) {
            hitPause--;
        }
        // kind 5 and 9 to 13 are enemy tanks: one animation step, then AI against game.player
        // with range 100, and a fixed 24 by 24 size for this tick. kind 100 only gets its draw
        // position.
        switch (kind) {
            case 5:
                runAnimation(SpriteDataLoader.spriteCodeTable);
                // updateCollisionAi runs after the frame, so within the same tick it reacts to any
                // state the end of the row has just entered.
                updateCollisionAi(this, game.player, 100);
                // drawX and drawY were zeroed at the top, so these additions act as plain
                // assignments. The 24 by 24 size lasts only until render, where setSize and then
                // setBoxDefaults rewrite width, to 32 for every kind.
                drawX += posX;
                drawY += posY + offsetY;
                width = 24;
                height = 24;
                break;
            case 13:
                // Each enemy kind reads its own table: 5 spriteCodeTable, 9 B, 10 C, 11 D, 12 E
                // and 13 F. Apart from the table, every case is the same as kind 5.
                runAnimation(SpriteDataLoader.spriteCodeTableF);
                updateCollisionAi(this, game.player, 100);
                drawX += posX;
                drawY += posY + offsetY;
                width = 24;
                height = 24;
                break;
            case 12:
                runAnimation(SpriteDataLoader.spriteCodeTableE);
                updateCollisionAi(this, game.player, 100);
                drawX += posX;
                drawY += posY + offsetY;
                width = 24;
                height = 24;
                break;
            case 11:
                runAnimation(SpriteDataLoader.spriteCodeTableD);
                updateCollisionAi(this, game.player, 100);
                drawX += posX;
                drawY += posY + offsetY;
                width = 24;
                height = 24;
                break;
            case 10:
                runAnimation(SpriteDataLoader.spriteCodeTableC);
                updateCollisionAi(this, game.player, 100);
                drawX += posX;
                drawY += posY + offsetY;
                width = 24;
                height = 24;
                break;
            case 9:
                runAnimation(SpriteDataLoader.spriteCodeTableB);
                updateCollisionAi(this, game.player, 100);
                drawX += posX;
                drawY += posY + offsetY;
                width = 24;
                height = 24;
                break;
            case 100:
                drawX += posX;
                drawY += posY + offsetY;
                break;


            // Player forms 0, 1, 2, 7 and 8. Under moving, transparent or lowHealth the
            // shared item table is used, keyed by weaponMode 1 to 3. Otherwise each form has
            // its own table keyed by powerLevel 1 to 4, which also sets the shot speed to 8,
            // 10, 12 or 18. A level outside those ranges runs no animation this tick.
            case 0:
                if (game.moving || game.transparent || game.lowHealth) {
                    // With no matching case drawX and drawY stay at the 0 written at the top, so
                    // render draws the form at the origin for this tick.
                    switch (weaponMode) {
                        case 1:
                            handleFrameAlt(SpriteDataLoader.itemMotionTable);
                            setBoxDefaults();
                            // The position is copied after the animation because its moving states
                            // change posX and posY during the call. setBoxDefaults has just
                            // zeroed offsetY, so drawY equals posY.
                            drawY += posY + offsetY;
                            drawX = posX;
                            break;
                        case 2:
                            handleFrameAlt(SpriteDataLoader.itemMotionTable);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            break;
                        case 3:
                            handleFrameAlt(SpriteDataLoader.itemMotionTable);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            break;
                    }
                } else {
                    switch (powerLevel) {
                        case 1:
                            handleFrame(SpriteDataLoader.playerMotionTable);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            // The stage's shot speed is rewritten on every tick the form animates
                            // without a power-up; under a power-up it keeps its last value.
                            game.bulletSpeedX = 8;
                            game.bulletSpeedY = 8;
                            break;
                        case 2:
                            handleFrame(SpriteDataLoader.playerMotionTable);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            game.bulletSpeedX = 10;
                            game.bulletSpeedY = 10;
                            break;
                        case 3:
                            handleFrame(SpriteDataLoader.playerMotionTable);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            game.bulletSpeedX = 12;
                            game.bulletSpeedY = 12;
                            break;
                        case 4:
                            handleFrame(SpriteDataLoader.playerMotionTable);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            game.bulletSpeedX = 18;
                            game.bulletSpeedY = 18;
                            break;
                    }
                }
                break;
            case 1:
                if (game.moving || game.transparent || game.lowHealth) {
                    switch (weaponMode) {
                        case 1:
                            handleFrameAlt(SpriteDataLoader.itemMotionTable);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            break;
                        case 2:
                            handleFrameAlt(SpriteDataLoader.itemMotionTable);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            break;
                        case 3:
                            handleFrameAlt(SpriteDataLoader.itemMotionTable);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            break;
                    }
                } else {
                    // kind 1 reads playerMotionTableAlt and otherwise matches kind 0, shot speeds
                    // included.
                    switch (powerLevel) {
                        case 1:
                            handleFrame(SpriteDataLoader.playerMotionTableAlt);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            game.bulletSpeedX = 8;
                            game.bulletSpeedY = 8;
                            break;
                        case 2:
                            handleFrame(SpriteDataLoader.playerMotionTableAlt);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            game.bulletSpeedX = 10;
                            game.bulletSpeedY = 10;
                            break;
                        case 3:
                            handleFrame(SpriteDataLoader.playerMotionTableAlt);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            game.bulletSpeedX = 12;
                            game.bulletSpeedY = 12;
                            break;
                        case 4:
                            handleFrame(SpriteDataLoader.playerMotionTableAlt);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            game.bulletSpeedX = 18;
                            game.bulletSpeedY = 18;
                            break;
                    }
                }
                break;
            case 2:
                if (game.moving || game.transparent || game.lowHealth) {
                    switch (weaponMode) {
                        case 1:
                            handleFrameAlt(SpriteDataLoader.itemMotionTable);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            break;
                        case 2:
                            handleFrameAlt(SpriteDataLoader.itemMotionTable);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            break;
                        case 3:
                            handleFrameAlt(SpriteDataLoader.itemMotionTable);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            break;
                    }
                } else {
                    // kind 2 reads enemyMotionTable with the same powerLevel shot speeds as kind
                    // 0.
                    switch (powerLevel) {
                        case 1:
                            handleFrame(SpriteDataLoader.enemyMotionTable);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            game.bulletSpeedX = 8;
                            game.bulletSpeedY = 8;
                            break;
                        case 2:
                            handleFrame(SpriteDataLoader.enemyMotionTable);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            game.bulletSpeedX = 10;
                            game.bulletSpeedY = 10;
                            break;
                        case 3:
                            handleFrame(SpriteDataLoader.enemyMotionTable);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            game.bulletSpeedX = 12;
                            game.bulletSpeedY = 12;
                            break;
                        case 4:
                            handleFrame(SpriteDataLoader.enemyMotionTable);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            game.bulletSpeedX = 18;
                            game.bulletSpeedY = 18;
                            break;
                    }
                }
                break;
            case 7:
                if (game.moving || game.transparent || game.lowHealth) {
                    switch (weaponMode) {
                        case 1:
                            handleFrameAlt(SpriteDataLoader.itemMotionTable);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            break;
                        case 2:
                            handleFrameAlt(SpriteDataLoader.itemMotionTable);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            break;
                        case 3:
                            handleFrameAlt(SpriteDataLoader.itemMotionTable);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            break;
                    }
                } else {
                    // kind 7 reads enemyMotionTableAlt with the same powerLevel shot speeds as
                    // kind 0.
                    switch (powerLevel) {
                        case 1:
                            handleFrame(SpriteDataLoader.enemyMotionTableAlt);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            game.bulletSpeedX = 8;
                            game.bulletSpeedY = 8;
                            break;
                        case 2:
                            handleFrame(SpriteDataLoader.enemyMotionTableAlt);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            game.bulletSpeedX = 10;
                            game.bulletSpeedY = 10;
                            break;
                        case 3:
                            handleFrame(SpriteDataLoader.enemyMotionTableAlt);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            game.bulletSpeedX = 12;
                            game.bulletSpeedY = 12;
                            break;
                        case 4:
                            handleFrame(SpriteDataLoader.enemyMotionTableAlt);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            game.bulletSpeedX = 18;
                            game.bulletSpeedY = 18;
                            break;
                    }
                }
                break;
            case 8:
                if (game.moving || game.transparent || game.lowHealth) {
                    switch (weaponMode) {
                        case 1:
                            handleFrameAlt(SpriteDataLoader.itemMotionTable);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            break;
                        case 2:
                            handleFrameAlt(SpriteDataLoader.itemMotionTable);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            break;
                        case 3:
                            handleFrameAlt(SpriteDataLoader.itemMotionTable);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            break;
                    }
                } else {
                    // kind 8 reads bulletMotionTable with the same powerLevel shot speeds as kind
                    // 0.
                    switch (powerLevel) {
                        case 1:
                            handleFrame(SpriteDataLoader.bulletMotionTable);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            game.bulletSpeedX = 8;
                            game.bulletSpeedY = 8;
                            break;
                        case 2:
                            handleFrame(SpriteDataLoader.bulletMotionTable);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            game.bulletSpeedX = 10;
                            game.bulletSpeedY = 10;
                            break;
                        case 3:
                            handleFrame(SpriteDataLoader.bulletMotionTable);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            game.bulletSpeedX = 12;
                            game.bulletSpeedY = 12;
                            break;
                        case 4:
                            handleFrame(SpriteDataLoader.bulletMotionTable);
                            setBoxDefaults();
                            drawY += posY + offsetY;
                            drawX = posX;
                            game.bulletSpeedX = 18;
                            game.bulletSpeedY = 18;
                            break;
                    }
                }
                break;
        }


    }

    // ========================================
    // COLLISION & SIZE DEFAULTS
    // ========================================

    public void setSize() {
        // Enemy sizes per type: types 5, 9 and 10 are 24 px, types 11 to 13 are 32 px. firstHitbox
        // takes the first box and secondHitbox the second, both from row 1 of the type's frame table,
        // with !facingLeft passed as flipX.
        switch (kind) {
            // Kinds 0, 1, 2, 7, 8 and 14 have no case here and leave their box fields as they
            // were.
            case 9:
                rightReach = 12;
                leftReach = 12;
                width = 24;
                // The countB of 8 set here does not outlast render, which calls setBoxDefaults
                // right after and writes 32. height, which setBoxDefaults leaves alone, keeps the
                // 24 or 32 chosen here.
                countB = 8;
                offsetY = 0;
                offsetX = 0;
                height = 24;
                // Each frame owns eight shorts in row 1 starting at frameId * 8: the first box is
                // in the first four and the second box in the last four.
                secondHitbox = getHitbox(SpriteDataLoader.smalltankFrames[1], frameId, true, !facingLeft);
                firstHitbox = getHitbox(SpriteDataLoader.smalltankFrames[1], frameId, false, !facingLeft);
                break;
            case 10:
                rightReach = 12;
                leftReach = 12;
                width = 24;
                countB = 8;
                offsetY = 0;
                offsetX = 0;
                height = 24;
                secondHitbox = getHitbox(SpriteDataLoader.safetankFrames[1], frameId, true, !facingLeft);
                firstHitbox = getHitbox(SpriteDataLoader.safetankFrames[1], frameId, false, !facingLeft);
                break;
            case 11:
                rightReach = 18;
                leftReach = 18;
                width = 32;
                countB = 8;
                offsetY = 0;
                offsetX = 0;
                height = 32;
                secondHitbox = getHitbox(SpriteDataLoader.aroundtankFrames[1], frameId, true, !facingLeft);
                firstHitbox = getHitbox(SpriteDataLoader.aroundtankFrames[1], frameId, false, !facingLeft);
                break;
            case 12:
                rightReach = 18;
                leftReach = 18;
                width = 32;
                countB = 8;
                offsetY = 0;
                offsetX = 0;
                height = 32;
                secondHitbox = getHitbox(SpriteDataLoader.firetankFrames[1], frameId, true, !facingLeft);
                firstHitbox = getHitbox(SpriteDataLoader.firetankFrames[1], frameId, false, !facingLeft);
                break;
            case 13:
                rightReach = 18;
                leftReach = 18;
                width = 32;
                countB = 8;
                offsetY = 0;
                offsetX = 0;
                height = 32;
                secondHitbox = getHitbox(SpriteDataLoader.daodantankFrames[1], frameId, true, !facingLeft);
                firstHitbox = getHitbox(SpriteDataLoader.daodantankFrames[1], frameId, false, !facingLeft);
                break;
            case 5:
                rightReach = 12;
                leftReach = 12;
                width = 24;
                countB = 8;
                offsetY = 0;
                offsetX = 0;
                height = 24;
                secondHitbox = getHitbox(SpriteDataLoader.lvtankFrames[1], frameId, true, !facingLeft);
                firstHitbox = getHitbox(SpriteDataLoader.lvtankFrames[1], frameId, false, !facingLeft);
                break;

        }

    }

    /**
     * Every kind currently gets the same box: 13 px each side of posX, 32 by 32, no offsets.
     */
    public void setBoxDefaults() {
        switch (kind) {
            case 0:
            case 1:
            case 2:
            case 7:
            case 8:

                leftReach = 13;
                rightReach = 13;
                width = 32;
                // render calls setSize and then this, so the 32 written to countB and width here
                // replace the enemy values from setSize.
                countB = 32;
                offsetY = 0;
                offsetX = 0;
                break;
            case 14:
                leftReach = 13;
                rightReach = 13;
                width = 32;
                countB = 32;
                offsetY = 0;
                offsetX = 0;
                break;
            default:
                leftReach = 13;
                rightReach = 13;
                width = 32;
                countB = 32;
                offsetY = 0;
                offsetX = 0;
                break;

        }

    }

    // ========================================
    // ANIMATION PLAYBACK
    // ========================================

    public void runAnimation(byte[][] frames) {
        // Enemy tanks animate here. The row for the current state and direction is found, one
        // frame is shown, the per-state action runs, then the frame counter steps. With no
        // matching row nothing changes, frameId included.
        int found = findFrame(state, frames, direction);
        if (found == -1) {
            return;
        }

        // Rows in these tables hold state, direction and next state, then frame ids, so animFrame
        // indexes frames from column 3.
        frameId = frames[found][3 + animFrame];

        switch (state) {
            // States 8 and 15 only show their frames.
            case 8:
                break;
            case 15:
                break;
            case 17:
                // State 17 re-arms canHit on each frame, which the AI needs before it can start an
                // aimed shot in state 21.
                canHit = true;
                break;
            case 42:
                // State 42 always steps 2 px toward larger y, whatever direction holds; a block
                // drops the tank to state 9.
                moveWithCollision(0, 2);
                break;
            case 10:
                // While game.autoMove is set this returns before animFrame advances, so the firing
                // animation stays on its frame and spawns nothing.
                if (game.autoMove) {
                    return;
                }
                if (animFrame == 0) {
                    // kind 11 fires four shots, in directions 3, 4, 1 and 2, and the shots in
                    // directions 1 and 2 start 6 px higher. The other types fire one shot along
                    // direction, and kind 9 spawns it 3 px lower.
                    if (kind == 11) {
                        // Enemy shots are queued on game.pickups, while player shots go to
                        // game.projectiles.
                        game.addToList(posX, posY, 2, 3, 3, 3, 5, 5, 0, game.pickups);
                        game.addToList(posX, posY, 2, 4, 3, 3, 5, 5, 0, game.pickups);
                        game.addToList(posX, posY - 6, 2, 1, 3, 3, 5, 5, 0, game.pickups);
                        game.addToList(posX, posY - 6, 2, 2, 3, 3, 5, 5, 0, game.pickups);
                    } else if (kind == 12) {
                        game.addToList(posX, posY, 3, direction, 3, 3, 60, 90, 0, game.pickups);
                    } else if (kind == 13) {
                        game.addToList(posX, posY, 4, direction, 3, 3, 60, 90, 0, game.pickups);
                    } else if (kind == 9) {
                        game.addToList(posX, posY + 3, 2, direction, 3, 3, 5, 5, 0, game.pickups);
                    } else {
                        game.addToList(posX, posY, 2, direction, 3, 3, 5, 5, 0, game.pickups);
                    }
                }
                break;
            case 21:
                // Enemies move 4 px per frame: direction 1 is -x, 2 is +x, 3 is -y and 4 is +y. A
                // block calls setState(9) inside moveWithCollision, and the increment and end
                // check below still run against the state 21 row found above.
                switch (direction) {
                    case 1:
                        moveWithCollision(-4, 0);
                        break;
                    case 2:
                        moveWithCollision(4, 0);
                        break;
                    case 3:
                        moveWithCollision(0, -4);
                        break;
                    case 4:
                        moveWithCollision(0, 4);
                        break;
                }
                bounceOffset = 0;
                break;
        }

        // Frames advance only while GameCanvas.currentState is 7 or 43; in any other canvas state the
        // current frame is held.
        if (GameCanvas.currentState == 7 || GameCanvas.currentState == 43) {
            animFrame++;
        }

        // A row ends once animFrame has passed every frame (length minus 3). A row whose next state
        // equals its own state loops; otherwise the next state is entered. The exception is rows
        // for state 40, which go to state 42 unless comboIndex is 10.
        if (animFrame == frames[found].length - 3) {
            if (frames[found][0] == frames[found][2]) {
                animFrame = 0;
            } else {
                if (frames[found][0] == 40) {
                    if (comboIndex == 10) {
                        setState(frames[found][2]);
                    } else {
                        setState((byte) 42);
                    }
                } else {
                    setState(frames[found][2]);
                }
            }
        }
    }

    // ========================================
    // ATTACK HELPERS
    // ========================================

    public void attackTarget(Player target) {
        // Adds this tank's exp to the target's total. Once the total reaches the target's
        // nextLevelExp, the target adds one to levelUps, the total restarts at 0 with any excess dropped,
        // hp and mana are refilled and the target enters state 18. With nextLevelExp 30 and
        // exp 12, the third kill reaches 36 and triggers it.
        target.exp += exp;
        if (target.exp >= target.nextLevelExp) {
            target.levelUps++;
            target.exp = 0;
            // applyBonuses runs before the refill, so hp and mana are set to whatever maxHp and
            // maxMana it leaves.
            game.gameMain.saveScreen.applyBonuses();
            target.hp = target.maxHp;
            target.mana = target.maxMana;
            target.setState((byte) 18);
        }
    }

    public void tryShoot() {
        // Level 16 never drops anything. Level 20 passes the drop roll through game.chance(10),
        // and every other level through game.chance(100).
        if (game.level == 16) {
            return;
        }
        boolean chanceHit;
        if (game.level == 20) {
            chanceHit = game.chance(10);
        } else {
            chanceHit = game.chance(100);
        }
        if (chanceHit) {
            byte[] levels = {0, 0, 0, 0, 1, 1, 1, 2, 2, 3};
            
            // amount is powerLevel / 5, plus 1 on a 15% roll while powerLevel is under 40, plus
            // 0, 10 or 20. powerLevel 4 gives 0, 1, 10, 11, 20 or 21.
            int amount = powerLevel / 5 + (game.chance(15) && powerLevel < 40 ? 1 : 0) + game.randomBelow(3) * 10;
            byte level = levels[game.randomBelow(10)];
            // Out of 130 rolls: 0 to 69 drop amount, 70 to 89 event -1, 90 to 109 event -2, and
            // 110 to 129 event -3. All drops land at the sprite's horizontal center, 5 px below
            // posY.
            int roll = game.randomBelow(130);
            if (roll < 70) {
                game.addEvent(posX + width / 2, posY + 5, amount, 0);
            } else if (roll >= 70 && roll < 90) {
                game.addEvent(posX + width / 2, posY + 5, -1, 0);
            } else if (roll >= 90 && roll < 110) {
                game.addEvent(posX + width / 2, posY + 5, -2, 0);
            } else {
                game.addEvent(posX + width / 2, posY + 5, -3, 0);
            }
        }
    }

    // ========================================
    // GENERAL HELPERS
    // ========================================

    public void regenEnergy() {
        energy += energyRegen;
        // The cap is checked after adding, so an overshoot such as 22 + 4 lands on 24.
        if (energy > 24) {
            energy = 24;
        }
    }

    public int findFrame(int state, byte[][] frames, int dir) {
        // Linear scan that returns the first row whose state and direction match, so a later
        // duplicate row is never used; it returns -1 when no row matches.
        for (int idx = 0; idx < frames.length; idx++) {
            if (frames[idx][0] == state && frames[idx][1] == dir) {
                return idx;
            }
        }
        return -1;
    }

    /**
     * Same search with a third key column, which handleFrame fills with powerLevel.
     */
    public int findFrameWithHit(int state, int dir, int hit, byte[][] frames) {
        for (int idx = 0; idx < frames.length; idx++) {
            if (frames[idx][0] == state && frames[idx][1] == dir && frames[idx][2] == hit) {
                return idx;
            }
        }
        return -1;
    }

    public int findFrameExact(int state, int dir, int hit, byte[][] frames) {
        // Same search as findFrameWithHit; handleFrameAlt supplies weaponMode as the third key.
        for (int idx = 0; idx < frames.length; idx++) {
            if (frames[idx][0] == state && frames[idx][1] == dir && frames[idx][2] == hit) {
                return idx;
            }
        }
        return -1;
    }

    public void resetCombo() {
        game.comboCount = 5;
    }

    public void onIdle() {
        // Enters 21, the state in which the animation steps move a tank along direction on each
        // frame.
        setState((byte) 21);
    }

    /**
     * Player forms animate here. Rows carry one more key column than in runAnimation: state,
     * direction, powerLevel and next state, then frame ids from column 4.
     */
    public void handleFrame(byte[][] frames) {
        // A frameDelay of 400 is lowered to 80 the first time a player animation runs; any other
        // value is left alone.
        if (GameMIDlet.frameDelay == 400) {
            GameMIDlet.frameDelay = 80;
        }
        // The row must match state, direction and powerLevel, so a powerLevel with no rows returns
        // here with frameId and animFrame unchanged.
        int found = findFrameWithHit(state, direction, powerLevel, frames);
        if (found == -1) {
            return;
        }

        frameId = frames[found][4 + animFrame];

        // kind 0 gets an 8 px step on every tick; the other forms keep what moveStepX and
        // moveStepY hold.
        switch (kind) {
            case 0:
                moveStepX = 8;
                moveStepY = 8;
                break;
        }

        switch (state) {
            // Resting charges the shot, because chargeCount grows once per frame. moveBy(0, 0)
            // cannot snap the tank, since both snap branches need a nonzero step; it only
            // refreshes moved and, in canvas state 7, clamps the tank to the map.
            case 9:
                chargeCount++;
                bounceOffset = 0;
                moveBy(0, 0);
                break;
            case 10:
                // Projectiles spawn on the second frame (animFrame 1) of the firing row. tianWudi
                // is checked first, then transparent, then invincible, then the per-form shots.
                // With lowHealth each form fires in all four directions at once.
                if (animFrame == 1) {
                    if (game.tianWudi) {
                        if (powerLevel == 4) {
                            if (game.invincible) {
                                // Under tianWudi the shot kind depends on powerLevel and
                                // invincible: 12 when powerLevel is 4 and invincible is set, 18 at
                                // powerLevel 4 otherwise, and 10 started 6 px further left at
                                // lower levels.
                                game.addToList((posX - 3), posY - 3, 12, direction, 3, 3, 5, 5, 0, game.projectiles);
                            } else {
                                game.addToList((posX - 3), posY - 3, 18, direction, 3, 3, 5, 5, 0, game.projectiles);
                            }
                        } else {
                            game.addToList((posX - 6), posY - 3, 10, direction, 3, 3, 5, 5, 0, game.projectiles);
                        }
                    } else if (game.transparent) {
                        game.addToList(posX, posY, 11, direction, 3, 3, 5, 5, 0, game.projectiles);
                        game.addToList((posX - 8), posY - 8, 11, direction, 3, 3, 5, 5, 0, game.projectiles);
                    } else if (game.invincible) {
                        game.addToList((posX - 3), posY - 3, 12, direction, 3, 3, 5, 5, 0, game.projectiles);
                    } else if (kind == 0) {
                        if (game.lowHealth) {
                            game.addToList(posX, posY, 1, 3, 3, 3, 5, 5, 0, game.projectiles);
                            game.addToList(posX, posY, 1, 4, 3, 3, 5, 5, 0, game.projectiles);
                            game.addToList(posX, posY, 1, 1, 3, 3, 5, 5, 0, game.projectiles);
                            game.addToList(posX, posY, 1, 2, 3, 3, 5, 5, 0, game.projectiles);
                        } else {
                            game.addToList(posX, posY, 1, direction, 3, 3, 5, 5, 0, game.projectiles);
                        }
                    } else if (kind == 1) {
                        if (game.lowHealth) {
                            game.addToList(posX, posY, 14, 3, 3, 3, 5, 5, 0, game.projectiles);
                            game.addToList(posX, posY, 14, 4, 3, 3, 5, 5, 0, game.projectiles);
                            game.addToList(posX, posY, 14, 1, 3, 3, 5, 5, 0, game.projectiles);
                            game.addToList(posX, posY, 14, 2, 3, 3, 5, 5, 0, game.projectiles);
                        } else {
                            game.addToList(posX, posY, 14, direction, 3, 3, 5, 5, 0, game.projectiles);
                        }
                    } else if (kind == 2) {
                        if (game.lowHealth) {
                            game.addToList(posX, posY, 15, 3, 3, 3, 5, 5, 0, game.projectiles);
                            game.addToList(posX, posY, 15, 4, 3, 3, 5, 5, 0, game.projectiles);
                            game.addToList(posX, posY, 15, 1, 3, 3, 5, 5, 0, game.projectiles);
                            game.addToList(posX, posY, 15, 2, 3, 3, 5, 5, 0, game.projectiles);
                        } else {
                            game.addToList(posX, posY, 15, direction, 3, 3, 5, 5, 0, game.projectiles);
                        }
                    } else if (kind == 7) {
                        if (game.lowHealth) {
                            game.addToList(posX, posY, 16, 3, 3, 3, 5, 5, 0, game.projectiles);
                            game.addToList(posX, posY, 16, 4, 3, 3, 5, 5, 0, game.projectiles);
                            game.addToList(posX, posY, 16, 1, 3, 3, 5, 5, 0, game.projectiles);
                            game.addToList(posX, posY, 16, 2, 3, 3, 5, 5, 0, game.projectiles);
                        } else {
                            game.addToList(posX, posY, 16, direction, 3, 3, 5, 5, 0, game.projectiles);
                        }
                    } else if (kind == 8) {
                        if (game.lowHealth) {
                            game.addToList(posX, posY, 17, 3, 3, 3, 5, 5, 0, game.projectiles);
                            game.addToList(posX, posY, 17, 4, 3, 3, 5, 5, 0, game.projectiles);
                            game.addToList(posX, posY, 17, 1, 3, 3, 5, 5, 0, game.projectiles);
                            game.addToList(posX, posY, 17, 2, 3, 3, 5, 5, 0, game.projectiles);
                        } else {
                            game.addToList(posX, posY, 17, direction, 3, 3, 5, 5, 0, game.projectiles);
                        }
                    }
                }
                break;
            case 21:
                // Player forms move moveStepX or moveStepY px per frame along direction: 1 is -x,
                // 2 is +x, 3 is -y and 4 is +y. The form stays in 21 until onKeyReleased puts it
                // back to 9.
                switch (direction) {
                    case 1:
                        moveBy(-moveStepX, 0);
                        break;
                    case 2:
                        moveBy(moveStepX, 0);
                        break;
                    case 3:
                        moveBy(0, -moveStepY);
                        break;
                    case 4:
                        moveBy(0, moveStepY);
                        break;
                }
                bounceOffset = 0;
                break;
        }

        // Player frames advance in canvas states 7, 100 and 101, a different set from the 7 and 43
        // used by runAnimation.
        if (GameCanvas.currentState == 7 || GameCanvas.currentState == 100 || GameCanvas.currentState == 101) {
            animFrame++;
        }

        // Player rows have four header values, so a row of length 8 holds four frames and ends
        // when animFrame reaches 4. Column 3 is the next state, and a next state equal to column 0
        // makes the row loop.
        if (animFrame == frames[found].length - 4) {
            if (frames[found][0] == frames[found][3]) {
                animFrame = 0;
            } else {
                setState(frames[found][3]);
            }
        }
    }

    /**
     * Same row layout and timing as handleFrame, keyed by weaponMode, used while moving,
     * transparent or lowHealth is on. The idle state adds nothing to chargeCount here, and
     * onKeyPressed does not check it under these power-ups.
     */
    public void handleFrameAlt(byte[][] frames) {
        if (GameMIDlet.frameDelay == 400) {
            GameMIDlet.frameDelay = 80;
        }
        // Rows here are matched on weaponMode in the third key column.
        int found = findFrameExact(state, direction, weaponMode, frames);
        if (found == -1) {
            return;
        }
        frameId = frames[found][4 + animFrame];

        switch (state) {
            case 9:
                bounceOffset = 0;
                moveBy(0, 0);
                break;
            case 10:
                // moving is checked before transparent, which is checked before lowHealth.
                // The rocket burst gives each of its four shots its own start offset.
                if (animFrame == 1) {
                    if (game.moving) {
                        game.addToList(posX, posY, 10, direction, 3, 3, 5, 5, 0, game.projectiles);
                    } else if (game.transparent) {
                        game.addToList(posX, posY, 11, direction, 3, 3, 5, 5, 0, game.projectiles);
                        game.addToList((posX - 8), posY - 8, 11, direction, 3, 3, 5, 5, 0, game.projectiles);
                    } else if (game.lowHealth) {
                        game.addToList((posX - 5), posY - 6, 10, 3, 3, 3, 5, 5, 0, game.projectiles);
                        game.addToList((posX - 6), posY - 12, 10, 4, 3, 3, 5, 5, 0, game.projectiles);
                        game.addToList(posX, posY - 6, 10, 1, 3, 3, 5, 5, 0, game.projectiles);
                        game.addToList((posX - 12), posY - 6, 10, 2, 3, 3, 5, 5, 0, game.projectiles);
                    }
                }
                break;
            case 21:
                switch (direction) {
                    case 1:
                        moveBy(-moveStepX, 0);
                        break;
                    case 2:
                        moveBy(moveStepX, 0);
                        break;
                    case 3:
                        moveBy(0, -moveStepY);
                        break;
                    case 4:
                        moveBy(0, moveStepY);
                        break;
                }
                bounceOffset = 0;
                break;
        }

        if (GameCanvas.currentState == 7 || GameCanvas.currentState == 100 || GameCanvas.currentState == 101) {
            animFrame++;
        }

        if (animFrame == frames[found].length - 4) {
            if (frames[found][0] == frames[found][3]) {
                animFrame = 0;
            } else {
                setState(frames[found][3]);
            }
        }
    }

    public void onPause(int x, int y) {
    }

    /**
     * Two 40 by 5 bars; the second is filled in proportion to hp over maxHp, so hp 90 of
     * 180 fills 20 px. maxHp must not be 0.
     */
    public void drawHud(int x, int y) {
        // The fill width uses integer division: hp 100 of 180 gives 4000 / 180 = 22 px, and hp 1
        // to 4 of 180 gives 0 px.
        Renderer.enqueueRectFlag((byte) 1, x, y, 40, 5, true, 20, 15076904, 1000);
        Renderer.enqueueRectFlag((byte) 1, x, y, 40 * hp / maxHp, 5, true, 20, 16247048, 1001);
        switch (kind) {

        }
    }

    // ========================================
    // HITBOX
    // ========================================

    int[] getHitbox(short[] data, int index, boolean second, boolean flipX) {
        // Each frame spans eight shorts; second selects the box stored in the last four.
        int base = 0;
        if (second) {
            base = 4;
        }
        int[] box = new int[4];
        box[0] = data[base + index * 8] + ((flipX) ? 0 : Math.abs(data[base + index * 8 + 0] - data[base + index * 8 + 2]));
        // y is taken from the fourth value of the four. Width and height are absolute differences,
        // so each corner pair may come in either order.
        box[1] = data[base + index * 8 + 3];
        box[2] = Math.abs(data[base + index * 8 + 0] - data[base + index * 8 + 2]);
        box[3] = Math.abs(data[base + index * 8 + 1] - data[base + index * 8 + 3]);
        // Boxes are mirrored about posX when flipX is false. x1 2 and x2 10 give width 8; x is 2
        // when flipX is true, otherwise -(2 + 8) = -10, spanning -10 to -2.
        if (!flipX) {
            box[0] = -box[0];
        }
        return box;
    }

    public void drawHitbox(short[] data, int index, boolean flipX) {
        // Both boxes are drawn relative to drawX and drawY, shifted by cameraOffsetY, the first in
        // 0xff0000 and the second in 0xffff00.
        int[] box = getHitbox(data, index, false, flipX);
        Renderer.enqueueRectFlag((byte) 1, drawX + box[0], drawY + box[1] + cameraOffsetY, box[2], box[3], false, 36, 0xff0000, 100);
        int[] box1 = getHitbox(data, index, true, flipX);
        Renderer.enqueueRectFlag((byte) 1, drawX + box1[0], drawY + box1[1] + cameraOffsetY, box1[2], box1[3], false, 36, 0xffff00, 100);
    }

    // ========================================
    // RENDER
    // ========================================

    public void render() {
        // setBoxDefaults runs second and overwrites the reaches, width, countB and offsets for
        // every kind, so what setSize leaves behind is the two hitboxes and height.
        setSize();
        setBoxDefaults();
        // A frameId of -1 skips the hp bars, the banner and the sprite alike.
        if (frameId == -1) {
            return;
        }

        if (hitPause > 0) {
            // While hitPause lasts, the bars are drawn at scrollX + 200 and scrollY, so they
            // follow the map scroll.
            drawHud(game.mapRenderer.scrollX + 240 - 40, game.mapRenderer.scrollY);
        }

        switch (kind) {
            case 0:
            case 1:
            case 2:
            case 7:
            case 8:
                // Only player forms drive the banner. Each render draws it at scrollX + 120 and
                // scrollY + 320 + deathSlide and moves it 10 px toward smaller y.
                if (game.freezeActive || game.cameraFixed) {
                    Renderer.enqueueImage(53, game.mapRenderer.scrollX + 120, game.mapRenderer.scrollY + 320 + deathSlide, 3, (byte) 0, 1000);
                    deathSlide -= 10;
                    if (deathSlide == -260) {
                        // Start the next banner (the air strike item) from the bottom again;
                        // otherwise it passes -260 and never ends.
                        deathSlide = 0;
                        game.freezeActive = false;
                        game.cameraFixed = false;
                        // The sweep skips enemies in states 99, 19 and 100 and kills the rest
                        // outright, with no hitPause or armor check, crediting the same score and
                        // kill counter per kind as applyHitKill.
                        for (int idx = 0; idx < game.enemies.length; idx++) {
                            if (game.enemies[idx].state == 99 || game.enemies[idx].state == 19 || game.enemies[idx].state == 100) {
                                continue;
                            }
                            game.enemies[idx].setState((byte) 19);
                            game.enemies_fallen--;
                            switch (game.enemies[idx].kind) {

                                case 9:
                                    game.score += 50;
                                    game.killCount9++;
                                    break;
                                case 10:
                                    game.score += 100;
                                    game.killCount10++;
                                    break;
                                case 11:
                                    game.score += 120;
                                    game.killCount11++;
                                    break;
                                case 12:
                                    game.score += 160;
                                    game.killCount12++;
                                    break;
                                case 13:
                                    game.score += 220;
                                    game.killCount13++;
                                    break;
                                case 5:
                                    game.score += 30;
                                    game.killCount5++;
                                    break;
                            }
                            game.addAnimation(game.enemies[idx].posX, game.enemies[idx].posY, (byte) 44, 0, 0, 0);
                        }
                        // When the sweep leaves the count at 0 or below, tickA is zeroed and the
                        // canvas moves to state 101.
                        if (game.enemies_fallen <= 0) {
                            GameCanvas.tickA = 0;
                            GameCanvas.setState((byte) 101);
                        }
                    }
                }
                break;
            default:
                break;
        }

        switch (kind) {
            case 5:
                // Enemies in state 19 or 99 are not drawn.
                if (state == 19 || state == 99 && state != 100) {
                    return;
                }
                // Enemy sprites are mirrored by !facingLeft, and their y adds bounceOffset to
                // drawY.
                Renderer.drawSprites(41, frameId, drawX, drawY + bounceOffset, SpriteDataLoader.lvtankFrames, !facingLeft, false, posY);
                break;
            case 13:
                if (state == 19 || state == 99 && state != 100) {
                    return;
                }
                Renderer.drawSprites(15, frameId, drawX, drawY + bounceOffset, SpriteDataLoader.daodantankFrames, !facingLeft, false, posY);
                break;
            case 12:
                if (state == 19 || state == 99 && state != 100) {
                    return;
                }
                Renderer.drawSprites(28, frameId, drawX, drawY + bounceOffset, SpriteDataLoader.firetankFrames, !facingLeft, false, posY);
                break;
            case 11:
                if (state == 19 || state == 99 && state != 100) {
                    return;
                }
                Renderer.drawSprites(6, frameId, drawX, drawY + bounceOffset, SpriteDataLoader.aroundtankFrames, !facingLeft, false, posY);
                break;
            case 10:
                if (state == 19 || state == 99 && state != 100) {
                    return;
                }
                Renderer.drawSprites(63, frameId, drawX, drawY + bounceOffset, SpriteDataLoader.safetankFrames, !facingLeft, false, posY);
                break;
            case 9:
                if (state == 19 || state == 99 && state != 100) {
                    return;
                }
                Renderer.drawSprites(66, frameId, drawX, drawY + bounceOffset, SpriteDataLoader.smalltankFrames, !facingLeft, false, posY);
                break;
            case 0:
                if (state == 19) {
                    return;
                }
                // Under a power-up every form uses formFrames, mirrored when direction is 1.
                // Otherwise each form has its own frame set, mirrored when direction is 2 for
                // kinds 0, 1, 2 and 7, or when it is 1 for kind 8.
                if (game.moving || game.transparent || game.lowHealth) {
                    Renderer.drawSprites(30, frameId, drawX, drawY + bounceOffset, SpriteDataLoader.formFrames, direction == 1, false, posY);
                } else {
                    Renderer.drawSprites(55, frameId, drawX, drawY + bounceOffset, SpriteDataLoader.frameSetR0, direction == 2, false, posY);
                }
                // animTicks is a byte: after 127 it wraps to -128 and climbs again. So
                // game.invulnerable is cleared only on values 101 to 127 of each 256-tick cycle, and
                // while invulnerable lasts, sparks appear every 16th tick.
                if (++animTicks > 100) {
                    game.invulnerable = false;
                }
                if (game.invulnerable && animTicks % 16 == 0) {
                    spawnSparks();
                }
                break;
            case 1:
                if (state == 19) {
                    return;
                }
                if (game.moving || game.transparent || game.lowHealth) {
                    Renderer.drawSprites(30, frameId, drawX, drawY + bounceOffset, SpriteDataLoader.formFrames, direction == 1, false, posY);
                } else {
                    Renderer.drawSprites(56, frameId, drawX, drawY + bounceOffset, SpriteDataLoader.frameSetR1, direction == 2, false, posY);
                }
                if (++animTicks > 100) {
                    game.invulnerable = false;
                }
                if (animTicks % 16 == 0 && game.invulnerable) {
                    spawnSparks();
                }
                break;
            case 2:
                if (state == 19) {
                    return;
                }
                if (game.moving || game.transparent || game.lowHealth) {
                    Renderer.drawSprites(30, frameId, drawX, drawY + bounceOffset, SpriteDataLoader.formFrames, direction == 1, false, posY);
                } else {
                    Renderer.drawSprites(57, frameId, drawX, drawY + bounceOffset, SpriteDataLoader.frameSetR2, direction == 2, false, posY);
                }
                if (++animTicks > 100) {
                    game.invulnerable = false;
                }
                if (animTicks % 16 == 0 && game.invulnerable) {
                    spawnSparks();
                }
                break;
            case 7:
                if (state == 19) {
                    return;
                }
                if (game.moving || game.transparent || game.lowHealth) {
                    Renderer.drawSprites(30, frameId, drawX, drawY + bounceOffset, SpriteDataLoader.formFrames, direction == 1, false, posY);
                } else {
                    Renderer.drawSprites(58, frameId, drawX, drawY + bounceOffset, SpriteDataLoader.frameSetR3, direction == 2, false, posY);
                }
                if (++animTicks > 100) {
                    game.invulnerable = false;
                }
                if (game.invulnerable && animTicks % 16 == 0) {
                    spawnSparks();
                }
                break;
            case 8:
                if (state == 19) {
                    return;
                }
                if (game.moving || game.transparent || game.lowHealth) {
                    Renderer.drawSprites(30, frameId, drawX, drawY + bounceOffset, SpriteDataLoader.formFrames, direction == 1, false, posY);
                } else {
                    Renderer.drawSprites(59, frameId, drawX, drawY + bounceOffset, SpriteDataLoader.frameSetR4, direction == 1, false, posY);
                }
                if (++animTicks > 100) {
                    game.invulnerable = false;
                }
                if (game.invulnerable && animTicks % 16 == 0) {
                    spawnSparks();
                }
                break;
        }

    }

    /**
     * Spawns five spark animations at one point, 15 px above posY.
     */
    void spawnSparks() {
        for (int idx = 0; idx < 5; idx++) {
            game.addAnimation(posX, posY - 15, (byte) 26, 0, 0, 0);
        }
    }

    // ========================================
    // INPUT HANDLING
    // ========================================

    public void onKeyPressed(int key) {
        // game.inputBlocked and game.playerLocked stop key handling just as inputLocked does, and
        // while any of them is set nothing is recorded with setFlag.
        if (inputLocked) {
            return;
        }
        if (game.inputBlocked) {
            return;
        }
        if (game.playerLocked) {
            return;
        }
        // Every key that passes the three gates is recorded with GameCanvas.setFlag; handleInput
        // later reads left and right back through GameCanvas.hasFlag.
        GameCanvas.setFlag(key);
        switch (key) {
            // Each direction key works only from state 9: it enters 21 and then sets direction, 1
            // for -3 or '4', 2 for -4 or '6', 3 for -1 or '2' and 4 for -2 or '8'. Both writes are
            // in place before the next animation step reads them.
            case -3:
            case '4':
                if (state == 9) {
                    setState((byte) 21);
                    setDirection((byte) 1);
                }
                break;
            case -4:
            case '6':
                if (state == 9) {
                    setState((byte) 21);
                    setDirection((byte) 2);
                }
                break;
            case -1:
            case '2':
                if (state == 9) {
                    setState((byte) 21);
                    setDirection((byte) 3);
                }
                break;
            case -2:
            case '8':
                if (state == 9) {
                    setState((byte) 21);
                    setDirection((byte) 4);
                }
                break;
            case -7:
                // -7 switches the canvas to state 3 and empties game.animQueue, whatever state the
                // tank is in.
                GameCanvas.setState((byte) 3);
                game.animQueue.removeAllElements();
                break;
            case -5:
            case '5':
                if (firstSpawn) {
                    game.cameraFixed = true;
                    firstSpawn = false;
                }
                if (state == 9) {
                    // Under a power-up the shot starts at once. Otherwise chargeCount must exceed
                    // 8 at powerLevel 1 or 2 at powerLevel 2 to 4, so powerLevel 1 needs at least
                    // nine resting frames; other powerLevel values never fire from here.
                    if (game.moving || game.transparent || game.lowHealth) {
                        setState((byte) 10);
                    } else {
                        switch (powerLevel) {
                            case 1:
                                if (chargeCount > 8) {
                                    setState((byte) 10);
                                    chargeCount = 0;
                                }
                                break;
                            case 2:
                            case 3:
                            case 4:
                                if (chargeCount > 2) {
                                    setState((byte) 10);
                                    chargeCount = 0;
                                }
                                break;
                        }
                    }
                }
                break;
        }
    }

    public void onKeyReleased(int key) {
        if (inputLocked) {
            return;
        }
        if (game.inputBlocked) {
            return;
        }
        // Releasing any key, not only a direction key, puts a tank in state 21, 23 or 31, or with
        // 21 or 31 pending, back to state 9.
        if (state == 21 || previousState == 21 || state == 23 || state == 31 || previousState == 31) {
            setState((byte) 9);
        }
    }

    /**
     * animFrame 0 to 4 gives 4, 5 to 9 gives 9, and 10 and up gives 20.
     */
    public void updateIdleSpan() {
        if (animFrame <= 4) {
            idleSpan = idleSpanLong;
        } else if (animFrame <= 9) {
            idleSpan = idleSpanShort;
        } else {
            idleSpan = idleSpanMax;
        }
    }

    // ========================================
    // STATE CONTROL
    // ========================================

    public void setState(byte state) {
        // Prints "in" to standard output when a player form or kind 14 enters state 8.
        if (state == 8) {
            if (kind == 0 || kind == 1 || kind == 2 || kind == 7 || kind == 8 || kind == 14) {
                System.out.println("in");
            }
        }
        if (state == 8) {
            if (kind != 0 || kind != 1 || kind != 2 || kind != 7 || kind != 8 || kind != 14) {
                // Entering state 8 caps game.player's hp at maxHp and its mana at maxMana.
                if (game.player.hp > game.player.maxHp) {
                    game.player.hp = game.player.maxHp;
                }
                if (game.player.mana > game.player.maxMana) {
                    game.player.mana = game.player.maxMana;
                }
            }

        }

        // Writing both fields keeps updateStateMachine from seeing a pending change. Zeroing
        // animFrame starts the new state's animation at its first frame and restarts the call count
        // in approach.
        previousState = state;
        animFrame = 0;
        stateFrames = 0;
        frameDelay = 8;
        comboTimer = 0;
        // The parameter shadows the field, so previousState above receives the new value and
        // this.state is needed here.
        this.state = state;
    }

    public void setDirection(byte dir) {
        direction = dir;
    }

    // ========================================
    // DAMAGE / COMBAT LOGIC
    // ========================================

    public void takeDamage(boolean fromLeft, int damage, short unusedShort, int unusedInt) {
        // needsRedraw is cleared on every call, even when the hit is then ignored.
        needsRedraw = false;
        if (hitPause > 0) {
            return;
        }

        // No damage is taken in states 19, 8, 45, 12, 13 and 11, or once hp is 0 or less.
        if (state == 19 || state == 8 || state == 45 || state == 12 || state == 13 || state == 11 || !(hp > 0)) {
            return;
        }

        // Raw damage is drawn from damage up to about damage + damage / 5, then armor is
        // subtracted with a floor of 1. Damage 50 gives roughly 50 to 60 before armor.
        int dealt = game.randomRange(damage, damage + damage / 5) - armor;
        // The floor of 1 means armor never cancels a hit: damage 10 against armor 15 still costs
        // 1, or 2 on the doubled roll.
        if (dealt < 1) {
            dealt = 1;
        }

        if (hitPause == 0) {
            // Nine rolls in ten apply dealt with animation 21. The tenth doubles it with animation
            // 42, so dealt 40 costs 80, and each animation carries the amount taken.
            if (game.randomBelow(10) < 9) {
                game.addAnimation(posX, posY - height, (byte) 21, 0, 0, dealt);
                hp -= dealt;
            } else {
                game.addAnimation(posX, posY - height, (byte) 42, 0, 0, dealt * 2);
                hp -= dealt * 2;
            }
            // Further hits are ignored until four updates have passed.
            hitPause = 4;
        }

    }

    /**
     * Player damage: armor is subtracted with a floor of 1. While game.invulnerable is set a hit costs
     * nothing but still starts 15 ticks of hitPause.
     */
    public void applyDamage(int damage, int armor) {
        if (state == 19 || state == 8 || state == 12 || state == 13) {
            return;
        }

        int dealt = damage - armor;
        if (dealt < 1) {
            dealt = 1;
        }

        // Damage, the 15-tick pause and the hit effect apply only when no pause is running; a hit
        // during the pause does nothing at all.
        if (hitPause == 0) {
            if (game.invulnerable) {
                hp -= 0;
            } else {
                hp -= dealt;
            }
            hitPause = 15;
            // The effect is placed at posY + cameraOffsetY and mirrored by facingLeft.
            game.addAnimation(posX, posY + cameraOffsetY, (byte) 38, facingLeft ? 1 : 0, 0, 0);
            // On death a life is spent from reserveCount (set to 3 when a Player is constructed),
            // all power-ups are cleared and powerLevel goes back to 1. At 0 lives the images are
            // released and the canvas goes to state 100.
            if (hp <= 0) {
                setState((byte) 19);
                // reset writes 9 into both previousState and state and refills hp from
                // maxHp. So the state 19 set on the line above does not outlast this call, and
                // the tank comes back idle at its start point.
                this.reset(game.level);
                game.reserveCount--;
                game.lowHealth = false;
                game.moving = false;
                game.transparent = false;
                powerLevel = 1;
                game.tianWudi = false;
                if (game.reserveCount == 0) {
                    GameCanvas.tickB = 0;
                    // weaponMode goes back to 1 only when the last life is spent; on earlier
                    // deaths it keeps its value.
                    weaponMode = 1;
                    GameUtils.releaseAllImages();
                    GameCanvas.setState((byte) 100);
                }
            }
        }
    }

    /**
     * Enemy hit: one hit kills whatever hp is left. States 99 and 100, and hits during
     * hitPause, are skipped.
     */
    public void applyHitKill(int damage, int armor) {
        if (state == 19 || state == 8 || state == 12 || state == 13) {
            return;
        }
        int dealt = damage - armor;
        if (dealt < 1) {
            dealt = 1;
        }
        if (hitPause == 0) {
            if (state != 99 && state != 100) {
                hp -= dealt;

                hitPause = 15;
                game.addAnimation(posX, posY - 10, (byte) 44, facingLeft ? 1 : 0, 0, 0);
                setState((byte) 19);
                // The count drops before this kill's score is added below. On the last kill the
                // switch to canvas state 101 happens first, and the score is still added in the
                // same call.
                game.enemies_fallen--;
                if (game.enemies_fallen == 0) {
                    GameCanvas.tickA = 0;
                    GameUtils.releaseAllImages();
                    GameCanvas.setState((byte) 101);
                }
                // Score per kind: 30 for 5, 50 for 9, 100 for 10, 120 for 11, 160 for 12 and 220
                // for 13, each with its own kill counter.
                switch (kind) {

                    case 9:
                        game.score += 50;
                        game.killCount9++;
                        break;
                    case 10:
                        game.score += 100;
                        game.killCount10++;
                        break;
                    case 11:
                        game.score += 120;
                        game.killCount11++;
                        break;
                    case 12:
                        game.score += 160;
                        game.killCount12++;
                        break;
                    case 13:
                        game.score += 220;
                        game.killCount13++;
                        break;
                    case 5:
                        game.score += 30;
                        game.killCount5++;
                        break;
                }
            }

        }
    }

    // ========================================
    // LEVEL SETUP / LOAD
    // ========================================

    public void setLevel(int level) {
        // Stats grow linearly with level except nextLevelExp, which grows with its square. Level 2 gives
        // maxHp and maxMana 100, countO 70, armor 5 and nextLevelExp 30; level 3 gives nextLevelExp 55.
        maxHp = 60 + level * 20;
        maxMana = 60 + level * 20;
        countO = 50 + level * 10;
        armor = 3 + level;
        // Level 2 also gives countOo and countAe 27, countM 7, countAx 60 and countAD 10.
        countOo = 25 + level;
        countAe = 25 + level;
        countM = 5 + level;
        countAx = 20 + level * 20;
        countAD = level * 5;
        nextLevelExp = 10 + 5 * level * level;
    }

    /**
     * spawn holds x, y, kind, a flag, a multiplier, a state and timeMs, in that order. spawn[4]
     * is replaced below by a random powerLevel from 1 to 5.
     */
    public void loadFromSpawn(short[] spawn) {
        // The first state 21 decision comes after a span drawn with randomRange(15, 25).
        nextRoll = game.randomRange(15, 25);
        posX = spawn[0];
        drawX = posX;
        posY = spawn[1];
        drawY = spawn[1];
        kind = (byte) spawn[2];
        if (spawn[3] == 0) {
            facingLeft = false;
        } else {
            facingLeft = true;
        }
        patrolRange = 200;
        powerLevel = spawn[4];
        // Both state fields take the spawn state, so updateStateMachine sees no pending change.
        // animFrame is left as it was, except for the kinds that call setState below.
        previousState = state = (byte) spawn[5];
        timeMs = spawn[6];
        spawnX = (short) posX;
        spawnY = (short) posY;
        powerLevel = game.randomRange(1, 5);
        // Level 0 starts from 50 plus 10 per powerLevel, other levels from 500 plus 50 per
        // powerLevel. powerLevel 3 gives 80 or 650, and hp is set to this at the end.
        int base = game.level == 0 ? 50 : 500;
        maxHp = base + powerLevel * (game.level == 0 ? 10 : 50);
        byte levelByte = game.level;

        // Player forms start moving in state 21; enemy types keep the spawn state and face
        // direction 4. Every type ends with facingLeft true whatever spawn[3] held.
        switch (kind) {
            case 0:
                patrolRange = 200;
                // Player forms are put in 21 by setState, which zeroes animFrame and replaces the
                // spawn state.
                setState((byte) 21);
                caseIndex = 2;
                facingLeft = true;
                break;
            case 1:
                patrolRange = 200;
                setState((byte) 21);
                caseIndex = 2;
                facingLeft = true;
                break;
            case 2:
                patrolRange = 200;
                setState((byte) 21);
                caseIndex = 2;
                facingLeft = true;
                break;
            case 7:
                patrolRange = 200;
                setState((byte) 21);
                caseIndex = 2;
                facingLeft = true;
                break;
            case 8:
                patrolRange = 200;
                setState((byte) 21);
                caseIndex = 2;
                facingLeft = true;
                break;
            case 9:
                patrolRange = 200;
                setDirection((byte) 4);
                caseIndex = 2;
                facingLeft = true;
                break;
            case 10:
                patrolRange = 200;
                setDirection((byte) 4);
                caseIndex = 2;
                facingLeft = true;
                break;
            case 11:
                patrolRange = 200;
                setDirection((byte) 4);
                caseIndex = 2;
                facingLeft = true;
                break;
            case 12:
                patrolRange = 200;
                setDirection((byte) 4);
                caseIndex = 2;
                facingLeft = true;
                break;
            case 13:
                patrolRange = 200;
                setDirection((byte) 4);
                caseIndex = 2;
                facingLeft = true;
                break;
            case 5:
                patrolRange = 200;
                setDirection((byte) 4);
                caseIndex = 2;
                facingLeft = true;
                break;
            default:
                patrolRange = 200;
                setState((byte) 21);
                caseIndex = 2;
                facingLeft = true;
                break;
        }

        // With powerLevel 3: maxMana 75, countO 28, armor 15 and exp 12.
        maxMana = 60 + powerLevel * 5;
        countO = 2 * (5 + powerLevel * 3);
        armor = powerLevel * 5;
        exp = 4 * powerLevel;
        hp = maxHp;
    }

    // ========================================
    // AI / COLLISION DECISIONS
    // ========================================

    public void updateCollisionAi(Config actor, Config target, int range) {
        // While game.inputBlocked is set no tank re-decides, and no dead tank is moved to 8 or
        // credited.
        if (game.inputBlocked) {
            return;
        }

        // A tank at 0 or less hp enters state 8 and credits the player. States 6, 7, 8 and 19
        // and exempt tanks are skipped, so the credit is not repeated.
        if (hp <= 0 && state != 6 && state != 8 && state != 19 && state != 7 && !exempt) {
            setState((byte) 8);
            attackTarget(game.player);
            return;
        }
        // Both centers use width for the vertical offset as well.
        int actorCenterX = actor.posX + actor.width / 2;
        int targetCenterX = target.posX + target.width / 2;
        int actorCenterY = actor.posY + actor.width / 2;
        int targetCenterY = target.posY + target.width / 2;

        // The switch reads actor.state, but every state change lands on this tank through
        // setState; updateStateMachine passes this as actor.
        switch (actor.state) {
            // Idle: a weighted direction is picked and the tank starts moving in state 42, unless
            // game.autoMove is set.
            case 9:
                if (game.autoMove) {
                    return;
                }
                chooseAttackDirection();
                setState((byte) 42);
                break;
            case 10:
                // State 10 returns to 9 on the tick the counter passes 15, that is 16 ticks after
                // it was last zeroed.
                if (++decisionTicks > 15) {
                    decisionTicks = 0;
                    setState((byte) 9);
                }
                break;
            case 17:
                canHit = true;
                break;
            case 21:
                // Every nextRoll ticks in state 21 the tank starts a shot with game.chance(30 +
                // level), a 35 percent chance at level 5, and otherwise re-enters 21, so its
                // animation starts again at frame 0.
                if (++decisionTicks >= nextRoll) {
                    decisionTicks = 0;
                    canHit = true;
                    nextRoll = game.randomRange(10, 20);
                    if (game.chance(30 + game.level)) {
                        setState((byte) 10);
                    } else {
                        setState((byte) 21);
                    }
                }

                // A target within range horizontally and under 20 px vertically, with canHit set,
                // draws an aimed shot: direction 1 when the target's center lies to the left, 2
                // when it lies to the right. Equal centers start no shot, and facingLeft is set
                // true in both branches.
                if (Math.abs(target.posX - actor.posX) < range && Math.abs(target.posY - actor.posY) < 20 && canHit) {
                    if (Math.abs(actorCenterX - targetCenterX) < range) {
                        if (actorCenterX > targetCenterX) {
                            facingLeft = true;
                            decisionTicks = 0;
                            setDirection((byte) 1);
                            setState((byte) 10);
                            canHit = false;
                            return;
                        } else if (actorCenterX < targetCenterX) {
                            facingLeft = true;
                            decisionTicks = 0;
                            canHit = false;
                            setDirection((byte) 2);
                            setState((byte) 10);
                            return;
                        }
                    }
                }
                // Occasionally fire toward the fixed point (159, 460)
                if (game.chance(10)) {
                    if (Math.abs(actor.posX - 159) < range && Math.abs(actor.posY - 460) < 20 && canHit) {
                        if (Math.abs(actorCenterX - 159) < range) {
                            if (actorCenterX > 159) {
                                facingLeft = true;
                                decisionTicks = 0;
                                setDirection((byte) 1);
                                setState((byte) 10);
                                canHit = false;
                                return;
                            } else if (actorCenterX < 159) {
                                facingLeft = true;
                                decisionTicks = 0;
                                canHit = false;
                                setDirection((byte) 2);
                                setState((byte) 10);
                                return;
                            }
                        }
                    }
                }
                break;
            case 42:
                // State 42 re-decides every 10 ticks, with an even chance of firing or moving. An
                // aligned target re-rolls that choice, clears canHit and returns, so canHit stays
                // cleared; otherwise canHit is set at the end of every tick.
                if (++decisionTicks >= 10) {
                    decisionTicks = 0;
                    if (game.chance(50)) {
                        setState((byte) 10);
                    } else {
                        setState((byte) 21);
                    }
                    if (Math.abs(target.posX - actor.posX) < range && Math.abs(target.posY - actor.posY) < 20 && canHit) {
                        if (Math.abs(actorCenterX - targetCenterX) < range) {
                            if (actorCenterX > targetCenterX) {
                                facingLeft = true;
                                decisionTicks = 0;
                                if (game.chance(50)) {
                                    setState((byte) 10);
                                } else {
                                    setState((byte) 21);
                                }
                                canHit = false;
                                return;
                            } else if (actorCenterX < targetCenterX) {
                                facingLeft = true;
                                decisionTicks = 0;
                                canHit = false;
                                if (game.chance(50)) {
                                    setState((byte) 10);
                                } else {
                                    setState((byte) 21);
                                }
                                return;
                            }
                        }
                    }

                    if (actorCenterX > spawnX + patrolRange) {
                        facingLeft = true;
                    } else if (actorCenterX < spawnX) {
                        facingLeft = true;
                    }

                    // isHit reports whether the tank's box is on screen according to
                    // GameUtils.inScreen.
                    if (this.isHit(posX, posY)) {
                        if (actorCenterX > targetCenterX) {
                            facingLeft = true;
                        } else {
                            facingLeft = true;
                        }
                    }

                }
                canHit = true;
                break;
        }

    }

    public void chooseAttackDirection() {
        // The default weights total 180. A draw of 0 to 99 gives direction 4, 100 to 129 gives 1,
        // 130 to 159 gives 2, and anything from 160 up gives 3.
        int total = stateWeights[0] + stateWeights[1] + stateWeights[2] + stateWeights[3];
        int randomIdx = game.randomRange(0, total);
        if (randomIdx >= 0 && randomIdx < stateWeights[0]) {
            direction = 4;
        } else if (randomIdx >= stateWeights[0] && randomIdx < stateWeights[0] + stateWeights[1]) {
            direction = 1;
        } else if (randomIdx >= stateWeights[0] + stateWeights[1] && randomIdx < stateWeights[0] + stateWeights[1] + stateWeights[2]) {
            direction = 2;
        } else {
            direction = 3;
        }

    }

    public boolean isHit(int x, int y) {
        if (GameUtils.inScreen(x, y, width, height, 36)) {
            return true;
        }
        return false;
    }

    public boolean inRange(int center, int pos, int range, int otherPos, int otherRange) {
        // pos must lie within center plus or minus range, ends included, and otherPos within 9 of
        // otherRange. With center 100 and range 20, pos 80 to 120 passes.
        if (pos <= center + range && pos >= center - range) {
            if (Math.abs(otherRange - otherPos) < 10) {
                return true;
            }
            return false;
        }
        return false;
    }

    public boolean isNear(int a, int b, int range) {
        // The test is strict: values 10 apart with range 10 are not near.
        if (Math.abs(a - b) < range) {
            return true;
        }
        return false;
    }

    public boolean canMove(int dx, int dy) {
        // Uses the same probes as moveWithCollision, but nothing moves. setSize picks the enemy
        // reach and isWalkable gets false; only the horizontal step is tested when dx is nonzero,
        // and the vertical one only when dx is 0 and dy is not. A zero step returns true without
        // probing.
        setSize();
        boolean result = true;
        MapRenderer map = game.mapRenderer;

        int probeX = dx + (dx > 0 ? rightReach : dx == 0 ? 0 : -leftReach);
        int probeH = 20;
        int probeY = dy + (dy < 0 ? -probeH : 0);


        if (dx != 0) {
            if (map.isWalkable(posX + probeX, posY - probeH / 2, false) && map.isWalkable(posX + probeX, posY - 1, false) && map.isWalkable(posX + probeX, posY - probeH, false)) {
                return true;
            }
            return false;
        }
        if (dy != 0) {
            if (map.isWalkable(posX - leftReach, posY + probeY, false) && map.isWalkable(posX - leftReach, posY + probeY, false) && map.isWalkable(posX + rightReach, posY + probeY, false)) {
                return true;
            }
            return false;
        }
        return result;
    }

    public void moveWithCollision(int dx, int dy) {
        // Enemy move: like moveBy, but it also needs map.hasAnyOverlap, does nothing while
        // game.autoMove is set, and on any block drops the tank to idle 9 so the AI picks a new
        // direction.
        setSize();
        if (game.autoMove) {
            return;
        }
        MapRenderer map = game.mapRenderer;

        int probeX = dx + (dx > 0 ? rightReach : dx == 0 ? 0 : -leftReach);
        int probeH = 20;
        int probeY = dy + (dy < 0 ? -probeH : 0);
        int spare = 0;

        if (map.isWalkable(posX + probeX, posY - probeH / 2, false)
                && map.isWalkable(posX + probeX, posY - 1, false)
                && map.isWalkable(posX + probeX, posY - probeH, false)
                && map.hasAnyOverlap()) {
            posX += dx;
            moved = true;
        } else {
            moved = false;
            if (dx < 0) {
                posX = (short) (((posX + probeX) / MapRenderer.tileWidth) * MapRenderer.tileWidth + MapRenderer.tileWidth + leftReach + 1);
            } else if (dx > 0) {
                posX = (short) (((posX + probeX) / MapRenderer.tileWidth) * MapRenderer.tileWidth - rightReach - 1);
            }
            spare = 1;

            // A horizontal block enters state 9 at once, and a vertical block does it again, so a
            // tank blocked on both axes gets setState twice in one call.
            setState((byte) 9);
        }

        if (map.isWalkable(posX - leftReach, posY + probeY, false)
                && map.isWalkable(posX - leftReach, posY + probeY, false)
                && map.isWalkable(posX + rightReach, posY + probeY, false)
                && map.hasAnyOverlap()) {
            posY += dy;
            moved = true;
        } else {
            moved = false;
            if (dy < 0) {
                posY = (short) (((posY + probeY) / MapRenderer.tileHeight) * MapRenderer.tileHeight + MapRenderer.tileHeight + probeH + 1);
            } else if (dy > 0) {
                posY = (short) (((posY + probeY) / MapRenderer.tileHeight) * MapRenderer.tileHeight - 1);
            }
            spare = 1;
            setState((byte) 9);
        }

        // The bottom margin here is 41 px, against 21 in moveBy.
        if (GameCanvas.currentState == 7) {
            posX = (short) Math.max(leftReach, posX);
            posX = (short) Math.min(posX, MapRenderer.mapSize[0] * MapRenderer.tileWidth - rightReach);
            posY = (short) Math.max(MapRenderer.tileHeight, posY);
            posY = (short) Math.min(posY, MapRenderer.mapSize[1] * MapRenderer.tileHeight - 40 - 1);
        }
    }

    public void handleInput() {
        if (GameCanvas.hasFlag('4') || GameCanvas.hasFlag(-3) || GameCanvas.hasFlag('6') || GameCanvas.hasFlag(-4)) {
            needsRedraw = true;
        }
        // Left and right only set facingLeft and start moving; direction keeps its old value.
        if (state == 9) {
            // Only a settled resting state starts a move: previousState must also be 9, so nothing
            // happens while a change is pending. When both left and right flags are set, left
            // wins.
            if (previousState == 9) {
                if (GameCanvas.hasFlag('4') || GameCanvas.hasFlag(-3)) {
                    facingLeft = true;
                    setState((byte) 21);
                } else if (GameCanvas.hasFlag('6') || GameCanvas.hasFlag(-4)) {
                    facingLeft = false;
                    setState((byte) 21);
                }
            }
        }
    }
}
