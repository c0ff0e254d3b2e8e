/*
 * Saves come from the pause menu or from direct saveRecord calls, and they are read back through
 * the continue item or loadRecord on the screen in GameCanvas.saveScreen. Fields are set through
 * Game's reflective setters to build the state before a save and to clear it before a load, so
 * each assertion can only pass through a value read from the record. The last test drives
 * recordVisit on a fresh slot table and checks how a second visit adds to the row that the first
 * one filled.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Continuing a saved game, and the save record in the RMS store "kbz". */
public class SaveTest {

    static void select(Game g, int moveKey, int times, int selectKey, int state) {
        MenuTest.select(g, moveKey, times, selectKey, state);
    }

    static void go(Game g, int key, int state) {
        MenuTest.go(g, key, state);
    }

    @Test
    public void continueRestoresTheGameSavedFromThePauseMenu() throws Exception {
        Game g = Game.atMenu();
        try {
            Object tank = g.tank();
            // powerLevel is raised first so that the check below shows continue with an empty
            // store resetting it to 1.
            g.set(tank, "powerLevel", 3);
            select(g, Game.DOWN, 1, Game.FIRE, 1);
            g.waitState(7);
            assertEquals("with an empty store continue starts a new game", 1, g.getInt(tank, "powerLevel"));
            assertEquals(0, g.getInt("GameStage", "level"));

            // reached level 2 with tank form 8 at power level 3
            g.set("GameStage", "level", 2);
            g.set(tank, "kind", 8);
            g.set(tank, "powerLevel", 3);
            // Pause (3), go down twice and press FIRE on the third item, which saves and opens the
            // prompt (89), then leave through 69 to the menu (2).
            go(g, Game.RIGHT_SOFT, 3);
            select(g, Game.DOWN, 2, Game.FIRE, 89);
            go(g, Game.RIGHT_SOFT, 69);
            go(g, Game.LEFT_SOFT, 2);

            // what a new game would leave; continue takes the values from the record
            g.set("GameStage", "level", 0);
            g.set(tank, "kind", 2);
            // Here the continue item is chosen with the left soft key instead of FIRE.
            select(g, Game.DOWN, 1, Game.LEFT_SOFT, 1);
            g.waitState(7);
            assertEquals(2, g.getInt("GameStage", "level"));
            assertEquals(2, g.getInt("GameStage", "mapRenderer.mapId"));
            assertEquals(8, g.getInt(tank, "kind"));
            assertEquals(3, g.getInt(tank, "powerLevel"));
            // Continue refills hp to maxHp; it is not read back from the record.
            assertEquals(g.getInt(tank, "maxHp"), g.getInt(tank, "hp"));
        } finally {
            g.stop();
        }
    }

    @Test
    public void theRecordSurvivesTheRoundTripAndASecondSaveReplacesIt() throws Exception {
        Game g = Game.atMenu();
        try {
            Object tank = g.tank(), save = g.get("GameCanvas", "saveScreen"), stage = g.stage();
            g.set("GameStage", "level", 5);
            g.set(tank, "kind", 7);
            g.set(tank, "powerLevel", 4);
            g.set(tank, "exp", 1234);
            g.set(tank, "hp", 77);
            g.set(tank, "mana", 88);
            g.set("SaveScreen", "energy", 33);
            g.set("SaveScreen", "totalProgress", 4321);
            g.set(save, "progress", new short[] { 1, 2, 3, 4 });
            g.set(save, "tierIndex", new short[] { 5, 6, 7, 8 });
            ((byte[]) g.get(stage, "railLocked"))[0] = 1;
            ((byte[]) g.get(stage, "railLocked"))[1] = 1;
            ((byte[][]) g.get("SaveScreen", "saveSlots"))[3][2] = 9;
            // The first save is made at level 5 and the second at level 6, so level 6 after
            // loading shows that the second save replaced the first.
            g.call(save, "saveRecord", 0);
            g.set("GameStage", "level", 6);
            g.call(save, "saveRecord", 0);

            // Each field is cleared and each array replaced with a fresh one, so the values below
            // can only come from loadRecord.
            g.set("GameStage", "level", 0);
            g.set(tank, "kind", 0);
            g.set(tank, "powerLevel", 1);
            g.set(tank, "exp", 0);
            g.set(tank, "hp", 0);
            g.set(tank, "mana", 0);
            g.set("SaveScreen", "energy", 0);
            g.set("SaveScreen", "totalProgress", 0);
            g.set(save, "progress", new short[4]);
            g.set(save, "tierIndex", new short[4]);
            g.set(stage, "railLocked", new byte[23]);
            g.set(stage, "railIndex", 0);
            g.set("SaveScreen", "saveSlots", new byte[40][30]);
            assertEquals(true, g.call(save, "loadRecord", 0, true));

            assertEquals("the second save replaced the first", 6, g.getInt("GameStage", "level"));
            assertEquals(7, g.getInt(tank, "kind"));
            assertEquals(4, g.getInt(tank, "powerLevel"));
            assertEquals(1234, g.getInt(tank, "exp"));
            assertEquals(77, g.getInt(tank, "hp"));
            assertEquals(88, g.getInt(tank, "mana"));
            assertEquals(33, g.getInt("SaveScreen", "energy"));
            assertEquals(4321, g.getInt("SaveScreen", "totalProgress"));
            assertArrayEquals(new short[] { 1, 2, 3, 4 }, (short[]) g.get(save, "progress"));
            assertArrayEquals(new short[] { 5, 6, 7, 8 }, (short[]) g.get(save, "tierIndex"));
            assertEquals(1, ((byte[]) g.get(stage, "railLocked"))[1]);
            // Rails 0 and 1 were locked before the save, so after loading railIndex points at 2.
            assertEquals("the first open rail", 2, g.getInt(stage, "railIndex"));
            assertEquals(9, ((byte[][]) g.get("SaveScreen", "saveSlots"))[3][2]);
            // The store is opened with create set to false, so the call throws if the saves never
            // created "kbz".
            RecordStore store = RecordStore.openRecordStore("kbz", false);
            assertTrue(store.getNumRecords() > 0);
            store.closeRecordStore();
        } finally {
            g.stop();
        }
    }

    @Test
    public void aVisitFillsAFreeRowAndTheNextOneAddsToItsQuantity() throws Exception {
        Game g = Game.atMenu();
        try {
            byte[][] slots = new byte[40][30], rows = new byte[5][30];
            g.set("SaveScreen", "saveSlots", slots);
            g.set("SaveScreen", "saveRows", rows);
            ((int[]) g.get("SaveScreen", "menuState"))[2] = 1;
            rows[1][0] = 5;
            rows[1][2] = 1;
            g.call(g.get("GameCanvas", "saveScreen"), "recordVisit");
            // The first visit copies row 1 into free slot 0 and the second finds the same id
            // there, raising its quantity to 2 without filling another slot.
            g.call(g.get("GameCanvas", "saveScreen"), "recordVisit");
            assertEquals("the id", 5, slots[0][0]);
            assertEquals("the quantity", 2, slots[0][2]);
            // The cast passes the byte[][] as one argument instead of spreading its 40 rows as
            // varargs.
            assertEquals(1, ((Number) g.call("SaveScreen", "countFilled", (Object) slots)).intValue());
        } finally {
            g.stop();
        }
    }
}
