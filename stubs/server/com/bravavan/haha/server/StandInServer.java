/*
 * Stand-in for the app's backend, which cannot be had here. It runs in-process on 127.0.0.1 and a
 * free port (tests and the start set the system property haha.server to url()). It answers the
 * app's POST .../hhtravel/appuser/doAction calls by OP, in the app's {CODE, MSG, DATA} envelope,
 * from state kept in memory and seeded from seed.json beside it; it keeps uploaded pictures and
 * serves them, the seed's placeholder pictures and plain pages.
 */
package com.bravavan.haha.server;

import com.bravavan.haha.net.Const;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StandInServer {

    /** One operation: answers DATA (null for none) or throws Fail. */
    public interface Op {
        Object run(Call call) throws Exception;
    }

    /** A refused call: CODE and MSG of the answer. */
    public static class Fail extends RuntimeException {
        public final String code;

        public Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** Rows a list answers per PAGE, as the app's Utils.PAGE_SIZE. */
    public static final int PAGE_SIZE = 10;
    private static final Gson GSON = new Gson();

    public final Map<String, Op> ops = new HashMap<>();
    /** Plain pages served on GET, by path. */
    public final Map<String, String> pages = new HashMap<>();
    /** The codes "sent" by SMS, by phone and SOURCE, for the checks and for tests. */
    public final Map<String, String> sentCodes = new HashMap<>();
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Random random = new Random();
    private HttpServer http;
    private int lastId;

    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.http.createContext("/", server::handle);
        server.http.setExecutor(Executors.newSingleThreadExecutor());
        server.reset();
        new AccountOps().register(server);
        new HomeOps().register(server);
        new ForumOps().register(server);
        new ProfileOps().register(server);
        new WalletOps().register(server);
        new OrderOps().register(server);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Back to the seed: every table as seed.json gives it, no uploads, no codes. */
    public synchronized void reset() {
        tables.clear();
        uploads.clear();
        sentCodes.clear();
        lastId = 1000;
        InputStream in = StandInServer.class.getResourceAsStream("/seed.json");
        String text = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next()
                .replace("${HOST}", url());
        JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
            List<JsonObject> rows = table(entry.getKey());
            for (JsonElement row : entry.getValue().getAsJsonArray()) {
                rows.add(row.getAsJsonObject());
            }
        }
    }

    /** The rows of a table, made empty when new. */
    public synchronized List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** The first row whose field has the value, or null. */
    public JsonObject find(String table, String field, String value) {
        for (JsonObject row : table(table)) {
            if (row.has(field) && row.get(field).getAsString().equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** The rows whose field has the value. */
    public List<JsonObject> where(String table, String field, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (row.has(field) && row.get(field).getAsString().equals(value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    public synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    public String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One page of rows, by the call's PAGE (from 1), copied. */
    public static JsonArray page(List<JsonObject> rows, Call call) {
        return page(rows, call, PAGE_SIZE);
    }

    /** One page of the given size, by the call's PAGE (from 1), copied. */
    public static JsonArray page(List<JsonObject> rows, Call call, int size) {
        int page = call.has("PAGE") ? Integer.parseInt(call.get("PAGE")) : 1;
        return copies(rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size)));
    }

    /** Copies of the rows, as an answer's array. */
    public static JsonArray copies(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) {
            out.add(row.deepCopy());
        }
        return out;
    }

    /** The field as text, "" when absent or null. */
    public static String str(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** Now, as the app's times are written. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.endsWith("/appuser/doAction")) {
                answer(exchange, 200, "application/json", doAction(parseForm(readAll(exchange.getRequestBody()))));
            } else if (path.endsWith("/appuser/appUploadImg")) {
                answer(exchange, 200, "application/json", upload(exchange));
            } else if (uploads.containsKey(path)) {
                answer(exchange, 200, "image/jpeg", uploads.get(path));
            } else if (path.startsWith("/img/")) {
                answer(exchange, 200, "image/png", placeholder(path));
            } else if (pages.containsKey(path)) {
                answer(exchange, 200, "text/html; charset=utf-8", pages.get(path).getBytes(StandardCharsets.UTF_8));
            } else {
                answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private byte[] doAction(Map<String, String> params) {
        JsonObject envelope = new JsonObject();
        Call call = new Call(this, params);
        try {
            if (!sign(params).equals(params.get("SIGN"))) {
                throw new Fail("-1", "签名错误");
            }
            Op op = ops.get(params.get("OP"));
            if (op == null) {
                throw new Fail("-1", "未知的操作 " + params.get("OP"));
            }
            Object data = op.run(call);
            envelope.addProperty("CODE", "200");
            envelope.addProperty("MSG", call.msg);
            if (call.rows != null) {
                envelope.addProperty("ROWS", call.rows);
            }
            if (data != null) {
                envelope.add("DATA", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
            }
        } catch (Fail fail) {
            envelope.addProperty("CODE", fail.code);
            envelope.addProperty("MSG", fail.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            envelope.addProperty("CODE", "-1");
            envelope.addProperty("MSG", "服务器错误");
        }
        return envelope.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The app's scheme: MD5 of the pairs sorted by key, "k=v&" each, then the private key. */
    static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!entry.getKey().equals("SIGN")) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        return md5(sb.append(Const.PRIVATE_KEY).toString());
    }

    /** Keeps the file of a multipart POST and answers its address. */
    private byte[] upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = readAll(exchange.getRequestBody());
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0) + 4;
        int end = indexOf(body, boundary, start) - 2;
        byte[] file = new byte[end - start];
        System.arraycopy(body, start, file, 0, file.length);
        String path = "/upload/" + nextId() + ".jpg";
        uploads.put(path, file);
        JsonObject data = new JsonObject();
        data.addProperty("PATH", url() + path);
        JsonObject envelope = new JsonObject();
        envelope.addProperty("CODE", "200");
        envelope.addProperty("MSG", "上传成功");
        envelope.add("DATA", data);
        return envelope.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A solid picture whose colour follows its name. */
    private static byte[] placeholder(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(byte[] body) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
