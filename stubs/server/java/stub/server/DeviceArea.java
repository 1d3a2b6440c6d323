/*
 * Part of the stand-in for the app's own backend (see StubServer): the dash cams as the backend
 * reaches them, for a phone that is not on the camera's Wi-Fi. It keeps each camera's settings,
 * applies the commands sent to it (the camera's answer is the backend's), tells its device
 * information and SIM data, binds a Mini DV by firmware, unbinds, keeps car plates, and stands for
 * the car when the app asks for a photo or a video: it answers with a file of the seed's camera
 * folder and lists what was taken by day.
 *
 * Seed (top-level keys of this area, see README):
 *   "cameras":      {deviceId: {"online": false when the camera is off the network (default true),
 *                    "settings": SettingsBean fields, "info": {disksize, diskuse, memeroysize}}}
 *   "sims":         {iccid: SimInfo fields as the carrier keeps them: totalUsage, usedUsage (bytes),
 *                    effectDate, simStatus, ...}
 *   "miniVersions": [{"id", "version", "image": file, "functionList"}]
 *   "plates":       {plate: account (phone, e-mail or uuid) whose car it is}
 *   camera/         the camera's photos (.jpg) and videos (.mp4) that a capture answers with
 *
 * Endpoints (fields as net.WXApi and the settings screens send them):
 *   GET  /carwalk/property/setting   serialnumber, cpuid, imei (any one finds the device)
 *        -> 1000 data SettingsBean; 1601 no such device
 *   POST /carwalk/cmd/setting        uuid (its current device), cmd "KEY:value", timeSignature
 *        -> 1000, the setting changed and setDate moved to now; 1607 device offline; 1601; 1200 unknown key
 *   GET  /api/property/devinfo       serialnumber, cpuid, imei -> 1000 data DeviceInfo{productinfo,
 *        versionname, serialnumber, imei, iccid, cpuId, memeroysize, disksize, diskuse}; 1601
 *   GET  /carwalk/device/sim         uuid -> 1000 data SimInfo (remainUsage worked out); data
 *        {code, message} when the carrier knows no such SIM; 1501 device without an ICCID; 1601
 *   POST /carwalk/device/unbind      uuid -> {"code": "1000", "errorCode": 1000, "errorMsg"}, the
 *        account then has no current device; code/errorCode 1601 when it had none
 *   GET  /carwalk/device/mini/version firmware -> 1000 data[]{id, version, image (Base64 of its URL)}
 *        of the versions whose name holds the text (any case)
 *   POST /carwalk/device/mini/bind   uuid, version -> 1000 data Device of the account's Mini, now its
 *        current device; 1603 unknown version
 *   POST /carwalk/user/car/add       uuid, plate -> 1000; 1211 the plate is another account's
 *   POST /carwalk/device/capture     deviceId, time (video seconds, "0" a photo), wakeupTime (ms,
 *        0 now) [TakePhotoOrTakeVideo] -> 1000 data resource{type (5 photo, 6 video), url, thumb,
 *        time (the wake-up time asked, else now)}; 1607 offline; 1404 no such file in camera/
 *   GET  /carwalk/device/resource    deviceId, date (yyyy-MM-dd) [getCarResource] -> 1000 data[]
 *        resources taken that day, oldest first
 */
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class DeviceArea {
    private final StubServer s;
    private final Map<String, List<JsonObject>> taken = new HashMap<>();

    DeviceArea(StubServer s) {
        this.s = s;
        s.route("/carwalk/property/setting", r -> camera(byProperty(r)).getAsJsonObject("settings"));
        s.route("/carwalk/cmd/setting", this::command);
        s.route("/api/property/devinfo", this::info);
        s.route("/carwalk/device/sim", this::sim);
        s.route("/carwalk/device/unbind", this::unbind);
        s.route("/carwalk/device/mini/version", this::miniVersions);
        s.route("/carwalk/device/mini/bind", this::bindMini);
        s.route("/carwalk/user/car/add", this::addPlate);
        s.route("/carwalk/device/capture", this::capture);
        s.route("/carwalk/device/resource", this::resources);
    }

    private JsonObject area(String key) {
        if (!s.seedJson.has(key)) {
            s.seedJson.add(key, new JsonObject());
        }
        return s.seedJson.getAsJsonObject(key);
    }

    /** The backend's record of a camera: online state, settings, device information. */
    private JsonObject camera(JsonObject device) {
        JsonObject cameras = area("cameras");
        String id = device.get("deviceId").getAsString();
        if (!cameras.has(id)) {
            cameras.add(id, new JsonObject());
        }
        JsonObject c = cameras.getAsJsonObject(id);
        for (String part : new String[]{"settings", "info"}) {
            if (!c.has(part)) {
                c.add(part, new JsonObject());
            }
        }
        return c;
    }

    private JsonObject byProperty(Request r) throws StubServer.Fail {
        for (String field : new String[]{"serialnumber", "cpuid", "imei"}) {
            JsonObject d = s.findDevice(r.get(field));
            if (d != null) {
                return d;
            }
        }
        throw new StubServer.Fail(1601, "no such device");
    }

    private JsonObject current(Request r) throws StubServer.Fail {
        JsonObject d = s.findDevice(s.caller(r).device);
        if (d == null) {
            throw new StubServer.Fail(1601, "no device bound");
        }
        return d;
    }

    private JsonObject online(JsonObject device) throws StubServer.Fail {
        JsonObject c = camera(device);
        if (c.has("online") && !c.get("online").getAsBoolean()) {
            throw new StubServer.Fail(1607, "device offline");
        }
        return c;
    }

    private Object command(Request r) throws StubServer.Fail {
        JsonObject settings = online(current(r)).getAsJsonObject("settings");
        String[] cmd = StubServer.need(r, "cmd").split(":", 2);
        String key = cmd[0].toLowerCase(Locale.ROOT);
        if (cmd.length < 2 || key.equals("setdate")) {
            throw new StubServer.Fail(1200, "unknown setting " + cmd[0]);
        }
        if (key.equals("screenlock") || key.equals("ssid") || key.equals("apkey") || key.equals("systemdate")) {
            settings.addProperty(key.equals("systemdate") ? "systemDate" : key, cmd[1]);
        } else if (key.matches("adas|apstate|bluetoothphone|brightness|drgsensor|drgsensorlevel|fmstate|gsensor"
                + "|gsensorlevel|quality|record|speechre|volume|wifistate")) {
            settings.addProperty(key, Integer.parseInt(cmd[1]));
        } else {
            throw new StubServer.Fail(1200, "unknown setting " + cmd[0]);
        }
        settings.addProperty("setDate", System.currentTimeMillis());
        return null;
    }

    private Object info(Request r) throws StubServer.Fail {
        JsonObject d = byProperty(r);
        JsonObject info = camera(d).getAsJsonObject("info").deepCopy();
        info.add("productinfo", d.get("buildModel"));
        info.add("versionname", d.get("buildInfo"));
        info.add("serialnumber", d.get("deviceSn"));
        info.add("imei", d.get("imei"));
        info.add("iccid", d.get("iccid"));
        info.add("cpuId", d.get("deviceId"));
        return info;
    }

    private Object sim(Request r) throws StubServer.Fail {
        JsonObject d = current(r);
        if (!d.has("iccid") || d.get("iccid").getAsString().isEmpty()) {
            throw new StubServer.Fail(1501, "no ICCID");
        }
        String iccid = d.get("iccid").getAsString();
        JsonObject sim = new JsonObject();
        if (!area("sims").has(iccid)) {
            sim.addProperty("code", 1502);
            sim.addProperty("message", "The carrier knows no SIM " + iccid);
            return sim;
        }
        sim = area("sims").getAsJsonObject(iccid).deepCopy();
        sim.addProperty("remainUsage", sim.get("totalUsage").getAsLong() - sim.get("usedUsage").getAsLong());
        sim.addProperty("iccid", iccid);
        sim.add("imei", d.get("imei"));
        sim.add("deviceSn", d.get("deviceSn"));
        return sim;
    }

    /** Both callers read this answer: one its "code", the other its "errorCode". */
    private Object unbind(Request r) throws StubServer.Fail {
        StubServer.Account a = s.caller(r);
        int code = s.findDevice(a.device) == null ? 1601 : 1000;
        a.device = null;
        JsonObject answer = new JsonObject();
        answer.addProperty("code", String.valueOf(code));
        answer.addProperty("errorCode", code);
        answer.addProperty("errorMsg", code == 1000 ? "ok" : "no device bound");
        return new StubServer.Raw("application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private List<JsonObject> versions() {
        List<JsonObject> list = new ArrayList<>();
        if (s.seedJson.has("miniVersions")) {
            for (JsonElement e : s.seedJson.getAsJsonArray("miniVersions")) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private Object miniVersions(Request r) throws StubServer.Fail {
        String text = StubServer.need(r, "firmware").toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject v : versions()) {
            if (v.get("version").getAsString().toLowerCase(Locale.ROOT).contains(text)) {
                JsonObject o = new JsonObject();
                o.add("id", v.get("id"));
                o.add("version", v.get("version"));
                if (v.has("image")) {
                    o.addProperty("image", StubServer.base64(StubServer.url(r.host(), v.get("image").getAsString())));
                }
                found.add(o);
            }
        }
        return found;
    }

    /** A Mini has no code of its own that the app knows: the backend makes its record at binding. */
    private Object bindMini(Request r) throws StubServer.Fail {
        StubServer.Account a = s.caller(r);
        String version = StubServer.need(r, "version");
        for (JsonObject v : versions()) {
            if (v.get("version").getAsString().equals(version)) {
                String id = "mini-" + a.uuid + "-" + v.get("id").getAsString();
                JsonObject d = s.findDevice(id);
                if (d == null) {
                    d = new JsonObject();
                    d.addProperty("deviceId", id);
                    d.addProperty("buildModel", version);
                    d.addProperty("buildInfo", version);
                    d.addProperty("system", 1);
                    d.add("functionList", v.get("functionList"));
                    d.addProperty("hasEcall", false);
                    JsonObject banner = new JsonObject();
                    banner.addProperty("name", version);
                    banner.add("image", v.get("image"));
                    d.add("modelBanner", banner);
                    s.seed.devices.add(d);
                }
                a.device = id;
                return d;
            }
        }
        throw new StubServer.Fail(1603, "unknown version");
    }

    private Object addPlate(Request r) throws StubServer.Fail {
        StubServer.Account a = s.caller(r);
        String plate = StubServer.need(r, "plate");
        JsonObject plates = area("plates");
        StubServer.Account owner = plates.has(plate) ? s.account(plates.get(plate).getAsString()) : null;
        if (owner != null && owner != a) {
            throw new StubServer.Fail(1211, "plate taken");
        }
        plates.addProperty(plate, a.uuid);
        return null;
    }

    private Object capture(Request r) throws Exception {
        JsonObject d = s.findDevice(StubServer.need(r, "deviceId"));
        if (d == null) {
            throw new StubServer.Fail(1601, "no such device");
        }
        online(d);
        boolean video = !"0".equals(StubServer.need(r, "time"));
        List<JsonObject> list = taken.computeIfAbsent(d.get("deviceId").getAsString(), k -> new ArrayList<>());
        List<String> files = cameraFiles(video ? ".mp4" : ".jpg");
        if (files.isEmpty()) {
            throw new StubServer.Fail(1404, "no " + (video ? "video" : "photo") + " in the camera folder");
        }
        String wakeup = r.get("wakeupTime");
        JsonObject res = new JsonObject();
        res.addProperty("type", video ? 6 : 5);
        res.addProperty("url", StubServer.url(r.host(), files.get(list.size() % files.size())));
        if (video && !cameraFiles(".jpg").isEmpty()) {
            res.addProperty("thumb", StubServer.url(r.host(), cameraFiles(".jpg").get(0)));
        }
        res.addProperty("time", wakeup == null || Long.parseLong(wakeup) <= 0 ? System.currentTimeMillis() : Long.parseLong(wakeup));
        list.add(res);
        return res;
    }

    private List<String> cameraFiles(String suffix) throws Exception {
        Path dir = s.seedDir == null ? null : s.seedDir.resolve("camera");
        if (dir == null || !Files.isDirectory(dir)) {
            return new ArrayList<>();
        }
        try (Stream<Path> files = Files.list(dir)) {
            return files.map(p -> "camera/" + p.getFileName())
                    .filter(n -> n.toLowerCase(Locale.ROOT).endsWith(suffix)).sorted().collect(Collectors.toList());
        }
    }

    private Object resources(Request r) throws StubServer.Fail {
        String date = StubServer.need(r, "date");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject res : taken.getOrDefault(StubServer.need(r, "deviceId"), new ArrayList<>())) {
            if (day.format(new Date(res.get("time").getAsLong())).equals(date)) {
                list.add(res);
            }
        }
        list.sort((a, b) -> Long.compare(a.get("time").getAsLong(), b.get("time").getAsLong()));
        return list;
    }
}
