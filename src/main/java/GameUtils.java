/*
 * Static helpers for a MIDP game. It tests collisions between actor configs and rectangles, where
 * the rectsOverlapOffset-based tests take y as a bottom edge and shift the actor side by
 * Player.cameraOffsetY. It loads packed resource files whose bytes are offset by a key derived
 * from the entry count. It keeps a lazily filled image cache indexed by IMAGE_NAMES, plus two map
 * tile pages. Parallel per-object arrays are turned into Graphics calls by drawObject after the
 * map scroll is subtracted. Image ids below IMAGE_PAGE_SIZE come from the named cache and larger
 * ids from the tile pages, so tile pages must be loaded before such ids are drawn.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtils {
	
	/**
	 * In MIDP, Graphics.TOP|Graphics.LEFT is 20, the same value as ANCHOR_TOP_LEFT_2; inScreen and
	 * drawObject compare anchors against this combination.
	 */
	public static final int ANCHOR_TOP_LEFT = Graphics.TOP|Graphics.LEFT;
	public static final int HALF_SIZE = 10;
	public static final int CELL_RADIUS = 15;   
    public static final int IMAGE_PAGE_SIZE = 200;
    
    /**
     * The box is widened by leftReach + rightReach and starts leftReach left of x when facing
     * left, otherwise rightReach left. For example, x=100, width=20, leftReach=10, rightReach=4
     * facing left gives a box from 90 that is 34 wide.
     */
    public static boolean collidesFacing(Config cfg, int screenX, int screenY, int w, int h) {
        int facingX = cfg.facingLeft ? -cfg.leftReach : -cfg.rightReach;
        return rectsOverlapOffset(
                cfg.posX + facingX,
                cfg.posY + Player.cameraOffsetY,
                cfg.width + cfg.leftReach + cfg.rightReach,
                cfg.height,
                screenX, screenY, w, h);
    }
    /**
     * Tests the actor's own box against a rectangle. The actor's y is its bottom edge moved by
     * Player.cameraOffsetY, while the other rectangle is used exactly as given.
     */
    public static boolean collidesAt(Config cfg, int screenX, int screenY, int w, int h) {
        return rectsOverlapOffset(
                cfg.posX,
                cfg.posY + Player.cameraOffsetY,
                cfg.width, cfg.height,
                screenX, screenY, w, h);
    }
    /**
     * Applies the same shift as collidesAt to a raw rectangle; only the first rectangle's y
     * receives Player.cameraOffsetY.
     */
    public static boolean collidesRect(int x, int y, int w, int h,
            int screenX, int screenY, int screenW, int screenH) {
				return rectsOverlapOffset(x, y + Player.cameraOffsetY, w, h,
						screenX, screenY, screenW, screenH);
    }
    /**
     * Uses the lower half of the actor box against a rectangle pushed right by the actor's width.
     * Halving the height keeps the bottom at posY. Example: width 20, height 30 and screenX 50
     * test an actor spanning 15 pixels up from its bottom against a rectangle starting at x 70.
     */
    public static boolean collidesOffset(Config cfg, int screenX, int screenY, int w, int h) {
        return rectsOverlapOffset(
                cfg.posX,
                cfg.posY + Player.cameraOffsetY,
                cfg.width, cfg.height / 2,
                screenX + cfg.width, screenY, w, h);
    }
    /**
     * Queues shape code 2 (the code drawObject draws with fillArc or drawArc) with a 0 to 360
     * degree span and the filled flag set.
     */
    public static void drawCircleEffect(int x, int y, int w, int h, int layer) {
        Renderer.enqueueConditional((byte) 2, x, y, w, h, 0, 360, true, 36, 3881787, layer);
    }
    /**
     * 20 and 36 equal MIDP's TOP|LEFT and BOTTOM|LEFT; the bottom-left case in inScreen matches
     * 36.
     */
    public static final int ANCHOR_TOP_LEFT_2 = 20;
    public static final int ANCHOR_BOTTOM_LEFT = 36;
    public static final int PANEL_HEIGHT = 33;
    public static final int FRAME_COUNT = 3;
    
	
   
    /**
     * Filled lazily by getImage, with one slot for each of the 73 entries of IMAGE_NAMES. A null
     * slot means the image is not loaded yet or was released.
     */
    public static Image[] imageCache = new Image[73];
    /**
     * Two tile pages, which getMapTile selects by id / IMAGE_PAGE_SIZE. loadMapTiles always fills
     * page 1, and loadMapImages fills the page it is given.
     */
    private static Image[][] mapImages = new Image[2][];

    public static final byte ACTION_IDLE = 0;
	public static final byte ACTION_MOVE = 1;
	public static final byte ACTION_ATTACK = 2;
	public static final byte ACTION_DIE = 3;
    
    public static final int TYPE_PLAYER = 4;
    public static final int TYPE_BULLET = 5;
    public static final int TYPE_ENEMY = 6;
    public static final int TYPE_ITEM = 7;
    /**
     * The order fixes each image's index, because getImage(i) loads /images/IMAGE_NAMES[i].png;
     * inserting a name shifts every later index.
     */
    public static final String[] IMAGE_NAMES = {
        "0","11","2","3","4","5",
        "aroundtank","attacked","attribute","bg1","bilei","boss","caidankuang",
        "chubing","code","daodan","daoju0","daoju1","daoju10","daoju2","daoju3",
        "daoju4","daoju5","daoju6","daoju7","daoju8","daoju9","double","fire",
        "five","form","four","gamereult","hzha","jiaxue","jiguang","jisu",
        "jzhi","laser","littlegame1","loading","lvtanke","menu10","menu13",
        "menuchar","menufont","menujiantou","midmenu","music","num","num3",
        "one","open5","plane","power","r0","r1","r2","r3","r4","reult","rocket",
        "safe","safetank","select","shizi","smalltank","three","tieban","two",
        "up","wudi","zhadan"
    };

    public static final byte DIR_UP = 0;
    public static final byte DIR_DOWN = 1;
    public static final byte DIR_LEFT = 2;
    public static final byte DIR_RIGHT = 3;
    public static final byte DIR_UP_LEFT = 4;
    public static final byte DIR_UP_RIGHT = 5;
    public static final byte DIR_DOWN_LEFT = 6;
    public static final byte DIR_DOWN_RIGHT = 7;
        
	static int[] levelData = null;
    static int[][] cachedIndices = new int[10][];
    static int[] spawnIds = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };  

    public static final int MAX_OBJECTS = 800;
    static int frameCounter = 0;

    public static int[] objIndices = new int[MAX_OBJECTS];
    public static short objCount = 0;  

    /**
     * Parallel arrays that form one draw record per slot, up to MAX_OBJECTS; drawObject(g, idx)
     * reads slot idx from each. posX/posY are world coordinates that drawObject shifts by the map
     * scroll. The clip arrays hold the source region for images and a world clip rectangle for
     * clipped text.
     */
    static short[] clipX = new short[MAX_OBJECTS];
    static short[] clipY = new short[MAX_OBJECTS];
    static short[] clipWidth = new short[MAX_OBJECTS];
    static short[] clipHeight = new short[MAX_OBJECTS];
    static short[] posX = new short[MAX_OBJECTS];
    static short[] posY = new short[MAX_OBJECTS];
    static short[] width = new short[MAX_OBJECTS];
    static short[] height = new short[MAX_OBJECTS];

    /**
     * For round rectangles, drawObject passes these two as the arc width and height rather than as
     * angles.
     */
    static short[] arcStartAngle = new short[MAX_OBJECTS];
    static short[] arcAngle = new short[MAX_OBJECTS];

    static short[] lineWidth = new short[MAX_OBJECTS];

    static short[] imageIndex = new short[MAX_OBJECTS];
    static int[] anchor = new int[MAX_OBJECTS];  
    static byte[] flipMode = new byte[MAX_OBJECTS];

    static boolean[] filled = new boolean[MAX_OBJECTS];
    static int[] color = new int[MAX_OBJECTS];
    static String[] text = new String[MAX_OBJECTS];  

    /**
     * Codes read by drawObject are 0 round rect, 1 rect, 2 arc, 4 text, 5 image and 7 clipped
     * text; any other value draws nothing.
     */
    static short[] shapeType = new short[MAX_OBJECTS]; 
    public static final byte MODE_ROUND_RECT = 15;
    public static final byte MODE_ARC = 14;
    public static final byte MODE_RECT = 13;
    public static final byte MODE_LINE = 12;
    public static final byte LAYER_11 = 11;
	public static final byte LAYER_10 = 10;
    public static final byte LAYER_9 = 9;
	public static final byte LAYER_8 = 8;
	public static final byte LAYER_7 = 7;
	public static final byte LAYER_6 = 6;
	public static final byte LAYER_5 = 5;
	public static final byte LAYER_4 = 4;
	public static final byte LAYER_3 = 3;
	public static final byte LAYER_2 = 2;
	public static final byte LAYER_1 = 1;
	public static final byte LAYER_0 = 0;
	
	/**
	 * Loads on first use and caches the result. If loading fails the slot stays null, so null is
	 * returned and the next call tries again. An index outside 0..72 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Image getImage(int index) {
		Image img = imageCache[index];
		if (img == null) {
			imageCache[index] = GameUtils.loadImage(IMAGE_NAMES[index]);
			img = imageCache[index];
		}
		return img;
	}

    
    public static final byte[][] loadPackFile(String path) {
		byte[][] data = null;
		try {
			DataInputStream dis = new DataInputStream(
					"".getClass().getResourceAsStream("/" + path));
			// The layout is a big-endian short entry count, then for each entry a short length
			// (read as unsigned, up to 65535) followed by that many bytes.
			short count = dis.readShort();
			data = new byte[count][];
			// Every stored byte is shifted by a key derived from the entry count
			int xorKey = (count << 1) + 1;
			for (int i = 0; i < count; ++i) {
				int len = toUnsigned(dis.readShort());
				data[i] = new byte[len];
				dis.readFully(data[i]);
				// The subtraction wraps within the byte; with 3 entries the key is 7, so a stored
				// 5 becomes -2.
				for (int j = len - 1; j >= 0; --j) {
					data[i][j] -= xorKey;
				}
			}
			dis.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return data;
	}
    

   
	public static final byte[] loadPackEntry(String path, int index) {
		byte[] data = null;
		try {
			DataInputStream dis = new DataInputStream(
					"".getClass().getResourceAsStream("/" + path));
			short count = dis.readShort();
			int xorKey = (count << 1) + 1;
			// Reads the same layout as loadPackFile but keeps only entry index and skips the bytes
			// of the others; an index outside 0..count-1 yields null.
			for (int i = 0; i < count; ++i) {
				int len = toUnsigned(dis.readShort());
				if (i == index) {
					data = new byte[len];
					dis.readFully(data);
					for (int j = len - 1; j >= 0; --j) {
						data[j] -= xorKey;
					}
				} else {
					dis.skipBytes(len);
				}
			}
			dis.close();
		} catch (IOException ex) {
			System.out.println(new StringBuffer("openPack_2:").append(path)
					.toString());
		}
		return data;
	}
	
	/**
	 * Reinterprets a short as 0..65535: -1 becomes 65535, and 100 stays 100.
	 */
	public static int toUnsigned(short v) {
		int n = v;
		if (v < 0) {
			n += 65536;
		}
		return n;
	}
		
	public static final short readUnsignedShort(InputStream is) throws Exception {
		// Combines two bytes big-endian, so 1 and 2 give 258. The result is cast back to short, so
		// values from 32768 up come out negative and callers widen them with toUnsigned.
		return (short) ((is.read() << 8) | is.read());
	}
	
	public static Image mirrorImage(Image image) {
	        // TRANS_MIRROR flips the image left to right.
	        return Image.createImage(image, 0, 0,
	                        image.getWidth(), image.getHeight(),
	                        javax.microedition.lcdui.game.Sprite.TRANS_MIRROR);
	}
	
	public static Image rotateImage180Mirror(Image image) {
	        // Transform 1 is Sprite.TRANS_MIRROR_ROT180, which amounts to a top-to-bottom flip.
	        return Image.createImage(image, 0, 0,
	                        image.getWidth(), image.getHeight(), 1);
	}
	
	public static Image rotateImage180(Image image) {
	        // Transform 3 is Sprite.TRANS_ROT180.
	        return Image.createImage(image, 0, 0,
	                        image.getWidth(), image.getHeight(), 3);
	}
		
	public static Image getMapTile(int id) {
		// Splits an id into page and slot: 205 gives page 1, slot 5. Ids of 400 or more fall past
		// the two pages and throw.
		int page = id / IMAGE_PAGE_SIZE;
		int idx = id % IMAGE_PAGE_SIZE;
		return mapImages[page][idx];
	}

	public static Image[] loadMapTiles(int[] terrainIds, int levelIndex) {
		// Slot i of page 1 receives terrainIds[i], so that tile is later drawn with id 200 + i.
		mapImages[1] = new Image[terrainIds.length];
		for (int i = 0; i < terrainIds.length; i++) {
			int id = terrainIds[i];
			try {
				// Levels 0-11 read from /map0/ and 12-23 from /map1/; any other level leaves every
				// slot null.
				if (levelIndex >= 0 && levelIndex <= 11)
					mapImages[1][i] = Image.createImage("/map0/" + id + ".png");
				else if (levelIndex >= 12 && levelIndex <= 23)
					mapImages[1][i] = Image.createImage("/map1/" + id + ".png");
			} catch (IOException ex) {
				System.out.println("map Image error:" + id);
			}
		}
		// The images are only stored in mapImages; the return value is always null.
		return null;
	}
	
	public static Image[] loadMapImages(String[] fileNames, int layer) {
	        mapImages[layer] = null;
	        mapImages[layer] = new Image[fileNames.length];
	        for (int i = 0; i < fileNames.length; i++) {
	                try {
	                        // A failed load is swallowed, leaving that slot null so
	                        // drawImageRegion skips it; the method likewise returns null.
	                        mapImages[layer][i] = Image.createImage("/map/" + fileNames[i] + ".png");
	                } catch (Exception ex) {
	                }
	        }
	        return null;
	}
	
	public static final byte[][] loadMapPak(String mapName) {
		byte[][] data = null;
		// Decodes exactly as loadPackFile does, always reading /map.pak.
		try {
			DataInputStream dis = new DataInputStream(
					"".getClass().getResourceAsStream("/map.pak"));
			short count = dis.readShort();
			data = new byte[count][];
			int xorKey = (count << 1) + 1;
			for (int i = 0; i < count; ++i) {
				int len = toUnsigned(dis.readShort());
				data[i] = new byte[len];
				dis.readFully(data[i]);
				for (int j = len - 1; j >= 0; --j) {
					data[i][j] -= xorKey;
				}
			}
			dis.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return data;
	}
	
	public static Image createBlankImage(int w, int h) {
	        return Image.createImage(w, h);
	}
	
	public static Image loadImage(String imgName) {
		Image image = null;
		try {
			// On failure the name and trace are printed and null is returned, which getImage
			// stores as not loaded.
			image = Image.createImage("/images/" + imgName + ".png");
		} catch (Exception ex) {
			System.out.println("imgName=" + imgName);
			ex.printStackTrace();
		}
		return image;
	}
	
	public static void releaseImage(int index) {
		// Dropping the reference lets getImage reload the image from its resource on next use.
		imageCache[index] = null;
	}

	public static void releaseAllImages() {
		for (int i = 0; i < imageCache.length; ++i) {
			releaseImage(i);
		}
	}
	
	public static void drawImageRegion(Graphics g, int imgId, int x, int y,
			int srcX, int srcY, int w, int h, int anchor, int transform) {
		Image image = null;
		try {
			// Ids from IMAGE_PAGE_SIZE up come from the map tile pages and smaller ids from the
			// named cache; a bad id is printed and the draw is skipped.
			image = imgId >= IMAGE_PAGE_SIZE ? getMapTile(imgId) : getImage(imgId);
		} catch (Exception ex) {
			System.out.println("index:" + imgId);
		}
		if (image == null) {
			return;
		}
		// Map the game's flip mode onto the transform passed to drawRegion
		int trans = 0;
		switch (transform) {
		// Pairs 1/2, 4/5 and 6/7 are swapped and 0 and 3 are kept, so flip mode 1 draws with
		// Sprite.TRANS_MIRROR. Values outside 0-7 draw untransformed.
		case 0:
			trans = 0;
			break;
		case 1:
			trans = 2;
			break;
		case 2:
			trans = 1;
			break;
		case 3:
			trans = 3;
			break;
		case 4:
			trans = 5;
			break;
		case 5:
			trans = 4;
			break;
		case 6:
			trans = 7;
			break;
		case 7:
			trans = 6;
			break;
		}
		// Clips the source region to the image: width 50, srcX 40 and w 20 give w 10. Because the
		// test uses >=, a region ending exactly at the edge is recomputed to the same size.
		if (srcX + w >= image.getWidth()) {
			w = image.getWidth() - srcX;
		}
		if (srcY + h >= image.getHeight()) {
			h = image.getHeight() - srcY;
		}
		// An empty region or one starting before the image is skipped, since drawRegion throws
		// when the region leaves the source image.
		if (w <= 0 || h <= 0 || srcX < 0 || srcY < 0) {
			return;
		}
		g.drawRegion(image, srcX, srcY, w, h, trans, x, y, anchor);
	}
	
	/**
	 * Assumes a fixed 240x320 screen and uses the map scroll. A top-left anchored box is visible
	 * while any part lies on screen. For bottom-left, y is the bottom edge and must lie between 0
	 * and 320 + h after scrolling. Any other anchor counts as visible.
	 */
	public static final boolean inScreen(int x, int y, int w, int h, int anchor) {
		switch (anchor) {
		case ANCHOR_TOP_LEFT:
			if (x - MapRenderer.scrollX > -w && x - MapRenderer.scrollX < 240
					&& y - MapRenderer.scrollY > -h && y - MapRenderer.scrollY < 320) {
				return true;
			}
			break;
		case ANCHOR_BOTTOM_LEFT:
			if (x - MapRenderer.scrollX > -w && x - MapRenderer.scrollX < 240
					&& y - MapRenderer.scrollY > 0 && y - MapRenderer.scrollY < 320 + h) {
				return true;
			}
			break;
		default:
			return true;
		}
		return false;
	}
	
	public static boolean rectsOverlapOffset(int objX, int objY, int objW, int objH, int checkX, int checkY, int checkW, int checkH) {
		// Both y values are bottom edges; convert them to top edges first
		int ay = objY - objH;
		int ay1 = checkY - checkH;
		// After the conversion, ay1 + checkH is checkY again, so each test compares edges
		// inclusively and touching rectangles overlap. For example, a box with bottom 100 and
		// height 20 and one with bottom 80 and height 10 share y=80 and return true.
		return objX <= checkX + checkW
				&& checkX <= objX + objW
				&& ay <= ay1 + checkH
				&& ay1 <= ay + objH;
	}
	
	public static boolean rectsOverlap(int x1, int y1, int w1, int h1,
			int x2, int y2, int w2, int h2) {
		// Applies the same inclusive test, with y as the top edge.
		return (y1 <= y2 + h2 && y2 <= y1 + h1 && x1 <= x2 + w2 && x2 <= x1 + w1);
	}

	public static boolean pointInRect(int ptX, int ptY, int rx, int ry, int rw, int rh) {
		// Points on the border count as inside.
		if (ptX < rx || ptX > rx + rw || ptY < ry || ptY > ry + rh) {
			return false;
		}
		return true;
	}

	public static boolean nearby(Config actor1, Config actor2) {
	
		// Each actor becomes a 32x32 box centered horizontally on posX with its bottom edge at
		// posY. With the inclusive test, they collide when both the x and y distances are 32 or
		// less.
		return GameUtils.rectsOverlapOffset(actor1.posX - 16, actor1.posY,
				32, 32, actor2.posX - 16, actor2.posY, 32, 32);
	}
	public static boolean nearbyReverse(Config actor1, Config actor2) {
		
		// Swapping the arguments gives the same answer as nearby, because the overlap test is
		// symmetric for boxes of equal size.
		return GameUtils.rectsOverlapOffset(actor2.posX - 16, actor2.posY, 32, 32,
				actor1.posX - 16, actor1.posY, 32, 32);
	}
	
	public static void drawText(Graphics graphics, String str, int x, int y,
			int anchor, int c) {
		graphics.setColor(c);
		graphics.drawString(str, x, y, anchor);
	}
			

	
	static void drawPlaceholder(Graphics g, int x, int y, int w, int h, int anchor, int transform) {
	
	}
    
    public static void drawObject(Graphics g, int idx) {
		// Stored positions are world coordinates; subtracting the map scroll gives screen
		// coordinates.
		int tx = posX[idx] - MapRenderer.scrollX;
		int ty = posY[idx] - MapRenderer.scrollY;
		switch (shapeType[idx])
		{
		case 0:
			int fy = ty;
			// Anchors other than TOP|LEFT are treated as bottom-left, so the shape is drawn height
			// pixels higher; the rect and arc cases do the same.
			if (anchor[idx] != (Graphics.TOP|Graphics.LEFT)) {
				fy = ty - height[idx];
			}
			g.setColor(color[idx]);
			if (filled[idx]) {
				g.fillRoundRect(tx, fy, width[idx], height[idx], arcStartAngle[idx], arcAngle[idx]);
			} else {
				g.drawRoundRect(tx, fy, width[idx], height[idx], arcStartAngle[idx], arcAngle[idx]);
			}
			break;
		case 2:
			fy = ty;
			if (anchor[idx] != (Graphics.LEFT|Graphics.TOP)) {
				fy = ty - height[idx];
			}
			g.setColor(color[idx]);
			if (filled[idx]) {
				g.fillArc(tx, fy, width[idx], height[idx], arcStartAngle[idx], arcAngle[idx]);
			} else {
				g.drawArc(tx, fy, width[idx], height[idx], arcStartAngle[idx], arcAngle[idx]);
			}
			break;
		case 1:
			fy = ty;
			if (anchor[idx] != (Graphics.LEFT|Graphics.TOP)) {
				fy = ty - height[idx];
			}
			g.setColor(color[idx]);
			if (filled[idx]) {
				g.fillRect(tx, fy, width[idx], height[idx]);
			} else {
				g.drawRect(tx, fy, width[idx], height[idx]);
			}
			break;
		case 4:
			drawText(g, text[idx], tx, ty, anchor[idx], color[idx]);
			// The string is released after drawing; the record must be given new text before it is
			// drawn again.
			text[idx] = null;
			break;
		case 5:
			drawImageRegion(g, imageIndex[idx], tx, ty, clipX[idx], clipY[idx], clipWidth[idx],
					clipHeight[idx], anchor[idx], flipMode[idx]);
			break;
		case 7:
			// The clip rectangle is also kept in world coordinates. Afterwards the clip is reset
			// to the full 240x320 screen so later draws are not cut.
			int cx = clipX[idx] - MapRenderer.scrollX;
			int cy = clipY[idx] - MapRenderer.scrollY;
			g.setClip(cx, cy, clipWidth[idx], clipHeight[idx]);
			g.setColor(color[idx]);
			g.drawString(text[idx], tx, ty, anchor[idx]);
			text[idx] = null;
			g.setClip(0, 0, 240, 320);
			break;
		}
	}
	public static boolean testBit(short value, byte bit) {
		// Example: value 6 with bit 1 gives true, and with bit 0 gives false.
		return (value >> bit & 0x01) == 1;
	}

	public static byte[] loadMapRecord(String fileName, int recordIndex) {
		DataInputStream is = new DataInputStream("".getClass().getResourceAsStream(fileName));
		int recordSize = 0;
		int recordOffset = 0;
		byte[] recordData = null;
		try {
				// The first two bytes must be a zero byte and then 'B'; otherwise null is
				// returned.
				if ((char) readUnsignedShort(is) != 'B') {
		            System.out.println("map file format error");
	            	return null;
				}
				short recordCount = readUnsignedShort(is);
				// The file gives each record a start and an end, stored here as start and length.
				// Offsets count from the byte after the table, since skipBytes starts there: start
				// 10 and end 30 skip 10 bytes and read 20.
				short[] offsets = new short[recordCount * 2];
				for (int i = 0; i < recordCount; ++i) {
					 offsets[i * 2] = readUnsignedShort(is);
		             offsets[i * 2 + 1] = (short) (readUnsignedShort(is) - offsets[i * 2]);
				}
				// Widened through toUnsigned so that offsets and sizes up to 65535 work.
				recordOffset = toUnsigned(offsets[recordIndex * 2]);
				recordSize = toUnsigned(offsets[recordIndex * 2 + 1]);
				recordData = new byte[recordSize];
				is.skipBytes(recordOffset);
				is.readFully(recordData, 0, recordSize);
				is.close();
		} catch (Exception ex) {
			// Any failure, including a recordIndex outside the table, returns null.
			return null;
		}
		return recordData;
	}
	
	public static byte[] loadPakEntry(int entryIndex) {
		InputStream fis = "".getClass().getResourceAsStream("/i.pak");
		DataInputStream dis = new DataInputStream(fis);
		int len = 0;
		int offset = 0;
		byte[] data = null;
		try {
			// /i.pak starts with a short that is skipped and a short entry count, then a start and
			// end int per entry. Offsets count from the end of the table, and entry i's length is
			// end - start.
			dis.readShort();
			int[] offsets = new int[dis.readShort() * 2];
			for (int i = 0; i < offsets.length; ++i) {
				offsets[i] = dis.readInt();
			}
			offset = offsets[entryIndex * 2];
			len = offsets[entryIndex * 2 + 1] - offset;
			data = new byte[len];
			dis.skipBytes(offset);
			dis.readFully(data, 0, len);
			fis.close();
			dis.close();
		} catch (Exception ex) {
			System.out.println("e:");
			ex.printStackTrace();
		}
		return data;
	}
}
