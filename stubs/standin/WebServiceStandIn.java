// Stand-in for the app's SOAP web service and image.ashx (not the real server): a JDK HttpServer on
// 127.0.0.1 answering the operations that the app's Invoke_* classes call, from the in-memory State, in the
// record formats that StaticFunctions.Set_Alarms and processNotifications parse.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;
import org.xml.sax.helpers.DefaultHandler;
import standin.State.*;

public final class WebServiceStandIn {
    public static final String NS = "http://webservices.example/Webservices/", KEY = "YOUR_API_KEY";
    static final Set<String> OPS = new HashSet<>(Arrays.asList((
            "LoginWithGroupANDGetGroups LoginWithGroup LoginWithThisNewDevice CreateNewAccountLangImg GetAccountByID "
          + "EditAccount ForgotPass UpdateBattery_GetUpdated GetUpdatedAlarms GetDeviceLocationAndBattery GetHistoricalPath "
          + "InsertNewGroup GetGroupUsers ChangeGroupName SetLocationSharedWzGroup SetGroupLocked4User SetGroupAdmin LeaveGroup "
          + "GetGroupInvitationCode GenerateNewGroupInvitationCode JoinGroupWithCode ConfirmedToJoinGrp GetZonesByAccountID "
          + "SaveZone GetZoneAlarms DeleteZone GetAlarmsByAccountID DeleteAlarm GetSpeedAlarmValue UpdateDeviceAndSpeedAlarm "
          + "DeleteDeviceConnection CheckIn SendSOSRequest InsertAction SendErrorsList Insert_Feedback GetInAPPProducts "
          + "Insert_InAPPPurchase SendBulkProcessedLocations_GetAlarmsV2 SendNotification GetUpdatedNotifications "
          + "UpdateDeliveredNotifications GetSharingLocation StartSharingLocation StopSharingLocation").split(" ")));

    public final State state = new State();
    public boolean log;
    private final HttpServer server;

    private WebServiceStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }
    public static WebServiceStandIn start(int port) {
        try { return new WebServiceStandIn(port); } catch (IOException e) { throw new UncheckedIOException(e); }
    }
    public int port() { return server.getAddress().getPort(); }
    public String url() { return "http://127.0.0.1:" + port(); }
    public void stop() { server.stop(0); }
    public static void main(String[] args) {
        WebServiceStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        s.log = true;
        System.out.println(s.url());
    }

    // ---- HTTP / SOAP ----
    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath().toLowerCase(Locale.ROOT);
            if ("GET".equals(x.getRequestMethod()) && path.endsWith("image.ashx")) {
                byte[] b;
                synchronized (state) { b = state.photos.get(query(x.getRequestURI().getRawQuery(), "id")); }
                send(x, b == null ? 404 : 200, b == null ? "text/plain" : "image/png", b == null ? new byte[0] : b);
                return;
            }
            if (!"POST".equals(x.getRequestMethod())) { send(x, 404, "text/plain", new byte[0]); return; }
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            DocumentBuilder db = f.newDocumentBuilder();
            db.setErrorHandler(new DefaultHandler());   // no "[Fatal Error]" lines on stderr
            Document doc = db.parse(x.getRequestBody());
            Element op = firstChild((Element) doc.getElementsByTagNameNS("*", "Body").item(0));
            Map<String, String> p = new HashMap<>();
            for (Node c = op.getFirstChild(); c != null; c = c.getNextSibling())
                if (c instanceof Element) p.put(c.getLocalName(), nil((Element) c) ? null : c.getTextContent());
            String name = op.getLocalName(), r;
            synchronized (state) { r = call(name, p); }
            if (log) System.out.println(name + " -> " + (r == null ? "HTTP 500" : r.length() > 200 ? r.substring(0, 200) + "..." : r));
            if (r == null) { fault(x, "Unknown operation " + name); return; }
            String ns = esc(op.getNamespaceURI() == null ? NS : op.getNamespaceURI()).replace("\"", "&quot;");
            send(x, 200, "text/xml; charset=utf-8", ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<" + name + "Response xmlns=\"" + ns + "\"><" + name + "Result>" + esc(r.isEmpty() ? " " : r) + "</" + name
                    + "Result></" + name + "Response></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            fault(x, String.valueOf(e));
        } finally {
            x.close();
        }
    }
    private static Element firstChild(Element e) {
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) return (Element) c;
        throw new IllegalArgumentException("empty Body");
    }
    private static boolean nil(Element e) {
        NamedNodeMap a = e.getAttributes();
        for (int i = 0; i < a.getLength(); i++) {
            String n = a.item(i).getLocalName();
            if (("null".equals(n) || "nil".equals(n)) && "true".equals(a.item(i).getNodeValue())) return true;
        }
        return false;
    }
    private static void fault(HttpExchange x, String msg) throws IOException {
        send(x, 500, "text/xml; charset=utf-8", ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:Client</faultcode><faultstring>" + esc(msg) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>")
                .getBytes(StandardCharsets.UTF_8));
    }
    private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) try (OutputStream o = x.getResponseBody()) { o.write(b); }
    }
    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
    private static String query(String q, String key) {
        if (q != null) for (String kv : q.split("&")) if (kv.toLowerCase(Locale.ROOT).startsWith(key + "=")) return kv.substring(key.length() + 1);
        return null;
    }

    // ---- parameters ----
    private static String s(Map<String, String> p, String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
    private static int i(Map<String, String> p, String k) { return State.toInt(s(p, k)); }
    private static boolean flag(Map<String, String> p, String k) { return s(p, k).equals("1") || s(p, k).equalsIgnoreCase("true"); }
    private static boolean blank(String v) { return v == null || v.trim().isEmpty(); }
    private Account acc(Map<String, String> p, String k) { return state.accounts.get(i(p, k)); }
    private Device live(Map<String, String> p) {
        Device d = state.devices.get(i(p, "DeviceID"));
        return d == null || d.deactivated || !state.accounts.containsKey(d.accountId) ? null : d;
    }
    private Account auth(Map<String, String> p) {
        Account a = state.byEmail(s(p, "Email"));
        return a != null && a.password.equals(p.get("Pass")) ? a : null;
    }
    private static byte[] photo(Map<String, String> p) { return blank(p.get("MemberPhoto")) ? null : Base64.getMimeDecoder().decode(p.get("MemberPhoto").trim()); }
    private static long time(String fmt, String v) {
        try { SimpleDateFormat f = new SimpleDateFormat(fmt, Locale.ENGLISH); f.setTimeZone(TimeZone.getTimeZone("UTC")); return f.parse(v.trim()).getTime(); }
        catch (Exception e) { return -1; }
    }
    private static String or0(List<String> r, String sep) { return r.isEmpty() ? "0" : String.join(sep, r); }

    /** One operation; null = unknown operation (HTTP 500). */
    String call(String op, Map<String, String> p) {
        if (!OPS.contains(op)) return null;
        if (!KEY.equals(p.get("Key"))) return op.startsWith("Login") ? "falsek" : "-172.83";
        State st = state;
        long now = st.now();
        switch (op) {
            // ---- sign-in and account ----
            case "LoginWithGroupANDGetGroups": case "LoginWithGroup": {
                Account a = auth(p);
                if (a == null) return "falsea";
                Device d = st.devices.get(a.deviceId);
                if (d == null || d.deactivated || i(p, "DeviceID") != d.id) return "Error:-555";
                String r = a.mapUpdateRate + "*" + st.deviceList(a, i(p, "GroupID")) + ":" + a.id, g = st.groupList(a);
                return op.equals("LoginWithGroup") || g.isEmpty() ? r : r + "&" + g;
            }
            case "LoginWithThisNewDevice": {
                Account a = auth(p);
                if (a == null) return "falsea";
                Device d = st.devices.get(a.deviceId);
                if (d == null || d.deactivated) d = st.newDevice(a);
                String g = st.groupList(a);
                return (g.isEmpty() ? "" : g + "*") + a.id + ";" + d.id + ";" + a.phone + ";" + d.name;
            }
            case "CreateNewAccountLangImg": {
                if (s(p, "UserEmail").isEmpty() || blank(p.get("Password"))) return "0";
                if (st.byEmail(s(p, "UserEmail")) != null) return "-500";
                Account a = st.createAccount(s(p, "DeviceName"), s(p, "UserEmail"), p.get("Password"), s(p, "PhoneNo"), s(p, "defaultGroupName"));
                a.languageId = s(p, "LanguageID"); a.languageName = s(p, "LanguageName");
                byte[] ph = photo(p);
                if (ph != null) a.photoId = st.savePhoto(ph);
                return a.id + ";" + a.deviceId + ";" + st.groupsOf(a).get(0).id;
            }
            case "GetAccountByID": {
                Account a = acc(p, "AccountID");
                return a == null ? "0" : a.name + ";" + a.email + ";" + a.password + ";" + a.phone + ";" + a.deviceId;
            }
            case "EditAccount": {
                Account a = acc(p, "AccountID");
                String cur = p.get("CurrentPassword"), np = p.get("NewPassword"), mail = s(p, "UserEmail");
                if (a == null || (!blank(cur) && (!cur.equals(a.password) || blank(np)))) return "0";
                Account other = st.byEmail(mail);
                if (!mail.isEmpty() && other != null && other != a) return "-500";
                if (!mail.isEmpty()) a.email = mail;
                if (!State.clean(s(p, "DeviceName")).isEmpty()) {
                    a.name = State.clean(s(p, "DeviceName"));
                    if (st.devices.containsKey(a.deviceId)) st.devices.get(a.deviceId).name = a.name;
                }
                if (!s(p, "PhoneNo").isEmpty()) a.phone = State.clean(s(p, "PhoneNo"));
                if (!blank(cur)) a.password = np;
                String old = a.photoId;
                byte[] ph = photo(p);
                if (ph != null) a.photoId = st.savePhoto(ph);
                else if (blank(cur) && s(p, "MemberPhotoID").equals("-1")) a.photoId = "-1";
                st.photoChanged(a, old);
                return a.photoId;
            }
            case "ForgotPass":
                return st.byEmail(s(p, "Email")) != null ? "true" : "false";

            // ---- devices, battery, location ----
            case "UpdateBattery_GetUpdated": {
                Device d = live(p);
                if (d == null || d.accountId != i(p, "AccountID")) return "-500;";
                if (State.toInt(s(p, "Battery")) >= 0) d.battery = s(p, "Battery");
                d.lastSeen = now;
                Account a = st.accounts.get(d.accountId);
                String al = st.alarmsSince(d, p.get("StampDate"), true);
                return st.licence(a) + ";" + st.pending(a) + (al.isEmpty() ? "" : "*" + al);
            }
            case "GetUpdatedAlarms": {
                Device d = live(p);
                if (d == null) return "-500";
                String al = st.alarmsSince(d, p.get("StampDate"), false);
                return al.isEmpty() ? String.valueOf(st.licence(st.accounts.get(d.accountId))) : al;
            }
            case "GetDeviceLocationAndBattery": {
                Device d = st.devices.get(i(p, "DeviceID"));
                if (d == null) return "0";
                if (st.hidden(d, i(p, "ActiveGroupID"))) return "-999";
                Loc l = st.lastLoc(d, s(p, "ISAccurate").equals("1"));
                if (l == null) return "0";
                return d.battery + ";" + (now - d.lastSeen < State.ONLINE_MS ? "1" : "0") + ";" + l.lat + ";" + l.lon + ";" + l.time;
            }
            case "GetHistoricalPath": {
                Device d = st.devices.get(i(p, "DeviceID"));
                if (d == null) return "0";
                if (st.hidden(d, i(p, "ActiveGroupID"))) return "-999";
                long from = time("yyyy/MM/dd HH:mm", s(p, "StartDate")), to = time("yyyy/MM/dd HH:mm", s(p, "EndDate"));
                if (from < 0 || to < from) return "0";
                List<String> r = new ArrayList<>();
                for (Loc l : d.locations.subMap(from, true, to + 60000, false).values())
                    r.add(l.lat + ";" + l.lon + ";" + State.utc("MM/dd/yyyy hh:mm:ss a", l.time));
                return or0(r, "#");
            }

            // ---- groups and invitations ----
            case "InsertNewGroup": {
                Account a = acc(p, "AccountID");
                if (a == null || State.clean(s(p, "GroupName")).isEmpty()) return "-1";
                return st.createGroup(a, s(p, "GroupName"), flag(p, "IsLockedByPassword"), flag(p, "IsLocationShared")).id + ";0";
            }
            case "GetGroupUsers": {
                List<String> r = new ArrayList<>();
                for (Member m : st.membersOf(st.groups.get(i(p, "GroupID")))) {
                    Account a = st.accounts.get(m.accountId);
                    r.add(a.id + ";" + a.photoId + ";" + a.name + ";" + m.admin + ";" + m.shared);
                }
                return or0(r, ":");
            }
            case "ChangeGroupName": {
                Group g = st.groups.get(i(p, "GroupID"));
                if (g == null || State.clean(s(p, "GroupName")).isEmpty()) return "false";
                g.name = State.clean(s(p, "GroupName"));
                return "true";
            }
            case "SetLocationSharedWzGroup": case "SetGroupLocked4User": case "SetGroupAdmin": case "LeaveGroup": {
                Member m = st.member(i(p, "GroupID"), i(p, "UserID"));
                if (m == null) return "false";
                if (op.equals("SetLocationSharedWzGroup")) st.setShared(m, flag(p, "IsShared"));
                else if (op.equals("SetGroupLocked4User")) m.locked = flag(p, "IsGroupLocked");
                else if (op.equals("SetGroupAdmin")) m.admin = flag(p, "IsAdmin");
                else st.leave(m, flag(p, "IsRemove"));
                return "true";
            }
            case "GetGroupInvitationCode": case "GenerateNewGroupInvitationCode": {
                Member m = st.member(i(p, "GroupID"), i(p, "AccountID"));
                if (m == null || !m.admin) return "-100";
                Group g = st.groups.get(m.groupId);
                if (op.startsWith("Generate") || g.code == null || g.codeUntil <= now) st.newCode(g, m.accountId, now);
                return g.code + ";" + Math.max(1, (g.codeUntil - now + State.DAY - 1) / State.DAY);
            }
            case "JoinGroupWithCode": {
                Account a = acc(p, "UserID");
                Group g = st.byCode(s(p, "InvitationCode"));
                if (a == null || g == null) return "-100";
                if (st.member(g.id, a.id) != null) return "-250";
                st.pendingJoins.add(g.id + ":" + a.id);
                Account by = st.accounts.get(g.codeBy);
                return g.id + ";" + g.name + ";" + g.photoId + ";" + (by == null ? g.name : by.name) + ";" + (by == null ? "-1" : by.photoId);
            }
            case "ConfirmedToJoinGrp": {
                Group g = st.groups.get(i(p, "GroupID"));
                Account a = acc(p, "UserID");
                if (g == null || a == null || !st.pendingJoins.remove(g.id + ":" + a.id) || st.member(g.id, a.id) != null) return "0";
                st.join(g, a);
                return "1";
            }

            // ---- zones and alarms ----
            case "GetZonesByAccountID": {
                List<String> r = new ArrayList<>();
                for (Zone z : st.zones.values())
                    if (z.accountId == i(p, "AccountID")) r.add(z.id + ";" + z.center + ";" + z.name + ";" + z.radius + ";" + State.nz(z.address, " "));
                return or0(r, ":");
            }
            case "SaveZone": {
                Account a = acc(p, "AccountID");
                int zid = i(p, "ZoneID"), radius = i(p, "ZoneRadius") > 0 ? i(p, "ZoneRadius") : 500;
                Zone z = st.zones.get(zid);
                String name = State.clean(s(p, "ZoneName")), center = State.clean(s(p, "Center"));
                if (a == null || name.isEmpty() || !center.contains(",") || (zid != -1 && (z == null || z.accountId != a.id))) return "0";
                if (z == null) z = st.createZone(a, name, s(p, "ZoneAddress"), center, radius);
                else {
                    boolean moved = !center.equals(z.center) || radius != z.radius;
                    z.name = name; z.address = State.clean(s(p, "ZoneAddress")); z.center = center; z.radius = radius;
                    if (moved) for (Alarm al : new ArrayList<>(st.alarms.values())) if (al.zoneId == z.id) st.refresh(al);
                }
                zoneAlarms(a, z, 5, s(p, "AddEnteredAlarms"), s(p, "RemoveEnteredAlarms"));
                zoneAlarms(a, z, 4, s(p, "AddLeftAlarms"), s(p, "RemoveLeftAlarms"));
                return String.valueOf(z.id);
            }
            case "GetZoneAlarms": {
                List<String> r = new ArrayList<>();
                for (Alarm al : st.alarms.values())
                    if (al.zoneId == i(p, "ZoneID") && al.accountId == i(p, "AccountID")) r.add(al.deviceId + ";" + al.type);
                return or0(r, ":");
            }
            case "DeleteZone": {
                Zone z = st.zones.get(i(p, "ZoneID"));
                if (z == null || z.accountId != i(p, "AccountID")) return "false";
                for (Alarm al : new ArrayList<>(st.alarms.values())) if (al.zoneId == z.id) st.deleteAlarm(al);
                st.zones.remove(z.id);
                return "true";
            }
            case "GetAlarmsByAccountID": {
                List<String> r = new ArrayList<>();
                for (Alarm al : st.alarms.values()) if (al.accountId == i(p, "AccountID")) {
                    Device d = st.devices.get(al.deviceId);
                    Zone z = st.zones.get(al.zoneId);
                    r.add((d == null ? "-" : d.name) + ";" + (z == null ? "Speed limit" : z.name) + ";" + State.num(al.speed) + ";"
                            + al.startDate + ";" + al.endDate + ";" + (z == null ? "" : z.name) + ";" + al.type + ";" + al.id);
                }
                return or0(r, ":");
            }
            case "DeleteAlarm": {
                Alarm al = st.alarms.get(i(p, "AlarmID"));
                if (al == null || al.accountId != i(p, "AccountID")) return "false";
                st.deleteAlarm(al);
                return "true";
            }
            case "GetSpeedAlarmValue": {
                Alarm al = speedAlarm(i(p, "AccountID"), i(p, "DeviceID"));
                return al == null ? "0" : String.valueOf((int) al.speed);
            }
            case "UpdateDeviceAndSpeedAlarm": {
                Account a = acc(p, "AccountID");
                Device d = st.devices.get(i(p, "DeviceID"));
                float sp;
                try { sp = Float.parseFloat(s(p, "Speed")); } catch (NumberFormatException e) { return "false"; }
                if (a == null || d == null) return "false";
                if (!State.clean(s(p, "DeviceName")).isEmpty()) d.name = State.clean(s(p, "DeviceName"));
                Alarm al = speedAlarm(a.id, d.id);
                if (sp <= 0) { if (al != null) st.deleteAlarm(al); }
                else if (al == null) st.addAlarm(a, d.id, 1, sp, 0);
                else if (al.speed != sp) { al.speed = sp; st.refresh(al); }
                return "true";
            }
            case "DeleteDeviceConnection": {
                Account a = acc(p, "AccountID");
                Device d = st.devices.get(i(p, "DeviceID"));
                if (a == null || d == null || d.accountId == a.id) return "false";
                a.hiddenDevices.add(d.id);
                for (Alarm al : new ArrayList<>(st.alarms.values())) if (al.accountId == a.id && al.deviceId == d.id) st.deleteAlarm(al);
                return "true";
            }

            // ---- check-in, SOS, logs ----
            case "CheckIn": {
                Group g = st.groups.get(i(p, "GroupID"));
                Account a = acc(p, "UserID");
                if (g == null || a == null || st.member(g.id, a.id) == null) return "false";
                int n = 0;
                for (Member m : st.membersOf(g)) if (m.accountId != a.id) {
                    st.notify(m.accountId, "0", "Check-in", s(p, "MSGContent"), s(p, "AboutDeviceID"), s(p, "AboutDeviceName"), s(p, "Latitude"), s(p, "Longitude"));
                    n++;
                }
                return n == 0 ? "no_other_members" : "true";
            }
            case "SendSOSRequest": {
                Account a = acc(p, "AccountID");
                if (a == null) return "0";
                int gid = i(p, "GroupID");
                Set<Integer> to = new LinkedHashSet<>();
                for (Group g : st.groupsOf(a)) if (gid == -1 || g.id == gid) for (Member m : st.membersOf(g)) if (m.accountId != a.id) to.add(m.accountId);
                String addr = State.clean(s(p, "Address"));
                for (int t : to)
                    st.notify(t, "0", "SOS", st.devName(a) + " needs help" + (addr.isEmpty() ? "" : " at " + addr), "" + a.deviceId,
                            st.devName(a), s(p, "Lat"), s(p, "Lon")).f[19] = addr;
                return String.valueOf(to.size());
            }
            case "InsertAction": st.actions.add(p); return "true";
            case "SendErrorsList": st.errors.add(p); return "true";
            case "Insert_Feedback": st.feedback.add(p); return "true";
            case "GetInAPPProducts": return st.premiumSku + ";" + st.noAdsSku;
            case "Insert_InAPPPurchase": {
                Account a = acc(p, "AccountID");
                int lt = i(p, "LicenseType");
                if (a == null || (lt != 2 && lt != 3)) return "0";
                for (Map<String, String> q : st.purchases) if (s(q, "OrderId").equals(s(p, "OrderId")) && s(q, "AccountID").equals(s(p, "AccountID"))) return "1";
                st.purchases.add(p);
                return "1";
            }

            // ---- Invoke_Service_Location ----
            case "SendBulkProcessedLocations_GetAlarmsV2": {
                Device d = live(p);
                if (d == null) return "-500";
                for (String row : s(p, "Locations").split("#")) {   // Provider;Lat;Lon;Accuracy;yyyy-MM-dd hh:mm:ss aa;...
                    String[] f = row.trim().replaceFirst("^\\*", "").split(";");
                    long t = f.length > 4 ? time("yyyy-MM-dd hh:mm:ss aa", f[4]) : -1;
                    try { if (t >= 0) st.addLocation(d, f[0].trim(), Double.parseDouble(f[1]), Double.parseDouble(f[2]), t); }
                    catch (NumberFormatException ignored) { }
                }
                d.lastSeen = now;
                String al = st.alarmsSince(d, p.get("StampDate"), true);
                return al.isEmpty() ? String.valueOf(st.licence(st.accounts.get(d.accountId))) : al;
            }
            case "SendNotification": {   // Alarms: items "AlarmID;TypeID;Lat;Lon;MeasuredValue;Time#", as LocationService writes them
                int n = 0;
                for (String item : s(p, "Alarms").split("#")) {
                    String[] f = item.trim().split("[;,]");
                    Alarm al = st.alarms.get(State.toInt(f[0]));
                    if (al == null) continue;
                    Device d = st.devices.get(al.deviceId);
                    Zone z = st.zones.get(al.zoneId);
                    Notification x = st.notify(al.accountId, "" + al.type, "", "", "" + al.deviceId, d == null ? "" : d.name,
                            f.length > 2 ? f[2] : "", f.length > 3 ? f[3] : "");
                    x.f[1] = al.startDate; x.f[6] = f[5].trim(); x.f[2] = al.endDate; x.f[5] = z == null ? "Speed" : z.name; x.f[7] = "" + al.id; x.f[15] = "" + al.deviceId;
                    if (al.type == 1) { x.f[4] = State.num(al.speed); x.f[14] = f.length > 4 && !State.clean(f[4]).isEmpty() ? State.clean(f[4]) : x.f[4]; }
                    if (z != null) {
                        x.f[3] = "" + z.id; x.f[16] = z.name; x.f[17] = z.center.replace("(", "").replace(")", "");
                        x.f[18] = "" + z.radius; x.f[19] = z.address;
                    }
                    n++;
                }
                return n > 0 ? "true" : "false";
            }
            case "GetUpdatedNotifications": {
                Account a = acc(p, "AccountID");
                return a == null ? " " : st.pending(a);
            }
            case "UpdateDeliveredNotifications": {
                String date = s(p, "NotificationDate");
                for (Notification x : st.notifications)
                    if (x.accountId == i(p, "AccountID") && x.fetched && x.f[6].compareTo(date) <= 0) x.delivered = true;
                return "true";
            }

            // ---- location sharing ----
            case "GetSharingLocation": case "StartSharingLocation": case "StopSharingLocation": {
                Account a = acc(p, "AccountID");
                if (a == null) return op.startsWith("Stop") ? "false" : "0";
                if (op.startsWith("Stop")) { a.shareToken = null; a.shareUntil = 0; return "true"; }
                if (op.startsWith("Start")) {
                    int min = i(p, "SharingSpan");
                    if (min <= 0) return "0";
                    if (a.shareToken == null || a.shareUntil <= now) a.shareToken = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
                    a.shareUntil = now + min * 60000L;
                }
                return a.shareToken == null || a.shareUntil <= now ? "0" : a.shareToken + ";" + State.utc("yyyy-MM-dd HH:mm:ss", a.shareUntil);
            }
            default: return null;
        }
    }

    private void zoneAlarms(Account a, Zone z, int type, String add, String remove) {
        for (String id : add.split(",")) {
            Device d = state.devices.get(State.toInt(id));
            if (d != null && zoneAlarm(a, z, type, d.id) == null) state.addAlarm(a, d.id, type, 0, z.id);
        }
        for (String id : remove.split(",")) {
            Alarm al = zoneAlarm(a, z, type, State.toInt(id));
            if (al != null) state.deleteAlarm(al);
        }
    }
    private Alarm zoneAlarm(Account a, Zone z, int type, int deviceId) {
        for (Alarm al : state.alarms.values()) if (al.accountId == a.id && al.zoneId == z.id && al.type == type && al.deviceId == deviceId) return al;
        return null;
    }
    private Alarm speedAlarm(int accountId, int deviceId) {
        for (Alarm al : state.alarms.values()) if (al.accountId == accountId && al.deviceId == deviceId && al.type == 1) return al;
        return null;
    }
}
