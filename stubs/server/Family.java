package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

/**
 * One family of paths of the stand-in server (everything under "/book/", say). The part of the
 * path after the family's prefix names the action; answer() computes the reply from the request
 * and the store.
 */
public abstract class Family implements HttpHandler {

    protected final Store store;
    /** the paths of the actions on a reader's account, which a guest is refused (notLoggedIn) */
    private final Set<String> accountPaths = new HashSet<String>();

    protected Family(Store store) {
        this.store = store;
    }

    protected void accountActions(String... paths) {
        accountPaths.addAll(Arrays.asList(paths));
    }

    /**
     * A request as the family sees it: method, action, query parameters, body text and headers.
     */
    public static class Request {
        public String method;
        public String action;
        public Map<String, String> params = new HashMap<String, String>();
        public String body = "";
        public byte[] bytes = new byte[0];
        public Map<String, String> headers = new HashMap<String, String>();
        /** the reader the headers name, 0 for a guest (Store.reader) */
        public long reader;

        public String param(String name, String def) {
            String v = params.get(name);
            return v != null ? v : def;
        }

        public long longParam(String name, long def) {
            try {
                return Long.parseLong(params.get(name));
            } catch (Exception e) {
                return def;
            }
        }

        /**
         * The reader a request comes from, 0 when it names none (a guest's).
         */
        public long uid() {
            return reader;
        }

        public JSONObject json() {
            try {
                return new JSONObject(body);
            } catch (Exception e) {
                return new JSONObject();
            }
        }
    }

    /**
     * A reply: status, content type, text and any further response headers.
     */
    public static class Answer {
        public final int status;
        public final String type;
        public final String body;
        public byte[] bytes;
        public final Map<String, String> headers = new HashMap<String, String>();

        public Answer(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Answer json(JSONObject json) {
            return new Answer(200, "application/json; charset=utf-8", json.toString());
        }

        public static Answer bytes(String type, byte[] bytes) {
            Answer answer = new Answer(200, type, "");
            answer.bytes = bytes;
            return answer;
        }

        /** a colour of its own for each number (a picture's id), for png */
        public static int colour(long id) {
            return java.awt.Color.HSBtoRGB(id * 0.382f, 0.5f, 0.85f);
        }

        /** a PNG picture of one colour (0xRRGGBB), width by height */
        public static Answer png(int width, int height, int color) throws IOException {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height,
                    java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    image.setRGB(x, y, color);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", out);
            return bytes("image/png", out.toByteArray());
        }

        public static Answer text(String text) {
            return new Answer(200, "text/plain; charset=utf-8", text);
        }

        public static Answer error(int status, String message) {
            JSONObject json = new JSONObject();
            try {
                json.put("retCode", -1);
                json.put("retMsg", message);
            } catch (Exception e) {
                // cannot happen with these values
            }
            return new Answer(status, "application/json; charset=utf-8", json.toString());
        }
    }

    protected abstract Answer answer(Request request) throws Exception;

    /**
     * The answer to a guest's account action: the server's not-logged-in code, on which the app
     * asks the reader to log in.
     */
    protected static Answer notLoggedIn() throws Exception {
        return Answer.json(new JSONObject().put("code", -100).put("retCode", -100).put("isLogin", false)
                .put("msg", "请先登录").put("retMsg", "请先登录"));
    }

    /**
     * { "retCode": 0, "retMsg": "" } with the given pairs added.
     */
    protected static JSONObject ok(Object... pairs) throws Exception {
        JSONObject json = new JSONObject();
        json.put("retCode", 0);
        json.put("retMsg", "");
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            json.put((String) pairs[i], pairs[i + 1]);
        }
        return json;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Request request = read(exchange);
            answer = request.uid() == 0 && accountPaths.contains(exchange.getRequestURI().getPath())
                    ? notLoggedIn() : answer(request);
            if (answer == null) {
                answer = Answer.error(404, "no such action: " + exchange.getRequestURI().getPath());
            }
        } catch (Exception e) {
            answer = Answer.error(500, String.valueOf(e));
        }
        byte[] bytes = answer.bytes != null ? answer.bytes : answer.body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        for (Map.Entry<String, String> header : answer.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(answer.status, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        store.countRequest(exchange.getRequestURI().toString());
        request.method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String prefix = exchange.getHttpContext().getPath();
        request.action = path.substring(Math.min(prefix.length(), path.length()));
        parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
        for (Map.Entry<String, java.util.List<String>> e : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
        }
        request.reader = store.reader(request.headers);
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(request.headers.get("content-encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        request.bytes = out.toByteArray();
        request.body = out.toString("UTF-8");
        String type = request.headers.get("content-type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(request.body, request.params);
        }
        return request;
    }

    private static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }
}
