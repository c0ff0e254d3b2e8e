// Stand-in for an outside score SDK (net.score.api) that no registry serves, replaced here by a
// small working stand-in. It posts the score to the score server named by the system property
// score.server (default http://127.0.0.1:8765/score); stubs/ScoreServer.java is a server for it.
package net.score.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class ScoreUploader {

    private static int gameId;
    private static String gameCode = "";
    private static String secret = "";

    public static void init(int id, String code, String key) {
        gameId = id;
        gameCode = code == null ? "" : code;
        secret = key == null ? "" : key;
    }

    /**
     * Posts game, code, secret and score as a form. True only for HTTP 200 with a body starting
     * with "OK"; false too when the server cannot be reached. Blocks, so call it off the UI thread.
     */
    public static boolean submit(int score) {
        String url = System.getProperty("score.server");
        if (url == null || url.length() == 0) {
            url = "http://127.0.0.1:8765/score";
        }
        HttpConnection c = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] body = ("game=" + gameId + "&code=" + encode(gameCode)
					+ "&secret=" + encode(secret) + "&score=" + score).getBytes("UTF-8");
            c = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
            c.setRequestMethod(HttpConnection.POST);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.setRequestProperty("Content-Length", String.valueOf(body.length));
            out = c.openOutputStream();
            out.write(body);
            out.flush();
            if (c.getResponseCode() != HttpConnection.HTTP_OK) {
                return false;
            }
            in = c.openInputStream();
            byte[] buf = new byte[2];
            int n = 0;
            int r;
            while (n < 2 && (r = in.read(buf, n, 2 - n)) > 0) {
                n += r;
            }
            return n == 2 && buf[0] == 'O' && buf[1] == 'K';
        } catch (IOException e) {
            System.out.println("score upload failed: " + e);
            return false;
        } finally {
            if (out != null) try { out.close(); } catch (IOException e) { }
            if (in != null) try { in.close(); } catch (IOException e) { }
            if (c != null) try { c.close(); } catch (IOException e) { }
        }
    }

    // Percent-encodes everything but letters, digits and "-_.~" (UTF-8).
    private static String encode(String s) throws IOException {
        byte[] b = s.getBytes("UTF-8");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            int ch = b[i] & 0xff;
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
					|| ch == '-' || ch == '_' || ch == '.' || ch == '~') {
                sb.append((char) ch);
            } else {
                sb.append('%').append("0123456789ABCDEF".charAt(ch >> 4))
						.append("0123456789ABCDEF".charAt(ch & 15));
            }
        }
        return sb.toString();
    }
}
