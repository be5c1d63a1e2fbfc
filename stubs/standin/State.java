// Stand-in for the app's web service (not the real server): the in-memory data and the state changes
// that the operations (and tests setting up a world) share, in the record formats that StaticFunctions.Set_Alarms
// and processNotifications parse.
package standin;

import java.text.SimpleDateFormat;
import java.util.*;

public class State {
    public static class Account {
        public int id, deviceId, mapUpdateRate = 30;
        public String name, email, password, phone = "", languageId = "", languageName = "", photoId = "-1";
        public String shareToken; public long shareUntil;              // location sharing span
        public final Set<Integer> hiddenDevices = new HashSet<>();     // removed by DeleteDeviceConnection
    }
    public static class Device {
        public int id, accountId; public String name, battery = ""; public long lastSeen; public boolean deactivated;
        public final TreeMap<Long, Loc> locations = new TreeMap<>();   // by UTC time (ms)
        public final List<String> stream = new ArrayList<>();          // alarm-stream records (read by Set_Alarms), field 8 = stamp
    }
    public static class Loc { public String provider; public double lat, lon; public long time; }
    public static class Group { public int id, codeBy; public String name, photoId = "-1", code; public long codeUntil; }
    public static class Member { public int groupId, accountId; public boolean admin, locked, shared; }
    public static class Zone { public int id, accountId, radius; public String name, address, center; }
    public static class Alarm { public int id, accountId, deviceId, type, zoneId; public float speed; public String startDate = "", endDate = ""; }
    public static class Notification {
        public int accountId; public final String[] f = new String[20]; public boolean fetched, delivered;  // f: the 20 fields that processNotifications reads
        public String record() { return String.join(";", f); }
    }

    public static final long DAY = 86400000L, ONLINE_MS = 15 * 60000L;
    public final Map<Integer, Account> accounts = new LinkedHashMap<>();
    public final Map<Integer, Device> devices = new LinkedHashMap<>();
    public final Map<Integer, Group> groups = new LinkedHashMap<>();
    public final List<Member> members = new ArrayList<>();
    public final Set<String> pendingJoins = new HashSet<>();           // "groupId:accountId", code accepted
    public final Map<Integer, Zone> zones = new LinkedHashMap<>();
    public final Map<Integer, Alarm> alarms = new LinkedHashMap<>();
    public final List<Notification> notifications = new ArrayList<>();
    public final List<Map<String, String>> feedback = new ArrayList<>(), purchases = new ArrayList<>(),
            errors = new ArrayList<>(), actions = new ArrayList<>();   // the request parameters as received
    public final Map<String, byte[]> photos = new HashMap<>();
    public String premiumSku = "premium_yearly", noAdsSku = "no_ads_yearly";
    public int codeDays = 14;
    private int seq;
    private long lastStamp;
    private final Random rnd = new Random();

    public synchronized int next() { return ++seq; }

    // ---- accounts, devices, groups ----
    public synchronized Account createAccount(String name, String email, String password, String phone) {
        return createAccount(name, email, password, phone, "Family");
    }
    /** A new account with its own device and a default group it administers (as CreateNewAccountLangImg); null if the e-mail is taken. */
    public synchronized Account createAccount(String name, String email, String password, String phone, String groupName) {
        if (email == null || byEmail(email) != null) return null;
        Account a = new Account();
        a.id = next(); a.email = email.trim(); a.password = password; a.phone = clean(phone);
        a.name = clean(name).isEmpty() ? nz(clean(a.email.split("@")[0]), "User") : clean(name);
        accounts.put(a.id, a);
        newDevice(a);
        createGroup(a, nz(clean(groupName), "Family"), false, true);
        return a;
    }
    public synchronized Device newDevice(Account a) {
        Device d = new Device(); d.id = next(); d.accountId = a.id; d.name = a.name;
        devices.put(d.id, d); a.deviceId = d.id;
        return d;
    }
    public synchronized Account byEmail(String email) {
        for (Account a : accounts.values()) if (a.email.equalsIgnoreCase(email == null ? "" : email.trim())) return a;
        return null;
    }
    public synchronized Group createGroup(Account admin, String name, boolean locked, boolean shared) {
        Group g = new Group(); g.id = next(); g.name = clean(name); groups.put(g.id, g);
        addMember(g, admin, true, locked, shared);
        newCode(g, admin.id, now());
        return g;
    }
    private Member addMember(Group g, Account a, boolean admin, boolean locked, boolean shared) {
        Member m = new Member(); m.groupId = g.id; m.accountId = a.id; m.admin = admin; m.locked = locked; m.shared = shared;
        members.add(m);
        return m;
    }
    /** a joins g (not admin, not locked, shared); the other members' devices get kind 9. */
    public synchronized Member join(Group g, Account a) {
        Member m = addMember(g, a, false, false, true);
        groupEvent(g, a, 9, false);
        return m;
    }
    /** Leaves (kind 10 to the others) or is removed (kind 11, also to the member); empty groups are deleted. */
    public synchronized void leave(Member m, boolean removed) {
        Group g = groups.get(m.groupId);
        groupEvent(g, accounts.get(m.accountId), removed ? 11 : 10, removed);
        members.remove(m);
        if (membersOf(g).isEmpty()) groups.remove(g.id);
    }
    /** Visibility of a member in its group; the others get kind 12 (hidden) / 13 (visible). */
    public synchronized void setShared(Member m, boolean shared) {
        if (m.shared == shared) return;
        m.shared = shared;
        groupEvent(groups.get(m.groupId), accounts.get(m.accountId), shared ? 13 : 12, false);
    }
    public synchronized void newCode(Group g, int byAccount, long from) {
        String c;
        do { c = ""; for (int i = 0; i < 6; i++) c += "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(rnd.nextInt(32)); } while (byCode(c) != null);
        g.code = c; g.codeBy = byAccount; g.codeUntil = from + codeDays * DAY;
    }
    public synchronized Group byCode(String code) {
        for (Group g : groups.values()) if (g.code != null && g.code.equalsIgnoreCase(code.trim()) && g.codeUntil > now()) return g;
        return null;
    }
    public synchronized Member member(int groupId, int accountId) {
        for (Member m : members) if (m.groupId == groupId && m.accountId == accountId) return m;
        return null;
    }
    public synchronized List<Member> membersOf(Group g) {
        List<Member> r = new ArrayList<>();
        for (Member m : members) if (g != null && m.groupId == g.id) r.add(m);
        return r;
    }
    public synchronized List<Group> groupsOf(Account a) {
        List<Group> r = new ArrayList<>();
        for (Member m : members) if (m.accountId == a.id) r.add(groups.get(m.groupId));
        return r;
    }
    /** Login device list "dev;name;shared;photo:...": the members of groupId, or only the own device. */
    public synchronized String deviceList(Account a, int groupId) {
        List<String> r = new ArrayList<>();
        List<Member> ms = member(groupId, a.id) == null ? Collections.<Member>emptyList() : membersOf(groups.get(groupId));
        if (ms.isEmpty()) r.add(a.deviceId + ";" + devName(a) + ";true;" + a.photoId);
        for (Member m : ms) {
            Account o = accounts.get(m.accountId);
            if (o.id == a.id || !a.hiddenDevices.contains(o.deviceId)) r.add(o.deviceId + ";" + devName(o) + ";" + m.shared + ";" + o.photoId);
        }
        return String.join(":", r);
    }
    /** Login groups part "id;name;IsShared;IsLocked;IsAdmin:..." (True/False). */
    public synchronized String groupList(Account a) {
        List<String> r = new ArrayList<>();
        for (Member m : members) if (m.accountId == a.id)
            r.add(m.groupId + ";" + groups.get(m.groupId).name + ";" + tf(m.shared) + ";" + tf(m.locked) + ";" + tf(m.admin));
        return String.join(":", r);
    }
    public synchronized String devName(Account a) { Device d = devices.get(a.deviceId); return d == null ? a.name : d.name; }
    /** Whether the device's account is a hidden member of groupId. */
    public synchronized boolean hidden(Device d, int groupId) {
        Member m = member(groupId, d.accountId);
        return m != null && !m.shared;
    }
    /** Licence from recorded purchases only: 1 free, else the highest LicenseType bought. */
    public synchronized int licence(Account a) {
        int l = 1;
        for (Map<String, String> p : purchases) if (toInt(p.get("AccountID")) == a.id) l = Math.max(l, toInt(p.get("LicenseType")));
        return l;
    }
    public synchronized String savePhoto(byte[] png) { String id = String.valueOf(next()); photos.put(id, png); return id; }
    /** Photo of a changed: group mates get kind 14 "old,new" (not when old was -1: the client would match another device's -1). */
    public synchronized void photoChanged(Account a, String oldId) {
        if (oldId.equals("-1") || oldId.equals(a.photoId)) return;
        for (Integer o : mates(a)) push(accounts.get(o).deviceId, NONE, oldId + "," + a.photoId, 14);
    }
    public synchronized Set<Integer> mates(Account a) {
        Set<Integer> r = new LinkedHashSet<>();
        for (Group g : groupsOf(a)) for (Member m : membersOf(g)) if (m.accountId != a.id) r.add(m.accountId);
        return r;
    }

    // ---- zones, alarms, alarm stream ----
    public synchronized Zone createZone(Account owner, String name, String address, String center, int radius) {
        Zone z = new Zone(); z.id = next(); z.accountId = owner.id; z.name = clean(name); z.address = clean(address);
        z.center = clean(center); z.radius = radius;
        zones.put(z.id, z);
        return z;
    }
    /** New alarm (type 1 speed, 4 left zone, 5 entered zone) and its kind 1 record to the watched device. */
    public synchronized Alarm addAlarm(Account owner, int deviceId, int type, float speed, int zoneId) {
        Alarm a = new Alarm(); a.id = next(); a.accountId = owner.id; a.deviceId = deviceId; a.type = type; a.speed = speed; a.zoneId = zoneId;
        alarms.put(a.id, a);
        push(deviceId, head(a), "", 1);
        return a;
    }
    public synchronized void deleteAlarm(Alarm a) { alarms.remove(a.id); push(a.deviceId, a.id + ";0;0;;;;0", "", 2); }
    /** A changed alarm: kind 2 then kind 1 (the client has no update). */
    public synchronized void refresh(Alarm a) { push(a.deviceId, a.id + ";0;0;;;;0", "", 2); push(a.deviceId, head(a), "", 1); }
    private String head(Alarm a) {
        Zone z = zones.get(a.zoneId);
        // "-0100" parses like "-100" but keeps "-100" (the client's server-error mark) out of SendBulk replies
        return a.id + ";" + a.type + ";" + num(a.speed) + ";" + a.startDate + ";" + a.endDate + ";" + (z == null ? ";0" : z.center.replace("-100", "-0100") + ";" + z.radius);
    }
    static final String NONE = "0;0;0;;;;0";
    /** Appends a record "head(7 fields);payload;stamp;kind" to the device's stream. */
    public synchronized void push(int deviceId, String head, String payload, int kind) {
        Device d = devices.get(deviceId);
        if (d != null) d.stream.add(head + ";" + payload + ";" + stamp() + ";" + kind);
    }
    private void groupEvent(Group g, Account about, int kind, boolean toAbout) {
        String p = about.deviceId + "," + pc(devName(about)) + "," + g.id + "," + pc(g.name) + (kind == 9 ? "," + about.photoId : "");
        for (Member m : membersOf(g))
            if (m.accountId != about.id || toAbout) push(accounts.get(m.accountId).deviceId, NONE, p, kind);
    }
    /** Stream records after a stamp this server issued; for any other stamp (e.g. the app's initial
     *  "2010-06-06 12:00") a snapshot of the alarms watching the device, or with advance a no-op kind 2
     *  record so that the phone's stamp moves on (else group events could never reach it). "" = nothing new. */
    public synchronized String alarmsSince(Device d, String since, boolean advance) {
        List<String> r = new ArrayList<>();
        String s = since == null ? "" : since.trim();
        if (s.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}")) {
            for (String x : d.stream) if (x.split(";")[8].compareTo(s) > 0) r.add(x);
        } else {
            String st = stamp();
            for (Alarm a : alarms.values()) if (a.deviceId == d.id) r.add(head(a) + ";;" + st + ";1");
            if (r.isEmpty() && advance) r.add(NONE + ";;" + st + ";2");
        }
        return String.join("#", r);
    }
    private String stamp() { lastStamp = Math.max(now(), lastStamp + 1); return utc("yyyy-MM-dd HH:mm:ss.SSS", lastStamp); }

    // ---- locations, notifications ----
    public synchronized void addLocation(Device d, String provider, double lat, double lon, long time) {
        Loc l = new Loc(); l.provider = provider; l.lat = lat; l.lon = lon; l.time = time;
        d.locations.put(time, l);
    }
    public synchronized Loc lastLoc(Device d, boolean gps) {
        if (gps) for (Loc l : d.locations.descendingMap().values()) if ("gps".equalsIgnoreCase(l.provider)) return l;
        return d.locations.isEmpty() ? null : d.locations.lastEntry().getValue();
    }
    /** A notification for an account; AlarmTime = now (UTC). Further fields can be set on the result. */
    public synchronized Notification notify(int accountId, String type, String title, String content,
                                            String aboutId, String aboutName, String lat, String lon) {
        Notification n = new Notification(); n.accountId = accountId;
        Arrays.fill(n.f, "");
        n.f[0] = type; n.f[6] = utc("yyyy-MM-dd HH:mm:ss", now()); n.f[8] = clean(title); n.f[9] = clean(content);
        n.f[10] = clean(aboutId); n.f[11] = clean(aboutName); n.f[12] = clean(lat); n.f[13] = clean(lon); n.f[18] = "0";
        notifications.add(n);
        return n;
    }
    /** Undelivered notifications of the account, oldest first, joined by '#'; marks them fetched. */
    public synchronized String pending(Account a) {
        List<Notification> mine = new ArrayList<>();
        for (Notification n : notifications) if (n.accountId == a.id && !n.delivered) { n.fetched = true; mine.add(n); }
        mine.sort(Comparator.comparing(n -> n.f[6]));
        List<String> r = new ArrayList<>();
        for (Notification n : mine) r.add(n.record());
        return String.join("#", r);
    }

    // ---- small helpers ----
    public long now() { return System.currentTimeMillis(); }
    static String utc(String fmt, long ms) {
        SimpleDateFormat f = new SimpleDateFormat(fmt, Locale.ENGLISH); f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }
    /** Echoed texts must not hold the client's separators. */
    static String clean(String s) { return s == null ? "" : s.replaceAll("[;:#*&$\\r\\n]", " ").trim(); }
    static String pc(String s) { return clean(s).replace(',', ' ').replace("-100", "- 100"); }   // alarm-stream payload part
    static String nz(String s, String dflt) { return s == null || s.isEmpty() ? dflt : s; }
    static String tf(boolean b) { return b ? "True" : "False"; }
    static String num(float f) { return f == (int) f ? String.valueOf((int) f) : String.valueOf(f); }
    static int toInt(String s) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return -1; } }
}
