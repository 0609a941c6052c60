/*
 * Stand-in for the cloud, school, update and sign-in servers: the command endpoints (POST form
 * name=<URL-encoded list in single quotes>, e.g. ['getschoolno']) of the cloud (/cloud/DflyServer) and of the
 * schools (/DragonFlyServ/DflyServer). See StandInServer.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * All answers are plain text. Command dispatch runs under StandInServer.LOCK, so within these
 * handlers the bindings, sign-in marks and last accounts change one request at a time. Unknown
 * commands answer failed.
 */
final class Commands {
    private Commands() {
    }

    /** The cloud: cloud.example, school-directory.example, update-server.example, bind.example. */
    static StandInServer.Reply cloud(StandInServer.Request req) throws Exception {
        List<String> a = args(req);
        // A missing name field gives an empty list, so cmd is empty and the answer is failed.
        String cmd = a.isEmpty() ? "" : a.get(0);
        synchronized (StandInServer.LOCK) {
            if (cmd.equals("getschoolno")) {
                return StandInServer.Reply.text(schoolList());
            } else if (cmd.equals("bangdingschool")) {
                return StandInServer.Reply.text(bindFromCloud(a));
            } else if (cmd.equals("getjson")) {
                return StandInServer.Reply.text(versionList());
            } else if (cmd.equals("update")) {
                // The answer is the single apkurl whenever argument 1 names a known school. No
                // other request value is read.
                JSONObject school = StandInServer.school(arg(a, 1));
                String url = StandInServer.data.getJSONObject("update").getString("apkurl");
                return StandInServer.Reply.text(school == null ? "failed" : url);
            }
            return StandInServer.Reply.text("failed");
        }
    }

    /** A school's command endpoint (address with /DragonFlyServ/ turned into /DragonFlyServ/DflyServer). */
    static StandInServer.Reply school(StandInServer.Request req) throws Exception {
        List<String> a = args(req);
        String cmd = a.isEmpty() ? "" : a.get(0);
        // Looked up before the lock is taken. It is the fallback school when argument 1 names
        // none.
        JSONObject byHost = StandInServer.schoolByHost(req.host);
        synchronized (StandInServer.LOCK) {
            if (cmd.equals("bangding")) {
                return StandInServer.Reply.text(check(a, byHost));
            } else if (cmd.equals("bangdingschool_local")) {
                return StandInServer.Reply.text(bindLocal(a, byHost));
            }
            return StandInServer.Reply.text("failed");
        }
    }

    /** The list in the form field name, parsed by fastjson (single quotes are fine for it). */
    private static List<String> args(StandInServer.Request req) throws Exception {
        List<String> out = new ArrayList<String>();
        String name = req.param("name");
        if (name == null) {
            return out;
        }
        // Malformed input makes parseArray throw, and the exception propagates out of cloud or
        // school. Non-string items become strings through getString, while a null item stays null,
        // which arg then reads as empty.
        JSONArray array = JSON.parseArray(name);
        for (int i = 0; i < array.size(); i++) {
            out.add(array.getString(i));
        }
        return out;
    }

    private static String arg(List<String> a, int i) {
        // An index that is out of range or holds null gives an empty string, so arg(['update'], 1)
        // is empty.
        return i < a.size() && a.get(i) != null ? a.get(i) : "";
    }

    /** ['getschoolno'] -> [{schoolno, schoolname, address, h5url, androidkey}, ...] */
    private static String schoolList() {
        JSONArray out = new JSONArray();
        for (Object o : StandInServer.schools()) {
            JSONObject s = (JSONObject) o;
            // An ordered JSONObject keeps the keys in the listed order. A missing key is put as
            // null, and fastjson leaves null values out when it serializes by default.
            JSONObject row = new JSONObject(true);
            for (String key : new String[]{"schoolno", "schoolname", "address", "h5url", "androidkey"}) {
                row.put(key, s.getString(key));
            }
            out.add(row);
        }
        return out.toJSONString();
    }

    /** ['getjson', schoolno, apkname] -> [{verCode, verName, verIntroduction, updateexplain}] */
    private static String versionList() {
        // The request's schoolno and apkname are never read, so every caller gets the same one-row
        // list.
        JSONObject u = StandInServer.data.getJSONObject("update");
        JSONObject row = new JSONObject(true);
        for (String key : new String[]{"verCode", "verName", "verIntroduction", "updateexplain"}) {
            row.put(key, u.getString(key));
        }
        JSONArray out = new JSONArray();
        out.add(row);
        return out.toJSONString();
    }

    /**
     * ['bangdingschool', schoolno, studentno-column, imei, brand, model, 'android', version] (MeFragment re-bind) or
     * ['bangdingschool', schoolname, address, imei] (sign-in binding) -> ok,<school address>,<uuid>,<h5 url>.
     * The uuid alone is what the app keeps as uid.
     */
    private static String bindFromCloud(List<String> a) {
        JSONObject school = null;
        // Tries arguments 1 to 3 until one names a school. This covers the schoolno of the long
        // form and the schoolname or address of the short form.
        for (int i = 1; i <= 3 && school == null; i++) {
            school = StandInServer.school(arg(a, i));
        }
        if (school == null) {
            return "failed";
        }
        String imei = arg(a, 3);
        // the short form follows a sign-in: bind who signed in; the re-bind keeps the device's account
        String account = a.size() <= 4 ? lastOrDevice(school, imei) : deviceOrLast(school, imei);
        String uuid = StandInServer.newUuid();
        StandInServer.putBinding(uuid, school.getString("schoolno"), account, imei, "bangdingschool");
        return "ok," + school.getString("address") + "," + uuid + "," + school.getString("h5url");
    }

    /**
     * ['bangding', schoolno, account, x, md5(password)] (JavaScriptinterface.check) ->
     * student|学号:<no>,姓名:<name>,专业:<major>,性别:<sex>,<schoolno>,<schoolname>,<key> or
     * teacher|工号:<no>,姓名:<name>,<schoolno>,<schoolname>,<key>; a refusal the page shows otherwise.
     */
    private static String check(List<String> a, JSONObject byHost) throws Exception {
        JSONObject school = StandInServer.school(arg(a, 1));
        if (school == null) {
            // A school number that the lookup does not know falls back to the school of the
            // requested host.
            school = byHost;
        }
        JSONObject acc = StandInServer.account(school, arg(a, 2));
        // The stored password is hashed and compared with argument 4 ignoring case, so lower-case
        // hex from the page also matches.
        if (acc == null || !md5(acc.getString("password")).equalsIgnoreCase(arg(a, 4))) {
            return "账号或密码错误,请重新输入";
        }
        // Clears this school's sign-in mark, so a later bangdingschool_local here counts as coming
        // after a sign-in only if something marks the school again.
        StandInServer.SIGNED_IN.remove(school.getString("schoolno"));
        String tail = "," + school.getString("schoolno") + "," + school.getString("schoolname") + ","
                + school.getString("androidkey");
        // An account with a studentno is answered as a student. Any other account is answered as a
        // teacher, using teacherno.
        if (acc.containsKey("studentno")) {
            // LAST_ACCOUNT keeps one account per school number, the latest one to pass this check.
            // Both account pickers below read it.
            StandInServer.LAST_ACCOUNT.put(school.getString("schoolno"), acc.getString("studentno"));
            return "student|学号:" + acc.getString("studentno") + ",姓名:" + acc.getString("name") + ",专业:"
                    + acc.getString("major") + ",性别:" + acc.getString("sex") + tail;
        }
        StandInServer.LAST_ACCOUNT.put(school.getString("schoolno"), acc.getString("teacherno"));
        return "teacher|工号:" + acc.getString("teacherno") + ",姓名:" + acc.getString("name") + tail;
    }

    /**
     * ['bangdingschool_local', schoolno, schoolname, imei, ...] (finish) -> ok,<uuid> (the app keeps imei + uuid);
     * ['bangdingschool_local', schoolname, address, imei, ...] or, after a sign-in at that school, the first form
     * (ssofinish: the page's school number and name) -> ok,<address>,<uuid>,<h5 url>.
     */
    private static String bindLocal(List<String> a, JSONObject byHost) {
        // Only the sign-in form has an address starting with http as argument 2. The finish form
        // has the school name there.
        boolean signIn = arg(a, 2).startsWith("http");
        JSONObject school = StandInServer.school(arg(a, 1));
        if (school == null) {
            // An unknown argument 1 is retried as the address in the sign-in form; otherwise the
            // request's host decides.
            school = signIn ? StandInServer.school(arg(a, 2)) : byHost;
        }
        if (school == null) {
            return "failed";
        }
        // remove comes first so the mark is always consumed, even when signIn is already true.
        // Swapping the operands would skip the removal whenever signIn is true.
        signIn = StandInServer.SIGNED_IN.remove(school.getString("schoolno")) || signIn;
        String imei = arg(a, 3);
        String uuid = StandInServer.newUuid();
        // Here the last signed-in account wins over this device's earlier one.
        StandInServer.putBinding(uuid, school.getString("schoolno"), lastOrDevice(school, imei), imei,
                "bangdingschool_local");
        if (signIn) {
            return "ok," + school.getString("address") + "," + uuid + "," + school.getString("h5url");
        }
        return "ok," + uuid;
    }

    /** Who logged in last at this school; else the account this device was bound to; else the first student. */
    private static String lastOrDevice(JSONObject school, String imei) {
        // Example: after account S passes a check at this school, every short bind there gives S
        // until another account checks.
        String last = StandInServer.LAST_ACCOUNT.get(school.getString("schoolno"));
        return last != null ? last : deviceOrLast(school, imei);
    }

    /** The account this device was last bound to at this school; else who logged in last; else the first student. */
    private static String deviceOrLast(JSONObject school, String imei) {
        Map<String, Object> newest = null;
        for (Map<String, Object> b : StandInServer.BINDINGS.values()) {
            // An empty imei never matches, so such binds fall through to the last account or the
            // first student. On equal received values the later entry met wins, because >=
            // replaces.
            if (!imei.isEmpty() && imei.equals(b.get("imei")) && school.getString("schoolno").equals(b.get("schoolno"))
                    && (newest == null || (Long) b.get("received") >= (Long) newest.get("received"))) {
                newest = b;
            }
        }
        if (newest != null) {
            return (String) newest.get("account");
        }
        String last = StandInServer.LAST_ACCOUNT.get(school.getString("schoolno"));
        if (last != null) {
            return last;
        }
        JSONArray students = StandInServer.array(school, "students");
        // A school without students gives a null account.
        return students.isEmpty() ? null : students.getJSONObject(0).getString("studentno");
    }

    /** Upper-case hex MD5, as the app's MD5Utils.md5. */
    static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            // b & 0xff gives a value from 0 to 255, printed as two upper-case hex digits, so the
            // 16-byte digest becomes 32 characters.
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
