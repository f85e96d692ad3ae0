package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the remote service's home shell (jobs C9, C27-C29): the signed-in user's system as
 * HomeActivity.loadSystem reads it (/user/11), the role switch (/role/4), dismissing the notice
 * (/user/28), switching host (/toc/1) and study (/user/2), and on-screen help (/help/1/&lt;page&gt;).
 *
 * Records used (db keys): users {current_host_id, current_study_id, admin_role_id, hosts[{host_id, role_id}],
 * studies[{st_id, role_id, perm_role_id}], ...}, hosts, studies, roles, time_zones, study_configs, subjects,
 * records, queries, help_texts {hp_id, hpc_id, txt}, and its own notes {note_id, note_title, note_txt, active,
 * start_date, stop_date, dismissed[user_id]}.
 *
 * The host's subscription is answered as billing would: an unpaid host is on a 30-day trial counted from its
 * start_date, and expired once those days have passed.
 */
class HomeRoutes {

    static final int TRIAL_DAYS = 30;

    static void register(WebService ws) {
        // C1 (the user check) and every loadSystem: the whole system of the signed-in user
        ws.on("GET", "/user/11", r -> system(ws, r.user));
        // C9: switch role, dismiss the notice
        ws.on("POST", "/role/4", r -> changeRole(ws, r));
        ws.on("POST", "/user/28", r -> dismissNote(ws, r));
        // profile drawer: switch host (TOC) and study
        ws.on("POST", "/toc/1", r -> setHost(ws, r));
        ws.on("POST", "/user/2", r -> setStudy(ws, r));
        // C28: help texts of a page (the opening and sign-in pages ask before anyone signs in)
        ws.open("GET", "/help/1/{page}", r -> help(ws, r.intParam("page")));
    }

    // ------------------------------------------------------------------ system

    private static Object system(WebService ws, JSONObject user) throws JSONException {
        if (!user.optBoolean("active", true)) return WebService.error("This account is no longer active");
        JSONObject out = new JSONObject();
        out.put("error", "");
        out.put("user_id", user.optInt("user_id"));
        out.put("user_type", user.optInt("user_type"));
        out.put("first_name", user.optString("first_name"));
        out.put("last_name", user.optString("last_name"));
        out.put("email", user.optString("email"));
        out.put("change_password", user.optBoolean("change_password"));
        out.put("user_agree", user.optBoolean("agreed"));
        out.put("get_tz", ws.find("time_zones", "tz_id", user.optInt("tz_id")) == null);
        out.put("user_tz", user.optInt("tz_id"));
        out.put("phone", user.optString("phone"));
        out.put("nonote", user.optBoolean("no_note"));
        out.put("tz_list", new JSONArray(ws.all("time_zones")));
        out.put("country_list", new JSONArray(ws.all("countries")));
        out.put("date_format_list", new JSONArray(ws.all("date_formats")));
        out.put("time_format_list", new JSONArray(ws.all("time_formats")));
        JSONArray servers = new JSONArray();
        for (JSONObject server : ws.all("servers")) servers.put(ws.server(server.optInt("server_id")));
        out.put("server_list", servers);

        JSONObject adminRole = ws.find("roles", "role_id", user.optInt("admin_role_id"));
        if (adminRole != null) {
            out.put("admin_role_id", adminRole.optInt("role_id"));
            out.put("admin_role_name", adminRole.optString("role_desc"));
            out.put("admin_role_hierarchy", adminRole.optInt("role_hierarchy"));
        }
        out.put("admin_rights_list", rightsList(adminRole));

        // host
        JSONObject host = ws.find("hosts", "host_id", user.optInt("current_host_id"));
        JSONObject hostRole = host == null ? null : ws.find("roles", "role_id", entry(user, "hosts", "host_id", host.optInt("host_id")).optInt("role_id"));
        if (host != null) out.put("user_current_host", hostInfo(ws, host, hostRole));
        out.put("host_rights_list", rightsList(hostRole));
        JSONArray hostList = new JSONArray();
        for (JSONObject h : ws.all("hosts")) {
            if (memberOfHost(ws, user, h.optInt("host_id")))
                hostList.put(new JSONObject().put("host_id", h.optInt("host_id")).put("sp_id", h.optInt("host_id")).put("host_name", h.optString("host_name")));
        }
        out.put("host_list", hostList);

        // study
        JSONObject study = ws.find("studies", "st_id", user.optInt("current_study_id"));
        JSONObject studyEntry = study == null ? new JSONObject() : entry(user, "studies", "st_id", study.optInt("st_id"));
        JSONObject studyRole = ws.find("roles", "role_id", studyEntry.optInt("role_id"));
        JSONObject permRole = ws.find("roles", "role_id", studyEntry.optInt("perm_role_id", studyEntry.optInt("role_id")));
        if (study != null && studyRole != null && (host == null || study.optInt("host_id") == host.optInt("host_id"))) {
            JSONObject st = studyInfo(ws, study);
            st.put("role_id", studyRole.optInt("role_id"));
            st.put("role_name", studyRole.optString("role_desc"));
            st.put("role_hierarchy", studyRole.optInt("role_hierarchy"));
            st.put("role_type", studyRole.optInt("role_type"));
            st.put("perm_role_id", permRole == null ? 0 : permRole.optInt("role_id"));
            st.put("perm_role_hierarchy", permRole == null ? 0 : permRole.optInt("role_hierarchy"));
            progress(ws, study.optInt("st_id"), st);
            out.put("user_current_study", st);
            out.put("study_rights_list", rightsList(studyRole));

            JSONArray choices = roleChoices(ws, permRole);
            out.put("study_roles", choices);
            out.put("role_switch", choices.length() > 1);
        } else {
            out.put("study_rights_list", new JSONArray());
            out.put("study_roles", new JSONArray());
            out.put("role_switch", false);
        }
        JSONArray studyList = new JSONArray();
        JSONArray eproStudies = new JSONArray();
        JSONArray entries = user.optJSONArray("studies");
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject s = ws.find("studies", "st_id", entries.getJSONObject(i).optInt("st_id"));
            if (s == null) continue;
            if (host == null || s.optInt("host_id") == host.optInt("host_id"))
                studyList.put(new JSONObject().put("st_id", s.optInt("st_id")).put("st_name", s.optString("st_name")));
            if (user.optInt("user_type") == 2) eproStudies.put(eproStudy(ws, user, s));
        }
        out.put("study_list", studyList);
        out.put("epro_studies", eproStudies);

        JSONObject note = currentNote(ws, user);
        if (note != null) {
            out.put("note", new JSONObject().put("note_id", note.optInt("note_id"))
                    .put("note_title", note.optString("note_title")).put("note_txt", note.optString("note_txt")));
        }
        return out;
    }

    /** The user's entry for one host or study ({} when the user has none). */
    private static JSONObject entry(JSONObject user, String list, String key, int id) {
        JSONArray a = user.optJSONArray(list);
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject e = a.optJSONObject(i);
            if (e != null && e.optInt(key) == id) return e;
        }
        return new JSONObject();
    }

    /** A host belongs to the user through a host entry or through one of the user's studies. */
    private static boolean memberOfHost(WebService ws, JSONObject user, int hostId) {
        if (entry(user, "hosts", "host_id", hostId).length() > 0) return true;
        JSONArray a = user.optJSONArray("studies");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject s = ws.find("studies", "st_id", a.optJSONObject(i).optInt("st_id"));
            if (s != null && s.optInt("host_id") == hostId) return true;
        }
        return false;
    }

    private static JSONObject hostInfo(WebService ws, JSONObject host, JSONObject role) throws JSONException {
        JSONObject h = new JSONObject();
        h.put("host_id", host.optInt("host_id"));
        h.put("sp_id", host.optInt("host_id"));
        h.put("host_name", host.optString("host_name"));
        h.put("host_lang_id", host.optInt("lang_id", 1));
        if (role != null) {
            h.put("role_id", role.optInt("role_id"));
            h.put("role_name", role.optString("role_desc"));
            h.put("role_hierarchy", role.optInt("role_hierarchy"));
        }
        // billing
        boolean paid = host.optBoolean("paid");
        h.put("host_suspended", host.optBoolean("suspended"));
        h.put("host_suspended_reason", host.optString("suspended_reason"));
        h.put("host_invoice", paid && host.optBoolean("invoice"));
        h.put("invoice_date_txt", host.optString("invoice_date"));
        h.put("plan_desc", host.optString("start_date"));
        if (paid) {
            h.put("plan_type", "Subscription");
            h.put("rem_days", 0);
            h.put("host_expired", false);
        } else {
            int remDays = trialDaysLeft(ws, host.optString("start_date"));
            h.put("plan_type", "30-Day Trial");
            h.put("rem_days", Math.max(remDays, 0));
            h.put("host_expired", remDays <= 0);
        }
        return h;
    }

    /** Days left of the trial counted from the host's start date (an unreadable date counts as expired). */
    static int trialDaysLeft(WebService ws, String startDate) {
        try {
            LocalDate start = LocalDate.parse(startDate.trim());
            return TRIAL_DAYS - (int) ChronoUnit.DAYS.between(start, ws.today());
        } catch (DateTimeParseException e) {
            return 0;
        }
    }

    private static JSONObject studyInfo(WebService ws, JSONObject study) throws JSONException {
        JSONObject cfg = ws.find("study_configs", "st_id", study.optInt("st_id"));
        JSONObject st = new JSONObject();
        st.put("st_id", study.optInt("st_id"));
        st.put("sp_id", study.optInt("host_id"));
        st.put("st_name", study.optString("st_name"));
        st.put("level_name", study.optString("st_name"));
        st.put("st_schema", study.optString("st_schema"));
        st.put("study_status", cfg != null && cfg.has("study_status") ? cfg.optInt("study_status") : study.optInt("st_status"));
        st.put("study_status_txt", AdminRoutes.studyStatusTxt(ws, study));
        st.put("epro", cfg != null && cfg.optBoolean("epro"));
        st.put("cons_form_id", StudyRoutes.consentForm(ws, study));
        return st;
    }

    /** A participant's study as the ePRO screens read it: the study, the participant's subject and consent. */
    private static JSONObject eproStudy(WebService ws, JSONObject user, JSONObject study) throws JSONException {
        JSONObject st = studyInfo(ws, study);
        JSONObject sub = null;
        for (JSONObject s : ws.findAll("subjects", "st_id", study.optInt("st_id")))
            if (s.optInt("user_id") == user.optInt("user_id")) sub = s;
        st.put("sub_id", sub == null ? 0 : sub.optInt("sub_id"));
        st.put("site_id", sub == null ? 0 : sub.optInt("site_id"));
        st.put("ver_id", sub == null ? 0 : sub.optInt("sub_ver_id"));
        st.put("sub_consent", sub != null && sub.optBoolean("sub_consent"));
        st.put("study_consent", StudyRoutes.consentForm(ws, study) > 0);
        st.put("cons_trans_id", sub == null ? -1 : sub.optInt("cons_trans_id", -1));
        return st;
    }

    /**
     * The study's figures in percent: visits done of those planned (subjects x visits), subjects enrolled of the
     * projected number, records with an open query, and subjects withdrawn.
     */
    private static void progress(WebService ws, int stId, JSONObject st) throws JSONException {
        List<JSONObject> subjects = ws.findAll("subjects", "st_id", stId);
        subjects.removeIf(s -> WebService.toBool(s.opt("deleted")));
        Set<Integer> subIds = new HashSet<>();
        int withdrawn = 0;
        for (JSONObject s : subjects) {
            subIds.add(s.optInt("sub_id"));
            if (WebService.toBool(s.opt("sub_wd"))) withdrawn++;
        }
        Set<String> visitsDone = new HashSet<>();
        Set<Integer> trans = new HashSet<>();
        for (JSONObject rec : ws.all("records")) {
            if (!subIds.contains(rec.optInt("sub_id")) || rec.optInt("form_status") == 5 || WebService.toBool(rec.opt("deleted"))) continue;
            trans.add(rec.optInt("trans_id"));
            if (rec.optInt("int_id") > 0) visitsDone.add(rec.optInt("sub_id") + "/" + rec.optInt("int_id"));
        }
        Set<Integer> queried = new HashSet<>();
        for (JSONObject q : ws.all("queries")) {
            if (!ReportRoutes.closed(q) && trans.contains(q.optInt("trans_id"))) queried.add(q.optInt("trans_id"));
        }
        JSONObject cfg = ws.find("study_configs", "st_id", stId);
        int projected = cfg == null ? 0 : WebService.toInt(cfg.opt("proj_subs"));
        int visits = ws.findAll("visits", "st_id", stId).size();
        st.put("study_progress", pct(visitsDone.size(), subjects.size() * visits));
        st.put("enrollment_progress", pct(subjects.size(), projected));
        st.put("query_forms", pct(queried.size(), trans.size()));
        st.put("wd_forms", pct(withdrawn, subjects.size()));
    }

    private static double pct(int part, int whole) {
        return whole <= 0 ? 0 : Math.min(100.0, Math.round(part * 1000.0 / whole) / 10.0);
    }

    /** [{app_id, app_rights[{right_seq, granted}]}] from a role's "app.seq" rights. */
    static JSONArray rightsList(JSONObject role) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray rights = role == null ? null : role.optJSONArray("rights");
        for (int i = 0; rights != null && i < rights.length(); i++) {
            String[] parts = rights.optString(i).split("\\.");
            if (parts.length != 2) continue;
            int app = WebService.toInt(parts[0]), seq = WebService.toInt(parts[1]);
            JSONObject appRow = null;
            for (int k = 0; k < out.length(); k++) if (out.getJSONObject(k).optInt("app_id") == app) appRow = out.getJSONObject(k);
            if (appRow == null) {
                appRow = new JSONObject().put("app_id", app).put("app_rights", new JSONArray());
                out.put(appRow);
            }
            appRow.getJSONArray("app_rights").put(new JSONObject().put("right_seq", seq).put("granted", true));
        }
        return out;
    }

    /** The study roles a user may act in: those at or below the user's own role, participants aside. */
    private static JSONArray roleChoices(WebService ws, JSONObject permRole) throws JSONException {
        JSONArray out = new JSONArray();
        if (permRole == null) return out;
        for (JSONObject role : ws.findAll("roles", "role_level", "study")) {
            if (role.optInt("role_type") == 4 || role.optInt("role_hierarchy") > permRole.optInt("role_hierarchy")) continue;
            out.put(new JSONObject().put("role_id", role.optInt("role_id")).put("role_desc", role.optString("role_desc"))
                    .put("role_hierarchy", role.optInt("role_hierarchy")));
        }
        return out;
    }

    // ------------------------------------------------------------------ role, notice

    private static Object changeRole(WebService ws, WebService.Request r) throws JSONException {
        JSONObject entry = entry(r.user, "studies", "st_id", r.user.optInt("current_study_id"));
        if (entry.length() == 0) return WebService.error("No current study");
        JSONObject permRole = ws.find("roles", "role_id", entry.optInt("perm_role_id", entry.optInt("role_id")));
        int newRole = r.i("new_role_id");
        boolean allowed = false;
        JSONArray choices = roleChoices(ws, permRole);
        for (int i = 0; i < choices.length(); i++) if (choices.getJSONObject(i).optInt("role_id") == newRole) allowed = true;
        if (!allowed) return WebService.error("This role is not available to you");
        if (!entry.has("perm_role_id")) entry.put("perm_role_id", entry.optInt("role_id"));
        entry.put("role_id", newRole);
        return new JSONObject();
    }

    private static JSONObject currentNote(WebService ws, JSONObject user) {
        for (JSONObject note : ws.all("notes")) {
            if (!note.optBoolean("active", true)) continue;
            LocalDate today = ws.today(), start = ReportRoutes.date(note.optString("start_date")), stop = ReportRoutes.date(note.optString("stop_date"));
            if ((start != null && start.isAfter(today)) || (stop != null && stop.isBefore(today))) continue;
            JSONArray dismissed = note.optJSONArray("dismissed");
            boolean seen = false;
            for (int i = 0; dismissed != null && i < dismissed.length(); i++) if (dismissed.optInt(i) == user.optInt("user_id")) seen = true;
            if (!seen) return note;
        }
        return null;
    }

    private static Object dismissNote(WebService ws, WebService.Request r) throws JSONException {
        JSONObject note = ws.find("notes", "note_id", r.i("note_id"));
        if (note == null) return WebService.error("No such notice");
        JSONArray dismissed = note.optJSONArray("dismissed");
        if (dismissed == null) note.put("dismissed", dismissed = new JSONArray());
        dismissed.put(r.userId());
        return new JSONObject();
    }

    // ------------------------------------------------------------------ host, study

    private static Object setHost(WebService ws, WebService.Request r) throws JSONException {
        int hostId = r.i("host_id");
        if (ws.find("hosts", "host_id", hostId) == null || !memberOfHost(ws, r.user, hostId))
            return WebService.error("You have no access to this host");
        r.user.put("current_host_id", hostId);
        JSONObject study = ws.find("studies", "st_id", r.user.optInt("current_study_id"));
        if (study == null || study.optInt("host_id") != hostId) {
            int stId = 0;
            JSONArray a = r.user.optJSONArray("studies");
            for (int i = 0; a != null && i < a.length() && stId == 0; i++) {
                JSONObject s = ws.find("studies", "st_id", a.getJSONObject(i).optInt("st_id"));
                if (s != null && s.optInt("host_id") == hostId) stId = s.optInt("st_id");
            }
            r.user.put("current_study_id", stId);
        }
        return new JSONObject().put("host_id", hostId).put("st_id", r.user.optInt("current_study_id"));
    }

    private static Object setStudy(WebService ws, WebService.Request r) throws JSONException {
        int stId = r.i("st_id");
        JSONObject study = ws.find("studies", "st_id", stId);
        if (study == null || entry(r.user, "studies", "st_id", stId).length() == 0)
            return WebService.error("You have no access to this study");
        r.user.put("current_study_id", stId);
        r.user.put("current_host_id", study.optInt("host_id"));
        return new JSONObject().put("st_id", stId);
    }

    // ------------------------------------------------------------------ help

    private static Object help(WebService ws, int page) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject h : ws.findAll("help_texts", "hp_id", page))
            list.put(new JSONObject().put("hpc_id", h.optInt("hpc_id")).put("help_txt", h.optString("txt")));
        return new JSONObject().put("error", "").put("page_help", list);
    }
}
