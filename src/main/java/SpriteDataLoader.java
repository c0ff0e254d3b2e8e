/*
 * Loads binary sprite and animation data from the classpath into static arrays, and holds a set of
 * inline byte tables. loadAllResources is the entry point: it calls loadShortFrameSet for files
 * whose contents are flattened into one short[][], and loadObjectSet for files whose header,
 * frames and byte blocks are kept as separate arrays. Both parsers read the same record layout
 * through readShortsFromStream, readShortArray and readByteArray, while the other load methods
 * read simpler formats where each row is prefixed by its length. Multi-byte values are read
 * big-endian, and every loader catches its own exceptions, prints a message and returns what it
 * had built, so a failed load leaves null or partial data instead of throwing.
 */
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Nearly all state and loaders are static; only noOp and loadFrameData3 need an instance.
 */
public class SpriteDataLoader extends Config {
    /**
     * The inline tables below are filled when the class is initialised, and their rows differ in
     * length even within one table, so code that reads them must use each row's own length rather
     * than a fixed width.
     */
    static byte[][] playerMotionTable = {new byte[]{21, 3, 1, 21, 2, 1}, new byte[]{21, 4, 1, 21, 0, 30}, new byte[]{21, 1, 1, 21, 3, 4}, new byte[]{21, 2, 1, 21, 3, 4}, new byte[]{9, 3, 1, 9, 36, 36}, new byte[]{9, 4, 1, 9, 31, 31}, new byte[]{9, 1, 1, 9, 40, 40}, new byte[]{9, 2, 1, 9, 40, 40}, new byte[]{10, 3, 1, 9, 36, 37, 38, 39}, new byte[]{10, 4, 1, 9, 32, 33, 34, 35}, new byte[]{10, 1, 1, 9, 40, 41, 42, 43}, new byte[]{10, 2, 1, 9, 40, 41, 42, 43}, new byte[]{21, 3, 2, 21, 9, 10}, new byte[]{21, 4, 2, 21, 5, 6}, new byte[]{21, 1, 2, 21, 7, 8}, new byte[]{21, 2, 2, 21, 7, 8}, new byte[]{9, 3, 2, 9, 49, 49}, new byte[]{9, 4, 2, 9, 44, 44}, new byte[]{9, 1, 2, 9, 54, 54}, new byte[]{9, 2, 2, 9, 54, 54}, new byte[]{10, 3, 2, 9, 49, 50, 51, 52}, new byte[]{10, 4, 2, 9, 44, 45, 46, 47}, new byte[]{10, 1, 2, 9, 54, 56, 55, 57}, new byte[]{10, 2, 2, 9, 54, 56, 55, 57}, new byte[]{21, 3, 3, 21, 13, 14}, new byte[]{21, 4, 3, 21, 11, 12}, new byte[]{21, 1, 3, 21, 15, 16}, new byte[]{21, 2, 3, 21, 15, 16}, new byte[]{9, 3, 3, 9, 62, 62}, new byte[]{9, 4, 3, 9, 58, 58}, new byte[]{9, 1, 3, 9, 66, 66}, new byte[]{9, 2, 3, 9, 66, 66}, new byte[]{10, 3, 3, 9, 62, 63, 64, 65}, new byte[]{10, 4, 3, 9, 58, 59, 60, 61}, new byte[]{10, 1, 3, 9, 66, 67, 68, 69}, new byte[]{10, 2, 3, 9, 66, 67, 68, 69}, new byte[]{21, 3, 4, 21, 19, 20}, new byte[]{21, 4, 4, 21, 17, 18}, new byte[]{21, 1, 4, 21, 21, 78}, new byte[]{21, 2, 4, 21, 21, 78}, new byte[]{9, 3, 4, 9, 74, 74}, new byte[]{9, 4, 4, 9, 70, 70}, new byte[]{9, 1, 4, 9, 79, 79}, new byte[]{9, 2, 4, 9, 79, 79}, new byte[]{10, 3, 4, 9, 74, 75, 76, 77}, new byte[]{10, 4, 4, 9, 70, 71, 72, 73}, new byte[]{10, 1, 4, 9, 79, 80, 81, 82}, new byte[]{10, 2, 4, 9, 79, 80, 81, 82}};
    static byte[][] playerMotionTableAlt = {new byte[]{21, 3, 1, 21, 1, 22}, new byte[]{21, 4, 1, 21, 0, 17}, new byte[]{21, 1, 1, 21, 2, 27}, new byte[]{21, 2, 1, 21, 2, 27}, new byte[]{9, 3, 1, 9, 23, 23}, new byte[]{9, 4, 1, 9, 18, 18}, new byte[]{9, 1, 1, 9, 28, 28}, new byte[]{9, 2, 1, 9, 28, 28}, new byte[]{10, 3, 1, 9, 23, 24, 25, 26}, new byte[]{10, 4, 1, 9, 18, 19, 20, 21}, new byte[]{10, 1, 1, 9, 28, 29, 30, 31}, new byte[]{10, 2, 1, 9, 28, 29, 30, 31}, new byte[]{21, 3, 2, 21, 4, 37}, new byte[]{21, 4, 2, 21, 3, 32}, new byte[]{21, 1, 2, 21, 5, 42}, new byte[]{21, 2, 2, 21, 5, 42}, new byte[]{9, 3, 2, 9, 38, 38}, new byte[]{9, 4, 2, 9, 33, 33}, new byte[]{9, 1, 2, 9, 43, 43}, new byte[]{9, 2, 2, 9, 43, 43}, new byte[]{10, 3, 2, 9, 38, 39, 40, 41}, new byte[]{10, 4, 2, 9, 33, 34, 35, 36}, new byte[]{10, 1, 2, 9, 43, 44, 45, 46}, new byte[]{10, 2, 2, 9, 43, 44, 45, 46}, new byte[]{21, 3, 3, 21, 7, 52}, new byte[]{21, 4, 3, 21, 6, 47}, new byte[]{21, 1, 3, 21, 8, 57}, new byte[]{21, 2, 3, 21, 8, 57}, new byte[]{9, 3, 3, 9, 53, 53}, new byte[]{9, 4, 3, 9, 48, 48}, new byte[]{9, 1, 3, 9, 58, 58}, new byte[]{9, 2, 3, 9, 58, 58}, new byte[]{10, 3, 3, 9, 53, 54, 55, 56}, new byte[]{10, 4, 3, 9, 48, 49, 50, 51}, new byte[]{10, 1, 3, 9, 58, 59, 60, 61}, new byte[]{10, 2, 3, 9, 58, 59, 60, 61}, new byte[]{21, 3, 4, 21, 10, 67}, new byte[]{21, 4, 4, 21, 9, 62}, new byte[]{21, 1, 4, 21, 11, 12}, new byte[]{21, 2, 4, 21, 11, 12}, new byte[]{9, 3, 4, 9, 68, 68}, new byte[]{9, 4, 4, 9, 63, 63}, new byte[]{9, 1, 4, 9, 72, 72}, new byte[]{9, 2, 4, 9, 72, 72}, new byte[]{10, 3, 4, 9, 68, 69, 70, 71}, new byte[]{10, 4, 4, 9, 63, 64, 65, 66}, new byte[]{10, 1, 4, 9, 72, 73, 74, 75}, new byte[]{10, 2, 4, 9, 72, 73, 74, 75}};
    static byte[][] enemyMotionTable = {new byte[]{21, 3, 1, 21, 2, 18}, new byte[]{21, 4, 1, 21, 0, 14}, new byte[]{21, 1, 1, 21, 3, 23}, new byte[]{21, 2, 1, 21, 3, 23}, new byte[]{9, 3, 1, 9, 19, 19}, new byte[]{9, 4, 1, 9, 1, 1}, new byte[]{9, 1, 1, 9, 24, 24}, new byte[]{9, 2, 1, 9, 24, 24}, new byte[]{10, 3, 1, 9, 19, 20, 21, 22}, new byte[]{10, 4, 1, 9, 1, 15, 16, 17}, new byte[]{10, 1, 1, 9, 24, 25, 26}, new byte[]{10, 2, 1, 9, 24, 25, 26}, new byte[]{21, 3, 2, 21, 5, 33}, new byte[]{21, 4, 2, 21, 4, 28}, new byte[]{21, 1, 2, 21, 6, 38}, new byte[]{21, 2, 2, 21, 6, 38}, new byte[]{9, 3, 2, 9, 34, 34}, new byte[]{9, 4, 2, 9, 29, 29}, new byte[]{9, 1, 2, 9, 39, 39}, new byte[]{9, 2, 2, 9, 39, 39}, new byte[]{10, 3, 2, 9, 34, 35, 36, 37}, new byte[]{10, 4, 2, 9, 29, 30, 31, 32}, new byte[]{10, 1, 2, 9, 39, 40, 41, 42}, new byte[]{10, 2, 2, 9, 39, 40, 41, 42}, new byte[]{21, 3, 3, 21, 8, 48}, new byte[]{21, 4, 3, 21, 7, 43}, new byte[]{21, 1, 3, 21, 9, 53}, new byte[]{21, 2, 3, 21, 9, 53}, new byte[]{9, 3, 3, 9, 49, 49}, new byte[]{9, 4, 3, 9, 44, 44}, new byte[]{9, 1, 3, 9, 54, 54}, new byte[]{9, 2, 3, 9, 54, 54}, new byte[]{10, 3, 3, 9, 49, 50, 51, 52}, new byte[]{10, 4, 3, 9, 44, 45, 46, 47}, new byte[]{10, 1, 3, 9, 54, 55, 56, 57}, new byte[]{10, 2, 3, 9, 54, 55, 56, 57}, new byte[]{21, 3, 4, 21, 12, 62}, new byte[]{21, 4, 4, 21, 10, 11}, new byte[]{21, 1, 4, 21, 13, 67}, new byte[]{21, 2, 4, 21, 13, 67}, new byte[]{9, 3, 4, 9, 63, 63}, new byte[]{9, 4, 4, 9, 58, 58}, new byte[]{9, 1, 4, 9, 68, 68}, new byte[]{9, 2, 4, 9, 68, 68}, new byte[]{10, 3, 4, 9, 63, 64, 65, 66}, new byte[]{10, 4, 4, 9, 58, 59, 60, 61}, new byte[]{10, 1, 4, 9, 68, 69, 70, 71}, new byte[]{10, 2, 4, 9, 68, 69, 70, 71}};
    static byte[][] enemyMotionTableAlt = {new byte[]{21, 3, 1, 21, 4, 5}, new byte[]{21, 4, 1, 21, 0, 1}, new byte[]{21, 1, 1, 21, 8, 9}, new byte[]{21, 2, 1, 21, 8, 9}, new byte[]{9, 3, 1, 9, 6, 6}, new byte[]{9, 4, 1, 9, 2, 2}, new byte[]{9, 1, 1, 9, 10, 10}, new byte[]{9, 2, 1, 9, 10, 10}, new byte[]{10, 3, 1, 9, 6, 7, 58, 59}, new byte[]{10, 4, 1, 9, 2, 3, 56, 57}, new byte[]{10, 1, 1, 9, 10, 11, 60, 61}, new byte[]{10, 2, 1, 9, 10, 11, 60, 61}, new byte[]{21, 3, 2, 21, 16, 17}, new byte[]{21, 4, 2, 21, 12, 13}, new byte[]{21, 1, 2, 21, 20, 21}, new byte[]{21, 2, 2, 21, 20, 21}, new byte[]{9, 3, 2, 9, 18, 18}, new byte[]{9, 4, 2, 9, 14, 14}, new byte[]{9, 1, 2, 9, 22, 22}, new byte[]{9, 2, 2, 9, 22, 22}, new byte[]{10, 3, 2, 9, 18, 19, 64, 65}, new byte[]{10, 4, 2, 9, 14, 15, 62, 63}, new byte[]{10, 1, 2, 9, 22, 23, 66, 67}, new byte[]{10, 2, 2, 9, 22, 23, 66, 67}, new byte[]{21, 3, 3, 21, 28, 29}, new byte[]{21, 4, 3, 21, 24, 25}, new byte[]{21, 1, 3, 21, 32, 33}, new byte[]{21, 2, 3, 21, 32, 33}, new byte[]{9, 3, 3, 9, 30, 30}, new byte[]{9, 4, 3, 9, 26, 26}, new byte[]{9, 1, 3, 9, 34, 34}, new byte[]{9, 2, 3, 9, 34, 34}, new byte[]{10, 3, 3, 9, 30, 31, 71, 70}, new byte[]{10, 4, 3, 9, 26, 27, 68, 69}, new byte[]{10, 1, 3, 9, 34, 35, 72, 73}, new byte[]{10, 2, 3, 9, 34, 35, 72, 73}, new byte[]{21, 3, 4, 21, 40, 41}, new byte[]{21, 4, 4, 21, 36, 37}, new byte[]{21, 1, 4, 21, 44, 45}, new byte[]{21, 2, 4, 21, 44, 45}, new byte[]{9, 3, 4, 9, 42, 42}, new byte[]{9, 4, 4, 9, 38, 38}, new byte[]{9, 1, 4, 9, 46, 46}, new byte[]{9, 2, 4, 9, 46, 46}, new byte[]{10, 3, 4, 9, 42, 43, 74, 75}, new byte[]{10, 4, 4, 9, 38, 39, 78, 79}, new byte[]{10, 1, 4, 9, 46, 47, 76, 77}, new byte[]{10, 2, 4, 9, 46, 47, 76, 77}};
    static byte[][] bulletMotionTable = {new byte[]{21, 3, 1, 21, 4, 5}, new byte[]{21, 4, 1, 21, 0, 1}, new byte[]{21, 1, 1, 21, 8, 9}, new byte[]{21, 2, 1, 21, 8, 9}, new byte[]{9, 3, 1, 9, 6, 6}, new byte[]{9, 4, 1, 9, 2, 2}, new byte[]{9, 1, 1, 9, 10, 10}, new byte[]{9, 2, 1, 9, 10, 10}, new byte[]{10, 3, 1, 9, 6, 7, 58, 59}, new byte[]{10, 4, 1, 9, 2, 3, 56, 57}, new byte[]{10, 1, 1, 9, 10, 11, 60, 61}, new byte[]{10, 2, 1, 9, 10, 11, 60, 61}, new byte[]{21, 3, 2, 21, 16, 17}, new byte[]{21, 4, 2, 21, 12, 13}, new byte[]{21, 1, 2, 21, 20, 21}, new byte[]{21, 2, 2, 21, 20, 21}, new byte[]{9, 3, 2, 9, 18, 18}, new byte[]{9, 4, 2, 9, 14, 14}, new byte[]{9, 1, 2, 9, 22, 22}, new byte[]{9, 2, 2, 9, 22, 22}, new byte[]{10, 3, 2, 9, 18, 19, 64, 65}, new byte[]{10, 4, 2, 9, 14, 15, 62, 63}, new byte[]{10, 1, 2, 9, 22, 23, 66, 67}, new byte[]{10, 2, 2, 9, 22, 23, 66, 67}, new byte[]{21, 3, 3, 21, 28, 29}, new byte[]{21, 4, 3, 21, 24, 25}, new byte[]{21, 1, 3, 21, 32, 33}, new byte[]{21, 2, 3, 21, 32, 33}, new byte[]{9, 3, 3, 9, 30, 30}, new byte[]{9, 4, 3, 9, 26, 26}, new byte[]{9, 1, 3, 9, 34, 34}, new byte[]{9, 2, 3, 9, 34, 34}, new byte[]{10, 3, 3, 9, 30, 31, 70, 71}, new byte[]{10, 4, 3, 9, 26, 27, 68, 69}, new byte[]{10, 1, 3, 9, 34, 35, 72, 73}, new byte[]{10, 2, 3, 9, 34, 35, 72, 73}, new byte[]{21, 3, 4, 21, 40, 41}, new byte[]{21, 4, 4, 21, 36, 37}, new byte[]{21, 1, 4, 21, 44, 45}, new byte[]{21, 2, 4, 21, 44, 45}, new byte[]{9, 3, 4, 9, 42, 42}, new byte[]{9, 4, 4, 9, 38, 38}, new byte[]{9, 1, 4, 9, 46, 46}, new byte[]{9, 2, 4, 9, 46, 46}, new byte[]{10, 3, 4, 9, 42, 43, 76, 77}, new byte[]{10, 4, 4, 9, 38, 39, 74, 75}, new byte[]{10, 1, 4, 9, 46, 47, 78, 79}, new byte[]{10, 2, 4, 9, 46, 47, 78, 79}};
    static byte[][] itemMotionTable = {new byte[]{21, 3, 1, 21, 56, 57}, new byte[]{21, 4, 1, 21, 51, 52}, new byte[]{21, 1, 1, 21, 61, 62}, new byte[]{21, 2, 1, 21, 61, 62}, new byte[]{9, 3, 1, 9, 58, 59}, new byte[]{9, 4, 1, 9, 53, 54}, new byte[]{9, 1, 1, 9, 63, 64}, new byte[]{9, 2, 1, 9, 63, 64}, new byte[]{10, 3, 1, 9, 59, 60}, new byte[]{10, 4, 1, 9, 54, 55}, new byte[]{10, 1, 1, 9, 64, 65}, new byte[]{10, 2, 1, 9, 64, 65}, new byte[]{21, 3, 2, 21, 5, 6}, new byte[]{21, 4, 2, 21, 0, 1}, new byte[]{21, 1, 2, 21, 10, 11}, new byte[]{21, 2, 2, 21, 10, 11}, new byte[]{9, 3, 2, 9, 7, 8}, new byte[]{9, 4, 2, 9, 2, 3}, new byte[]{9, 1, 2, 9, 12, 13}, new byte[]{9, 2, 2, 9, 12, 13}, new byte[]{10, 3, 2, 9, 8, 9}, new byte[]{10, 4, 2, 9, 3, 4}, new byte[]{10, 1, 2, 9, 13, 14}, new byte[]{10, 2, 2, 9, 13, 14}, new byte[]{21, 3, 3, 21, 41, 42}, new byte[]{21, 4, 3, 21, 36, 37}, new byte[]{21, 1, 3, 21, 46, 47}, new byte[]{21, 2, 3, 21, 46, 47}, new byte[]{9, 3, 3, 9, 43, 44}, new byte[]{9, 4, 3, 9, 38, 39}, new byte[]{9, 1, 3, 9, 48, 49}, new byte[]{9, 2, 3, 9, 48, 49}, new byte[]{10, 3, 3, 9, 44, 45}, new byte[]{10, 4, 3, 9, 39, 40}, new byte[]{10, 1, 3, 9, 49, 50}, new byte[]{10, 2, 3, 9, 49, 50}};
    static byte[][] spriteCodeTable = {new byte[]{9, 3, 9, 7, 8}, new byte[]{9, 4, 9, 2, 3}, new byte[]{9, 1, 9, 25, 26}, new byte[]{9, 2, 9, 12, 13}, new byte[]{21, 3, 21, 5, 6}, new byte[]{21, 4, 21, 0, 1}, new byte[]{21, 1, 21, 23, 24}, new byte[]{21, 2, 21, 10, 11}, new byte[]{10, 3, 9, 8, 9}, new byte[]{10, 4, 9, 3, 4}, new byte[]{10, 1, 9, 28, 27}, new byte[]{10, 2, 9, 13, 14}, new byte[]{17, 9, 13, 14}, new byte[]{42, 42, 2, 3}, new byte[]{8, 19, 0, 15, 0, 16, 17, 18, 19, 20}, new byte[]{40, 9, 15, 15, 15, 15, 15}, new byte[]{15, 15, 15, 15}, new byte[]{56, 9, 7, 8, 9, 10, 11, 12, 13, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14}};
    static byte[][] spriteCodeTableB = {new byte[]{9, 3, 9, 7, 8}, new byte[]{9, 4, 9, 2, 3}, new byte[]{9, 1, 9, 25, 26}, new byte[]{9, 2, 9, 12, 13}, new byte[]{21, 3, 21, 5, 6}, new byte[]{21, 4, 21, 0, 1}, new byte[]{21, 1, 21, 23, 24}, new byte[]{21, 2, 21, 10, 11}, new byte[]{10, 3, 9, 8, 9}, new byte[]{10, 4, 9, 3, 4}, new byte[]{10, 1, 9, 26, 27}, new byte[]{10, 2, 9, 13, 14}, new byte[]{17, 9, 13, 14}, new byte[]{42, 42, 2, 3}, new byte[]{8, 19, 0, 15, 0, 16, 17, 18, 19, 20}, new byte[]{40, 9, 15, 15, 15, 15, 15}, new byte[]{15, 15, 15, 15}, new byte[]{56, 9, 7, 8, 9, 10, 11, 12, 13, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14}};
    static byte[][] spriteCodeTableC = {new byte[]{9, 3, 9, 7, 8}, new byte[]{9, 4, 9, 2, 3}, new byte[]{9, 1, 9, 40, 41}, new byte[]{9, 2, 9, 12, 13}, new byte[]{21, 3, 21, 5, 6}, new byte[]{21, 4, 21, 0, 1}, new byte[]{21, 1, 21, 38, 39}, new byte[]{21, 2, 21, 10, 11}, new byte[]{10, 3, 9, 8, 9}, new byte[]{10, 4, 9, 3, 4}, new byte[]{10, 1, 9, 41, 42}, new byte[]{10, 2, 9, 13, 14}, new byte[]{17, 3, 17, 13, 14}, new byte[]{17, 4, 17, 13, 14}, new byte[]{17, 1, 17, 13, 14}, new byte[]{17, 2, 17, 13, 14}, new byte[]{42, 42, 2, 3}, new byte[]{8, 19, 0, 15, 0, 16, 17, 18, 19, 20}, new byte[]{40, 9, 15, 15, 15, 15, 15}, new byte[]{15, 15, 15, 15}, new byte[]{56, 9, 7, 8, 9, 10, 11, 12, 13, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14}};
    static byte[][] spriteCodeTableD = {new byte[]{9, 3, 9, 7, 8}, new byte[]{9, 4, 9, 2, 3}, new byte[]{9, 1, 9, 17, 18}, new byte[]{9, 2, 9, 12, 13}, new byte[]{21, 3, 21, 5, 6}, new byte[]{21, 4, 21, 0, 1}, new byte[]{21, 1, 21, 15, 16}, new byte[]{21, 2, 21, 10, 11}, new byte[]{10, 3, 9, 8, 9}, new byte[]{10, 4, 9, 3, 4}, new byte[]{10, 1, 9, 18, 19}, new byte[]{10, 2, 9, 13, 14}, new byte[]{17, 3, 17, 13, 14}, new byte[]{17, 4, 17, 13, 14}, new byte[]{17, 1, 17, 13, 14}, new byte[]{17, 2, 17, 13, 14}, new byte[]{42, 42, 2, 3}, new byte[]{8, 19, 0, 15, 0, 16, 17, 18, 19, 20}, new byte[]{40, 9, 15, 15, 15, 15, 15}, new byte[]{15, 15, 15, 15}, new byte[]{56, 9, 7, 8, 9, 10, 11, 12, 13, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14}};
    static byte[][] spriteCodeTableE = {new byte[]{9, 3, 9, 8, 9}, new byte[]{9, 4, 9, 2, 3}, new byte[]{9, 1, 9, 44, 45}, new byte[]{9, 2, 9, 14, 15}, new byte[]{21, 3, 21, 6, 7}, new byte[]{21, 4, 21, 0, 1}, new byte[]{21, 1, 21, 42, 43}, new byte[]{21, 2, 21, 12, 13}, new byte[]{10, 3, 9, 10, 11, 9, 11, 9, 11, 9, 11, 9, 11, 9}, new byte[]{10, 4, 9, 4, 5, 3, 5, 3, 5, 3, 5, 3, 5, 3, 5, 3}, new byte[]{10, 1, 9, 46, 47, 45, 47, 45, 47, 45, 47, 45, 47, 45}, new byte[]{10, 2, 9, 16, 17, 15, 17, 15, 17, 15, 17, 15, 17, 15}, new byte[]{17, 3, 17, 13, 14}, new byte[]{17, 4, 17, 13, 14}, new byte[]{17, 1, 17, 13, 14}, new byte[]{17, 2, 17, 13, 14}, new byte[]{42, 42, 2, 3}, new byte[]{8, 19, 0, 15, 0, 16, 17, 18, 19, 20}, new byte[]{40, 9, 15, 15, 15, 15, 15}, new byte[]{15, 15, 15, 15}, new byte[]{56, 9, 7, 8, 9, 10, 11, 12, 13, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14}};
    static byte[][] spriteCodeTableF = {new byte[]{9, 3, 9, 12, 13}, new byte[]{9, 4, 9, 2, 3}, new byte[]{9, 1, 9, 52, 53}, new byte[]{9, 2, 9, 29, 30}, new byte[]{21, 3, 21, 10, 11}, new byte[]{21, 4, 21, 0, 1}, new byte[]{21, 1, 21, 50, 51}, new byte[]{21, 2, 21, 27, 28}, new byte[]{10, 3, 9, 14, 15, 16, 17, 18, 19, 20, 25, 26, 13}, new byte[]{10, 4, 9, 4, 5, 6, 7, 8, 9, 21, 22, 23, 24}, new byte[]{10, 1, 9, 54, 55, 56, 57, 58, 59, 60, 61, 62, 53}, new byte[]{10, 2, 9, 31, 32, 33, 34, 35, 36, 37, 38, 39, 30}, new byte[]{17, 3, 17, 13, 14}, new byte[]{17, 4, 17, 13, 14}, new byte[]{17, 1, 17, 13, 14}, new byte[]{17, 2, 17, 13, 14}, new byte[]{42, 42, 2, 3}, new byte[]{8, 19, 0, 15, 0, 16, 17, 18, 19, 20}, new byte[]{40, 9, 15, 15, 15, 15, 15}, new byte[]{15, 15, 15, 15}, new byte[]{56, 9, 7, 8, 9, 10, 11, 12, 13, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14}};
    static byte[][] colorTable = {new byte[]{21, 3, 21, 7, 7, 8, 8, 7, 7, 9, 9}, new byte[]{21, 4, 21, 0, 0, 2, 2, 0, 0, 3, 3}, new byte[]{21, 1, 21, 4, 4, 5, 5, 4, 4, 6, 6}, new byte[]{21, 2, 21, 4, 4, 5, 5, 4, 4, 6, 6}, new byte[]{9, 3, 9, 7, 7, 11, 11}, new byte[]{9, 4, 9, 0, 0, 1, 1}, new byte[]{9, 1, 9, 4, 4, 10, 10}, new byte[]{9, 2, 9, 4, 4, 10, 10}};
    static byte[][] colorTableB = {new byte[]{21, 3, 21, 6, 6, 7, 7, 8, 8}, new byte[]{21, 4, 21, 0, 0, 1, 1, 2, 2}, new byte[]{21, 1, 21, 3, 3, 4, 4, 5, 5}, new byte[]{21, 2, 21, 3, 3, 4, 4, 5, 5}, new byte[]{9, 3, 9, 6, 6, 7, 7, 8, 8}, new byte[]{9, 4, 9, 0, 0, 1, 1, 2, 2}, new byte[]{9, 1, 9, 3, 3, 4, 4, 5, 5}, new byte[]{9, 2, 9, 3, 3, 4, 4, 5, 5}};
    static byte[][] scriptTable = {new byte[]{9, 21, 0, 1, 2, 0, 1, 2, 0, 1, 2}, new byte[]{21, 21, 0, 1, 2}, new byte[]{24, 10, 3, 3, 3, 3, 3}, new byte[]{10, 21, 3, 4, 5, 5}, new byte[]{17, 9, 15, 16}, new byte[]{42, 42, 0, 1, 2, 0, 1, 2, 0, 1, 2}, new byte[]{8, 19, 0, 15, 0, 16, 17, 18, 19, 20}, new byte[]{40, 9, 15, 15, 15, 15, 15}, new byte[]{15, 15, 15, 15}, new byte[]{56, 9, 7, 8, 9, 10, 11, 12, 13, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14}};
    static byte[][] scriptTableB = {new byte[]{9, 24, 13, 13, 13, 13, 13, 13}, new byte[]{21, 24, 13, 13, 13, 13, 13, 13}, new byte[]{24, 10, 13, 13, 13, 13}, new byte[]{10, 42, 13, 14, 15, 16, 17, 18, 26, 19, 20, 21, 18, 19, 22}, new byte[]{17, 42, 2, 2, 2}, new byte[]{15, 15, 2, 2}, new byte[]{42, 24, 13, 13, 13, 13, 13}, new byte[]{8, 19, 2, 3, 4, 5}, new byte[]{56, 9, 2, 2}};
    static byte[][] scriptTableC = {new byte[]{9, 21, 0, 1, 2, 0, 1, 2, 0, 1, 2}, new byte[]{21, 21, 0, 1, 2, 0, 1, 2, 0, 1, 2}, new byte[]{24, 10, 3, 3, 3, 3}, new byte[]{10, 21, 3, 4, 5, 6, 6}, new byte[]{17, 9, 28, 28}, new byte[]{42, 42, 0, 1, 2, 0, 1, 2, 0, 1, 2}, new byte[]{8, 19, 29, 30, 31, 32}, new byte[]{15, 15, 28, 28}, new byte[]{56, 9, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 16, 16, 16, 16, 16, 16, 16, 16}, new byte[]{57, 9, 17, 18, 19, 17, 18, 19, 17, 18, 19, 17, 18, 19, 17, 18, 19, 17, 18, 19}};
    static byte[][] scriptTableD = {new byte[]{9, 21, 3, 4, 5, 6, 7}, new byte[]{21, 21, 3, 4, 3, 4, 3, 4}, new byte[]{24, 10, 8, 8, 8, 8, 8}, new byte[]{10, 21, 8, 8, 9, 9, 10, 10}, new byte[]{17, 9, 27, 27}, new byte[]{8, 19, 27, 27, 27}, new byte[]{15, 15, 27, 27}, new byte[]{56, 9, 18, 19, 20, 21, 22, 23, 24, 25, 26, 26, 26, 26, 26, 26, 26, 26}, new byte[]{57, 9, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2}};
    static byte[][] scriptTableE = {new byte[]{9, 21, 4, 5, 4, 5}, new byte[]{21, 21, 0, 1, 2, 3}, new byte[]{17, 9, 5, 5}, new byte[]{42, 42, 0, 0, 1, 1, 2, 2}, new byte[]{8, 19, 5, 6, 7, 8, 9, 10}, new byte[]{15, 15, 5, 5}, new byte[]{56, 9, 11, 12, 13, 14, 15, 16, 17, 18, 18, 18, 18, 18, 18, 18, 18}, new byte[]{57, 9, 19, 20, 21, 22, 19, 20, 21, 22, 19, 20, 21, 22, 19, 20, 21, 22}};
    static byte[][] scriptTableF = {new byte[]{9, 21, 0, 1, 0, 1}, new byte[]{21, 21, 0, 2, 3, 0, 2, 3}, new byte[]{17, 9, 10, 10}, new byte[]{42, 42, 0, 1, 0, 1}, new byte[]{8, 19, 10, 11, 12, 13}, new byte[]{15, 15, 10, 10}, new byte[]{56, 9, 4, 5, 6, 7, 8, 9, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10}, new byte[]{57, 9, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16}};
    static byte[][] indexTable = {new byte[]{9, 21, 0, 0, 1, 1, 2, 2, 0, 0, 1, 1, 2, 2}, new byte[]{21, 21, 0, 0, 1, 1, 2, 2, 0, 0, 1, 1, 2, 2}, new byte[]{24, 10, 0, 0, 1, 1, 2, 2}, new byte[]{12, 9, 0, 3, 4, 5, 6, 7, 8, 9}, new byte[]{13, 9, 10, 13, 14, 15, 11, 12}, new byte[]{17, 45, 16, 17, 18}, new byte[]{8, 35, 16, 17, 18, 19, 20, 21}, new byte[]{35, 19, 21, 21}, new byte[]{45, 9, 0, 0, 1, 1, 2, 2}};
    static byte[][] indexTableB = {new byte[]{9, 21, 0, 0, 2, 2, 1, 1, 3, 3, 1, 1}, new byte[]{21, 21, 0, 0, 2, 2, 1, 1, 3, 3, 1, 1}, new byte[]{24, 10, 0, 0, 2, 2, 1, 1, 3, 3, 1, 1, 0, 0, 2, 2, 1, 1, 3, 3, 1, 1}, new byte[]{12, 9, 2, 2, 2, 4, 4, 4}, new byte[]{13, 9, 2, 2, 2, 4, 4, 4}, new byte[]{11, 9, 2, 2, 2, 4, 4, 4}, new byte[]{17, 45, 5, 6}, new byte[]{8, 35, 5, 6, 5, 6, 5, 6}, new byte[]{35, 19, 35, 36, 37, 38, 39, 40}, new byte[]{57, 9, 7, 8, 9, 10, 7, 8, 9, 10, 7, 8, 9, 10, 7, 8, 9, 10}, new byte[]{45, 9, 0, 0, 2, 2, 1, 1, 3, 3, 1, 1}};
    static byte[][] indexTableC = {new byte[]{9, 21, 0, 0, 1, 1, 2, 2, 0, 0, 1, 1, 2, 2}, new byte[]{21, 21, 0, 0, 1, 1, 2, 2, 0, 0, 1, 1, 2, 2}, new byte[]{24, 10, 0, 0, 1, 1, 2, 2}, new byte[]{12, 9, 3, 4, 5, 4, 5, 4, 5, 3, 0, 1, 2, 0}, new byte[]{13, 9, 3, 4, 5, 4, 5, 4, 5, 3, 0, 1, 2, 0}, new byte[]{17, 45, 6, 7}, new byte[]{8, 35, 6, 7, 6, 7, 6, 7, 8, 9, 10, 11}, new byte[]{35, 19, 11, 11}, new byte[]{45, 9, 0, 0, 1, 1, 2, 2}};
    static byte[][] stateDataTable = {new byte[]{9, 9, 30, 30, 30, 30, 31, 31, 31, 31}, new byte[]{21, 21, 35, 36, 37, 38, 39}, new byte[]{10, 9, 55, 56, 57, 58}, new byte[]{12, 51, 59, 59, 60, 60, 61, 61, 62, 62}, new byte[]{13, 51, 59, 59, 60, 60, 61, 61, 62, 62}, new byte[]{11, 51, 59, 59, 60, 60, 61, 61, 62, 62}, new byte[]{20, 51, 59, 59, 60, 60, 61, 61, 62, 62}, new byte[]{6, 7, 40, 41, 42, 43, 44, 45}, new byte[]{7, 7, 44, 45}, new byte[]{25, 7, 46, 47, 48, 46, 47, 48}, new byte[]{31, 31, 35, 36, 37, 38, 39}, new byte[]{32, 9, 55, 56, 57, 58}, new byte[]{18, 9, 30, 30, 31, 30, 30, 31}, new byte[]{8, 19, 49, 50, 51}, new byte[]{17, 9, 49, 49, 49}, new byte[]{15, 15, 44, 45}, new byte[]{51, 9, 30, 30, 30, 31, 31, 31, 0, 1, 2, 3, 5, 3, 5}, new byte[]{52, 9, 6, 4, 8, 9}, new byte[]{53, 53, 65, 66, 67}, new byte[]{54, 9, 26, 27, 28, 29}, new byte[]{55, 9, 7, 10, 11, 12, 13, 14, 15, 16, 15, 16, 15, 16, 15, 16}, new byte[]{56, 9, 17, 18, 19, 20, 21, 22, 23, 24, 25, 24, 25, 24, 25, 24, 25}};
    static short[][] shortFrameTableA;
    static short[] shortTable;
    static byte[] byteTable;
    static short[][] shortFrameTableB;
    static short[] shortHeaderTable;
    static byte[] byteDataA;
    static short[][] shortFrameTableC;
    static short[] shortArrayA;
    static byte[] byteDataB;
    static byte[][] byteFrameTable;
    static byte[][] byteFrameTableB;
    /**
     * Each header/frames/bytes group from here down holds the three parts that loadObjectSet
     * returns for one file. The fields are null until loadAllResources runs, and they stay null if
     * that file's load failed before its arrays were built.
     */
    static short[] ghostHeader;
    static short[][] ghostFrames;
    static byte[] ghostBytes;
    static short[] coneHeader;
    static short[][] coneFrames;
    static byte[] coneBytes;
    static short[] boneHeader;
    static short[][] boneFrames;
    static byte[] boneBytes;
    static short[] treeHeader;
    static short[][] treeFrames;
    static byte[] treeBytes;
    static short[] witchHeader;
    static short[][] witchFrames;
    static byte[] witchBytes;
    static short[] pinguoHeader;
    static short[][] pinguoFrames;
    /**
     * Assigned the same array as boss1_2Bytes in loadAllResources, not a separate copy, so a
     * change made through either field shows up in the other.
     */
    static byte[] boss1_2ByteCopy;
    static short[] boss1Header;
    static short[][] boss1Frames;
    static byte[] boss1Bytes;
    static short[] boss1_2Header;
    static short[][] boss1_2Frames;
    static byte[] boss1_2Bytes;
    static short[] boss2Header;
    static short[][] boss2Frames;
    static byte[] boss2Bytes;
    static short[] boss2_2Header;
    static short[][] boss2_2Frames;
    static byte[] boss2_2Bytes;
    static short[] boss3Header;
    static short[][] boss3Frames;
    static byte[] boss3Bytes;
    static short[] boss3_2Header;
    static short[][] boss3_2Frames;
    static byte[] boss3_2Bytes;
    /**
     * These flattened sets are filled by loadShortFrameSet: element 0 is the header, element 1 is
     * the widened byte blocks and element 2 onward are the frames, in file order.
     */
    static short[][] frameSetR0;
    static short[][] frameSetR1;
    static short[][] frameSetR2;
    static short[][] frameSetR3;
    static short[][] frameSetR4;
    static short[][] formFrames;
    static short[][] lvtankFrames;
    static short[][] wudiFrames;
    static short[][] upFrames;
    static short[][] safeFrames;
    static short[][] bileiFrames;
    static short[][] jiaxueFrames;
    static short[][] jingzhiFrames;
    static short[][] hongzhaFrames;
    static short[][] jiguangFrames;
    static short[][] zdFrames;
    static short[][] jisuFrames;
    static short[][] shizidanFrames;
    static short[][] smalltankFrames;
    static short[][] safetankFrames;
    static short[][] aroundtankFrames;
    static short[][] firetankFrames;
    static short[][] daodantankFrames;

    public void noOp() {
    }

    /**
     * Parses one file in the shared record format and flattens it into a single short[][], so the
     * caller needs no casts. The stream holds a header, then frame records, each with 4*n shorts
     * and an 8-byte block, then a trailing row section that is read only to consume it. On any
     * exception it prints the file name and returns null, or the partly copied result if the
     * failure came after allocation.
     */
    static final short[][] loadShortFrameSet(String fileName) {
        // Stays null unless parsing gets as far as building the output, which is why the catch
        // path can return null.
        short[][] result = (short[][]) null;
        Object[] os = new Object[3];
        // String's class is used only to reach getResourceAsStream, and the leading slash makes
        // "/dat/" resolve from the classpath root. A missing resource yields a null stream, so the
        // first read throws and the outer catch handles it.
        DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream("/dat/" + fileName));
        try {
            int start = 0;
            // The leading short counts groups of four, so the header holds four shorts per unit.
            // For example, a stored 3 gives a 12-short array that is filled next.
            short[] header = new short[(stream.readShort() << 2)];
            start += 2;
            // readShortsFromStream assembles each value from two read() calls, high byte first,
            // which gives the same byte order as DataInputStream.readShort. The running total it
            // feeds is kept locally and never returned.
            int total = start + readShortsFromStream(stream, header, 0, header.length);
            // The frame count is a single byte passed through MapRenderer.unsigned before it sizes
            // both the frames array and the byte block array.
            int count = MapRenderer.unsigned(stream.readByte());
            total += 2;
            // Each frame owns a fixed 8-byte slot in this shared array, so the array is count*8
            // long and frame i's slot starts at i*8.
            byte[] bytes = new byte[(count << 3)];
            short[][] frames = new short[count][];
            // Each frame record is one length byte n, then 4*n big-endian shorts, then exactly 8
            // bytes. For example, with n = 2 the loop reads 8 shorts (16 bytes) and then 8 bytes
            // into bytes[idx*8 .. idx*8+7].
            for (int idx = 0; idx < count; idx++) {
                try {
                    // Read as a signed byte, so only values 0 to 127 give a non-negative frame
                    // length.
                    byte itemLen = stream.readByte();
                    total += 2;
                    int frameLen = itemLen << 2;
                    int offset = idx << 3;
                    frames[idx] = new short[frameLen];
                    total += readShortArray(stream, frames[idx], 0, frameLen);
                    // The 8-byte block is read after the frame's shorts, so the two reads must
                    // stay in this order to match the file layout.
                    total += readByteArray(stream, bytes, offset, 8);
                } catch (Exception e) {
                }
            }
            // The trailing section is a row count byte, then for each row a byte r followed by 2*r
            // bytes. It is parsed only so the stream is walked to the end, and rowBytes and rowIds
            // are not placed in the result.
            int rows = stream.readByte();
            total += 2;
            byte[][] rowBytes = new byte[rows][];
            short[] rowIds = new short[rows];
            for (int idx = 0; idx < rows; idx++) {
                int rowId = stream.readByte();
                total += 2;
                // Each row stores twice its leading byte in data bytes. For example, r = 5 means
                // 10 bytes follow.
                int rowLen = rowId * 2;
                total += 2;
                rowIds[idx] = (short) rowId;
                rowBytes[idx] = new byte[rowLen];
                total += readByteArray(stream, rowBytes[idx], 0, rowLen);
            }
            os[0] = header;
            os[1] = frames;
            os[2] = bytes;
            // The output layout is: slot 0 is the header, slot 1 is the frame byte blocks, and
            // slots 2 to count+1 are the frames. Two frames with n = 1 and n = 2 and a 3-unit
            // header give four arrays of 12, 16, 4 and 8 shorts.
            result = new short[(frames.length + 2)][];
            result[0] = new short[header.length];
            for (int idx = 0; idx < header.length; idx++) {
                result[0][idx] = header[idx];
            }
            // Widening keeps the sign of each byte, so a stored 0xFF becomes the short -1 rather
            // than 255; callers that want unsigned values must mask them.
            result[1] = new short[bytes.length];
            for (int idx = 0; idx < bytes.length; idx++) {
                result[1][idx] = (short) bytes[idx];
            }
            // Every frame is copied element by element into its own new array, so the result does
            // not share arrays with the locals used while parsing.
            for (int idx = 0; idx < frames.length; idx++) {
                result[idx + 2] = new short[frames[idx].length];
                for (int k = 0; k < frames[idx].length; k++) {
                    result[idx + 2][k] = frames[idx][k];
                }
            }
            stream.close();
            return result;
        } catch (Exception ex) {
            System.out.println("file22222:" + fileName);
            ex.printStackTrace();
            try { stream.close(); } catch (Exception e) { }
        }
        return result;
    }

    /**
     * Loads every data file the game uses, in a fixed order, into the static fields above; it must
     * be called before any of those fields are read. Flattened sets come from loadShortFrameSet,
     * and the remaining files come from loadObjectSet, whose three-element result is unpacked by
     * position.
     */
    public static void loadAllResources() {
        frameSetR0 = loadShortFrameSet("r0.dat");
        frameSetR1 = loadShortFrameSet("r1.dat");
        frameSetR2 = loadShortFrameSet("r2.dat");
        frameSetR3 = loadShortFrameSet("r3.dat");
        frameSetR4 = loadShortFrameSet("r4.dat");
        formFrames = loadShortFrameSet("form.dat");
        lvtankFrames = loadShortFrameSet("lvtanke.dat");
        wudiFrames = loadShortFrameSet("wudi.dat");
        upFrames = loadShortFrameSet("up.dat");
        safeFrames = loadShortFrameSet("safe.dat");
        bileiFrames = loadShortFrameSet("bilei.dat");
        jiaxueFrames = loadShortFrameSet("jiaxue.dat");
        jingzhiFrames = loadShortFrameSet("jingzhi.dat");
        hongzhaFrames = loadShortFrameSet("hongzha.dat");
        jiguangFrames = loadShortFrameSet("jiguang.dat");
        zdFrames = loadShortFrameSet("zd.dat");
        jisuFrames = loadShortFrameSet("jisu.dat");
        shizidanFrames = loadShortFrameSet("shizidan.dat");
        smalltankFrames = loadShortFrameSet("smalltank.dat");
        safetankFrames = loadShortFrameSet("safetank.dat");
        aroundtankFrames = loadShortFrameSet("aroundtank.dat");
        firetankFrames = loadShortFrameSet("firetank.dat");
        daodantankFrames = loadShortFrameSet("daodantank.dat");
        // loadObjectSet always returns a three-element array, but its entries can be null on
        // failure. The casts then simply store null rather than throwing.
        Object[] ghostSet = loadObjectSet("ghost.dat");
        ghostHeader = (short[]) ghostSet[0];
        ghostFrames = (short[][]) ghostSet[1];
        ghostBytes = (byte[]) ghostSet[2];
        Object[] coneSet = loadObjectSet("cone.dat");
        coneHeader = (short[]) coneSet[0];
        coneFrames = (short[][]) coneSet[1];
        coneBytes = (byte[]) coneSet[2];
        Object[] boneSet = loadObjectSet("thebone.dat");
        boneHeader = (short[]) boneSet[0];
        boneFrames = (short[][]) boneSet[1];
        boneBytes = (byte[]) boneSet[2];
        Object[] treeSet = loadObjectSet("treey.dat");
        treeHeader = (short[]) treeSet[0];
        treeFrames = (short[][]) treeSet[1];
        treeBytes = (byte[]) treeSet[2];
        Object[] witchSet = loadObjectSet("witch.dat");
        witchHeader = (short[]) witchSet[0];
        witchFrames = (short[][]) witchSet[1];
        witchBytes = (byte[]) witchSet[2];
        // Only the header and frames are kept for this file, and its byte blocks are not assigned
        // to any field.
        Object[] pinguoSet = loadObjectSet("pinguo.dat");
        pinguoHeader = (short[]) pinguoSet[0];
        pinguoFrames = (short[][]) pinguoSet[1];
        Object[] boss1Set = loadObjectSet("boss1.dat");
        boss1Header = (short[]) boss1Set[0];
        boss1Frames = (short[][]) boss1Set[1];
        boss1Bytes = (byte[]) boss1Set[2];
        Object[] boss1_2Set = loadObjectSet("boss1_2.dat");
        boss1_2Header = (short[]) boss1_2Set[0];
        boss1_2Frames = (short[][]) boss1_2Set[1];
        boss1_2Bytes = (byte[]) boss1_2Set[2];
        // Stores the same reference as boss1_2Bytes, so both fields point at one array.
        boss1_2ByteCopy = (byte[]) boss1_2Set[2];
        Object[] boss2Set = loadObjectSet("boss2.dat");
        boss2Header = (short[]) boss2Set[0];
        boss2Frames = (short[][]) boss2Set[1];
        boss2Bytes = (byte[]) boss2Set[2];
        Object[] boss2_2Set = loadObjectSet("boss2_2.dat");
        boss2_2Header = (short[]) boss2_2Set[0];
        boss2_2Frames = (short[][]) boss2_2Set[1];
        boss2_2Bytes = (byte[]) boss2_2Set[2];
        Object[] boss3Set = loadObjectSet("boss3.dat");
        boss3Header = (short[]) boss3Set[0];
        boss3Frames = (short[][]) boss3Set[1];
        boss3Bytes = (byte[]) boss3Set[2];
        Object[] boss3_2Set = loadObjectSet("boss3_2.dat");
        boss3_2Header = (short[]) boss3_2Set[0];
        boss3_2Frames = (short[][]) boss3_2Set[1];
        boss3_2Bytes = (byte[]) boss3_2Set[2];
    }

    /**
     * Reads a count short, then count records of three big-endian shorts each. For example, a
     * count of 2 consumes 2 + 2*6 = 14 bytes and gives [[a,b,c],[d,e,f]]. Unlike the other loaders
     * it adds no "/dat/" prefix, so the caller passes the resource path exactly as it should be
     * resolved.
     */
    public static short[][] loadClipData(String fileName) {
        DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream(fileName));
        short[][] clips = (short[][]) null;
        try {
            short count = stream.readShort();
            // A negative count throws NegativeArraySizeException here, which the catch turns into
            // a printed message and a null return.
            clips = new short[count][3];
            for (int index = 0; index < count; index++) {
                clips[index][0] = stream.readShort();
                clips[index][1] = stream.readShort();
                clips[index][2] = stream.readShort();
            }
            stream.close();
            return clips;
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("readClipData2:" + fileName);
            try { stream.close(); } catch (Exception e) { }
        }
        return clips;
    }

    /**
     * Reads a table of byte rows: a signed count byte, then for each row a signed length byte
     * followed by that many data bytes. For example, the bytes 2, 3, a, b, c, 1, d give
     * [[a,b,c],[d]]. A count or length above 127 reads as negative and fails the allocation, which
     * is caught.
     */
    public static byte[][] loadMotionData(String fileName) {
        DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream("/dat/" + fileName));
        byte[][] result = (byte[][]) null;
        try {
            int start = 0;
            result = new byte[stream.readByte()][];
            for (int row = 0; row < result.length; row++) {
                result[row] = new byte[stream.readByte()];
                for (int col = 0; col < result[row].length; col++) {
                    result[row][col] = stream.readByte();
                }
            }
            stream.close();
            return result;
        } catch (Exception ex) {
            System.out.println("readMotionData");
            ex.printStackTrace();
            try { stream.close(); } catch (Exception e) { }
        }
        return result;
    }

    /**
     * Same row layout as loadMotionData, but each row length and each element is a big-endian
     * short. The row count is still one signed byte, so at most 127 rows can be described.
     */
    public static short[][] loadFrameData2(String fileName) {
        DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream("/dat/" + fileName));
        short[][] frames = (short[][]) null;
        try {
            int start = 0;
            frames = new short[stream.readByte()][];
            for (int row = 0; row < frames.length; row++) {
                frames[row] = new short[stream.readShort()];
                for (int col = 0; col < frames[row].length; col++) {
                    frames[row][col] = stream.readShort();
                }
            }
            stream.close();
            return frames;
        } catch (Exception ex) {
            System.out.println("readFrameData_2:" + fileName);
            ex.printStackTrace();
            try { stream.close(); } catch (Exception e) { }
        }
        return frames;
    }

    /**
     * Same layout as loadMotionData except that each row length passes through Renderer.toUnsigned
     * before sizing the row. Unlike the other loaders this method is not static, so it needs an
     * instance to be called.
     */
    public byte[][] loadFrameData3(String fileName) {
        DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream("/dat/" + fileName));
        byte[][] result = (byte[][]) null;
        try {
            int start = 0;
            result = new byte[stream.readByte()][];
            for (int row = 0; row < result.length; row++) {
                result[row] = new byte[Renderer.toUnsigned(stream.readByte())];
                for (int col = 0; col < result[row].length; col++) {
                    result[row][col] = stream.readByte();
                }
            }
            stream.close();
            return result;
        } catch (Exception ex) {
            System.out.println("readFrameData_3");
            ex.printStackTrace();
            try { stream.close(); } catch (Exception e) { }
        }
        return result;
    }

    /**
     * Each row's length byte counts groups of five bytes, so the row holds five times the stored
     * value. For example, a length byte of 3 reads 15 data bytes into that row.
     */
    public static byte[][] loadScaledFrameData(String fileName) {
        DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream("/dat/" + fileName));
        byte[][] result = (byte[][]) null;
        try {
            int start = 0;
            result = new byte[stream.readByte()][];
            // Rows are read in sequence with no per-row recovery, so a short stream ends the whole
            // load in the catch below and leaves later rows null.
            for (int row = 0; row < result.length; row++) {
                result[row] = new byte[(stream.readByte() * 5)];
                for (int col = 0; col < result[row].length; col++) {
                    result[row][col] = stream.readByte();
                }
            }
            stream.close();
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("readFrameData:" + fileName);
            try { stream.close(); } catch (Exception e) { }
        }
        return result;
    }

    /**
     * Parses the same record format as loadShortFrameSet but returns the parts unflattened as
     * {short[] header, short[][] frames, byte[] 8-byte blocks}. The frame count here is read as a
     * plain signed byte, not passed through MapRenderer.unsigned. The trailing row section is
     * consumed but not returned. On failure it prints the file name and returns the array with
     * whichever slots were not yet set left null.
     */
    static final Object[] loadObjectSet(String fileName) {
        // Created before the stream is opened so that both the success and the failure path return
        // a three-element array that callers can index without a length check.
        Object[] os = new Object[3];
        DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream("/dat/" + fileName));
        try {
            int start = 0;
            // The header again holds four shorts per stored unit; for example, a stored 2 gives
            // eight shorts.
            short[] header = new short[(stream.readShort() << 2)];
            start += 2;
            int total = start + readShortsFromStream(stream, header, 0, header.length);
            int count = stream.readByte();
            total += 2;
            byte[] bytes = new byte[(count << 3)];
            short[][] frames = new short[count][];
            // Each frame is a length byte n, then 4*n shorts into its own array, then 8 bytes into
            // the shared block array at offset idx*8, exactly as in loadShortFrameSet.
            for (int idx = 0; idx < count; idx++) {
                try {
                    byte itemLen = stream.readByte();
                    total += 2;
                    int frameLen = itemLen << 2;
                    int offset = idx << 3;
                    frames[idx] = new short[frameLen];
                    total += readShortArray(stream, frames[idx], 0, frameLen);
                    total += readByteArray(stream, bytes, offset, 8);
                } catch (Exception e) {
                }
            }
            // The row section uses the same layout as in loadShortFrameSet: a byte r per row
            // followed by 2*r bytes. It is read here only to advance the stream.
            int rows = stream.readByte();
            total += 2;
            byte[][] rowBytes = new byte[rows][];
            short[] rowIds = new short[rows];
            for (int idx = 0; idx < rows; idx++) {
                int rowId = stream.readByte();
                total += 2;
                int rowLen = rowId * 2;
                total += 2;
                rowIds[idx] = (short) rowId;
                rowBytes[idx] = new byte[rowLen];
                total += readByteArray(stream, rowBytes[idx], 0, rowLen);
            }
            // The returned frames and byte arrays are the ones just filled, not copies, so a
            // caller that changes them changes the loaded data directly.
            os[0] = header;
            os[1] = frames;
            os[2] = bytes;
            stream.close();
            return os;
        } catch (Exception ex) {
            System.out.println("file:" + fileName);
            ex.printStackTrace();
            try { stream.close(); } catch (Exception e) { }
            return os;
        }
    }

    /**
     * Combines two read() calls, high byte first, into a value from 0 to 65535. At end of stream
     * read() returns -1, which the mask turns into 0xFF, so the end of input shows up as high bits
     * rather than as an exception.
     */
    public static int readUnsignedShort(InputStream stream) throws Exception {
        return ((stream.read() & 255) << 8) | (stream.read() & 255);
    }

    /**
     * Fills values[offset .. offset+count-1] from byte pairs, high byte first, and returns count,
     * or -1 if an exception occurs. The cast to short makes pairs of 0x80 and above negative:
     * 0x80, 0x01 becomes -32767.
     */
    public static int readShortsFromStream(InputStream stream, short[] values, int offset, int count) {
        try {
            for (int k = 0; k < count; k++) {
                values[offset + k] = (short) (((stream.read() & 255) << 8) | (stream.read() & 255));
            }
            return count;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Reads count big-endian shorts into values starting at offset and returns count.
     * DataInputStream.readShort throws at end of stream, and that exception, like an index out of
     * range, is caught and turned into -1, with the entries read before the failure left in place.
     */
    public static int readShortArray(DataInputStream stream, short[] values, int offset, int count) {
        try {
            for (int k = 0; k < count; k++) {
                values[offset + k] = stream.readShort();
            }
            return count;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Reads count bytes one at a time into bytes starting at offset and returns count. An early
     * end of stream or an offset past the array's end is caught and reported as -1, and the bytes
     * already stored remain.
     */
    public static int readByteArray(DataInputStream stream, byte[] bytes, int offset, int count) {
        try {
            for (int k = 0; k < count; k++) {
                bytes[offset + k] = stream.readByte();
            }
            return count;
        } catch (Exception e) {
            return -1;
        }
    }
}
