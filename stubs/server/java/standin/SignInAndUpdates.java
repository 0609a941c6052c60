/*
 * Stand-in for the cloud, school, update, sign-in and weather servers: the sign-in server (sso.university.example,
 * https), the update file server (updates.example, http port 80) and the weather server (e.weather.com.cn, http
 * port 80). See StandInServer.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

final class SignInAndUpdates {
    private SignInAndUpdates() {
    }

    /**
     * /oauth2.0/accessToken?grant_type=password&client_id=..&username=..&password=.. -> {"access_token": ..} or 401;
     * /oauth2.0/profile?access_token=.. -> {"id": .., "attributes": {"XM": name, "XB": sex}} or 401.
     */
    static StandInServer.Reply sso(StandInServer.Request req) throws Exception {
        synchronized (StandInServer.LOCK) {
            if (req.path.equals("/oauth2.0/accessToken")) {
                // Only username and password are checked, and grant_type and client_id are
                // ignored; an OAuth 2.0 server rejects an unsupported grant type or an unknown
                // client.
                String user = req.param("username");
                String password = req.param("password");
                for (Object o : StandInServer.array(StandInServer.data, "sso")) {
                    JSONObject acc = (JSONObject) o;
                    if (acc.getString("username").equals(user) && acc.getString("password").equals(password)) {
                        String token = StandInServer.newUuid();
                        StandInServer.TOKENS.put(token, acc);
                        if (acc.getString("schoolno") != null && acc.getString("account") != null) {
                            StandInServer.LAST_ACCOUNT.put(acc.getString("schoolno"), acc.getString("account"));
                            StandInServer.SIGNED_IN.add(acc.getString("schoolno"));
                        }
                        JSONObject o2 = new JSONObject(true);
                        o2.put("access_token", token);
                        o2.put("token_type", "bearer");
                        o2.put("expires_in", 7200);
                        return StandInServer.Reply.json(o2);
                    }
                }
                return new StandInServer.Reply(401, "application/json;charset=UTF-8",
                        "{\"error\":\"invalid_grant\"}".getBytes(StandardCharsets.UTF_8));
            } else if (req.path.equals("/oauth2.0/profile")) {
                JSONObject acc = StandInServer.TOKENS.get(String.valueOf(req.param("access_token")));
                if (acc == null) {
                    return new StandInServer.Reply(401, "application/json;charset=UTF-8",
                            "{\"error\":\"invalid_token\"}".getBytes(StandardCharsets.UTF_8));
                }
                JSONObject attributes = new JSONObject(true);
                attributes.put("XM", acc.getString("XM"));
                attributes.put("XB", acc.getString("XB"));
                JSONObject o = new JSONObject(true);
                o.put("id", acc.getString("username"));
                o.put("attributes", attributes);
                return StandInServer.Reply.json(o);
            }
            return null;
        }
    }

    /** GET /android/app_latest_version.json (AppUpdater) and /android/<name>.apk (a small file of bytes). */
    static StandInServer.Reply updates(StandInServer.Request req) {
        if (req.path.equals("/android/app_latest_version.json")) {
            return StandInServer.Reply.json(StandInServer.data.getJSONObject("appupdater"));
        } else if (req.path.startsWith("/android/") && req.path.endsWith(".apk")) {
            return new StandInServer.Reply(200, "application/vnd.android.package-archive", apk());
        }
        return null;
    }

    /** GET /d/town/today?lat=..&lon=.. -> "name weather temperature" of the data file's town nearest to lat/lon. */
    static StandInServer.Reply weather(StandInServer.Request req) throws Exception {
        String lat = req.param("lat");
        String lon = req.param("lon");
        if (lat == null || lon == null) {
            return null;
        }
        double y = Double.parseDouble(lat);
        double x = Double.parseDouble(lon);
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        for (Object o : StandInServer.array(StandInServer.data, "weather")) {
            JSONObject town = (JSONObject) o;
            double dy = town.getDoubleValue("lat") - y;
            double dx = (town.getDoubleValue("lon") - x) * Math.cos(Math.toRadians(y));
            double distance = dx * dx + dy * dy;
            if (distance < best) {
                best = distance;
                nearest = town;
            }
        }
        return nearest == null ? null : StandInServer.Reply.text(nearest.getString("name") + " "
                + nearest.getString("weather") + " " + nearest.getString("temperature"));
    }

    /** 4096 bytes: a zip local-header signature, a text, then a fixed byte pattern. */
    static byte[] apk() {
        // These bytes have no zip central directory and no manifest, so unlike the packages a real
        // update server serves, Android's package installer cannot install this download.
        byte[] b = new byte[4096];
        byte[] head = "PK\003\004 stand-in apk of the update server ".getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(head, 0, b, 0, head.length);
        for (int i = head.length; i < b.length; i++) {
            b[i] = (byte) (i * 31);
        }
        return b;
    }
}
