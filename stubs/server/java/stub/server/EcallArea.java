/*
 * Part of the stand-in for the app's own backend (see StubServer): the e-call service and the car's
 * trips, rescues and positions (ui/ecall DaldatecApi over https://app.backend.example). Services are
 * kept as activated and edited while it runs (the seed's "ecall.services" are activated before);
 * rescues, trips and positions come from the seed (README); lists and figures are computed from them.
 *
 *   POST /carwalk/api/ecall/service/activate   form: user.user_id_external, user.user_name, user.phone,
 *        contact.name, contact.phone, device.device_id, device.device_phone, vehicle.plate_num,
 *        vehicle.model_id, vehicle.vin -> 1000; the caller's service and vehicle on that device,
 *        running a year from now (replacing one there); 1624 not an e-call device
 *   GET  /carwalk/api/ecall/vehicle/info_by_uuid   uuid -> 1000 data[]{vehicle_id, plate_num, vin, model_id,
 *        create_time, is_default}: the account's vehicle on its current device (none: empty)
 *   GET  /carwalk/api/ecall/service/info       vehicle_id -> 1000 data{id, name, mobile, emergency_contact_person,
 *        emergency_contact_phone, emergency_contact, services{"120"{begin_at, end_at}}, device{sn},
 *        vehicle{id, plate_num}}; 1620 no service of the caller's with that vehicle
 *   POST /carwalk/api/ecall/service/edit       vehicle_id, user_name, phone, contact_name, contact_phone,
 *        contact_relation -> 1000; 1620
 *   GET  /carwalk/api/ecall/service/label      uuid -> 1000 data{case_id} of the running rescue of the
 *        account's current device; 1621 none
 *   GET  /carwalk/api/ecall/service/rescue_list   vehicle_id -> 1000 data[] Rescue: the last step of each
 *        rescue of the vehicle's device, newest first; 1620
 *   GET  /carwalk/api/ecall/service/rescue_info   case_id -> 1000 data[] Rescue: its steps in order; 1622
 *        (Rescue: id, external_case_id, disposed_at, receipt_status, service_content, remark, canceled_reason)
 *   GET  /carwalk/api/ecall/trip/latest_info_by_device_id   device_id -> 1000 data Trip with track_detail
 *        (its points), the device's newest; none: no data
 *   GET  /carwalk/api/ecall/trip/recent_by_vehicle_id   vehicle_id -> 1000 data[] Trip, newest first (10); 1620
 *   GET  /carwalk/api/ecall/trip/info_by_vehicle_id   vehicle_id, start_date, end_date (yyyy-MM-dd)
 *        -> 1000 data[] Trip begun on those days, newest first; 1620
 *   GET  /carwalk/api/ecall/trip/info_by_trip_id   trip_id -> 1000 data Trip; 1623
 *   GET  /carwalk/api/ecall/trip/track_by_trip_id  trip_id -> 1000 data{trip_id, points_detail, simple_behavior}; 1623
 *        (Trip: trip_id, trip_score, pending, time_trip_begin/end (its first and last point), mileage
 *        (metres along its points), sudden_turning/acceleration/brake_count (its events of type 8, 2, 4))
 *   GET  /carwalk/api/ecall/trip/overview_data   device_id -> 1000 data{avg_score, total_mileage,
 *        sharp_turning, rapid_acceleration, rapid_deceleration} over the device's trips
 *   GET  /carwalk/api/ecall/position/device_pos   device_id -> 1000 data{<device_id>: {lng, lat}} (WGS84); none: {}
 *   POST /carwalk/track/location               uuid -> 1000 data{location "gps:<lng>:<lat>" of the account's
 *        current device, or "wait:nodata"; isOnline "true"/"false"}
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class EcallArea {
    /** An activated e-call service: the account, its vehicle on a device and the people to call. */
    static final class Service {
        String account, uuid, deviceId, vehicleId, plate, vin, modelId, createTime;
        String name, mobile, contactName, contactPhone, contactRelation, beginAt, endAt;
    }

    private static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final StubServer s;
    private final List<Service> services = new ArrayList<>();
    private final JsonObject ecall;

    EcallArea(StubServer s) {
        this.s = s;
        ecall = s.seedJson.has("ecall") ? s.seedJson.getAsJsonObject("ecall") : new JsonObject();
        for (JsonElement e : list(ecall, "services")) {
            Service v = StubServer.GSON.fromJson(e, Service.class);
            v.uuid = s.account(v.account).uuid;
            v.vehicleId = v.vehicleId == null ? StubServer.newId() : v.vehicleId;
            services.add(v);
        }
        s.route("/carwalk/api/ecall/service/activate", this::activate);
        s.route("/carwalk/api/ecall/vehicle/info_by_uuid", this::vehicles);
        s.route("/carwalk/api/ecall/service/info", r -> info(service(r)));
        s.route("/carwalk/api/ecall/service/edit", this::edit);
        s.route("/carwalk/api/ecall/service/label", this::running);
        s.route("/carwalk/api/ecall/service/rescue_list", this::rescues);
        s.route("/carwalk/api/ecall/service/rescue_info", r -> steps(rescue(StubServer.need(r, "case_id"))));
        s.route("/carwalk/api/ecall/trip/latest_info_by_device_id", this::latestTrip);
        s.route("/carwalk/api/ecall/trip/recent_by_vehicle_id", r -> trips(service(r).deviceId, null, null, 10));
        s.route("/carwalk/api/ecall/trip/info_by_vehicle_id", r -> trips(service(r).deviceId,
                LocalDate.parse(StubServer.need(r, "start_date")), LocalDate.parse(StubServer.need(r, "end_date")), 0));
        s.route("/carwalk/api/ecall/trip/info_by_trip_id", r -> summary(trip(r)));
        s.route("/carwalk/api/ecall/trip/track_by_trip_id", this::track);
        s.route("/carwalk/api/ecall/trip/overview_data", this::overview);
        s.route("/carwalk/api/ecall/position/device_pos", this::position);
        s.route("/carwalk/track/location", this::location);
    }

    // ---- service and vehicle

    private Object activate(Request r) throws StubServer.Fail {
        StubServer.Account a = s.caller(r);
        JsonObject d = s.findDevice(StubServer.need(r, "device.device_id"));
        if (d == null || !d.has("hasEcall") || !d.get("hasEcall").getAsBoolean()) {
            throw new StubServer.Fail(1624, "not an e-call device");
        }
        Service v = new Service();
        v.uuid = a.uuid;
        v.deviceId = d.get("deviceId").getAsString();
        v.vehicleId = StubServer.newId();
        v.plate = StubServer.need(r, "vehicle.plate_num");
        v.vin = StubServer.need(r, "vehicle.vin");
        v.modelId = r.get("vehicle.model_id");
        v.name = StubServer.need(r, "user.user_name");
        v.mobile = StubServer.need(r, "user.phone");
        v.contactName = StubServer.need(r, "contact.name");
        v.contactPhone = StubServer.need(r, "contact.phone");
        LocalDateTime now = LocalDateTime.now().withNano(0);
        v.createTime = v.beginAt = now.format(DAY_TIME);
        v.endAt = now.plusYears(1).format(DAY_TIME);
        services.removeIf(o -> o.deviceId.equals(v.deviceId));
        services.add(v);
        return null;
    }

    private Object vehicles(Request r) throws StubServer.Fail {
        StubServer.Account a = s.caller(r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Service v : services) {
            if (v.uuid.equals(a.uuid) && v.deviceId.equals(a.device)) {
                Map<String, Object> m = new HashMap<>();
                m.put("vehicle_id", v.vehicleId);
                m.put("plate_num", v.plate);
                m.put("vin", v.vin);
                m.put("model_id", v.modelId);
                m.put("create_time", v.createTime);
                m.put("is_default", true);
                list.add(m);
            }
        }
        return list;
    }

    /** The caller's service whose vehicle the call names. */
    private Service service(Request r) throws StubServer.Fail {
        StubServer.Account a = s.caller(r);
        String id = StubServer.need(r, "vehicle_id");
        for (Service v : services) {
            if (v.vehicleId.equals(id) && v.uuid.equals(a.uuid)) {
                return v;
            }
        }
        throw new StubServer.Fail(1620, "no e-call service for this vehicle");
    }

    private Object info(Service v) {
        JsonObject o = new JsonObject();
        o.addProperty("id", v.vehicleId);
        o.addProperty("name", v.name);
        o.addProperty("mobile", v.mobile);
        o.addProperty("emergency_contact_person", v.contactName);
        o.addProperty("emergency_contact_phone", v.contactPhone);
        o.addProperty("emergency_contact", v.contactRelation);
        JsonObject period = new JsonObject();
        period.addProperty("begin_at", v.beginAt);
        period.addProperty("end_at", v.endAt);
        o.add("services", new JsonObject());
        o.getAsJsonObject("services").add("120", period);
        JsonObject d = s.findDevice(v.deviceId);
        o.add("device", new JsonObject());
        o.getAsJsonObject("device").addProperty("sn", d.has("deviceSn") ? d.get("deviceSn").getAsString() : v.deviceId);
        o.add("vehicle", new JsonObject());
        o.getAsJsonObject("vehicle").addProperty("id", v.vehicleId);
        o.getAsJsonObject("vehicle").addProperty("plate_num", v.plate);
        return o;
    }

    private Object edit(Request r) throws StubServer.Fail {
        Service v = service(r);
        v.name = StubServer.need(r, "user_name");
        v.mobile = StubServer.need(r, "phone");
        v.contactName = StubServer.need(r, "contact_name");
        v.contactPhone = StubServer.need(r, "contact_phone");
        v.contactRelation = r.get("contact_relation");
        return null;
    }

    // ---- rescues: {deviceId, caseId, running, steps[]{disposed_at, receipt_status, service_content, remark, canceled_reason}}

    private Object running(Request r) throws StubServer.Fail {
        StubServer.Account a = s.caller(r);
        for (JsonElement e : list(ecall, "rescues")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("deviceId").getAsString().equals(a.device) && c.has("running") && c.get("running").getAsBoolean()) {
                Map<String, Object> m = new HashMap<>();
                m.put("case_id", c.get("caseId").getAsString());
                return m;
            }
        }
        throw new StubServer.Fail(1621, "no running rescue");
    }

    private Object rescues(Request r) throws StubServer.Fail {
        String device = service(r).deviceId;
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : list(ecall, "rescues")) {
            if (e.getAsJsonObject().get("deviceId").getAsString().equals(device)) {
                List<JsonObject> steps = steps(e.getAsJsonObject());
                list.add(steps.get(steps.size() - 1));
            }
        }
        list.sort(Comparator.comparing((JsonObject o) -> o.get("disposed_at").getAsString()).reversed());
        return list;
    }

    private JsonObject rescue(String caseId) throws StubServer.Fail {
        for (JsonElement e : list(ecall, "rescues")) {
            if (e.getAsJsonObject().get("caseId").getAsString().equals(caseId)) {
                return e.getAsJsonObject();
            }
        }
        throw new StubServer.Fail(1622, "no such rescue");
    }

    private static List<JsonObject> steps(JsonObject rescue) {
        List<JsonObject> list = new ArrayList<>();
        String caseId = rescue.get("caseId").getAsString();
        for (JsonElement e : list(rescue, "steps")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("id", caseId + "-" + list.size());
            o.addProperty("external_case_id", caseId);
            list.add(o);
        }
        return list;
    }

    // ---- trips: {deviceId, tripId, score, pending, points[]{lat, lng, sample_time, ...}, events[]{lat, lng, time, speed, type}}

    private JsonObject trip(Request r) throws StubServer.Fail {
        String id = StubServer.need(r, "trip_id");
        for (JsonElement e : list(ecall, "trips")) {
            if (e.getAsJsonObject().get("tripId").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new StubServer.Fail(1623, "no such trip");
    }

    /** The device's trips begun from..to (null: all), newest first, at most max (0: all). */
    private List<JsonObject> trips(String device, LocalDate from, LocalDate to, int max) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : list(ecall, "trips")) {
            JsonObject t = summary(e.getAsJsonObject());
            LocalDate day = LocalDate.parse(t.get("time_trip_begin").getAsString().substring(0, 10));
            if (e.getAsJsonObject().get("deviceId").getAsString().equals(device)
                    && (from == null || !day.isBefore(from) && !day.isAfter(to))) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparing((JsonObject o) -> o.get("time_trip_begin").getAsString()).reversed());
        return max > 0 && list.size() > max ? list.subList(0, max) : list;
    }

    private static JsonObject summary(JsonObject t) {
        JsonArray points = t.getAsJsonArray("points");
        JsonObject o = new JsonObject();
        o.addProperty("trip_id", t.get("tripId").getAsString());
        o.addProperty("trip_score", t.get("score").getAsString());
        o.addProperty("pending", t.has("pending") && t.get("pending").getAsBoolean());
        o.addProperty("time_trip_begin", points.get(0).getAsJsonObject().get("sample_time").getAsString());
        o.addProperty("time_trip_end", points.get(points.size() - 1).getAsJsonObject().get("sample_time").getAsString());
        double metres = 0;
        for (int i = 1; i < points.size(); i++) {
            metres += distance(points.get(i - 1).getAsJsonObject(), points.get(i).getAsJsonObject());
        }
        o.addProperty("mileage", Math.round(metres));
        o.addProperty("sudden_turning_count", count(t, 8));
        o.addProperty("sudden_acceleration_count", count(t, 2));
        o.addProperty("sudden_brake_count", count(t, 4));
        return o;
    }

    private static int count(JsonObject trip, int type) {
        int n = 0;
        for (JsonElement e : list(trip, "events")) {
            n += e.getAsJsonObject().get("type").getAsInt() == type ? 1 : 0;
        }
        return n;
    }

    /** Metres between two points on the earth's surface (haversine). */
    private static double distance(JsonObject a, JsonObject b) {
        double lat1 = Math.toRadians(a.get("lat").getAsDouble()), lat2 = Math.toRadians(b.get("lat").getAsDouble());
        double dLng = Math.toRadians(b.get("lng").getAsDouble() - a.get("lng").getAsDouble());
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private Object latestTrip(Request r) throws StubServer.Fail {
        List<JsonObject> newest = trips(StubServer.need(r, "device_id"), null, null, 1);
        if (newest.isEmpty()) {
            return null;
        }
        JsonObject t = newest.get(0);
        for (JsonElement e : list(ecall, "trips")) {
            if (e.getAsJsonObject().get("tripId").getAsString().equals(t.get("trip_id").getAsString())) {
                t.add("track_detail", e.getAsJsonObject().get("points"));
            }
        }
        return t;
    }

    private Object track(Request r) throws StubServer.Fail {
        JsonObject t = trip(r);
        JsonObject o = new JsonObject();
        o.addProperty("trip_id", t.get("tripId").getAsString());
        o.add("points_detail", t.get("points"));
        o.add("simple_behavior", list(t, "events"));
        return o;
    }

    private Object overview(Request r) throws StubServer.Fail {
        List<JsonObject> trips = trips(StubServer.need(r, "device_id"), null, null, 0);
        double score = 0, mileage = 0;
        int turns = 0, speedups = 0, slowdowns = 0;
        for (JsonObject t : trips) {
            score += t.get("trip_score").getAsDouble();
            mileage += t.get("mileage").getAsDouble();
            turns += t.get("sudden_turning_count").getAsInt();
            speedups += t.get("sudden_acceleration_count").getAsInt();
            slowdowns += t.get("sudden_brake_count").getAsInt();
        }
        Map<String, Object> m = new HashMap<>();
        m.put("avg_score", trips.isEmpty() ? 0 : score / trips.size());
        m.put("total_mileage", mileage);
        m.put("sharp_turning", turns);
        m.put("rapid_acceleration", speedups);
        m.put("rapid_deceleration", slowdowns);
        return m;
    }

    // ---- positions: top-level "positions"[]{deviceId, lng, lat, online}

    private Object position(Request r) throws StubServer.Fail {
        String device = StubServer.need(r, "device_id");
        JsonObject p = s.positionOf(device);
        Map<String, Object> m = new HashMap<>();
        if (p != null) {
            JsonObject at = new JsonObject();
            at.add("lng", p.get("lng"));
            at.add("lat", p.get("lat"));
            m.put(device, at);
        }
        return m;
    }

    private Object location(Request r) throws StubServer.Fail {
        JsonObject p = s.positionOf(s.caller(r).device);
        Map<String, Object> m = new HashMap<>();
        m.put("location", p == null ? "wait:nodata" : "gps:" + p.get("lng").getAsString() + ":" + p.get("lat").getAsString());
        m.put("isOnline", String.valueOf(p != null && p.has("online") && p.get("online").getAsBoolean()));
        return m;
    }

    private static JsonArray list(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }
}
