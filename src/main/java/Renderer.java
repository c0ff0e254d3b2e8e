/**
 * Turns draw requests into entries of a queue kept as parallel arrays in GameUtils. Each enqueue
 * method that accepts an entry writes its fields at slot GameUtils.frameCounter and then calls
 * advanceQueue, which records that slot in objIndices and steps the counter, wrapping at 800. Most
 * image and shape entries are first tested with GameUtils.inScreen and dropped when it returns
 * false, while text entries skip that test. The number helpers split an int into decimal digits
 * and queue one cell per digit from an image strip. The sprite and tile helpers walk packed piece
 * arrays, look up each piece's source rectangle and hand it to enqueueScaled.
 */
public class Renderer {

    /**
     * Digits are peeled off least significant first, so they are queued from the end of the array
     * to draw left to right. The arguments reach enqueueScaled in shifted roles: the source x is
     * digit times charW, clipH becomes the source y, clipW the source height, cellIdx the anchor
     * and imgNum the lineWidth slot. With draw false nothing is queued and only the digit count is
     * returned, which callers use to measure.
     */
    public static int drawNumber(int img, int n, int x, int y,
            int charW, int pad, int cellIdx, int imgNum, int clipW, int clipH,
            boolean draw) {
        int step = charW + pad;
        int count = 0;
        int[] digits = new int[10];
        // The do-while emits at least one digit, so n = 0 draws a single 0. Ten slots hold every
        // digit of a non-negative int, whose largest value has ten digits.
        do {
            digits[count++] = n % 10;
            n /= 10;
        } while (n > 0);
        if (draw) {
            // Example: n = 305 stores digits 5, 0, 3 with count 3. Then i = 0 draws 3 at x, i = 1
            // draws 0 at x + step and i = 2 draws 5 at x + 2 * step, where step is charW + pad.
            for (int i = 0; i < count; i++) {
                enqueueScaled(img, x + i * step, y,
                        digits[count - 1 - i] * charW, clipH, charW, clipW,
                        cellIdx, (byte) 0, imgNum);
            }
        }
        return count;
    }

    /**
     * Uses the same digit layout as drawNumber, but clipX shifts every source x, so the digit
     * strip may begin partway across the image: with clipX 40 and charW 8, digit 3 is read from
     * source x 64.
     */
    public static int drawNumberOffset(int img, int n, int x, int y,
            int charW, int pad, int cellIdx, int imgNum, int clipW, int clipX,
            int clipH, boolean draw) {
        int step = charW + pad;
        int count = 0;
        int[] digits = new int[10];
        do {
            digits[count++] = n % 10;
            n /= 10;
        } while (n > 0);
        if (draw) {
            for (int i = 0; i < count; i++) {
                enqueueScaled(img, x + i * step, y,
                        digits[count - 1 - i] * charW + clipX, clipH, charW,
                        clipW, cellIdx, (byte) 0, imgNum);
            }
        }
        return count;
    }

    // Intentionally empty.
    public static final void skipDraw(int x, int y, int w, int h,
            int alpha, int color, int lineW, int style) {
    }

    /**
     * Lays digits out leftward so that the last one ends at x: the ones digit goes to x - charW,
     * the tens digit to x - step - charW, and so on. The loop still runs with draw false, and the
     * digit count is returned either way.
     */
    public static int drawNumberRightAligned(int img, int n, int x, int y,
            int charW, int pad, int cellIdx, int imgNum, int clipW, int clipH,
            boolean draw) {
        int step = charW + pad;
        int count = 0;
        int[] digits = new int[10];
        do {
            digits[count++] = n % 10;
            n /= 10;
        } while (n > 0);
        // Example: n = 305 with charW 8 and pad 1 gives step 9, so 5 lands at x - 8, 0 at x - 17
        // and 3 at x - 26.
        for (int i = count - 1; i >= 0; i--) {
            if (draw) {
                enqueueScaled(img, x - (count - 1 - i) * step - charW,
                        y, digits[count - 1 - i] * charW, clipH, charW, clipW,
                        cellIdx, (byte) 0, imgNum);
            }
        }
        return count;
    }

    /**
     * Measures first with a non-drawing right-aligned call, then draws left to right starting half
     * of charW times the digit count to the left of cx. It uses a one-pixel gap, source y 0 and
     * clipW as the source height. Example: three digits of width 8 start at cx - 12 and, with the
     * two gaps, span 26 pixels to cx + 14.
     */
    public static void drawNumberCentered(int img, int n, int cx, int y,
            int charW, int clipW, int imgNum, int cellIdx) {
        int digitCount = drawNumberRightAligned(img, n, cx, y, charW, 1, cellIdx,
                imgNum, clipW, 0, false);
        drawNumber(img, n, cx - (charW * digitCount) / 2,
                y, charW, 1, cellIdx, imgNum, clipW, 0, true);
    }

    /**
     * Works the same as drawNumber with draw fixed to true, so it always queues and still returns
     * the digit count.
     */
    public static int drawNumberLeft(int img, int n, int x, int y,
            int charW, int pad, int cellIdx, int imgNum, int clipW, int clipH) {
        int step = charW + pad;
        int count = 0;
        int[] digits = new int[10];
        do {
            digits[count++] = n % 10;
            n /= 10;
        } while (n > 0);
        for (int i = 0; i < count; i++) {
            enqueueScaled(img, x + i * step, y,
                    digits[count - 1 - i] * charW, clipH, charW, clipW,
                    cellIdx, (byte) 0, imgNum);
        }
        return count;
    }

    /**
     * Queues the strip's eleventh cell, at source x charW * 10 just past digits 0 to 9, starting
     * at x. It then queues the number right-aligned with no gap so that it ends at x, which puts
     * that cell directly after the digits.
     */
    public static void drawNumberPair(int img, int n, int baseX, int x,
            int y, int charW, int clipW, int imgNum, int cellIdx, int clipH) {
        enqueueScaled(img, x, y, charW * 10, clipH,
                charW, clipW, cellIdx, (byte) 0, imgNum);
        drawNumberRightAligned(img, n, x, y, charW, 0, cellIdx, imgNum, clipW, clipH,
                true);
    }

    // Intentionally empty.
    public static void ignoreDraw(int x, int y, int w, int h,
            int alpha, int color, int lineW, int style) {

    }

    /**
     * Lays text out as one queued text entry per character, on a grid whose cell width is the font
     * width of one fixed wide character and whose row step is the font height plus 2. Each
     * character is placed at the middle of its column via the charW / 2 offset. Example: width 100
     * and cell width 12 give 8 per line, so index 9 goes to column 1 of row 1. A width narrower
     * than one cell makes perLine 0, and the modulo then throws ArithmeticException.
     */
    public static final void enqueueWrappedText(int x, int y, String text, int width) {
        int charW = GameCanvas.font.charWidth('\u5b57');
        int charH = GameCanvas.font.getHeight();
        int perLine = width / charW;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            enqueueText((byte) 4, text.substring(i, i + 1),
                    x + (i % perLine) * charW + charW / 2,
                    y + (i / perLine) * (charH + 2), 17, 0, 30);
        }
    }

    /**
     * Row 0 of spriteData is a rectangle table of four shorts per entry (left, top, width,
     * height), and group groupIdx is read from row groupIdx + 2. Each piece in a group takes four
     * shorts: rectangle index, transform code, x offset and y offset. Any exception, such as a bad
     * index, is printed with groupIdx and img, and pieces queued before it stay in the queue.
     */
    public static final void drawSprites(int img, int groupIdx, int x, int y,
            short[][] spriteData, boolean flipH, boolean flipV, int imgNum) {
        try {
            short[] seq = spriteData[groupIdx + 2];
            for (int i = 0; i < seq.length; i += 4) {
                int strip = (seq[i] << 2);
                int typ = seq[i + 1];
                short left = spriteData[0][strip];
                short top = spriteData[0][strip + 1];
                short width = spriteData[0][strip + 2];
                short height = spriteData[0][strip + 3];
                int actualX = x;
                int actualY = y;
                // The first switch renumbers codes 1 to 7: 1 and 2 swap, 3 stays, 4 goes to 6, 5
                // to 4, 6 to 7 and 7 to 5. Code 0 and any other value pass through unchanged.
                switch (typ) {
                case 1:
                    typ = 2;
                    break;
                case 2:
                    typ = 1;
                    break;
                case 3:
                    typ = 3;
                    break;
                case 4:
                    typ = 6;
                    break;
                case 5:
                    typ = 4;
                    break;
                case 6:
                    typ = 7;
                    break;
                case 7:
                    typ = 5;
                    break;
                default:
                    break;
                }
                // A horizontal flip mirrors the x offset and toggles the value-2 bit of the code,
                // so a plain piece becomes code 2 and a code 2 becomes plain.
                if (flipH) {
                    actualX -= seq[i + 2];
                    actualY += seq[i + 3];
                    typ ^= 2;
                } else {
                    actualX += seq[i + 2];
                    actualY += seq[i + 3];
                }
                // The second switch subtracts the piece's width or height from the point for codes
                // 1 to 7 and maps each code to the flip value sent to enqueueScaled. Codes 5 to 7
                // subtract height from x and width from y, the reverse of codes 1 to 3. Example:
                // stored code 1 becomes 2, so unflipped it shifts left by width and goes out as 1,
                // while flipped it becomes 0 and goes out unshifted as 0.
                switch (typ) {
                case 1:
                    actualY -= height;
                    typ = 2;
                    break;
                case 2:
                    actualX -= width;
                    typ = 1;
                    break;
                case 3:
                    actualX -= width;
                    actualY -= height;
                    typ = 3;
                    break;
                case 4:
                    typ = 5;
                    break;
                case 5:
                    actualY -= width;
                    typ = 7;
                    break;
                case 6:
                    actualX -= height;
                    typ = 4;
                    break;
                case 7:
                    actualX -= height;
                    actualY -= width;
                    typ = 6;
                    break;
                default:
                    break;
                }
                enqueueScaled(img, actualX, actualY, left, top, width, height,
                        20, (byte) typ, imgNum);
            }
        } catch (Exception e) {
            System.out.println(groupIdx + "   " + img);
            e.printStackTrace();
        }
    }

    /**
     * Does the same per-piece work as drawSprites, but the rectangles come from the flat
     * spriteData array and the group is indexData[groupIdx], with no offset of 2.
     */
    public static final void drawSpritesFromList(int img, int groupIdx, int x, int y,
            short[][] indexData, short[] spriteData, boolean flipH, boolean flipV,
            int imgNum) {
        try {
            short[] seq = indexData[groupIdx];
            for (int i = 0; i < seq.length; i += 4) {
                int strip = (seq[i] << 2);
                int typ = seq[i + 1];
                short left = spriteData[strip];
                short top = spriteData[strip + 1];
                short width = spriteData[strip + 2];
                short height = spriteData[strip + 3];
                int actualX = x;
                int actualY = y;
                switch (typ) {
                case 1:
                    typ = 2;
                    break;
                case 2:
                    typ = 1;
                    break;
                case 3:
                    typ = 3;
                    break;
                case 4:
                    typ = 6;
                    break;
                case 5:
                    typ = 4;
                    break;
                case 6:
                    typ = 7;
                    break;
                case 7:
                    typ = 5;
                    break;
                default:
                    break;
                }
                if (flipH) {
                    actualX -= seq[i + 2];
                    actualY += seq[i + 3];
                    typ ^= 2;
                } else {
                    actualX += seq[i + 2];
                    actualY += seq[i + 3];
                }
                switch (typ) {
                case 1:
                    actualY -= height;
                    typ = 2;
                    break;
                case 2:
                    actualX -= width;
                    typ = 1;
                    break;
                case 3:
                    actualX -= width;
                    actualY -= height;
                    typ = 3;
                    break;
                case 4:
                    typ = 5;
                    break;
                case 5:
                    actualY -= width;
                    typ = 7;
                    break;
                case 6:
                    actualX -= height;
                    typ = 4;
                    break;
                case 7:
                    actualX -= height;
                    actualY -= width;
                    typ = 6;
                    break;
                default:
                    break;
                }
                enqueueScaled(img, actualX, actualY, left, top, width, height,
                        20, (byte) typ, imgNum);
            }
        } catch (Exception e) {
            System.out.println(groupIdx + "   " + img);
            e.printStackTrace();
        }
    }

    /**
     * Each piece takes five entries: rectangle index, x offset, y offset, the x offset used when
     * flipped, and a flip flag. Flipping swaps in the precomputed offset at i + 3 rather than
     * negating. Rectangle bytes are read unsigned, so each value spans 0 to 255. The flag maps 0
     * to flip 0 and any other value to 1, and flipH reverses that mapping.
     */
    public static void drawByteIndexed(int img, int x, int y, boolean flipH,
            short[] tileIndices, byte[][] tileValues, int imgNum) {
        for (int i = 0; i < tileIndices.length; i += 5) {
            enqueueScaled(img,
                    x + tileIndices[i + (flipH ? 3 : 1)],
                    y + tileIndices[i + 2],
                    toUnsigned(tileValues[tileIndices[i]][0]),
                    toUnsigned(tileValues[tileIndices[i]][1]),
                    toUnsigned(tileValues[tileIndices[i]][2]),
                    toUnsigned(tileValues[tileIndices[i]][3]), 36,
                    flipH
                            ? (tileIndices[i + 4] == 0 ? (byte) 1 : (byte) 0)
                            : (tileIndices[i + 4] == 0 ? (byte) 0 : (byte) 1),
                    imgNum);
        }
    }

    /**
     * Maps a signed byte to 0..255: -1 becomes 255, -128 becomes 128, and 0 to 127 stay as they
     * are.
     */
    public static int toUnsigned(byte b) {
        int v = b;
        if (v < 0) {
            v += 256;
        }
        return v;
    }

    /**
     * Pieces are bytes here, so the rectangle index is read unsigned (up to 255) while the offsets
     * stay signed (-128 to 127). Flipping XORs the stored flag with 1, which toggles only its
     * lowest bit: 0 becomes 1 and 3 becomes 2.
     */
    public static void drawByteShortIndexed(int img, int x, int y, boolean flipH,
            short[][] tileValues, byte[] tileIndices, int imgNum) {
        for (int i = 0; i < tileIndices.length; i += 5) {
            enqueueScaled(img,
                    x + tileIndices[i + (flipH ? 3 : 1)],
                    y + tileIndices[i + 2],
                    tileValues[toUnsigned(tileIndices[i])][0],
                    tileValues[toUnsigned(tileIndices[i])][1],
                    tileValues[toUnsigned(tileIndices[i])][2],
                    tileValues[toUnsigned(tileIndices[i])][3], 36,
                    flipH ? (byte) (tileIndices[i + 4] ^ 1)
                            : tileIndices[i + 4],
                    imgNum);
        }
    }

    /**
     * Pieces and rectangles are both shorts and are used as stored, and the flag is narrowed to a
     * byte after the optional XOR.
     */
    public static void drawBytePieces(int img, int x, int y, boolean flipH,
            short[][] tileIndices, short[] tileValues, int imgNum) {
        for (int i = 0; i < tileValues.length; i += 5) {
            enqueueScaled(img,
                    x + tileValues[i + (flipH ? 3 : 1)],
                    y + tileValues[i + 2],
                    tileIndices[tileValues[i]][0],
                    tileIndices[tileValues[i]][1],
                    tileIndices[tileValues[i]][2],
                    tileIndices[tileValues[i]][3], 36,
                    flipH ? (byte) (tileValues[i + 4] ^ 1)
                            : (byte) tileValues[i + 4],
                    imgNum);
        }
    }

    /**
     * Pieces and rectangles are both bytes, and every lookup goes through toUnsigned, so indices
     * and rectangle values span 0 to 255 while the offsets stay signed.
     */
    public static void drawShortTiles(int img, int x, int y, boolean flipH,
            byte[][] tileIndices, byte[] tileValues, int imgNum) {
        for (int i = 0; i < tileValues.length; i += 5) {
            enqueueScaled(img,
                    x + tileValues[i + (flipH ? 3 : 1)],
                    y + tileValues[i + 2],
                    toUnsigned(tileIndices[toUnsigned(tileValues[i])][0]),
                    toUnsigned(tileIndices[toUnsigned(tileValues[i])][1]),
                    toUnsigned(tileIndices[toUnsigned(tileValues[i])][2]),
                    toUnsigned(tileIndices[toUnsigned(tileValues[i])][3]), 36,
                    flipH ? (byte) (tileValues[i + 4] ^ 1)
                            : tileValues[i + 4],
                    imgNum);
        }
    }

    /**
     * Short pieces index byte rectangles, whose values are read unsigned.
     */
    public static void drawBytesTiles(int img, int x, int y, boolean flipH,
            byte[][] tileIndices, short[] tileValues, int imgNum) {
        for (int i = 0; i < tileValues.length; i += 5) {
            enqueueScaled(img,
                    x + tileValues[i + (flipH ? 3 : 1)],
                    y + tileValues[i + 2],
                    toUnsigned(tileIndices[tileValues[i]][0]),
                    toUnsigned(tileIndices[tileValues[i]][1]),
                    toUnsigned(tileIndices[tileValues[i]][2]),
                    toUnsigned(tileIndices[tileValues[i]][3]), 36,
                    flipH ? (byte) (tileValues[i + 4] ^ 1)
                            : (byte) tileValues[i + 4],
                    imgNum);
        }
    }

    /**
     * Queues shape type 2 with a filled arc from 0 through 360 degrees, so the full arc inside the
     * w by h box is queued, subject to the on-screen test in enqueueConditional.
     */
    public static void drawSimple(int x, int y, int w, int h, int color) {
        enqueueConditional((byte) 2, x, y, w, h, 0, 360, true, 36, color, 0);
    }

    // Records the current slot and moves to the next one, wrapping at 800.
    public static void advanceQueue() {
        // objCount grows by one per queued entry and, unlike frameCounter, is not wrapped here, so
        // the length of objIndices bounds how many entries can be recorded.
        GameUtils.objIndices[GameUtils.objCount++] = GameUtils.frameCounter;
        // Wrapping reuses slots from 0, and each enqueue method writes only its own fields, so a
        // reused slot keeps earlier values in any arrays the new entry does not set.
        if (++GameUtils.frameCounter == 800) {
            GameUtils.frameCounter = 0;
        }
    }

    /**
     * Text is queued without the on-screen test, and the width, height and clip fields are not
     * written.
     */
    public static void enqueueText(byte shapeType, String text, int x, int y,
            int anchor, int color, int lineWidth) {
        GameUtils.text[GameUtils.frameCounter] = text;
        GameUtils.shapeType[GameUtils.frameCounter] = shapeType;
        GameUtils.posX[GameUtils.frameCounter] = (short) x;
        GameUtils.posY[GameUtils.frameCounter] = (short) y;
        GameUtils.anchor[GameUtils.frameCounter] = anchor;
        GameUtils.color[GameUtils.frameCounter] = color;
        GameUtils.lineWidth[GameUtils.frameCounter] = (short) lineWidth;
        advanceQueue();
    }

    /**
     * Works like enqueueText but also stores a clip rectangle. Each coordinate is cast to short,
     * so values outside -32768 to 32767 wrap.
     */
    public static void enqueueTextFull(byte shapeType, String text, int x, int y,
            int clipX, int clipY, int clipW, int clipH, int anchor, int color,
            int lineWidth) {
        GameUtils.text[GameUtils.frameCounter] = text;
        GameUtils.shapeType[GameUtils.frameCounter] = shapeType;
        GameUtils.posX[GameUtils.frameCounter] = (short) x;
        GameUtils.posY[GameUtils.frameCounter] = (short) y;
        GameUtils.anchor[GameUtils.frameCounter] = anchor;
        GameUtils.color[GameUtils.frameCounter] = color;
        GameUtils.lineWidth[GameUtils.frameCounter] = (short) lineWidth;
        GameUtils.clipX[GameUtils.frameCounter] = (short) clipX;
        GameUtils.clipY[GameUtils.frameCounter] = (short) clipY;
        GameUtils.clipWidth[GameUtils.frameCounter] = (short) clipW;
        GameUtils.clipHeight[GameUtils.frameCounter] = (short) clipH;
        advanceQueue();
    }

    /**
     * The alpha argument serves as the anchor, both for the on-screen test and in the stored
     * entry. Nothing is queued when the test fails.
     */
    public static void enqueueRectFlag(byte shapeType, int x, int y, int w, int h,
            boolean filled, int alpha, int color, int lineWidth) {
        if (GameUtils.inScreen(x, y, w, h, alpha)) {
            GameUtils.shapeType[GameUtils.frameCounter] = shapeType;
            GameUtils.posX[GameUtils.frameCounter] = (short) x;
            GameUtils.posY[GameUtils.frameCounter] = (short) y;
            GameUtils.width[GameUtils.frameCounter] = (short) w;
            GameUtils.height[GameUtils.frameCounter] = (short) h;
            GameUtils.anchor[GameUtils.frameCounter] = alpha;
            GameUtils.color[GameUtils.frameCounter] = color;
            GameUtils.filled[GameUtils.frameCounter] = filled;
            GameUtils.lineWidth[GameUtils.frameCounter] = (short) lineWidth;
            advanceQueue();
        }
    }

    /**
     * Queued without the on-screen test. The byte image index is widened with its sign, so -1 is
     * stored as -1, and clipX is the only clip field written.
     */
    public static void enqueueByteSprite(byte shapeType, byte imgIdx, int x, int y,
            int clipX, int anchor, byte flip, int lineWidth) {
        GameUtils.imageIndex[GameUtils.frameCounter] = (short) imgIdx;
        GameUtils.posX[GameUtils.frameCounter] = (short) x;
        GameUtils.posY[GameUtils.frameCounter] = (short) y;
        GameUtils.clipX[GameUtils.frameCounter] = (short) clipX;
        GameUtils.anchor[GameUtils.frameCounter] = anchor;
        GameUtils.flipMode[GameUtils.frameCounter] = flip;
        GameUtils.lineWidth[GameUtils.frameCounter] = (short) lineWidth;
        GameUtils.shapeType[GameUtils.frameCounter] = shapeType;
        advanceQueue();
    }

    /**
     * Does the same as enqueueRectFlag but without the filled field.
     */
    public static void enqueueRect(byte shapeType, int x, int y, int w, int h,
            int alpha, int color, int lineWidth) {
        if (GameUtils.inScreen(x, y, w, h, alpha)) {
            GameUtils.shapeType[GameUtils.frameCounter] = shapeType;
            GameUtils.posX[GameUtils.frameCounter] = (short) x;
            GameUtils.posY[GameUtils.frameCounter] = (short) y;
            GameUtils.width[GameUtils.frameCounter] = (short) w;
            GameUtils.height[GameUtils.frameCounter] = (short) h;
            GameUtils.anchor[GameUtils.frameCounter] = alpha;
            GameUtils.color[GameUtils.frameCounter] = color;
            GameUtils.lineWidth[GameUtils.frameCounter] = (short) lineWidth;
            advanceQueue();
        }
    }

    /**
     * Stores the start and sweep angles as shorts along with the box, after the same on-screen
     * test.
     */
    public static void enqueueConditional(byte shapeType, int x, int y, int w, int h,
            int startAngle, int arcAngle, boolean filled, int anchor,
            int color, int lineWidth) {
        if (GameUtils.inScreen(x, y, w, h, anchor)) {
            GameUtils.shapeType[GameUtils.frameCounter] = shapeType;
            GameUtils.posX[GameUtils.frameCounter] = (short) x;
            GameUtils.posY[GameUtils.frameCounter] = (short) y;
            GameUtils.width[GameUtils.frameCounter] = (short) w;
            GameUtils.height[GameUtils.frameCounter] = (short) h;
            GameUtils.arcStartAngle[GameUtils.frameCounter] = (short) startAngle;
            GameUtils.arcAngle[GameUtils.frameCounter] = (short) arcAngle;
            GameUtils.filled[GameUtils.frameCounter] = filled;
            GameUtils.anchor[GameUtils.frameCounter] = anchor;
            GameUtils.color[GameUtils.frameCounter] = color;
            GameUtils.lineWidth[GameUtils.frameCounter] = (short) lineWidth;
            advanceQueue();
        }
    }

    /**
     * An image index with no loaded image queues nothing. Otherwise the entry covers the whole
     * image, with the clip running from 0,0 to its width and height, and the image is looked up
     * again for each size read.
     */
    public static void enqueueImage(int imgIdx, int x, int y, int anchor, byte flip,
            int lineWidth) {
        if (GameUtils.getImage(imgIdx) != null && GameUtils.inScreen(x, y, GameUtils.getImage(imgIdx).getWidth(),
                GameUtils.getImage(imgIdx).getHeight(), anchor)) {
            GameUtils.imageIndex[GameUtils.frameCounter] = (short) imgIdx;
            GameUtils.posX[GameUtils.frameCounter] = (short) x;
            GameUtils.posY[GameUtils.frameCounter] = (short) y;
            GameUtils.clipX[GameUtils.frameCounter] = 0;
            GameUtils.clipY[GameUtils.frameCounter] = 0;
            GameUtils.clipWidth[GameUtils.frameCounter] = (short) GameUtils.getImage(imgIdx).getWidth();
            GameUtils.clipHeight[GameUtils.frameCounter] = (short) GameUtils.getImage(imgIdx).getHeight();
            GameUtils.anchor[GameUtils.frameCounter] = anchor;
            GameUtils.flipMode[GameUtils.frameCounter] = flip;
            GameUtils.lineWidth[GameUtils.frameCounter] = (short) lineWidth;
            GameUtils.shapeType[GameUtils.frameCounter] = 5;
            advanceQueue();
        }
    }

    /**
     * The shared path for image pieces. The on-screen test uses the clip size as the drawn size,
     * and every int is cast to short, so x = 40000 would be stored as -25536. Shape type 5 is the
     * value every image enqueue here sets.
     */
    public static void enqueueScaled(int imgIdx, int x, int y, int clipX, int clipY,
            int clipW, int clipH, int anchor, byte flip, int lineWidth) {
        if (GameUtils.inScreen(x, y, clipW, clipH, anchor)) {
            GameUtils.imageIndex[GameUtils.frameCounter] = (short) imgIdx;
            GameUtils.posX[GameUtils.frameCounter] = (short) x;
            GameUtils.posY[GameUtils.frameCounter] = (short) y;
            GameUtils.clipX[GameUtils.frameCounter] = (short) clipX;
            GameUtils.clipY[GameUtils.frameCounter] = (short) clipY;
            GameUtils.clipWidth[GameUtils.frameCounter] = (short) clipW;
            GameUtils.clipHeight[GameUtils.frameCounter] = (short) clipH;
            GameUtils.anchor[GameUtils.frameCounter] = anchor;
            GameUtils.flipMode[GameUtils.frameCounter] = flip;
            GameUtils.lineWidth[GameUtils.frameCounter] = (short) lineWidth;
            GameUtils.shapeType[GameUtils.frameCounter] = 5;
            advanceQueue();
        }
    }

    /**
     * rect holds the x, y, width and height of the source area. Its bytes are widened with their
     * sign, so a byte cast from 200 reads as -56, unlike the helpers above that go through
     * toUnsigned.
     */
    public static void enqueueByteArray(int imgIdx, int x, int y, byte[] rect,
            int anchor, byte flip, int lineWidth) {
        if (GameUtils.inScreen(x, y, rect[2], rect[3], anchor)) {
            GameUtils.imageIndex[GameUtils.frameCounter] = (short) imgIdx;
            GameUtils.posX[GameUtils.frameCounter] = (short) x;
            GameUtils.posY[GameUtils.frameCounter] = (short) y;
            GameUtils.clipX[GameUtils.frameCounter] = rect[0];
            GameUtils.clipY[GameUtils.frameCounter] = rect[1];
            GameUtils.clipWidth[GameUtils.frameCounter] = rect[2];
            GameUtils.clipHeight[GameUtils.frameCounter] = rect[3];
            GameUtils.anchor[GameUtils.frameCounter] = anchor;
            GameUtils.flipMode[GameUtils.frameCounter] = flip;
            GameUtils.lineWidth[GameUtils.frameCounter] = (short) lineWidth;
            GameUtils.shapeType[GameUtils.frameCounter] = 5;
            advanceQueue();
        }
    }

    /**
     * Works the same as enqueueByteArray, with a short rectangle whose values are used as stored.
     */
    public static void enqueueShortArray(int imgIdx, int x, int y, short[] rect,
            int anchor, byte flip, int lineWidth) {
        if (GameUtils.inScreen(x, y, rect[2], rect[3], anchor)) {
            GameUtils.imageIndex[GameUtils.frameCounter] = (short) imgIdx;
            GameUtils.posX[GameUtils.frameCounter] = (short) x;
            GameUtils.posY[GameUtils.frameCounter] = (short) y;
            GameUtils.clipX[GameUtils.frameCounter] = rect[0];
            GameUtils.clipY[GameUtils.frameCounter] = rect[1];
            GameUtils.clipWidth[GameUtils.frameCounter] = rect[2];
            GameUtils.clipHeight[GameUtils.frameCounter] = rect[3];
            GameUtils.anchor[GameUtils.frameCounter] = anchor;
            GameUtils.flipMode[GameUtils.frameCounter] = flip;
            GameUtils.lineWidth[GameUtils.frameCounter] = (short) lineWidth;
            GameUtils.shapeType[GameUtils.frameCounter] = 5;
            advanceQueue();
        }
    }

    /**
     * Works the same with an int rectangle, each value cast to short when stored.
     */
    public static void enqueueIntArray(int imgIdx, int x, int y, int[] rect,
            int anchor, byte flip, int lineWidth) {
        if (GameUtils.inScreen(x, y, rect[2], rect[3], anchor)) {
            GameUtils.imageIndex[GameUtils.frameCounter] = (short) imgIdx;
            GameUtils.posX[GameUtils.frameCounter] = (short) x;
            GameUtils.posY[GameUtils.frameCounter] = (short) y;
            GameUtils.clipX[GameUtils.frameCounter] = (short) rect[0];
            GameUtils.clipY[GameUtils.frameCounter] = (short) rect[1];
            GameUtils.clipWidth[GameUtils.frameCounter] = (short) rect[2];
            GameUtils.clipHeight[GameUtils.frameCounter] = (short) rect[3];
            GameUtils.anchor[GameUtils.frameCounter] = anchor;
            GameUtils.flipMode[GameUtils.frameCounter] = flip;
            GameUtils.lineWidth[GameUtils.frameCounter] = (short) lineWidth;
            GameUtils.shapeType[GameUtils.frameCounter] = 5;
            advanceQueue();
        }
    }
}
