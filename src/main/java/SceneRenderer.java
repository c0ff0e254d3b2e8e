import javax.microedition.lcdui.Graphics;

/**
 * The screens GameCanvas hands over whole: the first screen (state -3), the exit confirm (70),
 * the exit offer (71) and the more-games notice (73). GameCanvas.keyPressed handles the keys of
 * 70, 71 and 73; the first screen's keys come to handleKey.
 */
public final class SceneRenderer {
    static int ticks;

    public static void init() {
        ticks = 0;
    }

    /**
     * Shows the title for 20 frames, as the intro logos do, then the sound prompt, the only way
     * into state 33.
     */
    public static void draw(Graphics g) {
        GameCanvas.clearScreen(g, 0);
        drawLines(new String[] { "3D\u5766\u514b\u5927\u6218", "(\u7ecf\u5178\u7248)" });
        if (++ticks >= 20) {
            GameCanvas.setState(GameCanvas.STATE_SCENE_33);
        }
    }

    /** Any key skips the first screen. */
    public static void handleKey(int key) {
        GameCanvas.setState(GameCanvas.STATE_SCENE_33);
    }

    /** State 70: left soft key, fire or 5 go back; the right soft key exits. */
    public static void drawScene(Graphics g) {
        GameCanvas.clearScreen(g, 0);
        drawLines(new String[] { "\u662f\u5426\u9000\u51fa\u6e38\u620f" });
        GameCanvas.instance.drawSoftKeys("\u8fd4\u56de", "\u9000\u51fa");
    }

    /** State 71: both soft keys exit; the left one visits more games first. */
    public static void drawSceneB(Graphics g) {
        GameCanvas.clearScreen(g, 0);
        drawLines(new String[] { "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", "\u662f\u5426\u524d\u5f80" });
        GameCanvas.instance.drawSoftKeys("\u662f", "\u5426");
    }

    /** State 73: the left soft key leaves the game for more games; the right one goes back. */
    public static void drawSceneC(Graphics g) {
        GameCanvas.clearScreen(g, 0);
        drawLines(new String[] { "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", "\u5c06\u9000\u51fa\u672c\u6e38\u620f",
                "\u8bbf\u95ee\u5c06\u4f1a\u4ea7\u751f\u6d41\u91cf" });
        GameCanvas.instance.drawSoftKeys("\u786e\u5b9a", "\u8fd4\u56de");
    }

    static void drawLines(String[] lines) {
        for (int i = 0; i < lines.length; ++i) {
            Renderer.enqueueText((byte) 4, lines[i], MapRenderer.scrollX + 120,
                    MapRenderer.scrollY + 130 + i * 25, 17, 16771679, 50);
        }
    }
}
