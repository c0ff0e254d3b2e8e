/*
 * Drives the real game from its main menu through the Game helper, pressing keys and waiting for
 * GameCanvas.currentState to reach each expected state code. select and go chain a run of cursor
 * moves, a selecting key and the state it must lead to. The menu tests rely on the main-menu
 * cursor being back at item 0 each time state 2 is reached: two RIGHTs reach 73, three reach help
 * (5), two LEFTs reach the credits (6) and one LEFT the exit confirm (70).
 */
import static org.junit.Assert.*;

import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** The main menu and the screens it opens, the pause menu, and the pause on an interruption. */
public class MenuTest {
    /**
     * Collects the text of every emulator Message; the more-games test finds the requested address
     * here.
     */
    static final List<String> messages = new Vector<>();
    static {
        Message.addListener((level, title, text, e) -> messages.add(text));
    }

    static void select(Game g, int moveKey, int times, int selectKey, int state) {
        for (int i = 0; i < times; i++) {
            g.press(moveKey);
        }
        go(g, selectKey, state);
    }

    /**
     * press has already waited two frames, so waitState only covers a slower change.
     */
    static void go(Game g, int key, int state) {
        g.press(key);
        g.waitState(state);
    }

    @Test
    public void mainMenuMovesItsCursorAndOpensEachItem() throws Exception {
        Game g = Game.atMenu();
        try {
            // Each pair is a key and the subCursor it must leave. From 0, LEFT wraps to 5 and
            // RIGHT wraps back, and digits 2, 4, 6 and 8 move as UP, LEFT, RIGHT and DOWN across
            // the six items.
            int[][] moves = { { Game.LEFT, 5 }, { Game.RIGHT, 0 }, { Game.DOWN, 1 }, { '6', 2 }, { '8', 3 },
                    { Game.UP, 2 }, { '2', 1 }, { '4', 0 } };
            for (int[] m : moves) {
                g.press(m[0]);
                assertEquals(m[1], g.getInt("GameCanvas", "subCursor"));
            }
            select(g, Game.RIGHT, 2, Game.LEFT_SOFT, 73);
            go(g, Game.RIGHT_SOFT, 2);
            select(g, Game.RIGHT, 3, '5', 5);
            go(g, Game.RIGHT_SOFT, 2);
            select(g, Game.LEFT, 2, Game.FIRE, 6);
            // On the credits screen cursor holds the scroll, which must grow by itself without a
            // key.
            int scroll = g.getInt("GameCanvas", "cursor");
            g.frames(2);
            assertTrue("the credits scroll", g.getInt("GameCanvas", "cursor") > scroll);
            go(g, Game.LEFT_SOFT, 2);
            select(g, Game.LEFT, 1, Game.FIRE, 70);
            go(g, Game.LEFT_SOFT, 2);
            // Going back from the exit confirm must leave the MIDlet running.
            assertTrue(g.running());
            go(g, Game.FIRE, 11);
        } finally {
            g.stop();
        }
    }

    @Test
    public void helpTurnsItsTwoPages() throws Exception {
        Game g = Game.atMenu();
        try {
            select(g, Game.RIGHT, 3, Game.FIRE, 5);
            assertEquals(2, g.getInt(g.get("GameCanvas", "instance"), "pageTotal"));
            // With two pages the cursor wraps both ways: RIGHT 0 to 1, 6 back to 0, LEFT 0 to 1, 4
            // back to 0.
            int[][] moves = { { Game.RIGHT, 1 }, { '6', 0 }, { Game.LEFT, 1 }, { '4', 0 } };
            for (int[] m : moves) {
                g.press(m[0]);
                assertEquals(m[1], g.getInt("GameCanvas", "cursor"));
            }
            go(g, Game.LEFT_SOFT, 2);
        } finally {
            g.stop();
        }
    }

    @Test
    public void exitConfirmEndsTheMidlet() throws Exception {
        Game g = Game.atMenu();
        try {
            select(g, Game.LEFT, 1, Game.FIRE, 70);
            // hold, not press: press waits for frames, and once the MIDlet ends no frame is drawn,
            // so it would time out.
            g.hold(Game.RIGHT_SOFT);
            g.waitFor("the MIDlet to end", () -> !g.running());
        } finally {
            g.stop();
        }
    }

    @Test
    public void moreGamesHandsItsPageToThePhoneAndExits() throws Exception {
        Game g = Game.atMenu();
        // Set before the menu is opened, so selectMode finds the address when the soft key exits.
        System.setProperty("game.url.0", "http://more.invalid/games");
        try {
            select(g, Game.RIGHT, 2, Game.FIRE, 73);
            g.hold(Game.LEFT_SOFT);
            g.waitFor("the MIDlet to end", () -> !g.running());
            g.waitFor("the URL request", () -> messages.toString().contains("http://more.invalid/games"));
        } finally {
            // Cleared so that other tests see no address.
            System.clearProperty("game.url.0");
            g.stop();
        }
    }

    @Test
    public void pauseMenuResumesShowsHelpAndGoesBackToTheMenu() throws Exception {
        Game g = Game.atMenu();
        try {
            go(g, Game.FIRE, 11);
            go(g, Game.FIRE, 7);
            go(g, Game.RIGHT_SOFT, 3);
            go(g, Game.RIGHT_SOFT, 7);
            go(g, Game.RIGHT_SOFT, 3);
            go(g, Game.FIRE, 7);
            go(g, Game.RIGHT_SOFT, 3);
            select(g, Game.DOWN, 1, Game.FIRE, 5);
            go(g, Game.LEFT_SOFT, 3);
            // Nothing has saved a record before the pause menu's third item is chosen.
            assertNull(javax.microedition.rms.RecordStore.listRecordStores());
            select(g, Game.DOWN, 2, '5', 89);
            assertArrayEquals("the record is saved", new String[] { "kbz" }, javax.microedition.rms.RecordStore.listRecordStores());
            assertEquals(3, g.getInt(g.get("GameCanvas", "overlay"), "resultType"));
            assertEquals(69, g.getInt("ScoreUploadPanel", "pendingResultKind"));
            // From the result screen the right soft key leads to state 69, and again to the pause
            // menu.
            go(g, Game.RIGHT_SOFT, 69);
            go(g, Game.RIGHT_SOFT, 3);
            select(g, Game.UP, 1, Game.LEFT_SOFT, 89);
            go(g, Game.RIGHT_SOFT, 69);
            go(g, Game.LEFT_SOFT, 2);
        } finally {
            g.stop();
        }
    }

    @Test
    public void anInterruptionPausesPlayUntilAKey() throws Exception {
        Game g = Game.atMenu();
        try {
            go(g, Game.FIRE, 11);
            go(g, Game.FIRE, 7);
            Display display = Display.getDisplay(g.midlet);
            Displayable canvas = display.getCurrent();
            // Showing another screen hides the canvas, which must move play to state 50.
            display.setCurrent(new Form("call"));
            g.waitState(50);
            display.setCurrent(canvas);
            // Taken after the canvas is back, to show that play stays frozen until a key.
            int played = g.getInt("GameStage", "frameCount");
            g.frames(5);
            assertEquals(50, g.state());
            assertEquals("the game does not advance", played, g.getInt("GameStage", "frameCount"));
            // press has waited two frames, so the resumed state 7 is checked at once.
            g.press('1');
            assertEquals(7, g.state());
            g.frames(2);
            assertTrue(g.getInt("GameStage", "frameCount") > played);
        } finally {
            g.stop();
        }
    }
}
