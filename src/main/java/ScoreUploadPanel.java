/*
 * Shows the end-of-stage prompt that offers to submit the score, and runs the upload on a
 * background thread. showResult stores the score, picks prompt lines from the result flag and
 * remembers the state to return to. It then switches the canvas to state 89 with uploadState 0.
 * paintUploadState and handleKey both branch on uploadState: 0 prompt, 1 uploading, 2 succeeded, 3
 * failed. Keys start an upload only from 0 or 3 and leave only from 0, 2 or 3, so the prompt
 * cannot be left while an upload runs.
 */
import javax.microedition.lcdui.Graphics;

import net.score.api.ScoreUploader;

public class ScoreUploadPanel implements Runnable {

    static final int NET_GAME_ID = 10977;
    static final String netGameCode = "YOUR_GAME_CODE";
    static final String netSecret = "YOUR_SECRET";

    GameMIDlet midlet;
    static int lastScoreA;
    static int lastScoreB;
    static boolean uploadFlag;
    static int retryCount;
    private final byte ACTION_NONE = 0;
    private final byte ACTION_YES = 1;
    private final byte ACTION_NO = 2;
    private final byte ACTION_CANCEL = 3;

    /**
     * Written by the upload thread and read by painting and key handling, hence volatile.
     */
    volatile byte uploadState;
    private int score;
    private byte resultType;

    private String[] buttonLabels;

    final byte ACTION_NEXT = 1;
    final byte ACTION_RETRY = 2;
    final byte ACTION_MENU = 3;
    final byte ACTION_EXIT = 4;

    /**
     * Canvas state that handleKey restores when the player leaves the prompt.
     */
    public static byte pendingResultKind = 0;
    public ScoreUploadPanel(GameMIDlet midlet) {
        this.midlet = midlet;
        initNet();
    }

    public static void initNet() {
        System.out.print("net init");
        ScoreUploader.init(NET_GAME_ID, netGameCode, netSecret);
    }

    static void drawChoiceButtons(String b1, String b2) {
        // Draws white text in the bottom-left and bottom-right corners; a null label is skipped.
        if (b1 != null) {
            Renderer.enqueueText((byte) 4, b1,
						3 + MapRenderer.scrollX, 320 - 2 + MapRenderer.scrollY,
						Graphics.BOTTOM | Graphics.LEFT, 16777215, 150);
        }
        if (b2 != null) {
            Renderer.enqueueText((byte) 4, b2,
						240 - 3 + MapRenderer.scrollX, 320 - 2 + MapRenderer.scrollY,
						Graphics.BOTTOM | Graphics.RIGHT, 16777215, 150);
        }
    }

    public void run() {
    }

    public void setResultType(int score, byte game_flag) {
        this.resultType = game_flag;
        // Flag 1 means a cleared stage where No goes to the next level, and 2 a failed one where
        // No restarts. Flags 3 and 4 offer the main menu or exiting. Any other flag keeps the
        // previous labels.
        switch (game_flag) {
            case 1:
                buttonLabels = new String[]{"顺利过关", "点击是提交成绩", "点击否进入下一关"};
                break;
            case 2:
                buttonLabels = new String[]{"闯关失败", "点击是提交成绩", "点击否重新开始"};
                break;
            case 3:
                buttonLabels = new String[]{"点击是提交成绩", "点击否返回主菜单"};
                break;
            case 4:
                buttonLabels = new String[]{"点击是提交成绩", "点击否退出游戏"};
                break;
            default:
                break;
        }
    }

    public void showResult(int score, byte game_flag, byte lastState) {
        this.score = score;
        setResultType(score, game_flag);
        pendingResultKind =  lastState;
        GameCanvas.setState((byte) 89);
        uploadState = 0;
    }

    public void paintUploadState(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        // State 0 draws straight to g, while the other states queue their text through Renderer.
        switch (uploadState) {
            case 0:
                g.setColor(16777215);
                for (int i = 0; i < buttonLabels.length; i++) {
                    g.drawString(buttonLabels[i], 120, 20 + i * 20, Graphics.HCENTER | Graphics.TOP);
                }

                drawChoiceButtons("是", "否");
                break;
            case 1:
                Renderer.enqueueText((byte) 4, "正在上传积分，",
					120 + MapRenderer.scrollX, 30 + MapRenderer.scrollY,
					Graphics.HCENTER | Graphics.TOP, 16777215, 150);
                Renderer.enqueueText((byte) 4, "请稍候…",
					120 + MapRenderer.scrollX, 50 + MapRenderer.scrollY,
					Graphics.HCENTER | Graphics.TOP, 16777215, 150);

                break;
            case 2:
                Renderer.enqueueText((byte) 4, "积分上传成功",
					120 + MapRenderer.scrollX, 30 + MapRenderer.scrollY,
					Graphics.HCENTER | Graphics.TOP, 16777215, 150);
                drawChoiceButtons("", "继续游戏");
                break;
            case 3:
                Renderer.enqueueText((byte) 4, "积分上传失败",
					120 + MapRenderer.scrollX, 30 + MapRenderer.scrollY,
					Graphics.HCENTER | Graphics.TOP, 16777215, 150);

                drawChoiceButtons("重新上传", "继续游戏");

                break;
        }
    }

    public void handleKey(int keyCode) {
        switch (keyCode) {
            case -7:
                switch (uploadState) {
                    // State 0 falls through to 2 and 3, so this key leaves without uploading, or
                    // leaves after an upload has finished.
                    case 0:

                    case 2:
                    case 3:
                        GameCanvas.setState(pendingResultKind);
                        break;
                }
                break;
            case -6:
            case -5:
            // 53 is Canvas.KEY_NUM5. Presses during an upload (state 1) or after success (state 2)
            // are ignored, so a new upload thread starts only when none is pending.
            case 53:
                switch (uploadState) {
                    case 0:
                        startUpload(score);
                        break;
                    case 3:
                        startUpload(score);
                        break;
                }
                break;
        }
    }

    private void startUpload(final int score) {
        // State 1 is set before the thread starts, so the next paint and key press already see the
        // upload as running.
        uploadState = 1;
        new Thread() {
            public void run() {
                try {
                    boolean ok = ScoreUploader.submit(score);
                    if (ok) {
                        uploadState = 2;
                    } else {
                        uploadState = 3;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception counts as a failure, so state 3 offers a retry with the same
                    // score.
                    uploadState = 3;
                }
            }
        }.start();
    }
}
