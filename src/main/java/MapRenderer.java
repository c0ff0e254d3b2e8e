/*
 * Loads a two-layer tile map from a resource, keeps the camera offset inside the map, and draws
 * tiles either as queued draw requests (drawLayer) or through a wrapping back buffer (drawView).
 * loadLevel sets mapId and calls loadMap, which fills both tile layers and the per-tile flag
 * array, then collects the distinct tile values into mapGroups; a tile whose value sits at
 * position p in mapGroups is drawn with image id 200 + p. Scroll offsets, tile size, map size and
 * flags are static, so every instance and the static drawing helpers share them. followTarget,
 * scrollTo and updateShake move the camera and then clamp it to the map. drawView keeps track of
 * which tile rectangle the back buffer holds and redraws only newly exposed rows and columns;
 * ensureBuffer must have created the buffer before it runs.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//------------------------------------------------------------------------
/**
 * Handles all map/level rendering, scrolling, tile data, and layout for the
 * game stage.
 */
public final class MapRenderer {
    /**
     * Stage that supplies the enemies, the pause and lock flags, the timer and event creation used
     * below.
     */
    GameStage game;

    // ---- Tile map data ----
    short[][] tiles;
    short[][] layerTiles;
    /**
     * Index 0 is the column count and index 1 the row count, as read by loadMap; a tile's flat
     * index is row * mapSize[0] + column.
     */
    static int[] mapSize = new int[2];
    String[] mapFiles;
    /**
     * Set from the map header by loadMap and zero until then, so the pixel-to-tile helpers divide
     * by zero if they run before a map is loaded.
     */
    static byte tileWidth;
    static byte tileHeight;
    /**
     * One byte per tile, read after both tile layers; tileMatches compares it with the FLAG_
     * constants.
     */
    static byte[] tileFlags;
    /**
     * Distinct masked tile values in the order first met in layer 0 and then layer 1; a value's
     * position here selects image 200 + position.
     */
    int[] mapGroups;
    /**
     * Row i holds the event ids that triggerAction picks from when mapId is i.
     */
    int[][] animFrames;

    // ---- Viewport / scrolling ----
    static int scrollX;
    static int scrollY;
    static int viewWidth;
    static int viewHeight;
    int scrollLimit;

    /**
     * Horizontal phase of drawRepeating; each call moves it left by speed and adds one image width
     * back once it reaches -imgW.
     */
    static int wrapX = 0;

    // ---- Tile flag constants ----
    public static final byte FLAG_NONE     = -1;
    public static final byte FLAG_EMPTY    = 0;
    public static final byte FLAG_SOLID    = 1;
    public static final byte FLAG_TRIGGER  = 2;
    public static final byte FLAG_SPECIAL  = 3;

    // ---- Map header values ----
    int headerCount;
    int headerTypes;

    // ---- Sprite / anchor ----
    public static byte SPRITE_SIZE = 20;
    /**
     * Screen position that scrollTo keeps the target at: scroll = target - anchor, before
     * clamping.
     */
    int anchorX;
    int anchorY;

    // ---- Direction constants ----
    public static final byte DIR_NONE = 0;
    public static final byte DIR_UP = 1;
    public static final byte DIR_LEFT = 2;
    public static final byte DIR_DOWN = 3;
    public static final byte DIR_RIGHT = 4;
    public static final byte DIR_COUNT = 5;

    // ---- Misc ----
    byte mapId;
    /**
     * Each row is read by drawObject: [1] and [2] are position offsets and [3] a transform.
     */
    short[][] objects;
    /**
     * Frames of shake still to run; updateShake counts it down.
     */
    static byte shakeTimer = 0;
    boolean dirty;

    // ---- Constants ----
    public static final byte ANCHOR_DEFAULT = 20;
    static final int SCROLL_DEFAULT = 0;

    // ---- State and back buffer ----
    boolean scrollBounded;
    boolean loading;
    int minX;
    int maxX;
    int pendingCount;
    int excludeIndex;
    boolean checked;
    boolean locked;
    /**
     * Back buffer size in pixels, set once by ensureBuffer.
     */
    int bufferWidth;
    int bufferHeight;
    /**
     * Inclusive tile rectangle currently painted into backBuffer; drawView compares it with the
     * new view to find the rows and columns to paint.
     */
    int lastTileX;
    int lastTileY;
    int lastRight;
    int lastBottom;
    /**
     * Forces drawView to repaint the whole visible tile rectangle into the buffer.
     */
    boolean bufferDirty;
    Image backBuffer;

    /**
     * Called by loadLevel before a new map is read, so the arrays of the old map can be reclaimed
     * before new ones are allocated.
     */
    public void collectGarbage() {
        System.gc();
    }

//------------------------------------------------------------------------
    public MapRenderer(int width, int height, GameStage stage) {
        this.dirty = true;
        this.anchorX = 120;
        this.anchorY = 106;
        // Row i serves case i of triggerAction, and each row's length equals the randomBelow bound
        // used there; for example row 16 has four entries and case 16 draws randomBelow(4).
        this.animFrames = new int[][] { new int[] { 101, 111 }, new int[] { 111, 110 }, new int[] { 110, 111, 104 }, new int[] { 111, 101, 102 }, new int[] { 101, 102 }, new int[] { 111, 104 }, new int[] { 101, 111 }, new int[] { 111, 110 }, new int[] { 110, 111, 104 }, new int[] { 111, 104, 102 }, new int[] { 111, 103, 105 }, new int[] { 101, 102, 104 }, new int[] { 103, 101, 102 }, new int[] { 111, 103, 102 }, new int[] { 105, 103, 102 }, new int[] { 104, 111, 102 }, new int[] { 103, 111, 102, 107 }, new int[] { 102, 101, 111 }, new int[] { 110, 103, 102 }, new int[] { 104, 102, 105 }, new int[] { 102, 103, 101 }, new int[] { 110, 108 }, new int[] { 103, 111, 102 }, new int[] { 101, 103, 104 }, new int[] { 103, 111, 105 }, new int[] { 108, 110, 102 }, new int[] { 105, 104, 102 }, new int[] { 110, 111, 102 }, new int[] { 103, 108, 109, 107 }, new int[] { 102, 101, 111 }, new int[] { 106, 103, 102 }, new int[] { 104, 110, 108 }, new int[] { 102, 101, 105 }, new int[] { 101, 102, 106 }, new int[] { 111, 103, 108 }, new int[] { 110, 102, 111 }, new int[] { 107, 108, 105 }, new int[] { 106, 104, 103 }, new int[] { 111, 109, 108 }, new int[] { 107, 102, 103 }, new int[] { 103, 106, 102 }, new int[] { 111, 101, 110 }, new int[] { 106, 103, 102 }, new int[] { 104, 110, 108 }, new int[] { 102, 101, 105 }, new int[] { 102, 101, 105 }, new int[] { 102, 101, 105 }, new int[] { 102, 101, 105 } };
        viewWidth = width;
        viewHeight = height;
        // The offsets are static, so constructing a renderer also resets the camera for every
        // other instance.
        setOffset(SCROLL_DEFAULT, SCROLL_DEFAULT);
        this.game = stage;
    }

//------------------------------------------------------------------------
    /** Set the scroll offset. */
    public static void setOffset(int x, int y) {
        scrollX = x;
        scrollY = y;
    }

    /** Load a level by map ID, initialize tile data and scroll position. */
    public void loadLevel(int mapIndex) {
        // The id is kept as a byte and used both for the file name and the animFrames row.
        mapId = (byte) mapIndex;
        collectGarbage();
        scrollBounded = false;
        loading = false;
        // For level 80 only scrollLimit is set; no map is read and tiles, scroll and the back
        // buffer keep their earlier state.
        if (GameStage.level == 80) {
            scrollLimit = 2400 * 2;
            return;
        }
        reset();
        // For mapId 3 this reads "m3.dat", which loadMap looks up under "/mapdat/".
        loadMap(new StringBuffer().append("m").append(mapId).append(".dat").toString());
        // scrollTo below recomputes scrollX from the same player position and anchor, so its
        // result is the one that stays.
        scrollX = GameStage.player.posX - anchorX;
        scrollX = (short) Math.max(scrollX, (short)0);
        scrollX = (short) Math.min(scrollX, mapSize[0] * tileWidth - viewWidth);
        scrollTo(GameStage.player.posX, GameStage.player.posY, GameStage.player.facingLeft);
        // A reused buffer still holds the previous map, so the full repaint flag is set;
        // ensureBuffer only creates the image when none exists, so its size stays as first
        // computed.
        bufferDirty = true;
        ensureBuffer();
        System.out.println(new StringBuffer().append("setOffX=").append(scrollX).append("   ").append(GameStage.player.posX).toString());
    }

//------------------------------------------------------------------------
    public void scrollTo(int x, int y, boolean flipped) {
        scrollX = (short)(x - anchorX);
        scrollX = (short) Math.max(scrollX, 0);
        scrollX = (short) Math.min(scrollX, mapSize[0] * tileWidth - viewWidth);
        scrollY = (short)(y - this.anchorY);
        scrollY = (short) Math.max(scrollY, 0);
        scrollY = (short) Math.min(scrollY, mapSize[1] * tileHeight - viewHeight);
    }

    /**
     * Walk along a circle, given by its bounding square, starting level with the
     * target point, until the walked point is at least the given distance away
     * from the target. Returns the reached point in world coordinates.
     */
    public short[] pointOnCircle(int left, int top, int diameter, int targetX, int targetY, boolean reverse, int distance) {
        // Coordinates are taken relative to the circle's centre (left + diameter / 2, top +
        // diameter / 2), and the result is shifted back to world coordinates at the end.
        short[] result = {-1, -1};
        int startX = targetX - left - diameter / 2;
        int startY = targetY - top - diameter / 2;
        int dy = startY;
        int dx = startX;
        // Within 0.35 of the diameter above or below the centre the walk steps y one pixel at a
        // time and derives x from the circle, otherwise it steps x and derives y, so each step
        // stays on the steep part of the curve.
        if (dy > -diameter * 7 / 20 && dy < diameter * 7 / 20) {
            boolean side = dx < 0;
            int root = isqrt(diameter * diameter / 4 - dy * dy);
            int nextRoot;
            // The loop ends once the squared distance from the start reaches distance squared; for
            // diameter 100 and a start at (50, 0), dx stays near ±isqrt(2500 - dy²) while dy moves
            // one pixel per step.
            for (dx = side ? -root : root; (dy - startY) * (dy - startY) + (dx - startX) * (dx - startX) < distance * distance; dx = side
                    ? -nextRoot : nextRoot) {
                // At the top or bottom of the circle the side flips and dy is pinned, so the walk
                // continues round onto the other half instead of leaving the circle.
                if (dy >= diameter / 2) {
                    side = true;
                    dy = diameter / 2;
                }
                if (dy <= -diameter / 2) {
                    side = false;
                    dy = -diameter / 2;
                }
                // The step direction depends on which half the point is on and on reverse, so
                // reverse walks the circle the other way.
                dy += side == reverse ? -1 : 1;
                nextRoot = isqrt(diameter * diameter / 4 - dy * dy);
            }
        } else {
            boolean side = dy > 0;
            // The pinning before the loop keeps dx within the radius so the first square root is
            // of a non-negative value.
            if (dx >= diameter / 2) {
                side = true;
                dx = diameter / 2;
            }
            if (dx <= -diameter / 2) {
                side = false;
                dx = -diameter / 2;
            }
            int root = isqrt(diameter * diameter / 4 - dx * dx);
            int nextRoot;
            for (dy = side ? root : -root; (dx - startX) * (dx - startX) + (dy - startY) * (dy - startY) < distance * distance; dy = side ? nextRoot
                    : -nextRoot) {
                if (dx >= diameter / 2) {
                    side = true;
                    dx = diameter / 2;
                }
                if (dx <= -diameter / 2) {
                    side = false;
                    dx = -diameter / 2;
                }
                // Same stepping rule as the other branch, applied to x.
                dx += side == reverse ? -1 : 1;
                nextRoot = isqrt(diameter * diameter / 4 - dx * dx);
            }
        }
        result[0] = (short) (dx + left + diameter / 2);
        result[1] = (short) (dy + top + diameter / 2);
        return result;
    }

    /** Integer square root by Newton iteration on the value scaled by 10000. */
    public static final int isqrt(int value) {
        // Scaling by 10000 makes the root 100 times larger, and the final division by 100
        // truncates it; for 25 the guesses run 5012, 2530, 1314, 752, 542, 501, 500, 500 and the
        // result is 5. The shift applies to the whole sum, since + binds tighter than >>. Zero and
        // negative inputs give 0, and inputs above 214748 overflow the int product.
        if (value > 0) {
            int scaled = value * 10000;
            int guess = 10000;
            int previous;
            do {
                previous = guess;
                guess = scaled / guess + guess >> 1;
            } while (guess < previous);
            return previous / 100;
        }
        return 0;
    }

    /** Hook called before a level's map is loaded; does nothing. */
    public void reset() {
    }

//------------------------------------------------------------------------
    /** Draw a horizontally scrolling repeating image (parallax background). */
    public static void drawRepeating(int imgId, int y, int speed, int layer) {
        Image img = GameUtils.getImage(imgId);
        int imgW = img.getWidth();
        img.getHeight();
        // Subtracting speed each call scrolls the pattern left; one wrap per call keeps wrapX
        // within one image width when speed is smaller than the image.
        wrapX -= speed;
        if (wrapX <= -imgW)
            wrapX += imgW;
        for (int i = 0; i < 5; i++) {
            // Adding scrollX pins the strip to the camera, and five copies cover a view up to four
            // image widths wide; 20 is Graphics.TOP | Graphics.LEFT.
            Renderer.enqueueImage(imgId, wrapX + i * imgW + scrollX, y, 20, DIR_NONE, layer);
        }
    }

    /** Draw a vertically scrolling repeating image. */
    public static void drawVertical(int imgId, int x, int layer, int speed, boolean isRight) {
        int imgH = GameUtils.getImage(imgId).getHeight();
        // Enough copies for twice the view height plus four, so the strip still covers the view
        // while the offset moves.
        int count = viewHeight / imgH * 2 + 4;
        // The parameter named layer is the step in pixels: with viewHeight 320 and layer 8 the
        // offset steps 0, 8, … 312 over 40 frames and then restarts, while speed is passed where
        // other calls pass the draw layer.
        int offset = (GameCanvas.frameIndex % (viewHeight / layer)) * layer;
        if (offset >= viewHeight)
            offset = scrollY;
        for (int k = 0; k < count; k++) {
            Renderer.enqueueImage(imgId, x, scrollY + offset - k * imgH + viewHeight, 20, DIR_NONE, speed);
        }
    }

    /**
     * Linear search giving the position of a tile value in mapGroups, or -1 when it is absent.
     */
    int indexOfGroup(int groupId) {
        for (int j = 0; j < mapGroups.length; j++)
            if (mapGroups[j] == groupId)
                return j;
        return -1;
    }

//------------------------------------------------------------------------
    /** Draw one tile layer by queuing image blits for visible tiles. */
    public void drawLayer(int dst) {
        // Flat index of the top-left visible tile; with tileWidth 16, scrollX 50 gives column 3,
        // and a 240-pixel view needs 15 + 2 columns to cover partly visible tiles at both edges.
        int startIndex = (scrollY / tileHeight) * mapSize[0] + scrollX / tileWidth;
        int columns = viewWidth / tileWidth + 2;
        int rows = viewHeight / tileHeight + 2;
        for (int l = 0; l < rows; l++) {
            int rowStart = startIndex + l * mapSize[0];
            int colEnd = rowStart + columns;
            for (int k = rowStart; k < colEnd; k++) {
                // Indices outside the layer and empty tiles (-1) are skipped.
                if (k >= tiles[dst].length || k < 0 || tiles[dst][k] == -1)
                    continue;
                int worldY = (k / mapSize[0]) * tileHeight;
                int worldX = (k % (mapSize[0])) * tileWidth;
                // Bits 8 and 9 give the transform and the low byte the value; a tile of 0x205
                // draws value 5 with transform 1.
                byte flipDir = tileCategory(dst, k);
                // Values missing from mapGroups are only logged, values above 110 are queued as
                // text, and all others as the image at 200 + their group position.
                if (indexOfGroup(tileValue(dst, k)) == -1)
                    System.out.println("in");
                else if (tileValue(dst, k) > 110) {
                    Renderer.enqueueText((byte) 4, "kkk", worldX, worldY, 20, SCROLL_DEFAULT, 15);
                } else
                    Renderer.enqueueScaled(200 + indexOfGroup(tileValue(dst, k)), worldX, worldY, 0, 0, tileWidth, tileHeight, 20, flipDir, 11);
            }
        }
    }

//------------------------------------------------------------------------
    public void paint(Graphics g, boolean drawTiles, boolean clear) {
        // Nothing is drawn until a map has loaded; layer 0 is queued before layer 1.
        if (!drawTiles || tiles == null)
            return;
        drawLayer(0);
        drawLayer(1);
    }

//------------------------------------------------------------------------
    /** Nothing is drawn here. */
    public void render(Graphics g) {
        if (!scrollBounded && !game.enemiesPaused && GameCanvas.currentState == 7) {
        }
    }

//------------------------------------------------------------------------
    /** Draw an object from the objects array at the given layer offset. */
    void drawObject(int imgId, int idx, int[] srcRect, int destX, int destY, int layer) {
        // The object's stored offsets are added to the destination and its column 3 is the
        // transform; 36 is Graphics.BOTTOM | Graphics.LEFT, and the layer is shifted by 10.
        Renderer.enqueueIntArray(imgId, objects[idx][1] + destX, objects[idx][2] + destY, srcRect, 36, (byte) objects[idx][3], 10 + layer);
    }

    /**
     * While the timer runs, the camera moves two pixels down or up depending on the parity of
     * game.timeRemaining; the clamp runs every call, so it also pulls back an offset pushed past
     * the map by other code.
     */
    public void updateShake() {
        if (shakeTimer > 0) {
            shakeTimer--;
            scrollY = game.timeRemaining % 2 == 0 ? (short)(scrollY + 2) : (short)(scrollY - 2);
        }
        scrollY = (short) Math.max(scrollY, (short)SCROLL_DEFAULT);
        scrollY = (short) Math.min(scrollY, mapSize[1] * tileHeight - viewHeight);
    }
//------------------------------------------------------------------------
    public void scrollToBottom() {
        // Puts the map bottom at the bottom of a 320-pixel view; unlike the other vertical clamps
        // this uses 320 rather than viewHeight and applies no clamp.
        scrollY = mapSize[1] * tileHeight - 320;
        System.out.println(new StringBuffer().append("setOffY=").append(scrollY).toString());
    }

//------------------------------------------------------------------------
    public void followTarget(int targetX, int targetY, boolean cameraOnRight) {
        int anchorScreenX = 120;
        int anchorScreenY = 160;
        if (game.playerLocked)
            return;
        if (cameraOnRight) {
            if (Math.abs(targetX - (scrollX + viewWidth - anchorScreenX)) <= 20)
                scrollX = targetX - (viewWidth - anchorScreenX);
            else {
                if (targetX - scrollX < viewWidth - anchorScreenX)
                    scrollX -= 20;
                if (targetX - scrollX > viewWidth - anchorScreenX)
                    scrollX += 20;
            }
        } else if (Math.abs(targetX - (scrollX + anchorScreenX)) <= 20) {
            scrollX = targetX - anchorScreenX;
        } else {
            if (targetX - scrollX > anchorScreenX)
                scrollX += 20;
            if (targetX - scrollX < anchorScreenX)
                scrollX -= 20;
        }
        // The bounded range uses a fixed width of 240 rather than viewWidth; the map-width clamp
        // is applied after either branch.
        if (scrollBounded) {
            scrollX = (short) Math.max(scrollX, minX);
            scrollX = (short) Math.min(scrollX, maxX - 240);
        } else
            scrollX = (short) Math.max(scrollX, (short)SCROLL_DEFAULT);
        scrollX = (short) Math.min(scrollX, mapSize[0] * tileWidth - viewWidth);
        // Only the default branch exists, so every level follows vertically the same way.
        switch (GameStage.level) {
        default:
            if (Math.abs(targetY - scrollY - anchorScreenY) > 20)
                if (targetY - scrollY - anchorScreenY >= 20)
                    scrollY += 20;
                else
                    scrollY -= 20;
            else
                scrollY = (short)(targetY - anchorScreenY);
            scrollY = (short) Math.max(scrollY, (short)SCROLL_DEFAULT);
            scrollY = (short) Math.min(scrollY, mapSize[1] * tileHeight - viewHeight);
            break;
        }
    }

    /** Get the tile index from pixel coordinates (divides by tile size). */
    static int tileIndex(int px, int py) {
        // No bounds check is made; an out-of-range index reaches tileMatches, which turns the
        // array exception into false. With 16-pixel tiles and 50 columns, (40, 35) gives 2 * 50 +
        // 2 = 102.
        return (py / tileHeight) * mapSize[0] + px / tileWidth;
    }

    /** Check if the given object is near any enemy other than types 19, 99 and 100. */
    boolean hitsObject(Config object) {
        // Enemies whose state is 19, 99 or 100 are skipped.
        if (game.enemies == null)
            return false;
        for (int i = 0; i < game.enemies.length; i++)
            if (game.enemies[i].state != 19 && game.enemies[i].state != 99 && game.enemies[i].state != 100 && GameUtils.nearby(object, game.enemies[i]))
                return true;
        return false;
    }

    /** Check if any enemy overlaps with another enemy or the player. */
    boolean hasAnyOverlap() {
        // Marked as checked even when there are no enemies.
        checked = true;
        if (game.enemies == null)
            return false;
        for (int i = 0; i < game.enemies.length; i++) {
            // The last enemy never takes the outer role, so it is tested against the player only
            // through other code; it is still reached as j in the inner loop.
            if (i == game.enemies.length - 1)
                break;
            if (GameUtils.nearbyReverse(game.enemies[i], GameStage.player))
                return true;
            for (int j = i; j < game.enemies.length; j++) {
                if (GameUtils.nearby(game.enemies[i], game.enemies[j]))
                    return true;
            }

        }

        return false;
    }

//------------------------------------------------------------------------
    public boolean isWalkable(int worldX, int worldY, boolean unused) {
        // With no map every point is walkable; otherwise a point is walkable when layer 0 is empty
        // or off the map there (tileAt gives -1), or when its flag is FLAG_NONE.
        if (tiles == null)
            return true;
        return tileAt(0, worldX, worldY) == -1 || tileMatches(tileIndex(worldX, worldY), FLAG_NONE);
    }

//------------------------------------------------------------------------
    public void triggerAction(int x, int y) {
        // A chance(10) roll gates the event; each case passes row mapId with a bound equal to that
        // row's length, and ids outside 0-47 add nothing.
        if (GameStage.chance(10))
            switch (mapId) {
            // The event is placed at the given position with the value picked from the map's row.
            case 0:
                game.addEvent(x, y, animFrames[0][game.randomBelow(2)], SCROLL_DEFAULT);
                break;

            case 1:
                game.addEvent(x, y, animFrames[1][game.randomBelow(2)], SCROLL_DEFAULT);
                break;

            case 2:
                game.addEvent(x, y, animFrames[2][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 3:
                game.addEvent(x, y, animFrames[3][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 4:
                game.addEvent(x, y, animFrames[4][game.randomBelow(2)], SCROLL_DEFAULT);
                break;

            case 5:
                game.addEvent(x, y, animFrames[5][game.randomBelow(2)], SCROLL_DEFAULT);
                break;

            case 6:
                game.addEvent(x, y, animFrames[6][game.randomBelow(2)], SCROLL_DEFAULT);
                break;

            case 7:
                game.addEvent(x, y, animFrames[7][game.randomBelow(2)], SCROLL_DEFAULT);
                break;

            case 8:
                game.addEvent(x, y, animFrames[8][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 9:
                game.addEvent(x, y, animFrames[9][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 10:
                game.addEvent(x, y, animFrames[10][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 11:
                game.addEvent(x, y, animFrames[11][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 12:
                game.addEvent(x, y, animFrames[12][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 13:
                game.addEvent(x, y, animFrames[13][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 14:
                game.addEvent(x, y, animFrames[14][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 15:
                game.addEvent(x, y, animFrames[15][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            // Rows 16 and 28 are the only four-entry rows, so only their cases draw from four
            // values.
            case 16:
                game.addEvent(x, y, animFrames[16][game.randomBelow(4)], SCROLL_DEFAULT);
                break;

            case 17:
                game.addEvent(x, y, animFrames[17][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 18:
                game.addEvent(x, y, animFrames[18][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 19:
                game.addEvent(x, y, animFrames[19][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 20:
                game.addEvent(x, y, animFrames[20][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 21:
                game.addEvent(x, y, animFrames[21][game.randomBelow(2)], SCROLL_DEFAULT);
                break;

            case 22:
                game.addEvent(x, y, animFrames[22][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 23:
                game.addEvent(x, y, animFrames[23][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 24:
                game.addEvent(x, y, animFrames[24][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 25:
                game.addEvent(x, y, animFrames[25][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 26:
                game.addEvent(x, y, animFrames[26][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 27:
                game.addEvent(x, y, animFrames[27][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            // Four values, matching row 28.
            case 28:
                game.addEvent(x, y, animFrames[28][game.randomBelow(4)], SCROLL_DEFAULT);
                break;

            case 29:
                game.addEvent(x, y, animFrames[29][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 30:
                game.addEvent(x, y, animFrames[30][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 31:
                game.addEvent(x, y, animFrames[31][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 32:
                game.addEvent(x, y, animFrames[32][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 33:
                game.addEvent(x, y, animFrames[33][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 34:
                game.addEvent(x, y, animFrames[34][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 35:
                game.addEvent(x, y, animFrames[35][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 36:
                game.addEvent(x, y, animFrames[36][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 37:
                game.addEvent(x, y, animFrames[37][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 38:
                game.addEvent(x, y, animFrames[38][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 39:
                game.addEvent(x, y, animFrames[39][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 40:
                game.addEvent(x, y, animFrames[40][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 41:
                game.addEvent(x, y, animFrames[41][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 42:
                game.addEvent(x, y, animFrames[42][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 43:
                game.addEvent(x, y, animFrames[43][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 44:
                game.addEvent(x, y, animFrames[44][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 45:
                game.addEvent(x, y, animFrames[45][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            case 46:
                game.addEvent(x, y, animFrames[46][game.randomBelow(3)], SCROLL_DEFAULT);
                break;

            // Last case; rows 44 to 47 hold the same three values.
            case 47:
                game.addEvent(x, y, animFrames[47][game.randomBelow(3)], SCROLL_DEFAULT);
                break;
            }
    }

    /** Check if the tile flag at this position is 1. */
    public boolean isTileType1(int x, int y) {
        // Also false while the HUD is hidden, because tileMatches returns false then.
        if (tiles == null)
            return false;
        return tileMatches(tileIndex(x, y), FLAG_SOLID);
    }

    /** Check if the tile flag at this position is 2. */
    public boolean isTileType2(int x, int y, boolean unused) {
        // Same check against FLAG_TRIGGER, with the same HUD and no-map rules.
        if (tiles == null)
            return false;
        return tileMatches(tileIndex(x, y), FLAG_TRIGGER);
    }

//------------------------------------------------------------------------
    public void onTileEvent(int x, int y, boolean flip) {
    }

    /** Get the tile value at pixel coordinates. */
    public short tileAt(int layer, int x, int y) {
        // Integer division rounds toward zero, so x from -1 to -(tileWidth - 1) still lands in
        // column 0 and counts as inside the map.
        int tx = x / tileWidth;
        int ty = y / tileHeight;
        // Off-map positions report -1, the empty value, which isWalkable treats as walkable.
        if (tx < 0 || tx >= mapSize[0] || ty < 0 || ty >= mapSize[1])
            return -1;
        int idx = ty * mapSize[0] + tx;
        short tile = 0;
        try {
            tile = tiles[layer][idx];
        } catch (Exception e) {
            System.out.println("inMapData");
            return tile;
        }
        // Only the low byte is kept, so 0x2A3 reports 163 with its transform bits dropped.
        if (tile > 255)
            tile &= 255;
        return tile;
    }

    /**
     * Maps a signed byte onto 0..255; -1 becomes 255.
     */
    static int unsigned(byte b) {
        int val = b;
        if (b < 0)
            val += 256;
        return val;
    }

    /** Queue a background image across the view, one copy per column, shifted by speed. */
    public static void drawTiles(int imgId, int y, int speed, int layer, boolean flip) {
        Image img = GameUtils.getImage(imgId);
        int imgW = img.getWidth();
        int count = viewWidth / imgW + 2;
        // The strip moves at speed / 80 of the camera rate; the loop then raises the start by
        // whole images until it lies less than one image left of the camera. With scrollX 400,
        // speed 2 and a 100-wide image the start goes 10, 110, 210, 310, and four copies cover
        // 310..710.
        int offset = scrollX * speed * 10 / 800;
        while (scrollX - offset >= imgW)
            offset += imgW;
        for (int i = 0; i < count; i++) {
            // A true flip passes DIR_NONE and a false one DIR_UP.
            Renderer.enqueueImage(imgId, offset + i * imgW, scrollY + y, 20, flip ? DIR_NONE : DIR_UP, layer);
        }
    }

//------------------------------------------------------------------------
    /** Load map data from resource file. */
    public void loadMap(String filename) {
        // Cleared first so that a read that fails before the arrays are allocated leaves tiles
        // null, which paint and isWalkable treat as no map.
        tiles = null;
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/mapdat/").append(filename).toString()));
        try {
            // Big-endian layout: two header shorts, tile height then width as bytes, rows then
            // columns as shorts, then layer 0 and layer 1 as shorts and one flag byte per tile.
            headerCount = dis.readShort();
            headerTypes = dis.readShort();
            tileHeight = dis.readByte();
            tileWidth = dis.readByte();
            mapSize[1] = dis.readShort();
            mapSize[0] = dis.readShort();
            int totalTiles = mapSize[0] * mapSize[1];
            System.out.println(new StringBuffer().append("size:").append(totalTiles).append("   ").append(mapSize[0]).append("   ").append(mapSize[1]).toString());
            tiles = new short[2][totalTiles];
            tileFlags = new byte[totalTiles];
            for (int i = 0; i < tiles[SCROLL_DEFAULT].length; i++)
                tiles[SCROLL_DEFAULT][i] = dis.readShort();

            for (int j = 0; j < tiles[1].length; j++)
                tiles[1][j] = dis.readShort();

            for (int k = 0; k < tileFlags.length; k++)
                tileFlags[k] = dis.readByte();

            // Values are masked to their low byte, so transform bits never create extra groups;
            // for layer 0 values 5, 5, 7 and layer 1 values 5, 9 the result is {5, 7, 9}, and a 7
            // is drawn with image 201.
            Vector group = new Vector();
            for (int l = 0; l < tiles[SCROLL_DEFAULT].length; l++) {
                int value = tileValue(SCROLL_DEFAULT, l);
                int uniqueVal = findUniqueGroup(group, value);
                if (uniqueVal != -1)
                    group.addElement(new Integer(uniqueVal));
            }

            for (int l = 0; l < tiles[1].length; l++) {
                int value = tileValue(1, l);
                int uniqueVal = findUniqueGroup(group, value);
                if (uniqueVal != -1)
                    group.addElement(new Integer(uniqueVal));
            }

            mapGroups = new int[group.size()];
            for (int i = 0; i < mapGroups.length; i++) {
                mapGroups[i] = ((Integer) group.elementAt(i)).intValue();
                System.out.println(new StringBuffer().append(" mapGroupIndex[i]:").append(mapGroups[i]).toString());
            }

            // Takes the finished group list with the map id, so it must follow the loops that
            // build mapGroups.
            GameUtils.loadMapTiles(mapGroups, mapId);
        } catch (IOException e) {
            System.out.println("load map error");
        } finally {
            try {
                dis.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns the value when it is not yet listed and -1 when it is; since -1 itself also returns
     * -1, empty tiles never become a group.
     */
    int findUniqueGroup(Vector group, int value) {
        for (int i = 0; i < group.size(); i++) {
            int existingValue = ((Integer) group.elementAt(i)).intValue();
            if (existingValue == value)
                return -1;
        }

        return value;
    }

    /**
     * Values above 255 keep only their low byte; negative values such as the empty -1 pass through
     * unchanged.
     */
    short tileValue(int dst, int idx) {
        short tile = tiles[dst][idx];
        if (tile > 255)
            tile &= 255;
        return tile;
    }

    /** Decode the transform from bits 8-9 of a tile. */
    byte tileCategory(int dst, int idx) {
        // Both bits 8 and 9 give 3, bit 9 alone 1, bit 8 alone 2, neither 0; 0x305 gives 3 and
        // 0x105 gives 2.
        int direction = -1;
        if ((tiles[dst][idx] & 0x300) == 768)
            direction = 3;
        else if ((tiles[dst][idx] & 0x200) == 512)
            direction = 1;
        else if ((tiles[dst][idx] & 0x100) == 256)
            direction = 2;
        else
            direction = SCROLL_DEFAULT;
        return (byte) direction;
    }

    boolean tileMatches(int idx, int type) {
        // While the HUD is hidden every flag test fails, so isWalkable depends on tileAt alone and
        // isTileType1 and isTileType2 return false.
        if (game.hudHidden)
            return false;
        int tile;
        try {
            // Flag bytes -1..3 map to themselves and all others to -1; an index out of range or a
            // null flag array makes the test false.
            switch (tileFlags[idx]) {
            case -1:
                tile = -1;
                break;

            case 0:
                tile = 0;
                break;

            case 1:
                tile = 1;
                break;

            case 2:
                tile = 2;
                break;

            case 3:
                tile = 3;
                break;

            default:
                tile = -1;
                break;
            }
        } catch (Exception e) {
            return false;
        }
        return tile == type;
    }

//------------------------------------------------------------------------
    void ensureBuffer() {
        // Each side is the view rounded down to whole tiles plus two tiles: 240 x 320 with
        // 16-pixel tiles gives 272 x 352.
        if (backBuffer == null) {
            bufferDirty = true;
            bufferWidth = (viewWidth - viewWidth % tileWidth) + tileWidth * 2;
            bufferHeight = (viewHeight - viewHeight % tileHeight) + tileHeight * 2;
            backBuffer = Image.createImage(bufferWidth, bufferHeight);
        }
    }

//------------------------------------------------------------------------
    void drawBufferRegion(Graphics g, int srcX, int srcY, int width, int height, int destX, int destY) {
        // The whole buffer is drawn shifted so buffer point (srcX, srcY) lands at (destX, destY),
        // and the clip limits it to the region; the clip is then reset to the full view.
        g.setClip(destX, destY, width, height);
        g.drawImage(backBuffer, (destX - srcX), (destY - srcY), 20);
        g.setClip(SCROLL_DEFAULT, SCROLL_DEFAULT, viewWidth, viewHeight);
    }

    /**
     * Expects ensureBuffer to have run; left..right and top..bottom are inclusive tile ranges, one
     * tile wider and taller than the view.
     */
    void drawView(Graphics g, int viewX, int viewY) {
        Graphics bufferGraphics = backBuffer.getGraphics();
        int left = viewX / tileWidth;
        int right = left + viewWidth / tileWidth + 1;
        int top = viewY / tileHeight;
        int bottom = top + viewHeight / tileHeight + 1;
        if (bufferDirty) {
            bufferDirty = false;
            drawBufferTiles(bufferGraphics, left, top, right, bottom);
            lastTileX = left;
            lastTileY = top;
            lastRight = right;
            lastBottom = bottom;
        }
        // Moving right paints columns lastRight + 1 .. right, moving left paints left .. lastTileX
        // - 1; with lastRight 19 and left moving from 3 to 5, columns 20 and 21 are painted.
        if (lastTileX != left) {
            int fromX;
            int toX;
            if (lastTileX < left) {
                fromX = lastRight + 1;
                toX = right;
            } else {
                fromX = left;
                toX = lastTileX - 1;
            }
            drawBufferTiles(bufferGraphics, fromX, top, toX, bottom);
            lastTileX = left;
            lastRight = right;
        }
        // Runs after the column update, so new rows span the already updated left..right range.
        if (lastTileY != top) {
            int fromY;
            int toY;
            if (lastTileY < top) {
                fromY = lastBottom + 1;
                toY = bottom;
            } else {
                fromY = top;
                toY = lastTileY - 1;
            }
            drawBufferTiles(bufferGraphics, left, fromY, right, toY);
            lastTileY = top;
            lastBottom = bottom;
        }
        // The back buffer wraps around, so the view may be split into up to four parts
        int srcX = viewX % bufferWidth;
        int srcY = viewY % bufferHeight;
        int endX = (viewX + viewWidth) % bufferWidth;
        int endY = (viewY + viewHeight) % bufferHeight;
        if (endX > srcX) {
            if (endY > srcY) {
                drawBufferRegion(g, srcX, srcY, viewWidth, viewHeight, 0, 0);
            } else {
                drawBufferRegion(g, srcX, srcY, viewWidth, viewHeight - endY, 0, 0);
                drawBufferRegion(g, srcX, 0, viewWidth, endY, 0, viewHeight - endY);
            }
        } else if (endY > srcY) {
            drawBufferRegion(g, srcX, srcY, viewWidth - endX, viewHeight, 0, 0);
            drawBufferRegion(g, 0, srcY, endX, viewHeight, viewWidth - endX, 0);
        } else {
            drawBufferRegion(g, srcX, srcY, viewWidth - endX, viewHeight - endY, 0, 0);
            drawBufferRegion(g, srcX, 0, viewWidth - endX, endY, 0, viewHeight - endY);
            drawBufferRegion(g, 0, srcY, endX, viewHeight - endY, viewWidth - endX, 0);
            drawBufferRegion(g, 0, 0, endX, endY, viewWidth - endX, viewHeight - endY);
        }
    }

    /**
     * Tile (col, row) is always painted at buffer position (col * tileWidth, row * tileHeight)
     * modulo the buffer size, the same mapping drawView reads back; loops stop at the map edge.
     */
    void drawBufferTiles(Graphics g, int left, int top, int right, int bottom) {
        int destY = (top * tileHeight) % bufferHeight;
        for (int row = top; row <= bottom && row < mapSize[1]; row++) {
            int destX = (left * tileWidth) % bufferWidth;
            for (int col = left; col <= right && col < mapSize[0]; col++) {
                // Layer 0 is looked up by pixel position, so its low-byte value selects the group
                // image.
                int mapIndex = indexOfGroup(tileAt(SCROLL_DEFAULT, col * tileWidth, row * tileHeight));
                byte mode = SCROLL_DEFAULT;
                int index = row * mapSize[0] + col;
                try {
                    mode = tileCategory(SCROLL_DEFAULT, index);
                } catch (Exception e) {
                    System.out.println(new StringBuffer().append("mapIndex").append(mapIndex).append("   j:").append(col).append("   ").append(index).append("   i:").append(row).append("   mapSize[0]:").append(mapSize[0]).toString());
                }
                // -1 means the value is not in mapGroups, as for an empty tile, and that cell is
                // filled black so stale pixels from the wrapped buffer are covered.
                if ((byte) mapIndex != -1) {
                    g.setClip(destX, destY, tileWidth, tileHeight);
                    GameUtils.drawImageRegion(g, 200 + mapIndex, destX, destY, 0, 0, tileWidth, tileHeight, 20, mode);
                    // After each tile the clip becomes a 240 x 320 rectangle at the camera offset.
                    g.setClip(scrollX, scrollY, 240, 320);
                } else {
                    g.setClip(destX, destY, tileWidth, tileHeight);
                    g.setColor(0);
                    g.fillRect(destX, destY, tileWidth, tileHeight);
                    g.setClip(scrollX, scrollY, 240, 320);
                }
                // Layer 1 is drawn over layer 0 only where its value has a group; elsewhere layer
                // 0 shows through.
                int upperIndex = indexOfGroup(tileAt(1, col * tileWidth, row * tileHeight));
                byte upperMode = SCROLL_DEFAULT;
                try {
                    upperMode = tileCategory(1, index);
                } catch (Exception exception1) {
                    System.out.println(new StringBuffer().append("mapIndex222").append(mapIndex).append("   ").append(col).append("   ").append(index).append("   i:").append(row).toString());
                    exception1.printStackTrace();
                }
                if ((byte) upperIndex != -1) {
                    g.setClip(destX, destY, tileWidth, tileHeight);
                    try {
                        GameUtils.drawImageRegion(g, 200 + upperIndex, destX, destY, 0, 0, tileWidth, tileHeight, 20, upperMode);
                    } catch (Exception e) {
                        System.out.println(new StringBuffer().append("bbbbbb:").append(mapIndex).toString());
                    }
                    g.setClip(scrollX, scrollY, 240, 320);
                }
                // Destination columns wrap inside the buffer, matching the modulo in drawView.
                destX += tileWidth;
                if (destX >= bufferWidth)
                    destX -= bufferWidth;
            }

            // Destination rows wrap the same way.
            destY += tileHeight;
            if (destY >= bufferHeight)
                destY -= bufferHeight;
        }

    }

}
