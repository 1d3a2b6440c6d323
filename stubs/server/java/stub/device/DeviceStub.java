/*
 * Plain stand-in of a device: the two dash cams, as the phone meets them on the camera's Wi-Fi.
 * One instance listens on <device.ip> (runs: 127.0.0.2), port 2018 for the Android camera
 * (utils.NetUtils) and port 80 for the Mini DV (net.MiniAPi, manager.recorder.MiniRecorderSystem).
 * Its state comes from a camera folder (camera.json and the placeholder files it names) and lives
 * while it runs: settings it is told, files it deletes or formats away.
 *
 * camera.json: {"android": {"info": {DeviceInfo fields; disksize in bytes}, "settings": {SettingsBean fields},
 *                           "files": [{"path", "date": "yyyy-MM-dd HH:mm:ss", "file"}], "thumbnail", "live"},
 *               "mini":    {"menu": {"Camera.Menu.<name>": value}, "files": [...], "thumbnail"}}
 * A path names the list it is in: Android pictures end in .jpg, videos in .mp4, locked ones hold LOCK;
 * Mini pictures hold IMG, videos FILE, event videos EMER. "file" is the placeholder served for it.
 *
 * Android camera, http://<device.ip>:2018:
 *   GET  /NetType                         -> {"code": 200}: the phone is on the camera's Wi-Fi
 *   GET  /GetSettings                     -> {"errorCode": 1000, "data": settings}
 *   POST /SetSettings  {"key", "value"}   -> {"code": 200}, settings[key] = value, setDate = now; {"code": 500} unknown key
 *   GET  /DeviceInfo                      -> {"errorCode": 1000, "data": info, diskuse = the files' bytes}
 *   GET  /PictureList, /VideoList, /LockVideoList -> {"errorCode": 1000, "data": [{filePath, fileDate, fileLength}]}
 *   GET  /Download?filePath=<Base64 path, as sent>  the file (Range: a 206 part)
 *   GET  /Thumbnail?path=<Base64 path>&time&quality the thumbnail JPEG of a video
 *   GET  /Live                            the live picture: the "live" video, streamed
 * Mini DV, http://<device.ip>:80:
 *   GET  /cgi-bin/Config.cgi?action=dir&property=Photo|DCIM|Event&format&count&from
 *        -> <DCIM><file><name>path</name><format>..</format><size>..</size><attr>RW</attr><time>date</time></file>..<amount>n</amount></DCIM>
 *        ?action=get&property=Camera.Menu.* (or one name) -> "0\nOK\n" and key=value lines
 *        ?action=set&property=Setting&value=enter|exit|heartbeat, Playback&value=enter|exit -> "0\nOK\n"
 *        ?action=set&property=<menu name, any case>&value=v -> "0\nOK\n", Camera.Menu.<name> = v
 *        ?action=set&property=SD0&value=format -> "0\nOK\n", no files left
 *        ?action=del&property=<path> -> "0\nOK\n"; "-1\nNo such file\n"
 *   GET  /<path>, /thumb<path>            a file (Range: a 206 part), a video's thumbnail JPEG
 * Other answers: "-1\nUnknown\n" (Mini), 404.
 */
package stub.device;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public final class DeviceStub {
    /** A file on the camera's card. */
    static final class CameraFile {
        String path, date, file;
    }

    static final class Camera {
        JsonObject info, settings, menu;
        List<CameraFile> files = new ArrayList<>();
        String thumbnail, live;
    }

    static final class Seed {
        Camera android, mini;
    }

    // JVM-wide, so that a start from another class loader (a test sandbox) frees the ports first
    private static final String LISTENERS = "stub.device.listeners";
    private static final Gson GSON = new Gson();

    private final Seed seed;
    private final Path dir;
    private final List<HttpServer> listeners = new ArrayList<>();
    /** the Mini's setting mode: entered, left, heartbeats */
    private String settingMode = "exit";

    public static void main(String[] args) throws Exception {
        start(Paths.get(args.length > 0 ? args[0] : "stubs/server/seed/camera"));
    }

    /** Stops the cameras running in this JVM: the phone no longer reaches them, as off their Wi-Fi. */
    @SuppressWarnings("unchecked")
    public static synchronized void stop() {
        Object old = System.getProperties().remove(LISTENERS);
        if (old instanceof List) {
            for (Object s : (List<Object>) old) {
                ((HttpServer) s).stop(0);
            }
        }
    }

    /** Starts both cameras on <device.ip> with the state of the camera folder, stopping ones running in this JVM. */
    public static synchronized DeviceStub start(Path cameraDir) throws Exception {
        stop();
        DeviceStub d = new DeviceStub(cameraDir);
        String ip = System.getProperty("device.ip", "127.0.0.2");
        HttpServer android = HttpServer.create(new InetSocketAddress(ip, 2018), 0);
        android.createContext("/", ex -> d.handle(ex, true));
        HttpServer mini = HttpServer.create(new InetSocketAddress(ip, 80), 0);
        mini.createContext("/", ex -> d.handle(ex, false));
        for (HttpServer l : new HttpServer[]{android, mini}) {
            l.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-device");
                t.setDaemon(true);
                return t;
            }));
            l.start();
            d.listeners.add(l);
        }
        System.getProperties().put(LISTENERS, new ArrayList<Object>(d.listeners));
        System.out.println("[stub-device] Android camera on " + ip + ":2018, Mini DV on " + ip + ":80");
        return d;
    }

    private DeviceStub(Path cameraDir) throws IOException {
        dir = cameraDir.toAbsolutePath();
        try (Reader in = Files.newBufferedReader(dir.resolve("camera.json"), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(in, Seed.class);
        }
    }

    /** The Mini's menu value of name (Camera.Menu.<name>), for what a run set through the app. */
    public synchronized String menu(String name) {
        JsonElement v = seed.mini.menu.get("Camera.Menu." + name);
        return v == null ? null : v.getAsString();
    }

    /** The Android camera's setting key. */
    public synchronized String setting(String key) {
        JsonElement v = seed.android.settings.get(key);
        return v == null ? null : v.getAsString();
    }

    /** The Mini's setting mode: the last of enter, heartbeat, exit. */
    public synchronized String settingMode() {
        return settingMode;
    }

    /** The paths on a camera's card now. */
    public synchronized List<String> paths(boolean android) {
        List<String> paths = new ArrayList<>();
        for (CameraFile f : (android ? seed.android : seed.mini).files) {
            paths.add(f.path);
        }
        return paths;
    }

    private void handle(HttpExchange ex, boolean android) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            System.out.println("[stub-device] " + (android ? "android " : "mini ") + ex.getRequestMethod() + " " + ex.getRequestURI());
            synchronized (this) {
                if (android) {
                    androidCamera(ex, path, q, body);
                } else {
                    mini(ex, path, q);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- the Android camera

    private void androidCamera(HttpExchange ex, String path, Map<String, String> q, String body) throws IOException {
        Camera c = seed.android;
        switch (path) {
            case "/NetType":
                json(ex, "{\"code\":200}");
                return;
            case "/GetSettings":
                json(ex, result(c.settings));
                return;
            case "/SetSettings": {
                JsonObject kv = new JsonParser().parse(body).getAsJsonObject();
                String key = kv.get("key").getAsString();
                JsonElement old = c.settings.get(key);
                if (old == null || key.equals("setDate")) {
                    json(ex, "{\"code\":500}");
                    return;
                }
                String value = kv.get("value").getAsString();
                c.settings.add(key, old.getAsJsonPrimitive().isNumber() ? new JsonPrimitive(Long.parseLong(value)) : new JsonPrimitive(value));
                c.settings.addProperty("setDate", System.currentTimeMillis());
                json(ex, "{\"code\":200}");
                return;
            }
            case "/DeviceInfo": {
                JsonObject info = c.info.deepCopy();
                long used = 0;
                for (CameraFile f : c.files) {
                    used += Files.size(dir.resolve(f.file));
                }
                info.addProperty("disksize", size(c.info.get("disksize").getAsLong()));
                info.addProperty("diskuse", size(used));
                json(ex, result(info));
                return;
            }
            case "/PictureList":
            case "/VideoList":
            case "/LockVideoList": {
                List<Map<String, String>> list = new ArrayList<>();
                for (CameraFile f : c.files) {
                    String kind = f.path.endsWith(".jpg") ? "/PictureList" : f.path.contains("LOCK") ? "/LockVideoList" : "/VideoList";
                    if (kind.equals(path)) {
                        Map<String, String> o = new HashMap<>();
                        o.put("filePath", f.path);
                        o.put("fileDate", f.date);
                        o.put("fileLength", String.valueOf(Files.size(dir.resolve(f.file))));
                        list.add(o);
                    }
                }
                json(ex, result(GSON.toJsonTree(list)));
                return;
            }
            case "/Download":
            case "/Thumbnail": {
                CameraFile f = find(c, new String(Base64.getDecoder().decode(q.get(path.equals("/Download") ? "filePath" : "path")), StandardCharsets.UTF_8));
                if (f == null) {
                    reply(ex, 404, "text/plain", new byte[0]);
                } else {
                    file(ex, path.equals("/Download") ? f.file : c.thumbnail);
                }
                return;
            }
            case "/Live":
                file(ex, c.live);
                return;
            default:
                reply(ex, 404, "text/plain", new byte[0]);
        }
    }

    // ---- the Mini DV

    private void mini(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        Camera c = seed.mini;
        if (!path.equals("/cgi-bin/Config.cgi")) {
            boolean thumb = path.startsWith("/thumb/");
            CameraFile f = find(c, thumb ? path.substring("/thumb".length()) : path);
            if (f == null) {
                reply(ex, 404, "text/plain", new byte[0]);
            } else {
                file(ex, thumb ? c.thumbnail : f.file);
            }
            return;
        }
        String action = q.get("action"), property = String.valueOf(q.get("property")), value = q.get("value");
        StringBuilder out = new StringBuilder("0\nOK\n");
        if ("dir".equals(action)) {
            String head = property.equals("Photo") ? "IMG" : property.equals("Event") ? "EMER" : "FILE";
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DCIM>\n");
            int n = 0;
            for (CameraFile f : c.files) {
                if (f.path.contains(head)) {
                    xml.append("<file><name>").append(f.path).append("</name><format>").append(head.equals("IMG") ? "jpeg" : "mp4")
                            .append("</format><size>").append(Files.size(dir.resolve(f.file))).append("</size><attr>RW</attr><time>")
                            .append(f.date).append("</time></file>\n");
                    n++;
                }
            }
            reply(ex, 200, "text/xml", xml.append("<amount>").append(n).append("</amount>\n</DCIM>\n").toString().getBytes(StandardCharsets.UTF_8));
            return;
        } else if ("get".equals(action)) {
            for (Map.Entry<String, JsonElement> e : c.menu.entrySet()) {
                if (property.equals("Camera.Menu.*") || property.equals(e.getKey())) {
                    out.append(e.getKey()).append('=').append(e.getValue().getAsString()).append('\n');
                }
            }
        } else if ("set".equals(action) && property.equals("Setting")) {
            settingMode = value;
            System.out.println("[stub-device] mini setting mode: " + value);
        } else if ("set".equals(action) && property.equals("SD0") && "format".equals(value)) {
            c.files.clear();
        } else if ("set".equals(action) && !property.equals("Playback")) {
            String key = null;
            for (String k : c.menu.keySet()) {
                if (k.equalsIgnoreCase("Camera.Menu." + property)) {
                    key = k;
                }
            }
            if (key == null || value == null) {
                out = new StringBuilder("-1\nUnknown\n");
            } else {
                c.menu.addProperty(key, value);
            }
        } else if ("del".equals(action)) {
            CameraFile f = find(c, property);
            if (f == null) {
                out = new StringBuilder("-1\nNo such file\n");
            } else {
                c.files.remove(f);
            }
        } else if (!"set".equals(action)) {
            out = new StringBuilder("-1\nUnknown\n");
        }
        reply(ex, 200, "text/plain", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers

    private static CameraFile find(Camera c, String path) {
        for (CameraFile f : c.files) {
            if (f.path.equals(path)) {
                return f;
            }
        }
        return null;
    }

    private static String result(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", 1000);
        o.add("data", data);
        return o.toString();
    }

    private static String size(long bytes) {
        return bytes >= 1L << 30 ? String.format(Locale.US, "%.1fGB", bytes / (double) (1L << 30))
                : String.format(Locale.US, "%.1fKB", bytes / 1024.0);
    }

    /** Sends a placeholder file, or the part a Range header asks for. */
    private void file(HttpExchange ex, String name) throws IOException {
        byte[] data = Files.readAllBytes(dir.resolve(name));
        String type = name.endsWith(".mp4") ? "video/mp4" : "image/jpeg";
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", -1);
            int from = Integer.parseInt(r[0]);
            int to = r.length > 1 && !r[1].isEmpty() ? Math.min(Integer.parseInt(r[1]), data.length - 1) : data.length - 1;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            byte[] part = new byte[Math.max(0, to - from + 1)];
            System.arraycopy(data, from, part, 0, part.length);
            reply(ex, 206, type, part);
        } else {
            reply(ex, 200, type, data);
        }
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        reply(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The query's fields; a Base64 value keeps its '+' as sent (only %xx escapes are decoded). */
    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                if (!q.containsKey(key)) {
                    q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
