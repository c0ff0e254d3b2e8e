import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * Playing a level: the job as a player does it, then the rules it rests on. Level 0's map is
 * 11x15 cells of 32 px; the tank starts at (178, 410) facing up under brick 104 (row 9 of
 * column 5); column 0 has steel 77 at row 7; the fort is cells 147-149, 158, 160 around base 159.
 * Tank and shot y values are bottom edges.
 */
public class PlayTest {
    static final int[] KINDS = { 5, 9, 10, 11, 12, 13 }, POINTS = { 30, 50, 100, 120, 160, 220 };
    static final int[] FORT = { 147, 148, 149, 158, 160 };

    Game g;
    Object st, t;

    /** Main menu, new game (item 0), the first tank, play. */
    void play() throws Exception {
        g = Game.atMenu();
        g.press(Game.FIRE);
        g.waitState(11);
        g.press(Game.FIRE);
        g.waitState(7);
        st = g.stage();
        t = g.tank();
    }

    @After
    public void end() {
        if (g != null) {
            g.stop();
        }
    }

    @Test
    public void playALevel() throws Exception {
        play();
        assertEquals(2, g.getInt(t, "kind"));
        g.set(st, "enemiesPaused", true);

        // move: the tank drives while the key is held and stops when it is released
        g.hold(Game.UP);
        g.waitFor("the tank to move", () -> y() < 400 && v(t, "state") == 21);
        g.release(Game.UP);
        g.waitFor("idle", () -> v(t, "state") == 9);
        int y = y();
        g.frames(5);
        assertEquals(y, y());

        // fire: the shot breaks the brick above; the first shot also calls the air strike
        fire();
        assertEquals(true, g.get(st, "cameraFixed"));
        g.waitFor("the brick to break", () -> flag(104) == -1);
        assertEquals(-1, tile(104));
        g.waitFor("the air strike", () -> g.get(st, "cameraFixed").equals(false));
        int killed = v(st, "killCount5");
        assertTrue(killed > 0);
        assertEquals(30 * killed, score());
        assertEquals(24 - killed, v(st, "enemies_fallen"));

        // kill an enemy: a shot at one standing in front of the tank
        Object e = waitActive(1).get(0);
        place(e, x(), y() - 40);
        fire();
        g.waitFor("the enemy to die", () -> v(e, "state") == 19);
        assertEquals(30 * (killed + 1), score());
        assertEquals(23 - killed, v(st, "enemies_fallen"));

        // take a hit from an enemy shot, then drive onto a repair kit
        enemyShot(x(), y() - 40, 4);
        g.waitFor("the hit", () -> hp() < 180);
        assertEquals(165, hp());
        Object kit = item(x(), y() - 50, 104);
        g.hold(Game.UP);
        g.waitFor("the pick-up", () -> !events().contains(kit));
        g.release(Game.UP);
        assertEquals(180, hp());
    }

    @Test
    public void tanksStopAtWallsAndTheMapEdge() throws Exception {
        play();
        g.set(st, "enemiesPaused", true);
        assertEquals(341, drive(Game.UP, "posY"));  // under brick 104 (y 288-320)
        place(t, 16, 380);
        assertEquals(277, drive(Game.UP, "posY"));  // under steel 77 (y 224-256)
        place(t, 178, 410);
        assertEquals(339, drive(Game.RIGHT, "posX")); // map edge 352 less the 13 px half width

        // an enemy driving up column 0 stops under the same steel
        Object e = waitActive(1).get(0);
        place(e, 16, 330);
        g.set(e, "decisionTicks", 0);
        g.set(e, "nextRoll", 1000);
        g.set(e, "direction", 3);
        g.call(e, "setState", (byte) 21);
        g.set(st, "enemiesPaused", false);
        int[] min = { 330 };
        g.waitFor("the enemy to stop", () -> {
            min[0] = Math.min(min[0], v(e, "posY"));
            return v(e, "state") != 21;
        });
        assertTrue("stopped at " + min[0], min[0] >= 277 && min[0] <= 281);
    }

    @Test
    public void shotsBreakBrickAndStopAtSteel() throws Exception {
        play();
        g.set(st, "enemiesPaused", true);
        g.set(t, "firstSpawn", false);
        int[] shot = shoot();
        assertEquals(-1, flag(104));
        assertEquals(-1, tile(104));
        assertTrue("ended at y " + shot[1], shot[1] >= 288 && shot[1] < 320);

        // column 0 from row 10: steel 77 (y 224-256) stops the shot and stays
        place(t, 16, 340);
        g.frames(15);
        shot = shoot();
        assertTrue("ended at y " + shot[1], shot[1] >= 224 && shot[1] < 256);
        assertEquals(2, flag(77));
        assertEquals(2, tile(77));
    }

    @Test
    public void pickUpsTakeEffectAndWearOff() throws Exception {
        play();
        g.set(st, "enemiesPaused", true);
        g.set(t, "firstSpawn", false);
        g.set(st, "spriteTick", 0);
        g.set(t, "hp", 100);
        pickUp(104);
        assertEquals(120, hp());
        g.set(t, "hp", 170);
        pickUp(104);
        assertEquals(180, hp());
        pickUp(111);
        assertEquals(2, v(t, "powerLevel"));
        assertEquals(true, g.get(st, "tianWudi"));
        g.set(t, "powerLevel", 4);
        pickUp(111);
        assertEquals(4, v(t, "powerLevel"));

        // enhance: the next broken brick turns the fort to steel
        pickUp(102);
        assertEquals(true, g.get(st, "highlightEnabled"));
        fire();
        g.waitFor("the brick to break", () -> flag(104) == -1);
        for (int c : FORT) {
            assertEquals(2, flag(c));
        }

        g.set(t, "animTicks", 0);
        pickUp(101);
        enemyShot(x(), y() - 40, 4);
        g.waitFor("the hit", () -> v(t, "hitPause") > 0);
        assertEquals(180, hp());
        pickUp(105);
        assertEquals(true, g.get(st, "lowHealth"));
        assertEquals(3, v(t, "weaponMode"));
        pickUp(106);
        assertEquals(true, g.get(st, "transparent"));
        assertEquals(2, v(t, "weaponMode"));
        pickUp(108);
        assertEquals(true, g.get(st, "moving"));
        assertEquals(12, v(t, "moveStepY"));
        pickUp(109);
        assertEquals(true, g.get(st, "invincible"));

        // bomb: moving enemies stop where they are
        waitActive(6);
        g.set(st, "enemiesPaused", false);
        g.waitFor("enemies on the move", () -> {
            for (Object e : active()) {
                if (v(e, "state") != 9) {
                    return true;
                }
            }
            return false;
        });
        pickUp(103);
        assertEquals(true, g.get(st, "autoMove"));
        List<Object> frozen = active();
        for (Object e : frozen) {
            assertEquals(9, v(e, "state"));
        }
        String at = positions(frozen);
        g.frames(10);
        assertEquals(at, positions(frozen));

        int tick = v(st, "spriteTick");
        g.waitFor("the effects to wear off", () -> v(st, "spriteTick") < tick);
        for (String f : new String[] { "autoMove", "highlightEnabled", "lowHealth", "transparent", "moving", "invincible" }) {
            assertEquals(f, false, g.get(st, f));
        }
        assertEquals(1, v(t, "weaponMode"));
        assertEquals(6, v(t, "moveStepY"));
        for (int c : FORT) {
            assertEquals(1, flag(c));
        }
        g.waitFor("enemies to move again", () -> !at.equals(positions(frozen)));
        g.waitFor("the shield to wear off", () -> g.get(st, "invulnerable").equals(false));
    }

    @Test
    public void entryEffectsAndTheMinimapDrawEachTankOnce() throws Exception {
        play();
        g.set(g.midlet, "running", false);
        Thread.sleep(300);
        // two enemies entering, the first on its last frame: the second still advances
        @SuppressWarnings("unchecked")
        Vector<int[]> fx = (Vector<int[]>) g.get("GameStage", "effectList");
        fx.removeAllElements();
        fx.addElement(new int[] { 44, 8, 0 });
        int[] second = { 78, 3, 1 };
        fx.addElement(second);
        g.call(st, "drawEffects", 0, 0);
        assertEquals(9, v(g.enemy(0), "state"));
        assertEquals(4, second[1]);
        assertEquals(1, fx.size());

        // the player's minimap dot is queued once, with no enemy on the field or two
        for (Object e : (Object[]) g.get(st, "enemies")) {
            g.set(e, "state", 99);
        }
        assertEquals(1, playerDots());
        g.set(g.enemy(0), "state", 9);
        g.set(g.enemy(1), "state", 9);
        assertEquals(1, playerDots());
    }

    int playerDots() {
        int from = g.getInt("GameUtils", "objCount");
        g.call(st, "drawTrails", g.getInt("MapRenderer", "scrollX"), g.getInt("MapRenderer", "scrollY"));
        int[] colours = (int[]) g.get(st, "pulseColorsB");
        int dots = 0;
        for (int i = from; i < g.getInt("GameUtils", "objCount"); i++) {
            int c = ((int[]) g.get("GameUtils", "color"))[((int[]) g.get("GameUtils", "objIndices"))[i]];
            dots += c == colours[0] || c == colours[1] ? 1 : 0;
        }
        return dots;
    }

    @Test
    public void enemiesScoreByKind() throws Exception {
        play();
        g.set(st, "enemiesPaused", true);

        // the first shot's air strike
        int score = score();
        List<Object> six = sixKinds();
        fire();
        g.waitFor("the air strike", () -> g.get(st, "cameraFixed").equals(false));
        assertKills(six, score, 1);
        assertEquals(18, v(st, "enemies_fallen"));

        // one shot each
        six = sixKinds();
        for (int i = 0; i < 6; i++) {
            Object e = six.get(i);
            score = score();
            int kills = v(st, "killCount" + KINDS[i]);
            place(e, x(), y() - 40);
            fire();
            g.waitFor("the enemy to die", () -> v(e, "state") == 19);
            assertEquals(score + POINTS[i], score());
            assertEquals(kills + 1, v(st, "killCount" + KINDS[i]));
        }
        assertEquals(12, v(st, "enemies_fallen"));

        // the nuke kills every enemy on screen
        score = score();
        six = sixKinds();
        pickUp(110);
        assertKills(six, score, 3);
        assertEquals(6, v(st, "enemies_fallen"));

        // the air strike item clears the last six, and the level
        score = score();
        six = sixKinds();
        pickUp(107);
        assertEquals(true, g.get(st, "freezeActive"));
        g.waitFor("the air strike", () -> g.get(st, "freezeActive").equals(false));
        assertKills(six, score, 4);
        assertEquals(0, v(st, "enemies_fallen"));
        g.waitState(101);
    }

    @Test
    public void hitsCostLivesUntilTheGameIsOver() throws Exception {
        play();
        g.set(st, "enemiesPaused", true);
        // at 0 hp a life is lost, the power-ups go and the tank comes back at the start
        for (int lives = 3; lives > 1; lives--) {
            g.waitFor("the hit pause", () -> v(t, "hitPause") == 0);
            g.set(t, "powerLevel", 3);
            g.set(st, "tianWudi", true);
            place(t, 100, 410);
            g.set(t, "hp", 15);
            int left = lives - 1;
            enemyShot(x(), y() - 40, 4);
            g.waitFor("the death", () -> v(st, "reserveCount") == left);
            assertEquals(180, hp());
            assertEquals(178, x());
            assertEquals(410, y());
            assertEquals(9, v(t, "state"));
            assertEquals(1, v(t, "powerLevel"));
            assertEquals(false, g.get(st, "tianWudi"));
        }
        g.waitFor("the hit pause", () -> v(t, "hitPause") == 0);
        g.set(t, "hp", 15);
        enemyShot(x(), y() - 40, 4);
        g.waitState(100);
        assertEquals(0, v(st, "reserveCount"));
        g.waitState(89);
        assertEquals(99, g.getInt("ScoreUploadPanel", "pendingResultKind"));
    }

    @Test
    public void aShotIntoTheBaseEndsTheGame() throws Exception {
        play();
        g.set(st, "enemiesPaused", true);
        // along row 14 from the left: the first shot breaks fort brick 158, the second gets in
        enemyShot(100, 470, 2);
        g.waitFor("the fort brick to break", () -> flag(158) == -1);
        assertEquals(-1, tile(158));
        assertEquals(7, g.state());
        enemyShot(100, 470, 2);
        g.waitState(100);
    }

    // ---- helpers ----

    int v(Object o, String f) {
        return g.getInt(o, f);
    }

    int x() {
        return v(t, "posX");
    }

    int y() {
        return v(t, "posY");
    }

    int hp() {
        return v(t, "hp");
    }

    int score() {
        return g.getInt("GameStage", "score");
    }

    int flag(int cell) {
        return ((byte[]) g.get("MapRenderer", "tileFlags"))[cell];
    }

    int tile(int cell) {
        return ((short[][]) g.get("GameStage", "mapRenderer.tiles"))[1][cell];
    }

    Vector<?> events() {
        return (Vector<?>) g.get("GameStage", "pendingEvents");
    }

    Vector<?> projectiles() {
        return (Vector<?>) g.get("GameStage", "projectiles");
    }

    void place(Object tank, int x, int y) {
        g.set(tank, "posX", x);
        g.set(tank, "posY", y);
    }

    /** Presses FIRE once the idle tank is charged. */
    void fire() {
        int need = v(t, "powerLevel") == 1 ? 8 : 2;
        g.waitFor("charge", () -> v(t, "state") == 9 && v(t, "chargeCount") > need);
        g.press(Game.FIRE);
    }

    /** Fires and follows the shot until it is gone; returns it as it ended. */
    int[] shoot() {
        fire();
        g.waitFor("the shot", () -> !projectiles().isEmpty());
        int[] shot = (int[]) projectiles().elementAt(0);
        g.waitFor("the shot to end", () -> projectiles().isEmpty());
        return shot;
    }

    /** An enemy shot (type 2) flying in direction dir (1 left, 2 right, 3 up, 4 down). */
    void enemyShot(int x, int y, int dir) {
        g.call("GameStage", "addToList", x, y, 2, dir, 3, 3, 5, 5, 0, g.get("GameStage", "pickups"));
    }

    Object item(int x, int y, int kind) {
        g.call(st, "addEvent", x, y, kind, 0);
        return events().lastElement();
    }

    /** An item dropped on the tank, picked up by the game on its next frame. */
    void pickUp(int kind) {
        Object it = item(x(), y() - 24, kind);
        g.waitFor("item " + kind, () -> !events().contains(it));
    }

    /** Holds a direction key until the tank stops; returns where it stopped. */
    int drive(int key, String axis) {
        g.hold(key);
        g.waitFor("the tank to stop", () -> {
            int before = v(t, axis);
            g.frames(3);
            return v(t, "state") == 21 && v(t, axis) == before;
        });
        g.release(key);
        g.waitFor("idle", () -> v(t, "state") == 9);
        return v(t, axis);
    }

    List<Object> active() {
        List<Object> list = new ArrayList<>();
        for (Object e : (Object[]) g.get(st, "enemies")) {
            int s = v(e, "state");
            if (s != 99 && s != 100 && s != 19) {
                list.add(e);
            }
        }
        return list;
    }

    List<Object> waitActive(int n) {
        g.waitFor(n + " enemies on the field", () -> active().size() >= n);
        return active();
    }

    String positions(List<Object> tanks) {
        StringBuilder s = new StringBuilder();
        for (Object e : tanks) {
            s.append(v(e, "posX")).append(',').append(v(e, "posY")).append(' ');
        }
        return s.toString();
    }

    /** The six enemies on the field, made one of each kind. */
    List<Object> sixKinds() {
        List<Object> six = waitActive(6);
        for (int i = 0; i < 6; i++) {
            g.set(six.get(i), "kind", KINDS[i]);
        }
        return six;
    }

    /** All six are dead, the score rose by 680 and each kill count is now count. */
    void assertKills(List<Object> six, int before, int count) {
        for (Object e : six) {
            assertEquals(19, v(e, "state"));
        }
        assertEquals(before + 680, score());
        for (int k : KINDS) {
            assertEquals("killCount" + k, count, v(st, "killCount" + k));
        }
    }
}
