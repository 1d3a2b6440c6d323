/*
 * Part of the stand-in for the app's own backend (see StubServer): the car's tracks, the
 * destinations sent to it and the phone positions sent by accounts (net.WXApi, base
 * http://app.service.example). Tracks come from the seed's top-level "tracks" (README); the
 * destination of each device and the position of each account's phone are kept as sent, and
 * each destination goes to the log as it would reach the car ("Device <deviceId>: navigate to ...").
 *
 *   POST /carwalk/device/navigation   uuid, address, longitude, latitude [Navigation] -> 1000; kept as
 *        the destination of the account's current device; 1601 no device bound
 *   GET  /carwalk/track/list          page (from 1), uuid [getTrackData] -> 1000 data{list[] "url#time"}:
 *        ten tracks of the account's current device a page, newest first
 *   GET  /carwalk/track/path          track (its index in the seed), offset -> text "lng:lat@lng:lat..."
 *        (200 points from offset), or "END" past the last point (GaodeMapActivity)
 *   POST /carwalk/user/location       uuid, longitude, latitude [sendAddress] -> 1000; kept as the
 *        position of the account's phone
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class TrackArea {
    private static final int PAGE = 10;
    private static final int POINTS = 200;

    private final StubServer s;
    /** the seed's tracks: {deviceId, time ("yyyy-MM-dd HH:mm"), points [[lng, lat], ...]} */
    private final JsonArray tracks;
    /** the destination each device was sent last, and the position each account's phone sent last */
    private final Map<String, JsonObject> destinations = new HashMap<>();
    private final Map<String, JsonObject> phones = new HashMap<>();

    TrackArea(StubServer s) {
        this.s = s;
        tracks = s.seedJson.has("tracks") ? s.seedJson.getAsJsonArray("tracks") : new JsonArray();
        s.route("/carwalk/device/navigation", this::navigation);
        s.route("/carwalk/track/list", this::list);
        s.route("/carwalk/track/path", this::path);
        s.route("/carwalk/user/location", this::phoneLocation);
    }

    private Object navigation(Request r) throws StubServer.Fail {
        String device = s.caller(r).device;
        if (s.findDevice(device) == null) {
            throw new StubServer.Fail(1601, "no device bound");
        }
        JsonObject to = point(r);
        to.addProperty("address", StubServer.need(r, "address"));
        destinations.put(device, to);
        s.message("Device " + device, "navigate to " + to.get("address").getAsString() + " at "
                + to.get("longitude").getAsString() + "," + to.get("latitude").getAsString());
        return null;
    }

    private Object list(Request r) throws StubServer.Fail {
        String device = s.caller(r).device;
        List<Integer> mine = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getAsJsonObject().get("deviceId").getAsString().equals(device)) {
                mine.add(i);
            }
        }
        mine.sort(Collections.reverseOrder((a, b) -> time(a).compareTo(time(b))));
        int from = (Integer.parseInt(StubServer.need(r, "page")) - 1) * PAGE;
        List<String> page = new ArrayList<>();
        for (int i = Math.max(from, 0); i < mine.size() && page.size() < PAGE; i++) {
            page.add("http://" + r.host() + "/carwalk/track/path?track=" + mine.get(i) + "#" + time(mine.get(i)));
        }
        Map<String, Object> data = new HashMap<>();
        data.put("list", page);
        return data;
    }

    private Object path(Request r) throws StubServer.Fail {
        JsonArray points = tracks.get(Integer.parseInt(StubServer.need(r, "track"))).getAsJsonObject().getAsJsonArray("points");
        int offset = Integer.parseInt(StubServer.need(r, "offset"));
        StringBuilder text = new StringBuilder();
        for (int i = offset; i < points.size() && i < offset + POINTS; i++) {
            JsonArray p = points.get(i).getAsJsonArray();
            text.append(text.length() == 0 ? "" : "@").append(p.get(0).getAsString()).append(':').append(p.get(1).getAsString());
        }
        return new StubServer.Raw("text/plain; charset=utf-8",
                (text.length() == 0 ? "END" : text.toString()).getBytes(StandardCharsets.UTF_8));
    }

    private Object phoneLocation(Request r) throws StubServer.Fail {
        phones.put(s.caller(r).uuid, point(r));
        return null;
    }

    private String time(int track) {
        return tracks.get(track).getAsJsonObject().get("time").getAsString();
    }

    private static JsonObject point(Request r) throws StubServer.Fail {
        JsonObject p = new JsonObject();
        p.addProperty("longitude", StubServer.need(r, "longitude"));
        p.addProperty("latitude", StubServer.need(r, "latitude"));
        return p;
    }
}
