import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: the MIDlet the host calls. GameCanvas has no thread of its own and runs all game
 * logic in paint, so this MIDlet drives it: repaint, service the repaint, sleep frameDelay.
 */
public class GameMIDlet extends MIDlet implements Runnable {
    static GameMIDlet midlet;
    /** The frame loop's sleep in ms. */
    static int frameDelay = 80;
    GameCanvas canvas;
    boolean running;

    public GameMIDlet() {
        // GameCanvas reads midlet in its constructor.
        midlet = this;
    }

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas();
            running = true;
            new Thread(this).start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
    }

    public void run() {
        while (running) {
            canvas.repaint();
            canvas.serviceRepaints();
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
            }
        }
    }

    /** Ends the game; the canvas goes back to its own menu by setState(2), not through here. */
    static void returnToMenu() {
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    /**
     * Hands the page of mode 0 (more games, state 73) or mode 1 (the exit offer, state 71) to the
     * phone, which opens it once the game has exited. Each address is a setting, the system
     * property game.url.0 or game.url.1; with none set, nothing is opened.
     */
    static void selectMode(int mode) {
        String url = System.getProperty("game.url." + mode);
        if (url != null) {
            try {
                midlet.platformRequest(url);
            } catch (ConnectionNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
