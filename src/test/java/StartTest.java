/*
 * Game.start opens on the first screen in state -3, and a key or 20 ticks of waiting move it on to
 * the sound prompt (33). The prompt's answer sets soundEnabled, and the loading bar that follows
 * loads the frame sets before the menu (2). The last test moves the tank chooser's cursor, then
 * checks the level that FIRE loads.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The way in: first screen, sound prompt, loading bar, main menu, and a new game's tank choice and level loading. */
public class StartTest {

    @Test
    public void aKeyOnTheFirstScreenLeadsThroughSoundPromptAndLoadingToTheMenu() throws Exception {
        Game g = Game.start();
        try {
            assertEquals(-3, g.state());
            g.press(Game.FIRE);
            g.waitState(33);
            // Fewer than 20 ticks shows that the key press, not the timeout, moved the game on.
            assertTrue("the key, not the 20 frames, left the first screen", g.getInt("SceneRenderer", "ticks") < 20);
            assertNull(g.get("SpriteDataLoader", "frameSetR0"));
            // The '5' key answers the sound prompt with sound on.
            g.press('5');
            assertTrue((Boolean) g.get("GameCanvas", "soundEnabled"));
            g.waitState(2);
            assertNotNull("the loading bar loads the frame sets", g.get("SpriteDataLoader", "frameSetR0"));
            assertNotNull(g.get("SpriteDataLoader", "daodantankFrames"));
        } finally {
            g.stop();
        }
    }

    @Test
    public void theFirstScreenLeadsOnByItselfAndNoTurnsTheSoundOff() throws Exception {
        Game g = Game.start();
        try {
            g.waitState(33);
            // Left alone, the first screen leaves after exactly 20 ticks.
            assertEquals(20, g.getInt("SceneRenderer", "ticks"));
            g.set("GameCanvas", "soundEnabled", true);
            g.press(Game.RIGHT_SOFT);
            assertFalse((Boolean) g.get("GameCanvas", "soundEnabled"));
            g.waitState(2);
        } finally {
            g.stop();
        }
    }

    @Test
    public void theIntroScreensPaintAndLeadOn() throws Exception {
        Game g = Game.start();
        try {
            g.call("GameCanvas", "setState", (byte) -2);
            // The intro for state -2 is drawn onto an offscreen 240x320 image, then the waits
            // check that it leads on to -1 and 34.
            g.call(g.get("GameCanvas", "instance"), "drawIntro",
                    javax.microedition.lcdui.Image.createImage(240, 320).getGraphics(), -2);
            g.waitState(-1);
            g.waitState(34);
            g.frames(2);
        } finally {
            g.stop();
        }
    }

    @Test
    public void newGameChoosesTheTankAndLoadsLevelZero() throws Exception {
        Game g = Game.atMenu();
        try {
            g.press(Game.FIRE);
            g.waitState(11);
            // Each pair is a key and the cursor it should leave: LEFT at 0 and RIGHT at 4 stay in
            // place, and '6' and '4' move the cursor like RIGHT and LEFT.
            int[][] moves = { { Game.LEFT, 0 }, { Game.RIGHT, 1 }, { '6', 2 }, { Game.RIGHT, 3 }, { Game.RIGHT, 4 },
                    { '6', 4 }, { '4', 3 } };
            for (int[] m : moves) {
                g.press(m[0]);
                assertEquals(m[1], g.getInt("GameCanvas", "cursor"));
            }
            // hp is lowered to 1 so that the full-hp check below shows the level load refilling
            // it.
            g.set(g.tank(), "hp", 1);
            g.press(Game.FIRE);
            assertEquals("cursor 3 is form 1", 1, g.getInt(g.tank(), "kind"));
            assertNull(g.get("GameStage", "mapRenderer.tiles"));
            g.waitState(7);
            assertNotNull("the map is loaded", g.get("GameStage", "mapRenderer.tiles"));
            assertEquals(0, g.getInt("GameStage", "level"));
            assertEquals(1, g.getInt(g.tank(), "kind"));
            assertEquals("full hp", g.getInt(g.tank(), "maxHp"), g.getInt(g.tank(), "hp"));
            assertNotNull("the enemies are loaded", g.get(g.stage(), "enemies"));
            int[] counts = (int[]) g.get(g.stage(), "enemyCountPerLevel");
            assertEquals(counts[0], g.getInt(g.stage(), "enemies_fallen"));
            // A null list means that no record store was created while level 0 loaded.
            assertNull("level 0 is not autosaved", javax.microedition.rms.RecordStore.listRecordStores());
        } finally {
            g.stop();
        }
    }
}
