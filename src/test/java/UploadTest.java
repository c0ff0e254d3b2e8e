import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

import org.junit.Test;

/** The score prompt (state 89) sends the game's score to the score server. */
public class UploadTest {

    /** From play or 69: the pause menu's third item, 返回菜单, saves and opens the score prompt. */
    static void openPrompt(Game g) {
        g.press(Game.RIGHT_SOFT);
        g.waitState(3);
        g.press(Game.DOWN);
        g.press(Game.DOWN);
        g.press(Game.FIRE);
        g.waitState(89);
    }

    @Test
    public void uploadSendsTheScoreAndCanBeRetriedAfterAFailure() throws Exception {
        ScoreServer server = ScoreServer.start(0);
        int port = server.port();
        System.setProperty("score.server", "http://127.0.0.1:" + port + "/score");
        Game g = Game.atMenu();
        try {
            g.press(Game.FIRE);
            g.waitState(11);
            g.press(Game.FIRE);
            g.waitState(7);
            g.set("GameStage", "score", 4321);
            openPrompt(g);
            Object panel = g.get("GameCanvas", "overlay");
            Game.Check ok = () -> g.getInt(panel, "uploadState") == 2, failed = () -> g.getInt(panel, "uploadState") == 3;
            assertEquals(69, g.getInt("ScoreUploadPanel", "pendingResultKind"));
            g.press(Game.FIRE); // 是
            g.waitFor("the upload", ok);
            assertEquals(Collections.singletonList(4321), server.scores());
            g.press(Game.RIGHT_SOFT); // 继续游戏
            g.waitState(69);

            server.stop();
            openPrompt(g); // its right soft key goes from 69 back to the pause menu
            g.press(Game.LEFT_SOFT);
            g.waitFor("the failure", failed);
            // A server that takes the connection but does not answer: the upload waits in state 1,
            // where the keys do nothing.
            try (ServerSocket mute = new ServerSocket(port)) {
                mute.setSoTimeout(20000);
                g.press(Game.LEFT_SOFT); // 重新上传
                try (Socket c = mute.accept()) {
                    g.press(Game.RIGHT_SOFT);
                    g.press(Game.FIRE);
                    assertEquals(89, g.state());
                    assertEquals(1, g.getInt(panel, "uploadState"));
                }
            }
            g.waitFor("the failure", failed);
            server = ScoreServer.start(port);
            g.press(Game.LEFT_SOFT); // 重新上传
            g.waitFor("the upload", ok);
            assertEquals(Collections.singletonList(4321), server.scores());
            g.press(Game.RIGHT_SOFT);
            g.waitState(69);
        } finally {
            g.stop();
            server.stop();
            System.clearProperty("score.server");
        }
    }
}
