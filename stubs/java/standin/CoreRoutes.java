package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.List;

/**
 * Stand-in for the remote service's sign-in side (jobs C1-C8): TOC sign-in (/toc/11, 12, 21, 22, 23), device
 * tokens (/token), the user check (/user/11), password and PIN recovery (/tocreg/6, 7), registries (/tocreg/11,
 * /registry/1, 2), sign-up (/tocreg/1, /register), password change (/tocreg/3, /auth), terms and time zone
 * (/user/20, /user/29).
 *
 * Records used (db keys): users {user_id, email, password, first_name, last_name, user_type, active, suspended,
 * two_factor, change_password, agreed, tz_id, phone, no_note, server_id, epro_id, epro_pin, hosts[], studies[]},
 * devices {dev_id, access_key, user_id, dev_type, verified, code}, servers, hosts, time_zones, registries,
 * registry_verifications, device_tokens, mail_outbox. Failed sign-ins answer with the HTTP status the app reads
 * from the message (401 credentials, 403 suspended, 300 several users).
 */
class CoreRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(WebService ws) {
        // C2/C4: clinician sign-in (email + password, or a device key after a fingerprint)
        ws.open("POST", "/toc/11", r -> signIn(ws, r, false));
        // C3/C4: participant sign-in (EPROAUTH_<pin>, or a device key)
        ws.open("POST", "/toc/12", r -> signIn(ws, r, true));
        // two-factor: send the code again, check a code
        ws.open("POST", "/toc/21", r -> resendCode(ws, r));
        ws.open("POST", "/toc/22", r -> checkCode(ws, r));
        // C1: automatic sign-in with the saved credentials
        ws.open("POST", "/toc/23", r -> autoSignIn(ws, r));
        ws.on("POST", "/token/{schema}", r -> saveToken(ws, r));
        // the user check (an inactive account gets its error from WebService); Home's full reply may replace this
        ws.on("GET", "/user/11", r -> new JSONObject());

        // C5: recover a password or a PIN
        ws.open("POST", "/tocreg/6", r -> forgotPassword(ws, r));
        ws.open("POST", "/tocreg/7", r -> forgotPin(ws, r));

        // C6: registries
        ws.open("POST", "/tocreg/11", r -> registries(ws));
        ws.open("POST", "/registry/1", r -> enrol(ws, r));
        ws.open("POST", "/registry/2", r -> verification(ws, r));
        // the link of the verification mail
        ws.open("GET", "/registry/verify/{id}", r -> verify(ws, r.intParam("id")));

        // C7: sign-up
        ws.open("GET", "/tocreg/1", r -> serverList(ws));
        ws.open("POST", "/register", r -> registerUser(ws, r));

        // C8: password change, terms, time zone
        ws.on("POST", "/tocreg/3", r -> changePassword(ws, r));
        ws.on("GET", "/auth", r -> userName(r.user));
        ws.on("POST", "/user/20", r -> {
            r.user.put("agreed", true);
            r.user.put("agree_date", ws.today().toString());
            return new JSONObject();
        });
        ws.on("POST", "/user/29", r -> saveTimeZone(ws, r));
    }

    // ------------------------------------------------------------------ sign-in

    private static Object signIn(WebService ws, WebService.Request r, boolean patient) throws JSONException {
        JSONObject user = r.user;
        if (user == null) return WebService.reply(401, WebService.error("401 Sign-in failed"));
        if (patient && user.optString("epro_pin").isEmpty())
            return WebService.reply(401, WebService.error("401 Sign-in failed"));
        if (r.device == null && !patient && ws.findAll("users", "email", r.authName).stream()
                .filter(u -> u.optString("password").equals(r.authPassword)).count() > 1)
            return WebService.reply(300, WebService.error("300 Several users match these credentials"));
        Object refused = refused(user);
        if (refused != null) return refused;

        String key = r.s("access_key");
        JSONObject device;
        if (r.device != null) {
            // a fingerprint sign-in names the device it signs in from
            if (!WebService.same(r.device.opt("access_key"), key)) return WebService.error("Device not registered");
            device = r.device;
        } else {
            device = ws.find("devices", "access_key", key);
            if (device == null) {
                device = new JSONObject();
                device.put("access_key", key);
                ws.insert("devices", "dev_id", device);
            }
            if (device.optInt("user_id") != user.optInt("user_id")) {
                device.put("user_id", user.optInt("user_id"));
                device.put("verified", false);
            }
            device.put("dev_type", r.i("dev_type"));
        }
        if (user.optBoolean("two_factor") && !device.optBoolean("verified")) {
            sendCode(ws, user, device);
            JSONObject out = new JSONObject();
            out.put("code_required", true);
            out.put("dev_id", device.optInt("dev_id"));
            return out;
        }
        device.put("verified", true);
        return signInReply(ws, user, device, patient);
    }

    /** 403 for a suspended account, else null. */
    private static Object refused(JSONObject user) {
        if (user.optBoolean("suspended")) return WebService.reply(403, WebService.error("403 Account suspended"));
        return null;
    }

    private static JSONObject signInReply(WebService ws, JSONObject user, JSONObject device, boolean patient) throws JSONException {
        recordSignIn(ws, user);
        JSONObject out = ws.server(user.optInt("server_id", 1));
        out.put("dev_id", device.optInt("dev_id"));
        out.put("user_id", user.optInt("user_id"));
        if (patient) {
            out.put("epro_id", user.optInt("epro_id"));
            out.put("epro_email", user.optString("email"));
            out.put("epro_user_id", user.optInt("user_id"));
            out.put("epro_password", user.optString("password"));
        } else {
            out.put("first_name", user.optString("first_name"));
            out.put("last_name", user.optString("last_name"));
            out.put("email", user.optString("email"));
            out.put("change_password", user.optBoolean("change_password"));
            if (user.optInt("epro_id") > 0) {
                out.put("epro_id", user.optInt("epro_id"));
                out.put("epro_pin", user.optString("epro_pin"));
                out.put("epro_email", user.optString("email"));
            }
        }
        return out;
    }

    /** Adds the sign-in to db.signins (the sign-in audit reads them). */
    private static void recordSignIn(WebService ws, JSONObject user) throws JSONException {
        JSONObject s = new JSONObject();
        s.put("user_id", user.optInt("user_id"));
        s.put("host_id", user.optInt("current_host_id"));
        s.put("st_id", user.optInt("current_study_id"));
        s.put("date", java.time.LocalDateTime.now().withSecond(0).withNano(0).toString().replace('T', ' '));
        s.put("platform", "Android");
        s.put("app", 1);
        ws.insert("signins", null, s);
    }

    private static void sendCode(WebService ws, JSONObject user, JSONObject device) throws JSONException {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        device.put("code", code);
        ws.mail(user.optString("email"), "Your sign-in code", "Your sign-in code is " + code);
    }

    /** The device of the signed-in user named by dev_id, or null. */
    private static JSONObject ownDevice(WebService ws, WebService.Request r) {
        JSONObject device = ws.find("devices", "dev_id", r.i("dev_id"));
        if (device == null || r.user == null || device.optInt("user_id") != r.userId()) return null;
        return device;
    }

    private static Object resendCode(WebService ws, WebService.Request r) throws JSONException {
        if (r.user == null) return WebService.reply(401, WebService.error("401 Sign-in failed"));
        JSONObject device = ownDevice(ws, r);
        if (device == null) return WebService.error("Device not registered");
        sendCode(ws, r.user, device);
        return new JSONObject();
    }

    private static Object checkCode(WebService ws, WebService.Request r) throws JSONException {
        if (r.user == null) return WebService.reply(401, WebService.error("401 Sign-in failed"));
        JSONObject device = ownDevice(ws, r);
        if (device == null) return WebService.error("Device not registered");
        String code = device.optString("code");
        if (code.isEmpty() || !code.equals(r.s("code").trim())) return WebService.error("The code is not valid");
        device.remove("code");
        device.put("verified", true);
        boolean patient = r.authName.regionMatches(true, 0, "EPROAUTH_", 0, 9) || r.user.optInt("user_type") == 2;
        return signInReply(ws, r.user, device, patient);
    }

    private static Object autoSignIn(WebService ws, WebService.Request r) throws JSONException {
        if (r.user == null) return WebService.reply(401, WebService.error("401 Sign-in failed"));
        Object refused = refused(r.user);
        if (refused != null) return refused;
        JSONObject device = ws.find("devices", "access_key", r.s("access_key"));
        if (device == null || !device.optBoolean("verified") || device.optInt("user_id") != r.userId())
            return WebService.error("Device not registered");
        recordSignIn(ws, r.user);
        JSONObject out = ws.server(r.user.optInt("server_id", 1));
        out.put("user_id", r.userId());
        return out;
    }

    private static Object saveToken(WebService ws, WebService.Request r) throws JSONException {
        ws.remove("device_tokens", "device_token", r.s("device_token"));
        JSONObject t = new JSONObject();
        t.put("user_id", r.userId());
        t.put("schema", r.param("schema"));
        t.put("device_token", r.s("device_token"));
        t.put("post_type", r.s("post_type"));
        t.put("dev_type", r.i("dev_type"));
        t.put("dev_tech", r.s("dev_tech"));
        ws.insert("device_tokens", null, t);
        return new JSONObject();
    }

    // ------------------------------------------------------------------ recovery

    private static JSONObject userByEmail(WebService ws, String email) {
        return email.trim().isEmpty() ? null : ws.find("users", "email", email.trim());
    }

    private static Object forgotPassword(WebService ws, WebService.Request r) throws JSONException {
        JSONObject user = userByEmail(ws, r.s("email"));
        if (user == null || user.optInt("user_type") == 2) return WebService.error("No account uses this E-Mail Address");
        String pwd = tempPassword();
        user.put("password", pwd);
        user.put("change_password", true);
        ws.mail(user.optString("email"), "Temporary password", "Your temporary password is " + pwd);
        return new JSONObject();
    }

    private static Object forgotPin(WebService ws, WebService.Request r) throws JSONException {
        JSONObject user = userByEmail(ws, r.s("email"));
        if (user == null || user.optString("epro_pin").isEmpty()) return WebService.error("No participant uses this E-Mail Address");
        ws.mail(user.optString("email"), "Your PIN", "Your PIN is " + user.optString("epro_pin"));
        return new JSONObject();
    }

    private static String tempPassword() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 10; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    // ------------------------------------------------------------------ registries

    private static Object registries(WebService ws) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject reg : ws.all("registries")) {
            JSONObject row = new JSONObject(reg.toString());
            row.put("server_webservice_url", ws.baseUrl());
            list.put(row);
        }
        JSONObject out = new JSONObject();
        out.put("reg_list", list);
        return out;
    }

    private static Object enrol(WebService ws, WebService.Request r) throws JSONException {
        JSONObject reg = null;
        for (JSONObject x : ws.findAll("registries", "reg_st_id", r.i("st_id")))
            if (x.optInt("reg_host_id") == r.i("host_id")) reg = x;
        if (reg == null) return WebService.error("No such registry");
        String email = r.s("email").trim();
        if (email.isEmpty()) return WebService.error("E-Mail Address is required");
        String code = reg.optString("reg_code").trim();
        if (!code.isEmpty() && !code.equalsIgnoreCase(r.s("reg_code").trim())) return WebService.error("The registry code is not valid");
        JSONObject v = new JSONObject();
        v.put("reg_id", reg.optInt("reg_id"));
        v.put("st_id", r.i("st_id"));
        v.put("host_id", r.i("host_id"));
        v.put("email", email);
        v.put("verified", false);
        ws.insert("registry_verifications", "verification_id", v);
        ws.mail(email, "Confirm your enrolment", "Open " + ws.baseUrl() + "/registry/verify/" + v.optInt("verification_id")
                + " to confirm your enrolment in " + reg.optString("reg_name"));
        JSONObject out = new JSONObject();
        out.put("verification_id", v.optInt("verification_id"));
        return out;
    }

    private static Object verification(WebService ws, WebService.Request r) throws JSONException {
        JSONObject v = ws.find("registry_verifications", "verification_id", r.i("verification_id"));
        if (v == null) return WebService.error("No such enrolment");
        JSONObject out = new JSONObject();
        out.put("verified", v.optBoolean("verified"));
        return out;
    }

    /** The mailed link: marks the enrolment verified and gives a new participant a PIN. */
    private static Object verify(WebService ws, int id) throws JSONException {
        JSONObject v = ws.find("registry_verifications", "verification_id", id);
        if (v == null) return WebService.reply(404, WebService.error("No such enrolment"));
        if (!v.optBoolean("verified")) {
            v.put("verified", true);
            if (userByEmail(ws, v.optString("email")) == null) {
                JSONObject u = new JSONObject();
                u.put("email", v.optString("email"));
                u.put("password", tempPassword());
                u.put("first_name", "");
                u.put("last_name", "");
                u.put("user_type", 2);
                u.put("server_id", 1);
                u.put("epro_id", ws.nextId("users", "epro_id"));
                u.put("epro_pin", newPin(ws));
                u.put("agreed", false);
                JSONArray studies = new JSONArray();
                studies.put(new JSONObject().put("st_id", v.optInt("st_id")));
                u.put("studies", studies);
                ws.insert("users", "user_id", u);
                ws.mail(u.optString("email"), "Your PIN", "Your PIN is " + u.optString("epro_pin"));
            }
        }
        JSONObject out = new JSONObject();
        out.put("verified", true);
        return out;
    }

    private static String newPin(WebService ws) {
        String pin;
        do pin = String.format("%06d", RANDOM.nextInt(1000000));
        while (ws.find("users", "epro_pin", pin) != null);
        return pin;
    }

    // ------------------------------------------------------------------ sign-up

    private static Object serverList(WebService ws) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject s : ws.all("servers")) list.put(ws.server(s.optInt("server_id")));
        JSONObject out = new JSONObject();
        out.put("server_list", list);
        return out;
    }

    private static JSONArray row(JSONObject o) {
        return new JSONArray().put(o);
    }

    private static Object registerUser(WebService ws, WebService.Request r) throws JSONException {
        String email = r.s("email").trim();
        JSONObject user = userByEmail(ws, email);
        if (r.s("func").equals("1"))
            return row(new JSONObject().put("user_exists", user != null ? "true" : "false"));

        if (email.isEmpty()) return row(WebService.error("E-Mail Address is required"));
        if (ws.find("servers", "server_id", r.i("host_server_id")) == null) return row(WebService.error("Unknown server"));
        boolean exists = user != null;
        if (!exists) {
            user = new JSONObject();
            user.put("email", email);
            user.put("password", tempPassword());
            user.put("first_name", r.s("first"));
            user.put("last_name", r.s("last"));
            user.put("company", r.s("company"));
            user.put("phone", r.s("telephone"));
            user.put("lang_id", r.i("lang"));
            user.put("user_type", 1);
            user.put("server_id", r.i("host_server_id"));
            user.put("change_password", true);
            user.put("agreed", false);
            user.put("hosts", new JSONArray());
            user.put("studies", new JSONArray());
            ws.insert("users", "user_id", user);
        }
        // each sign-up opens a new host on a 30-day trial, unpaid
        JSONObject host = new JSONObject();
        String company = r.s("host_name").trim().isEmpty() ? r.s("company").trim() : r.s("host_name").trim();
        host.put("host_name", company.isEmpty() ? email : company);
        if (r.i("host_plan_id") > 0) host.put("plan_id", r.i("host_plan_id"));
        if (r.i("lang") > 0) host.put("lang_id", r.i("lang"));
        host.put("start_date", ws.today().toString());
        host.put("plan_type", "30-Day Trial");
        host.put("paid", false);
        host.put("suspended", false);
        host.put("server_id", r.i("host_server_id"));
        host.put("owner_id", user.optInt("user_id"));
        ws.insert("hosts", "host_id", host);
        JSONArray hosts = user.optJSONArray("hosts");
        if (hosts == null) user.put("hosts", hosts = new JSONArray());
        JSONObject hostAdmin = firstRole(ws, "host");
        hosts.put(new JSONObject().put("host_id", host.optInt("host_id")).put("role_id", hostAdmin == null ? 0 : hostAdmin.optInt("role_id")));
        if (user.optInt("current_host_id") == 0) user.put("current_host_id", host.optInt("host_id"));
        if (!exists)
            ws.mail(email, "Welcome", "Your temporary password is " + user.optString("password"));
        return row(new JSONObject().put("user_exists", exists ? "true" : "false"));
    }

    private static JSONObject firstRole(WebService ws, String level) {
        List<JSONObject> roles = ws.findAll("roles", "role_level", level);
        return roles.isEmpty() ? null : roles.get(0);
    }

    // ------------------------------------------------------------------ account steps

    private static Object changePassword(WebService ws, WebService.Request r) throws JSONException {
        JSONObject user = ws.find("users", "user_id", r.i("user_id"));
        if (user == null || user.optInt("user_id") != r.userId()) return WebService.error("Unknown user");
        if (!user.optString("password").equals(r.s("exist_pwd"))) return WebService.error("The current password is not correct");
        String pwd = r.s("new_pwd");
        if (pwd.isEmpty()) return WebService.error("New Password is required");
        if (!pwd.equals(r.s("confirm_pwd"))) return WebService.error("Confirm Password must match new Password");
        user.put("password", pwd);
        user.put("change_password", false);
        return new JSONObject().put("user_id", user.optInt("user_id"));
    }

    private static JSONObject userName(JSONObject user) throws JSONException {
        JSONObject out = new JSONObject();
        out.put("user_id", user.optInt("user_id"));
        out.put("first_name", user.optString("first_name"));
        out.put("last_name", user.optString("last_name"));
        out.put("email", user.optString("email"));
        return out;
    }

    private static Object saveTimeZone(WebService ws, WebService.Request r) throws JSONException {
        if (ws.find("time_zones", "tz_id", r.i("time_zone")) == null) return WebService.error("Unknown time zone");
        r.user.put("tz_id", r.i("time_zone"));
        r.user.put("phone", r.s("phone"));
        r.user.put("no_note", r.b("nonote"));
        return new JSONObject();
    }
}
