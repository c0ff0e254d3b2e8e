/*
 * Each test starts a game from the main menu through play, which sets the level, holds the enemies
 * still and waits until six of them reach state 9. kill then puts one enemy in front of the tank
 * and shoots it. The tests then follow the game's states through the prompt (89) and the tally
 * (19) back into play (7) or to the ending. shown rebuilds numbers from the draw queue arrays in
 * GameUtils, so the win test can check the tally as it appears on screen. Every test stops its
 * game in a finally block, so a failed assertion does not leave the game running.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Array;
import java.util.TreeMap;
import java.util.Vector;

import org.junit.Test;

/** Losing, winning, the tally, the ending and the late levels, played from the main menu. */
public class ResultTest {

    /** A new game started from the menu on the given level, with the enemies held still once six are in. */
    static Game play(int level) throws Exception {
        Game g = Game.atMenu();
        g.press(Game.FIRE);
        g.waitState(11);
        // The level is set while the tank choice (state 11) is showing, so the FIRE press below
        // loads this level and not level 0.
        g.set("GameStage", "level", level);
        g.press(Game.FIRE);
        g.waitState(7);
        // Pausing before the wait keeps the enemies from moving once they arrive, so kill can
        // place them.
        g.set(g.stage(), "enemiesPaused", true);
        // The check fails at the first of enemies 0 to 5 whose state is not yet 9, so it passes
        // only when all six have reached it.
        g.waitFor("six enemies in", () -> {
            for (int i = 0; i < 6; i++) {
                if (g.getInt(g.enemy(i), "state") != 9) {
                    return false;
                }
            }
            return true;
        });
        g.set(g.tank(), "firstSpawn", false); // no air strike on the first shot
        return g;
    }

    /** Puts enemy i just in front of the tank and shoots it. */
    static void kill(Game g, int i) {
        Object tank = g.tank(), e = g.enemy(i);
        g.set(e, "posX", g.getInt(tank, "posX"));
        // The enemy is put in the tank's column, 40 pixels higher on screen (smaller y), where the
        // shot meets it.
        g.set(e, "posY", g.getInt(tank, "posY") - 40);
        // FIRE is pressed only after chargeCount passes 8, and the wait ends once the enemy
        // reaches state 19.
        g.waitFor("charge", () -> g.getInt(tank, "chargeCount") > 8);
        g.press(Game.FIRE);
        g.waitFor("enemy " + i + " dead", () -> g.getInt(e, "state") == 19);
    }

    /** The numbers drawn with the digit strip (image 49) on screen row y, left to right. */
    static int[] shown(Game g, int y) {
        short[] img = (short[]) g.get("GameUtils", "imageIndex"), type = (short[]) g.get("GameUtils", "shapeType");
        short[] px = (short[]) g.get("GameUtils", "posX"), py = (short[]) g.get("GameUtils", "posY");
        short[] cx = (short[]) g.get("GameUtils", "clipX");
        int sy = g.getInt("MapRenderer", "scrollY");
        TreeMap<Integer, Integer> digits = new TreeMap<>();
        for (int i = 0; i < img.length; i++) {
            // Only digit-strip entries of shape type 5 are kept, and only those whose y, less the
            // map's scrollY, equals the row asked for.
            if (type[i] == 5 && img[i] == 49 && py[i] - sy == y) {
                // The strip's clip offset divided by 9 gives the digit, so an offset of 27 gives
                // 3. The digits are keyed by x so the TreeMap returns them left to right, and a
                // later entry at the same x replaces an earlier one.
                digits.put((int) px[i], cx[i] / 9);
            }
        }
        StringBuilder s = new StringBuilder();
        int last = Integer.MIN_VALUE;
        for (int x : digits.keySet()) {
            // A gap of more than 10 pixels starts a new number: digits 3, 0, 5 at x 10, 19, 40
            // give "30 5", then {30, 5}. Any leading space is removed by trim.
            s.append(x - last > 10 ? " " : "").append(digits.get(x));
            last = x;
        }
        // If no digit is on the row, the string is empty, split returns one empty part and
        // parseInt throws.
        String[] parts = s.toString().trim().split(" ");
        int[] n = new int[parts.length];
        for (int i = 0; i < n.length; i++) {
            n[i] = Integer.parseInt(parts[i]);
        }
        return n;
    }

    @Test
    public void lostGameGoesThroughPromptAndTallyToTheSameLevel() throws Exception {
        Game g = play(0);
        try {
            kill(g, 0);
            Object tank = g.tank();
            // With one reserve and 1 hp left, the single shell below ends the game and leads to
            // state 100.
            g.set(g.stage(), "reserveCount", 1);
            g.set(tank, "hp", 1);
            g.set(tank, "posX", 80); // off the fort, whose bricks would stop the shell below
            // an enemy shell right on the tank
            g.call("GameStage", "addToList", 80, g.getInt(tank, "posY") + 20,
                    5, 0, 3, 3, 5, 5, 0, g.get("GameStage", "pickups"));
            g.waitState(100);
            g.waitState(89);
            Object panel = g.get("GameCanvas", "overlay");
            assertEquals(2, g.getInt(panel, "resultType"));
            // 99 is the state that the prompt's right soft key leads to, as the wait below shows.
            assertEquals(99, g.getInt("ScoreUploadPanel", "pendingResultKind"));
            assertEquals(30, g.getInt(panel, "score"));
            g.press(Game.RIGHT_SOFT);
            g.waitState(99);
            g.press(Game.FIRE);
            // After the lost game, FIRE on the tally restarts level 0 with score and kills reset,
            // 3 reserves and 24 enemies to fall.
            g.waitState(7);
            assertEquals(0, g.getInt("GameStage", "level"));
            assertEquals(0, g.getInt("GameStage", "score"));
            assertEquals(0, g.getInt(g.stage(), "killCount5"));
            assertEquals(3, g.getInt(g.stage(), "reserveCount"));
            assertEquals(24, g.getInt(g.stage(), "enemies_fallen"));
        } finally {
            g.stop();
        }
    }

    @Test
    public void wonLevelShowsTallyAndGoesToTheNext() throws Exception {
        Game g = play(21); // enemies 0..3 are of kinds 5, 9, 10 and 11
        try {
            // Four enemies left to fall, so the fourth kill ends the level and the game moves to
            // state 101.
            g.set(g.stage(), "enemies_fallen", 4);
            for (int i = 0; i < 4; i++) {
                kill(g, i);
            }
            // 300 is 30 + 50 + 100 + 120, one kill each of kinds 5, 9, 10 and 11.
            assertEquals(300, g.getInt("GameStage", "score"));
            g.waitState(101);
            g.waitState(89);
            Object panel = g.get("GameCanvas", "overlay");
            assertEquals(1, g.getInt(panel, "resultType"));
            assertEquals(19, g.getInt("ScoreUploadPanel", "pendingResultKind"));
            assertEquals(300, g.getInt(panel, "score"));
            g.press(Game.RIGHT_SOFT);
            g.waitState(19);
            g.frames(30); // the draw queue now holds only tally frames
            // Row 40 shows 22 while the level is 21 here; 22 is also the level that FIRE on the
            // tally loads.
            assertArrayEquals(new int[] { 22 }, shown(g, 40));
            // kills, points per kill and points of each kind, in the order 5, 9, 10, 11, 12, 13
            assertArrayEquals(new int[] { 1, 30, 30 }, shown(g, 60));
            assertArrayEquals(new int[] { 1, 50, 50 }, shown(g, 95));
            assertArrayEquals(new int[] { 1, 100, 100 }, shown(g, 130));
            assertArrayEquals(new int[] { 1, 120, 120 }, shown(g, 165));
            // Kinds 12 and 13 had no kill, so their points are 0 while their per-kill values still
            // show.
            assertArrayEquals(new int[] { 0, 160, 0 }, shown(g, 200));
            assertArrayEquals(new int[] { 0, 220, 0 }, shown(g, 230));
            // The last row gives the total kills, 4, and the score, 300.
            assertArrayEquals(new int[] { 4, 300 }, shown(g, 280));
            g.press(Game.FIRE);
            g.waitState(7);
            assertEquals(22, g.getInt("GameStage", "level"));
            assertEquals(0, g.getInt(g.stage(), "killCount11"));
            assertEquals(30, g.getInt(g.stage(), "enemies_fallen"));
        } finally {
            g.stop();
        }
    }

    @Test
    public void winningTheLastLevelShowsTheEndingThenTheMenu() throws Exception {
        Game g = play(23);
        try {
            // One enemy left to fall, so a single kill wins the level and opens the prompt.
            g.set(g.stage(), "enemies_fallen", 1);
            kill(g, 0);
            g.waitState(89);
            g.press(Game.RIGHT_SOFT);
            g.waitState(19);
            g.press(Game.FIRE);
            g.waitState(18);
            // frameIndex is read on entering the ending (state 18), so the difference once the
            // menu (state 2) is reached counts the ending's frames.
            int start = g.getInt("GameCanvas", "frameIndex");
            g.waitState(2);
            // the ending's text scrolls for 100 frames before the menu
            assertTrue(g.getInt("GameCanvas", "frameIndex") - start > 90);
        } finally {
            g.stop();
        }
    }

    @Test
    public void lateLevelLoadsItsMap1TilesAndPlays() throws Exception {
        Game g = play(16);
        try {
            assertEquals(0, ((Vector<?>) g.get("GameStage", "pendingEvents")).size());
            // Array.get reads entry 1 of mapImages without depending on the array's static type;
            // each tile in it must be loaded.
            Object[] tiles = (Object[]) Array.get(g.get("GameUtils", "mapImages"), 1);
            assertTrue(tiles.length > 0);
            for (Object t : tiles) {
                assertNotNull(t);
            }
            Object tank = g.tank();
            int y = g.getInt(tank, "posY");
            g.hold(Game.UP);
            // The tank has moved once its posY drops below the start, and the game must still be
            // in play (state 7) afterwards.
            g.waitFor("the tank moving", () -> g.getInt(tank, "posY") < y);
            g.release(Game.UP);
            assertEquals(7, g.state());
        } finally {
            g.stop();
        }
    }
}
