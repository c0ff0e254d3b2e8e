// Stand-in score server for the stand-in net.score.api.ScoreUploader (stubs/net/score/api).
// It takes POST /score with the form fields game, code, secret and score, logs each score, keeps
// it in memory and answers "OK". It listens on 127.0.0.1 only. Start it with
//   java -cp target/classes ScoreServer [port]     (after mvn compile)
//   java stubs/ScoreServer.java [port]             (no build needed)
// The port is the argument, else -Dscore.port, else 8765 (the uploader's default).

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer implements HttpHandler {

    public static final int DEFAULT_PORT = 8765;

    private final HttpServer http;
    private final List<Integer> scores = new ArrayList<Integer>();
    private Map<String, String> last;

    private ScoreServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/score", this);
        http.start();
    }

    /** Starts a server on the port (0 picks a free one); see port(). */
    public static ScoreServer start(int port) throws IOException {
        return new ScoreServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The scores taken so far, oldest first. */
    public synchronized List<Integer> scores() {
        return new ArrayList<Integer>(scores);
    }

    /** The fields of the last score taken (game, code, secret, score), or null. */
    public synchronized Map<String, String> last() {
        return last;
    }

    public void handle(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            body.write(buf, 0, n);
        }
        String form = "POST".equals(ex.getRequestMethod())
				? body.toString("UTF-8") : ex.getRequestURI().getRawQuery();
        Map<String, String> p = new HashMap<String, String>();
        for (String pair : (form == null ? "" : form).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String answer;
        int code;
        try {
            int score = Integer.parseInt(p.get("score"));
            synchronized (this) {
                scores.add(score);
                last = p;
            }
            System.out.println("score " + score + " game " + p.get("game") + " code " + p.get("code"));
            code = 200;
            answer = "OK\n";
        } catch (NumberFormatException e) {
            code = 400;
            answer = "ERROR no score\n";
        }
        byte[] out = answer.getBytes("UTF-8");
        ex.sendResponseHeaders(code, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0])
				: Integer.getInteger("score.port", DEFAULT_PORT);
        ScoreServer s = start(port);
        System.out.println("score server on http://127.0.0.1:" + s.port() + "/score");
    }
}
