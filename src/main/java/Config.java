/**
 * Holds the mutable state of one game object as public fields that other code reads and writes
 * directly, with no methods of its own. Byte constants name type codes, and small int constants
 * give state and mode values starting at 1. The fields cover map and draw position, size and
 * reach, counters, hit points, mana, experience, armor, two optional hitbox arrays and spawn data.
 */
public abstract class Config {
    /**
     * The type codes are not a dense run: values such as 16, 26, 27, 33 and 34 have no constant,
     * and 99 and 100 sit out of numeric order, so code must not loop over a 0..n range expecting
     * each value to be named. All of them fit in a signed byte, whose maximum is 127.
     */
    public static final byte TYPE_EMPTY = 0;
    public static final byte TYPE_WALL = 1;
    public static final byte TYPE_2 = 2;
    public static final byte TYPE_DOOR = 3;
    public static final byte TYPE_FLOOR = 4;
    public static final byte TYPE_WATER = 5;
    public static final byte TYPE_ROCK = 6;
    public static final byte TYPE_TREE = 7;
    public static final byte TYPE_FIRE = 8;
    public static final byte TYPE_9 = 9;
    public static final byte TYPE_HEAL = 10;
    public static final byte TYPE_11 = 11;
    public static final byte TYPE_12 = 12;
    public static final byte TYPE_13 = 13;
    public static final byte TYPE_14 = 14;
    public static final byte TYPE_15 = 15;
    public static final byte TYPE_17 = 17;
    public static final byte TYPE_18 = 18;
    public static final byte TYPE_19 = 19;
    public static final byte TYPE_20 = 20;
    public static final byte TYPE_21 = 21;
    public static final byte TYPE_22 = 22;
    public static final byte TYPE_23 = 23;
    public static final byte TYPE_24 = 24;
    public static final byte TYPE_25 = 25;
    public static final byte TYPE_99 = 99;
    public static final byte TYPE_100 = 100;
    public static final byte TYPE_28 = 28;
    public static final byte TYPE_29 = 29;
    public static final byte TYPE_30 = 30;
    public static final byte TYPE_31 = 31;
    public static final byte TYPE_32 = 32;
    public static final byte TYPE_35 = 35;
    public static final byte TYPE_36 = 36;
    public static final byte TYPE_37 = 37;
    public static final byte TYPE_38 = 38;
    public static final byte TYPE_39 = 39;
    public static final byte TYPE_40 = 40;
    public static final byte TYPE_45 = 45;
    public static final byte TYPE_42 = 42;
    public static final byte TYPE_51 = 51;
    public static final byte TYPE_52 = 52;
    public static final byte TYPE_53 = 53;
    public static final byte TYPE_54 = 54;
    public static final byte TYPE_55 = 55;
    public static final byte TYPE_56 = 56;
    public static final byte TYPE_57 = 57;
    public static final byte TYPE_58 = 58;
    public static final byte TYPE_59 = 59;
    public static final byte TYPE_60 = 60;
    public static final byte TYPE_61 = 61;

    public byte state;
    public int posX;
    public int posY;
    public int drawX;
    public int drawY;
    public int width;
    public int height;
    public int leftReach;
    public int rightReach;
    public int offsetX;
    public int countB;
    public int offsetY;
    public int animFrame;
    /**
     * powerLevel and weaponMode start at 1 while every other int field starts at 0, so
     * multiplying by them changes nothing until they are set.
     */
    public int powerLevel = 1;
    public int weaponMode = 1;
    /**
     * STATE_* run 1 to 4 and MODE_* run 1 to 3, so an int field left at its default 0 matches none
     * of them, while weaponMode's starting 1 equals MODE_FIRST.
     */
    public static final int STATE_FIRST = 1;
    public static final int STATE_SECOND = 2;
    public static final int STATE_THIRD = 3;
    public static final int STATE_FOURTH = 4;
    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;
    public static final int MODE_THIRD = 3;
    public int hp;
    public int maxHp;
    public int mana;
    public int maxMana;
    /**
     * Both hitbox arrays start null and are package-private, so only code in this package sees
     * them, and any reader must test for null before indexing.
     */
    int[] secondHitbox = null;
    int[] firstHitbox = null;
    public int exp;
    public int nextLevelExp;
    public int levelUps;
    public int countO;
    public int armor;
    public int caseIndex;
    public int countM;
    public int countOo;
    public int countAe;
    public int countAx;
    public boolean facingLeft;
    public int countAD;
    /**
     * spawnX and patrolRange are shorts while spawnY is an int, so storing an int above 32767 into
     * spawnX needs a cast that wraps: 40000 becomes -25536.
     */
    public short spawnX;
    public int spawnY;
    public short patrolRange;
    public short kind;
    public byte direction;
}
