/*
 * Backend stand-in, family area: family access between accounts, the dashboard's product banners
 * and the pages that the dashboard and the mine tab open (see StubServer). Grants live while it
 * runs; banners and the devices' last positions come from the seed.
 *
 *   GET  /carwalk/banner/model/app        uuid -> 1000 data[]{name, image (path on the file host)}: the
 *        seed's "banners" of the model (buildModel) of the account's current device; [] without one
 *   GET  /carwalk/user/info/phone         phone, uuid -> 1000 data contact{uuid, username (Base64),
 *        picture (Base64 of its URL), authScore (the caller's grant to it, 0 none)}; 1204 no account
 *        has that phone; 1271 the caller's own
 *   POST /carwalk/accompany/authorize     uuid, authorizedId, authScore (rights bits: 0x80 emergency
 *        contact, 0x40 car location, 0x20 video chat) -> 1000, the grant made or changed; 1204; 1271
 *   POST /carwalk/accompany/authorize/list   uuid -> 1000 data[] contact, one per account it granted
 *   POST /carwalk/accompany/unauthorize   authorizionId (the granting account), authorizedId -> 1000; 1204
 * Pages (HTML):
 *   GET  /carwalk/flow.html               uuid, planType, iccid, languageType -> the data-plan top-up
 *        page of that SIM (the seed device of that ICCID); it starts no payment
 *   GET  /carwalk/applnglat.jsp           deviceId (Base64) -> the pick-up page: the device's last
 *        position, seed "positions"[]{deviceId, lat, lng} (as EcallArea's); 1603 unknown device
 *   GET  /vdsw_inside/aiincar/            the web app of the device warnings (#/device?uuid=[&owner=])
 *        and of the car service (#/carservice): it shows the part its address names
 * The user guide /api/helpv3.html is a file of the seed's folder.
 */
package stub.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class FamilyArea {
    /** A grant: account "from" gives account "to" the rights bits of score. */
    private static final class Grant {
        final String from, to;
        int score;

        Grant(String from, String to) {
            this.from = from;
            this.to = to;
        }
    }

    private static final String WEB_APP = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Car services</title></head>"
            + "<body><h1 id=\"title\"></h1><p id=\"text\"></p><script>"
            + "var h = location.hash, q = {};"
            + "(h.split('?')[1] || '').split('&').forEach(function (p) { var kv = p.split('='); q[kv[0]] = kv[1]; });"
            + "var device = h.indexOf('#/device') == 0;"
            + "document.getElementById('title').textContent = device ? 'Device warnings' : 'Car service';"
            + "document.getElementById('text').textContent = device"
            + " ? 'Security warnings of the device of ' + (q.owner || q.uuid) + ': none recorded.'"
            + " : 'Maintenance, insurance and road help for your car: ask your dealer.';"
            + "</script></body></html>";

    private final StubServer s;
    private final List<Grant> grants = new ArrayList<>();

    FamilyArea(StubServer s) {
        this.s = s;
        s.route("/carwalk/banner/model/app", this::banners);
        s.route("/carwalk/user/info/phone", this::findByPhone);
        s.route("/carwalk/accompany/authorize", this::authorize);
        s.route("/carwalk/accompany/authorize/list", r -> contacts(s.caller(r), r.host()));
        s.route("/carwalk/accompany/unauthorize", this::unauthorize);
        s.route("/carwalk/flow.html", this::topUpPage);
        s.route("/carwalk/applnglat.jsp", this::pickUpPage);
        s.route("/vdsw_inside/aiincar/", r -> page(WEB_APP));
    }

    private Object banners(Request r) throws StubServer.Fail {
        JsonObject device = s.findDevice(s.caller(r).device);
        JsonObject all = s.seedJson.getAsJsonObject("banners");
        String model = device == null ? null : device.get("buildModel").getAsString();
        return all == null || model == null || !all.has(model) ? new ArrayList<>() : all.get(model);
    }

    private Object findByPhone(Request r) throws StubServer.Fail {
        StubServer.Account me = s.caller(r);
        StubServer.Account a = s.account(StubServer.need(r, "phone"));
        if (a == null || !StubServer.need(r, "phone").equals(a.phone)) {
            throw new StubServer.Fail(1204, "no such user");
        }
        if (a == me) {
            throw new StubServer.Fail(1271, "that is your own account");
        }
        Grant g = find(me.uuid, a.uuid);
        return contact(a, g == null ? 0 : g.score, r.host());
    }

    private Object authorize(Request r) throws StubServer.Fail {
        StubServer.Account me = s.caller(r);
        StubServer.Account to = s.account(StubServer.need(r, "authorizedId"));
        if (to == null) {
            throw new StubServer.Fail(1204, "no such user");
        }
        if (to == me) {
            throw new StubServer.Fail(1271, "that is your own account");
        }
        Grant g = find(me.uuid, to.uuid);
        if (g == null) {
            g = new Grant(me.uuid, to.uuid);
            grants.add(g);
        }
        g.score = Integer.parseInt(StubServer.need(r, "authScore"));
        return null;
    }

    private Object unauthorize(Request r) throws StubServer.Fail {
        Grant g = find(StubServer.need(r, "authorizionId"), StubServer.need(r, "authorizedId"));
        if (g == null) {
            throw new StubServer.Fail(1204, "no such grant");
        }
        grants.remove(g);
        return null;
    }

    private List<Map<String, Object>> contacts(StubServer.Account me, String host) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Grant g : grants) {
            if (g.from.equals(me.uuid)) {
                list.add(contact(s.account(g.to), g.score, host));
            }
        }
        return list;
    }

    private Map<String, Object> contact(StubServer.Account a, int score, String host) {
        Map<String, Object> c = new HashMap<>();
        c.put("uuid", a.uuid);
        c.put("username", a.username == null ? null : StubServer.base64(a.username));
        c.put("picture", a.picture == null ? null : StubServer.base64(StubServer.url(host, a.picture)));
        c.put("authScore", score);
        return c;
    }

    private Grant find(String from, String to) {
        for (Grant g : grants) {
            if (g.from.equals(from) && g.to.equals(to)) {
                return g;
            }
        }
        return null;
    }

    private Object topUpPage(Request r) {
        String iccid = r.get("iccid");
        String device = "no device of this SIM";
        for (JsonObject d : s.seed.devices) {
            if (d.has("iccid") && d.get("iccid").getAsString().equals(iccid)) {
                device = d.get("buildModel").getAsString() + ", phone number " + d.get("devicePhone").getAsString();
            }
        }
        return page("<h1>Data plan top-up</h1><p>Plan: " + r.get("planType") + "</p><p>SIM ICCID: " + iccid
                + "</p><p>Device: " + device + "</p><p>Choose an amount to pay in the app of your bank.</p>");
    }

    private Object pickUpPage(Request r) throws StubServer.Fail {
        String id = new String(Base64.getDecoder().decode(StubServer.need(r, "deviceId")), StandardCharsets.UTF_8);
        JsonObject device = s.findDevice(id);
        if (device == null) {
            throw new StubServer.Fail(1603, "unknown device");
        }
        JsonObject p = s.positionOf(id);
        String where = p == null ? "not known yet" : "latitude " + p.get("lat") + ", longitude " + p.get("lng");
        return page("<h1>Pick me up</h1><p>The car (" + device.get("buildModel").getAsString() + ") is at " + where + ".</p>");
    }

    private static StubServer.Raw page(String body) {
        String html = body.startsWith("<!DOCTYPE") ? body
                : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
        return new StubServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
