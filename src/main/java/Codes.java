/**
 * Defines a flat set of integer constants in which each KEY_n equals n, from 0 through 72, plus
 * two counts of 73 and two extra names for 0. Nothing here has behavior, so other code only
 * compares against these values or indexes with them.
 */
public final class Codes {
    /**
     * KEY_COUNT and KEY_TOTAL hold the same value, one more than the largest constant KEY_72.
     * Either can size an array that every KEY_n indexes without going out of bounds: an array of
     * length 73 has indices 0 to 72.
     */
    public static final int KEY_COUNT = 73;
    public static final int KEY_TOTAL = 73;
    /**
     * KEY_0, KEY_START and KEY_FIRST are three names for the same value 0, so a switch cannot list
     * more than one of them as case labels without a duplicate-label compile error.
     */
    public static final int KEY_0 = 0;
    public static final int KEY_START = 0;
    public static final int KEY_FIRST = 0;
    public static final int KEY_1 = 1;
    public static final int KEY_2 = 2;
    public static final int KEY_3 = 3;
    public static final int KEY_4 = 4;
    public static final int KEY_5 = 5;
    public static final int KEY_6 = 6;
    public static final int KEY_7 = 7;
    public static final int KEY_8 = 8;
    public static final int KEY_9 = 9;
    public static final int KEY_10 = 10;
    public static final int KEY_11 = 11;
    public static final int KEY_12 = 12;
    public static final int KEY_13 = 13;
    public static final int KEY_14 = 14;
    public static final int KEY_15 = 15;
    public static final int KEY_16 = 16;
    public static final int KEY_17 = 17;
    public static final int KEY_18 = 18;
    public static final int KEY_19 = 19;
    public static final int KEY_20 = 20;
    public static final int KEY_21 = 21;
    public static final int KEY_22 = 22;
    public static final int KEY_23 = 23;
    public static final int KEY_24 = 24;
    public static final int KEY_25 = 25;
    public static final int KEY_26 = 26;
    public static final int KEY_27 = 27;
    public static final int KEY_28 = 28;
    public static final int KEY_29 = 29;
    public static final int KEY_30 = 30;
    public static final int KEY_31 = 31;
    public static final int KEY_32 = 32;
    public static final int KEY_33 = 33;
    public static final int KEY_34 = 34;
    public static final int KEY_35 = 35;
    public static final int KEY_36 = 36;
    public static final int KEY_37 = 37;
    public static final int KEY_38 = 38;
    public static final int KEY_39 = 39;
    public static final int KEY_40 = 40;
    public static final int KEY_41 = 41;
    public static final int KEY_42 = 42;
    public static final int KEY_43 = 43;
    public static final int KEY_44 = 44;
    public static final int KEY_45 = 45;
    public static final int KEY_46 = 46;
    public static final int KEY_47 = 47;
    public static final int KEY_48 = 48;
    public static final int KEY_49 = 49;
    public static final int KEY_50 = 50;
    public static final int KEY_51 = 51;
    public static final int KEY_52 = 52;
    public static final int KEY_53 = 53;
    public static final int KEY_54 = 54;
    public static final int KEY_55 = 55;
    public static final int KEY_56 = 56;
    public static final int KEY_57 = 57;
    public static final int KEY_58 = 58;
    public static final int KEY_59 = 59;
    public static final int KEY_60 = 60;
    public static final int KEY_61 = 61;
    public static final int KEY_62 = 62;
    public static final int KEY_63 = 63;
    public static final int KEY_64 = 64;
    public static final int KEY_65 = 65;
    public static final int KEY_66 = 66;
    public static final int KEY_67 = 67;
    public static final int KEY_68 = 68;
    public static final int KEY_69 = 69;
    public static final int KEY_70 = 70;
    public static final int KEY_71 = 71;
    /**
     * KEY_72 is the highest value, and both counts above equal it plus one, so a constant added
     * past it would need both counts raised to keep that relation.
     */
    public static final int KEY_72 = 72;
}
