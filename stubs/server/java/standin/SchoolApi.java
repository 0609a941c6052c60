/*
 * Stand-in for the cloud, school, update and sign-in servers: the schools' School API,
 * POST <school address>Api/webserver/<name>, gzip body of single-quoted JSON, answer {"r":..,"m":..}.
 * See StandInServer.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.hongqingting.util.EncryptUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SchoolApi {
    private static final String PREFIX = "/DragonFlyServ/Api/webserver/";

    private SchoolApi() {
    }

    static StandInServer.Reply handle(StandInServer.Request req) throws Exception {
        String name = req.path.substring(PREFIX.length());
        JSONObject school = StandInServer.schoolByHost(req.host);
        synchronized (StandInServer.LOCK) {
            if (name.equals("uploadPhoto")) {
                return uploadPhoto(req, school);
            }
            JSONObject body = JSON.parseObject(req.text());
            if (name.equals("uploadRunData")) {
                return uploadRunData(req, body, school);
            }
            Map<String, Object> binding = StandInServer.binding(body.getString("uid"));
            if (name.equals("login")) {
                return answer("1", binding != null ? "1" : "-1");
            } else if (name.equals("sportdata")) {
                return sportdata(school);
            } else if (name.equals("phb")) {
                return binding == null ? answer("1", "-1") : phb(body, school, account(binding, body));
            } else if (binding == null && name.equals("checkGpsForAtt")) {
                return answer("0", "签到失败,绑定信息有误");
            } else if (binding == null) {
                return name.matches("downloadRunParam|downloadGround|downloadType|downloadMokuai|getRunDataSummary"
                        + "|checkExcel") ? answer("0", "绑定信息有误") : null;
            }
            String account = account(binding, body);
            if (name.equals("downloadRunParam")) {
                return answer("1", StandInServer.array(school, "plan"));
            } else if (name.equals("downloadGround")) {
                JSONObject m = new JSONObject(true);
                m.put("ground", StandInServer.array(school, "ground"));
                m.put("passpoint", StandInServer.array(school, "passpoint"));
                return answer("1", m);
            } else if (name.equals("downloadType")) {
                return answer("1", school.getJSONObject("switches"));
            } else if (name.equals("downloadMokuai")) {
                return answer("1", StandInServer.array(school, "modules"));
            } else if (name.equals("getRunDataSummary")) {
                return answer("1", summary(school, account));
            } else if (name.equals("checkExcel")) {
                String list = body.getString("name");
                JSONArray members = school.getJSONObject("excel") == null ? null
                        : school.getJSONObject("excel").getJSONArray(list);
                return members != null && members.contains(account) ? answer("1", "您在名单《" + list + "》中")
                        : answer("0", "您不在名单《" + list + "》中");
            } else if (name.equals("checkGpsForAtt")) {
                Map<String, Object> att = new LinkedHashMap<String, Object>(body);
                att.put("account", account);
                att.put("schoolno", school.getString("schoolno"));
                att.put("received", System.currentTimeMillis());
                StandInServer.ATTENDANCE.add(att);
                return answer("1", "签到成功");
            }
            return null;
        }
    }

    static StandInServer.Reply answer(String r, Object m) {
        JSONObject o = new JSONObject(true);
        o.put("r", r);
        o.put("m", m);
        return StandInServer.Reply.json(o);
    }

    private static String account(Map<String, Object> binding, JSONObject body) {
        Object account = binding.get("account");
        return account != null ? (String) account : body.getString("studentno");
    }

    // ---------------------------------------------------------------- runs

    /**
     * The body is EncryptUtil.encrypt(json): {'param':[md5, timestamp, rand1, rand2] (each charChange'd),
     * 'encdata': base64, 'uid': charChange(uid), 'version': ..}. m "1" stored, "-1" unknown uid, "-2" repeated run.
     * The app grades the run itself (status 1 pass, 2 too short, 3 too fast, 4 too slow, from its plan table); the
     * stand-in computes the same grade from the data file's plan and keeps it with the run, and also answers it
     * as "status" (no client reads it).
     */
    private static StandInServer.Reply uploadRunData(StandInServer.Request req, JSONObject outer, JSONObject school)
            throws Exception {
        String plain = decode(outer);
        req.note = plain;
        JSONObject run = JSON.parseObject(plain);
        Map<String, Object> binding = StandInServer.binding(run.getString("uid"));
        if (binding == null) {
            return answer("1", "-1");
        }
        String account = account(binding, run);
        for (Map<String, Object> old : StandInServer.RUNS) {
            if (account.equals(old.get("account")) && school.getString("schoolno").equals(old.get("schoolno"))
                    && run.getString("begintime").equals(old.get("begintime"))
                    && run.getString("endtime").equals(old.get("endtime"))) {
                return answer("1", "-2");
            }
        }
        JSONObject student = StandInServer.account(school, account);
        String sex = student == null ? "" : student.getString("sex");
        double distance = number(run.getString("distance"));
        double speed = run.containsKey("speed") ? number(run.getString("speed"))
                : distance / number(run.getString("usetime"));
        int grade = grade(plan(school, run.getString("eventno"), run.getString("ruleid")), sex, distance, speed);

        Map<String, Object> stored = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : run.entrySet()) {
            stored.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
        }
        stored.put("account", account);
        stored.put("schoolno", school.getString("schoolno"));
        stored.put("sex", sex);
        stored.put("distanceMetres", distance);
        stored.put("speedMps", speed);
        stored.put("grade", grade);
        stored.put("received", System.currentTimeMillis());
        StandInServer.RUNS.add(stored);

        JSONObject o = new JSONObject(true);
        o.put("r", "1");
        o.put("m", "1");
        o.put("status", String.valueOf(grade));
        return StandInServer.Reply.json(o);
    }

    /** Decodes EncryptUtil.encrypt's output with the app's own decoder, EncryptUtil.testjiemi2. */
    static String decode(JSONObject outer) throws Exception {
        JSONArray p = outer.getJSONArray("param");
        return EncryptUtil.testjiemi2(outer.getString("encdata"), p.getString(0), p.getString(2), p.getString(3),
                p.getString(1), outer.getString("uid"));
    }

    /** The plan row of this event (by eventno, else ruleid), else the first row; null without a plan. */
    private static JSONObject plan(JSONObject school, String eventno, String ruleid) {
        JSONArray plan = StandInServer.array(school, "plan");
        for (Object o : plan) {
            if (((JSONObject) o).getString("eventno").equals(eventno)) {
                return (JSONObject) o;
            }
        }
        for (Object o : plan) {
            if (((JSONObject) o).getString("ruleid").equals(ruleid)) {
                return (JSONObject) o;
            }
        }
        return plan.isEmpty() ? null : plan.getJSONObject(0);
    }

    /** 1 pass, 2 shorter than the plan's distance, 3 faster than its range, 4 slower (as the app grades). */
    static int grade(JSONObject plan, String sex, double distance, double speed) {
        if (plan == null) {
            return 0;
        }
        boolean female = "女".equals(sex);
        double miles = number(plan.getString(female ? "femalemiles" : "malemiles"));
        String[] range = plan.getString(female ? "femalespeed" : "malespeed").split("-");
        if (distance < miles) {
            return 2;
        } else if (speed > number(range[1])) {
            return 3;
        } else if (speed < number(range[0])) {
            return 4;
        }
        return 1;
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static List<Map<String, Object>> runsOf(JSONObject school, String account) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> run : StandInServer.RUNS) {
            if (school.getString("schoolno").equals(run.get("schoolno")) && account != null
                    && account.equals(run.get("account"))) {
                out.add(run);
            }
        }
        return out;
    }

    /** The text after "本学期已锻炼": all of the account's stored runs. */
    private static String summary(JSONObject school, String account) {
        int valid = 0;
        double metres = 0;
        List<Map<String, Object>> runs = runsOf(school, account);
        for (Map<String, Object> run : runs) {
            metres += (Double) run.get("distanceMetres");
            if ((Integer) run.get("grade") == 1) {
                valid++;
            }
        }
        return String.format(Locale.ROOT, "%d次,其中达标%d次,累计%.2f公里", runs.size(), valid, metres / 1000);
    }

    // ---------------------------------------------------------------- web page data

    /** sportdata -> m "1", school (name), majornolist and majorlist (comma lists of the school's majors). */
    private static StandInServer.Reply sportdata(JSONObject school) {
        StringBuilder nos = new StringBuilder();
        StringBuilder names = new StringBuilder();
        for (Object o : StandInServer.array(school, "majors")) {
            JSONObject major = (JSONObject) o;
            nos.append(nos.length() > 0 ? "," : "").append(major.getString("majorno"));
            names.append(names.length() > 0 ? "," : "").append(major.getString("majorname"));
        }
        JSONObject o = new JSONObject(true);
        o.put("r", "1");
        o.put("m", "1");
        o.put("school", school.getString("schoolname"));
        o.put("majornolist", nos.toString());
        o.put("majorlist", names.toString());
        return StandInServer.Reply.json(o);
    }

    /**
     * phb {phfanwei, sjfanwei, uid, studentno, schoolno} -> m "1", result: JSON text of the ranking
     * [{rank, studentno, name, major, times, distance}], myresult: JSON text {rank, studentno, name, times, distance}
     * of the caller. Ranked by passed runs, then by their kilometres. phfanwei: "", "all", "school" or "0" = the
     * whole school, else a majorno (or major name); sjfanwei: "day"/"1" today, "week"/"2" the last 7 days,
     * "month"/"3" this month, anything else all runs.
     */
    private static StandInServer.Reply phb(JSONObject body, JSONObject school, String account) {
        String scope = body.getString("phfanwei") == null ? "" : body.getString("phfanwei");
        long since = since(body.getString("sjfanwei") == null ? "" : body.getString("sjfanwei"));
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Object o : StandInServer.array(school, "students")) {
            JSONObject student = (JSONObject) o;
            boolean wholeSchool = scope.isEmpty() || scope.equals("all") || scope.equals("school") || scope.equals("0");
            if (!wholeSchool && !scope.equals(student.getString("majorno")) && !scope.equals(student.getString("major"))) {
                continue;
            }
            int times = 0;
            double metres = 0;
            for (Map<String, Object> run : runsOf(school, student.getString("studentno"))) {
                if ((Integer) run.get("grade") == 1 && runTime(run) >= since) {
                    times++;
                    metres += (Double) run.get("distanceMetres");
                }
            }
            JSONObject row = new JSONObject(true);
            row.put("studentno", student.getString("studentno"));
            row.put("name", student.getString("name"));
            row.put("major", student.getString("major"));
            row.put("times", times);
            row.put("distance", String.format(Locale.ROOT, "%.2f", metres / 1000));
            rows.add(row);
        }
        Collections.sort(rows, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int c = b.getInteger("times") - a.getInteger("times");
                return c != 0 ? c : Double.compare(Double.parseDouble(b.getString("distance")),
                        Double.parseDouble(a.getString("distance")));
            }
        });
        JSONArray result = new JSONArray();
        JSONObject mine = null;
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = new JSONObject(true);
            row.put("rank", String.valueOf(i + 1));
            row.putAll(rows.get(i));
            row.put("times", String.valueOf(rows.get(i).getInteger("times")));
            result.add(row);
            if (row.getString("studentno").equals(account)) {
                mine = row;
            }
        }
        if (mine == null) {
            mine = new JSONObject(true);
            mine.put("rank", "0");
            mine.put("studentno", account);
            mine.put("times", "0");
            mine.put("distance", "0.00");
        }
        JSONObject o = new JSONObject(true);
        o.put("r", "1");
        o.put("m", "1");
        o.put("result", result.toJSONString());
        o.put("myresult", mine.toJSONString());
        return StandInServer.Reply.json(o);
    }

    /** Start of the ranking's time range in ms. */
    private static long since(String range) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (range.equals("day") || range.equals("1")) {
            return c.getTimeInMillis();
        } else if (range.equals("week") || range.equals("2")) {
            return System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
        } else if (range.equals("month") || range.equals("3")) {
            c.set(Calendar.DAY_OF_MONTH, 1);
            return c.getTimeInMillis();
        }
        return Long.MIN_VALUE;
    }

    /** A run's begintime (seconds since the epoch, as the app writes it) in ms; else when it arrived. */
    private static long runTime(Map<String, Object> run) {
        try {
            return Long.parseLong(String.valueOf(run.get("begintime")).trim()) * 1000;
        } catch (NumberFormatException e) {
            return (Long) run.get("received");
        }
    }

    // ---------------------------------------------------------------- photos

    /** multipart/form-data from util/Upload: every file part is kept. */
    private static StandInServer.Reply uploadPhoto(StandInServer.Request req, JSONObject school) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(req.contentType());
        if (!bm.find()) {
            return answer("0", "not multipart");
        }
        String delim = "--" + bm.group(1);
        String s = new String(req.body, StandardCharsets.ISO_8859_1);
        int pos = s.indexOf(delim);
        int count = 0;
        while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
            int headerStart = pos + delim.length() + 2;
            int headerEnd = s.indexOf("\r\n\r\n", headerStart);
            int next = s.indexOf("\r\n" + delim, headerEnd + 4);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = s.substring(headerStart, headerEnd);
            Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (fm.find()) {
                Map<String, Object> photo = new HashMap<String, Object>();
                // the name arrives as UTF-8 bytes, read here as ISO-8859-1
                photo.put("name", new String(fm.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                byte[] bytes = Arrays.copyOfRange(req.body, headerEnd + 4, next);
                photo.put("bytes", bytes);
                photo.put("size", bytes.length);
                photo.put("schoolno", school.getString("schoolno"));
                photo.put("received", System.currentTimeMillis());
                StandInServer.PHOTOS.add(photo);
                count++;
            }
            pos = next + 2;
        }
        return count > 0 ? answer("1", "1") : answer("0", "no file");
    }
}
