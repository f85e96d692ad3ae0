package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the remote service's subject paths (jobs C11-C19): the Subjects list (/site/2, /subject/12,
 * /actionitem/2, /epro/2; choosing its site, POST /actionitem/1, is answered by ReportRoutes), adding a subject (/subject/13), deleting subjects and records (/subject/3, 2),
 * cohorts (/visit/3, /subject/11), a subject's scheduled visits (/subject/1, 2, 3, 4, 9), log forms (/subject/5),
 * unscheduled events, cycles and their visits (/subject/6, 4, 7, 8, 10, 5), longitudinal records (/form/1,
 * /subject/3) and hand-off (/form/13).
 *
 * Records used (db keys): its own subjects {sub_id, st_id, site_id, sub_profile_id, sub_ver_id, coh_id,
 * sub_consent, uses_paper_consent, sub_wd, wd_date, user_id, cons_trans_id, sub_reg_trans_id, deleted},
 * subject_setup {st_id, reg_form_id, sub_btn_text, use_sch}, subject_rights {role_id, rights["11","12","15","22"]},
 * visit_forms {st_id, int_id, form_id} (the forms of each scheduled visit), log_forms {st_id, form_id, relation},
 * events {ev_id, st_id, ev_name, ev_cyclical, form_ids[]}, cycles {cy_id, sub_id, ev_id, cy_name},
 * event_visits {vee_id, sub_id, ev_id, cy_id, ve_date}, sub_intervals {sub_id, int_id, int_date, int_use_time},
 * delete_config {st_id, provide_reason, use_codes}, delete_log (AdminRoutes' shape); and, shared with FormRoutes, records {trans_id, st_id,
 * sub_id, site_id, form_id, int_id, vee_id, form_status, trans_date, user_id, values{fld_id: value},
 * decoded{fld_id: text}, lat, long, deleted}. Also reads users (their current site, subject, visit, log form
 * and form are kept on the user record), sites, visits, versions, cohorts, query_codes and forms.
 */
class SubjectRoutes {

    static void register(WebService ws) {
        // C11: the list, the chosen site and subject, consent, CRF counts
        ws.on("GET", "/site/2", r -> subjectList(ws, r));
        ws.on("POST", "/actionitem/2", r -> setCurrent(r, "curr_sub_id", r.i("curr_sub_id")));
        ws.on("GET", "/epro/2/{sub_id}/{ver_id}", r -> paperConsent(ws, r.intParam("sub_id")));
        ws.on("POST", "/subject/12", r -> crfCounts(ws, r));
        // C12: duplicate profile id check
        ws.on("POST", "/subject/13", r -> duplicate(ws, r));
        // C13: reasons for deleting, delete a subject, delete a record
        ws.on("GET", "/subject/3", r -> deleteConfig(ws, r));
        ws.on("POST", "/subject/3", r -> deleteSubject(ws, r));
        ws.on("POST", "/subject/2", r -> deleteRecord(ws, r));
        // C14: cohorts
        ws.on("GET", "/visit/3", r -> cohorts(ws, r));
        ws.on("POST", "/subject/11", r -> changeCohort(ws, r));
        // C15: current visit / log form / form, the subject's header, visits and visit dates
        ws.on("GET", "/subject/2", r -> currentIds(r));
        ws.on("POST", "/subject/1", r -> setCurrentIds(r));
        ws.on("GET", "/subject/3/{sub_id}", r -> subjectHeader(ws, r, r.intParam("sub_id")));
        ws.on("GET", "/subject/4/{sub_id}", r -> intervals(ws, r, r.intParam("sub_id")));
        ws.on("POST", "/subject/9", r -> saveVisitDate(ws, r));
        // C16: log forms
        ws.on("GET", "/subject/5/{sub_id}", r -> logForms(ws, r, r.intParam("sub_id")));
        // C17: unscheduled events, cycles, an event's visits and their forms
        ws.on("GET", "/subject/6/{sub_id}", r -> events(ws, r));
        ws.on("GET", "/subject/4/{sub_id}/{ev_id}", r -> cycles(ws, r.intParam("sub_id"), r.intParam("ev_id")));
        ws.on("POST", "/subject/8", r -> addCycle(ws, r));
        ws.on("POST", "/subject/7", r -> deleteCycle(ws, r));
        ws.on("GET", "/subject/10/{sub_id}/{ev_id}/{cy_id}", r -> eventVisits(ws, r.intParam("sub_id"), r.intParam("ev_id"), r.intParam("cy_id")));
        ws.on("POST", "/subject/10", r -> addEventVisit(ws, r));
        ws.on("GET", "/subject/5/{sub_id}/{vee_id}", r -> eventForms(ws, r.intParam("sub_id"), r.intParam("vee_id")));
        // C11 long press, C18: the subject's records, all (-1) or of one form
        ws.on("GET", "/subject/3/{sub_id}/{form_id}", r -> recList(ws, r.intParam("sub_id"), r.intParam("form_id")));
        ws.on("GET", "/form/1/{sub_id}", r -> subjectForms(ws, r.intParam("sub_id")));
        // C19: forms and activities due, for the hand-off list
        ws.on("POST", "/form/13", r -> dueForms(ws, r));
    }

    // ------------------------------------------------------------------ shared helpers

    static int studyId(JSONObject user) {
        return user.optInt("current_study_id");
    }

    static JSONObject studyEntry(JSONObject user) {
        JSONArray studies = user.optJSONArray("studies");
        for (int i = 0; studies != null && i < studies.length(); i++) {
            JSONObject s = studies.optJSONObject(i);
            if (s != null && s.optInt("st_id") == studyId(user)) return s;
        }
        return new JSONObject();
    }

    /** The sites of the current study the user works at. */
    static List<JSONObject> userSites(WebService ws, JSONObject user) {
        JSONArray ids = studyEntry(user).optJSONArray("site_ids");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : ws.findAll("sites", "st_id", studyId(user))) {
            boolean member = ids == null;
            for (int i = 0; ids != null && i < ids.length(); i++) if (ids.optInt(i) == s.optInt("site_id")) member = true;
            if (member) out.add(s);
        }
        return out;
    }

    static JSONObject setup(WebService ws, int stId) {
        JSONObject s = ws.find("subject_setup", "st_id", stId);
        return s == null ? new JSONObject() : s;
    }

    /** The live (not deleted) subjects of the study at the user's sites. */
    static List<JSONObject> subjects(WebService ws, JSONObject user) {
        Set<Integer> siteIds = new HashSet<>();
        for (JSONObject s : userSites(ws, user)) siteIds.add(s.optInt("site_id"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : ws.findAll("subjects", "st_id", studyId(user))) {
            if (!s.optBoolean("deleted") && siteIds.contains(s.optInt("site_id"))) out.add(s);
        }
        return out;
    }

    static JSONObject subject(WebService ws, int subId) {
        JSONObject s = ws.find("subjects", "sub_id", subId);
        return s == null || s.optBoolean("deleted") ? null : s;
    }

    /** The live records of a subject. */
    static List<JSONObject> records(WebService ws, int subId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : ws.findAll("records", "sub_id", subId)) if (!r.optBoolean("deleted")) out.add(r);
        out.sort(Comparator.comparingInt(r -> r.optInt("trans_id")));
        return out;
    }

    static JSONObject record(WebService ws, int transId) {
        JSONObject r = transId > 0 ? ws.find("records", "trans_id", transId) : null;
        return r == null || r.optBoolean("deleted") ? null : r;
    }

    static String formName(WebService ws, int formId) {
        JSONObject f = ws.find("forms", "form_id", formId);
        return f == null ? "" : f.optString("form_name");
    }

    static String versionText(WebService ws, int verId) {
        JSONObject v = ws.find("versions", "ver_id", verId);
        return v == null ? String.valueOf(verId) : v.optString("ver_version", String.valueOf(verId));
    }

    static String cohortText(WebService ws, int cohId) {
        JSONObject c = cohId > 0 ? ws.find("cohorts", "coh_id", cohId) : null;
        return c == null ? "" : c.optString("coh_desc");
    }

    static String siteName(WebService ws, int siteId) {
        JSONObject s = ws.find("sites", "site_id", siteId);
        return s == null ? "" : s.optString("site_name");
    }

    static JSONObject rightsOf(WebService ws, JSONObject user) throws JSONException {
        JSONObject out = new JSONObject();
        JSONObject entry = ws.find("subject_rights", "role_id", studyEntry(user).optInt("role_id"));
        JSONArray rights = entry == null ? null : entry.optJSONArray("rights");
        for (int i = 0; rights != null && i < rights.length(); i++) out.put(rights.optString(i), true);
        return out;
    }

    /** The record of a subject's form at a visit (0 = none), event visit (vee) or neither (a log or registration form). */
    static JSONObject findRecord(WebService ws, int subId, int formId, int intId, int veeId) {
        for (JSONObject r : records(ws, subId)) {
            if (r.optInt("form_id") == formId && r.optInt("int_id") == Math.max(intId, 0) && r.optInt("vee_id") == Math.max(veeId, 0))
                return r;
        }
        return null;
    }

    /** The keys every record row of the lists carries. */
    static JSONObject recRow(WebService ws, JSONObject rec) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("trans_id", rec.optInt("trans_id"));
        o.put("form_id", rec.optInt("form_id"));
        o.put("form_name", formName(ws, rec.optInt("form_id")));
        o.put("int_id", rec.optInt("int_id"));
        JSONObject v = rec.optInt("int_id") > 0 ? ws.find("visits", "int_id", rec.optInt("int_id")) : null;
        o.put("int_name", v == null ? "" : v.optString("int_name"));
        o.put("vee_id", rec.optInt("vee_id"));
        JSONObject vee = rec.optInt("vee_id") > 0 ? ws.find("event_visits", "vee_id", rec.optInt("vee_id")) : null;
        JSONObject ev = vee == null ? null : ws.find("events", "ev_id", vee.optInt("ev_id"));
        o.put("ev_name", ev == null ? "" : ev.optString("ev_name"));
        o.put("trans_date_txt", rec.optString("trans_date"));
        o.put("form_status", rec.optInt("form_status"));
        o.put("rec_lat", rec.has("lat") ? rec.optDouble("lat") : 0);
        o.put("rec_long", rec.has("long") ? rec.optDouble("long") : 0);
        o.put("log_val", rec.optString("log_val"));
        return o;
    }

    private static JSONObject setCurrent(WebService.Request r, String key, int value) throws JSONException {
        r.user.put(key, value);
        return new JSONObject().put("error", "");
    }

    // ------------------------------------------------------------------ C11

    static JSONObject subjectRow(WebService ws, JSONObject s) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("sub_id", s.optInt("sub_id"));
        o.put("site_id", s.optInt("site_id"));
        o.put("site_name", siteName(ws, s.optInt("site_id")));
        o.put("sub_profile_id", s.optString("sub_profile_id"));
        o.put("log_val", s.optString("log_val", s.optString("sub_profile_id")));
        o.put("sub_ver_id", s.optInt("sub_ver_id"));
        o.put("sub_ver_txt", versionText(ws, s.optInt("sub_ver_id")));
        o.put("coh_id", s.optInt("coh_id"));
        o.put("coh_desc", cohortText(ws, s.optInt("coh_id")));
        o.put("sub_consent", s.optBoolean("sub_consent"));
        o.put("uses_paper_consent", s.optBoolean("uses_paper_consent"));
        o.put("cons_trans_id", s.optInt("cons_trans_id", -1));
        JSONObject reg = record(ws, s.optInt("sub_reg_trans_id"));
        o.put("sub_reg_trans_id", reg == null ? -1 : reg.optInt("trans_id"));
        o.put("sub_reg_status", reg == null ? 0 : reg.optInt("form_status"));
        // A subject whose registration was saved with errors cannot be opened until they are fixed.
        o.put("record_status", reg == null ? 0 : reg.optInt("form_status"));
        o.put("sub_wd", s.optBoolean("sub_wd"));
        o.put("wd_date", s.optString("wd_date"));
        return o;
    }

    private static JSONObject subjectList(WebService ws, WebService.Request r) throws JSONException {
        JSONObject user = r.user;
        int stId = studyId(user);
        JSONObject cfg = StudyRoutes.config(ws, stId);
        JSONObject setup = setup(ws, stId);
        JSONObject out = new JSONObject();
        out.put("error", "");
        out.put("use_grp", false);
        out.put("use_sch", setup.optBoolean("use_sch"));
        out.put("reg_form_id", setup.optInt("reg_form_id", -1));
        out.put("sub_btn_text", setup.optString("sub_btn_text"));
        out.put("site_reg_type", new JSONObject().put("forcesp", cfg.optBoolean("forcesp")).put("omitsp", cfg.optBoolean("omitsp")));
        out.put("subject_access_rights", rightsOf(ws, user));
        JSONArray sites = new JSONArray();
        Set<Integer> siteIds = new HashSet<>();
        for (JSONObject s : userSites(ws, user)) {
            siteIds.add(s.optInt("site_id"));
            sites.put(new JSONObject().put("site_id", s.optInt("site_id")).put("site_name", s.optString("site_name"))
                    .put("site_active", s.optInt("site_active", 1)).put("site_version", s.optInt("site_version", 1)));
        }
        out.put("site_list", sites);
        int curr = user.optInt("curr_site_id");
        out.put("current_site_id", siteIds.contains(curr) ? curr : 0);
        JSONArray subs = new JSONArray();
        for (JSONObject s : subjects(ws, user)) {
            if (curr > 0 && siteIds.contains(curr) && s.optInt("site_id") != curr) continue;
            subs.put(subjectRow(ws, s));
        }
        out.put("subject_list", subs);
        return out;
    }

    private static JSONObject paperConsent(WebService ws, int subId) throws JSONException {
        JSONObject s = subject(ws, subId);
        if (s == null) return WebService.error("No such subject");
        return new JSONObject().put("error", "").put("paper_consent", s.optBoolean("uses_paper_consent"));
    }

    /** The number of saved records (CRFs) of each subject asked for. */
    private static JSONObject crfCounts(WebService ws, WebService.Request r) throws JSONException {
        JSONArray ids = r.json().optJSONArray("subrecs");
        JSONArray out = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            int subId = ids.optInt(i);
            out.put(new JSONObject().put("sub_id", subId).put("no_crfs", records(ws, subId).size()));
        }
        return new JSONObject().put("error", "").put("subrecs", out);
    }

    // ------------------------------------------------------------------ C12

    private static JSONObject duplicate(WebService ws, WebService.Request r) throws JSONException {
        String spi = r.s("spi").trim();
        boolean dup = false;
        for (JSONObject s : ws.findAll("subjects", "st_id", studyId(r.user))) {
            if (!s.optBoolean("deleted") && s.optString("sub_profile_id").trim().equalsIgnoreCase(spi)) dup = true;
        }
        return new JSONObject().put("error", "").put("duplicate", dup);
    }

    // ------------------------------------------------------------------ C13

    private static JSONObject deleteConfig(WebService ws, WebService.Request r) throws JSONException {
        int stId = studyId(r.user);
        JSONObject cfg = ws.find("delete_config", "st_id", stId);
        JSONArray codes = new JSONArray();
        for (JSONObject c : StudyRoutes.codes(ws, stId, StudyRoutes.CHANGE_REASON))
            codes.put(new JSONObject().put("qc_id", c.optInt("qc_id")).put("qc_desc", c.optString("qc_desc")));
        return new JSONObject().put("provide_reason", cfg != null && cfg.optBoolean("provide_reason"))
                .put("use_codes", cfg != null && cfg.optBoolean("use_codes")).put("rea_codes", codes);
    }

    /** Right "12" is needed; a study that asks for reasons refuses a delete without one. */
    private static Object checkDelete(WebService ws, WebService.Request r) throws JSONException {
        if (!rightsOf(ws, r.user).optBoolean("12")) return WebService.error("You have no right to delete");
        JSONObject cfg = ws.find("delete_config", "st_id", studyId(r.user));
        String reason = r.s("reason").trim();
        if (cfg != null && cfg.optBoolean("provide_reason") && (reason.isEmpty() || reason.equals("No Reason Required")))
            return WebService.error("A reason is required");
        return null;
    }

    /** A successful delete answers without an "error" key: DeleteEventFragment takes any such key as a failure. */
    private static Object deleteSubject(WebService ws, WebService.Request r) throws JSONException {
        Object refused = checkDelete(ws, r);
        if (refused != null) return refused;
        JSONObject s = subject(ws, r.i("sub_id"));
        if (s == null) return WebService.error("No such subject");
        s.put("deleted", true).put("delete_reason", r.s("reason")).put("deleted_by", r.userId());
        for (JSONObject rec : records(ws, s.optInt("sub_id"))) rec.put("deleted", true).put("delete_reason", r.s("reason"));
        logDeletion(ws, r, "Delete Subject", s, "", "");
        return new JSONObject();
    }

    private static Object deleteRecord(WebService ws, WebService.Request r) throws JSONException {
        Object refused = checkDelete(ws, r);
        if (refused != null) return refused;
        JSONObject rec = record(ws, r.i("trans_id"));
        if (rec == null) return WebService.error("No such record");
        rec.put("deleted", true).put("delete_reason", r.s("reason")).put("deleted_by", r.userId());
        logDeletion(ws, r, "Delete Record", ws.find("subjects", "sub_id", rec.optInt("sub_id")), formName(ws, rec.optInt("form_id")),
                String.valueOf(rec.optInt("trans_id")));
        return new JSONObject();
    }

    /** A row of the deletion log (delete_log, read by AdminRoutes' /form/9): who deleted what, when and why. */
    private static void logDeletion(WebService ws, WebService.Request r, String function, JSONObject sub, String key2, String key3)
            throws JSONException {
        JSONObject st = ws.find("studies", "st_id", studyId(r.user));
        ws.insert("delete_log", "dl_id", new JSONObject().put("dl_date", ws.today().toString()).put("user_id", r.userId())
                .put("dl_function_txt", function).put("level_name", st == null ? "" : st.optString("st_name"))
                .put("dl_desc", r.s("reason")).put("dl_key1", sub == null ? "" : sub.optString("sub_profile_id"))
                .put("dl_key2", key2).put("dl_key3", key3));
    }

    // ------------------------------------------------------------------ C14

    private static JSONObject cohorts(WebService ws, WebService.Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject c : ws.findAll("cohorts", "st_id", studyId(r.user)))
            list.put(new JSONObject().put("coh_id", c.optInt("coh_id")).put("coh_desc", c.optString("coh_desc"))
                    .put("coh_default", c.optBoolean("coh_default")));
        return new JSONObject().put("error", "").put("coh_list", list);
    }

    private static JSONObject changeCohort(WebService ws, WebService.Request r) throws JSONException {
        JSONObject s = subject(ws, r.i("sub_id"));
        if (s == null) return WebService.error("No such subject");
        JSONObject c = ws.find("cohorts", "coh_id", r.i("coh_id"));
        if (c == null || c.optInt("st_id") != studyId(r.user)) return WebService.error("No such cohort");
        s.put("coh_id", c.optInt("coh_id"));
        return new JSONObject().put("error", "");
    }

    // ------------------------------------------------------------------ C15

    private static JSONObject currentIds(WebService.Request r) throws JSONException {
        return new JSONObject().put("error", "").put("curr_int_id", r.user.optInt("curr_int_id"))
                .put("curr_log_id", r.user.optInt("curr_log_id")).put("curr_form_id", r.user.optInt("curr_form_id"));
    }

    private static JSONObject setCurrentIds(WebService.Request r) throws JSONException {
        for (String key : new String[]{"curr_int_id", "curr_log_id", "curr_form_id"})
            if (r.json().has(key)) r.user.put(key, r.i(key));
        return new JSONObject().put("error", "");
    }

    static JSONObject subjectHeader(WebService ws, WebService.Request r, int subId) throws JSONException {
        JSONObject s = subject(ws, subId);
        if (s == null) return WebService.error("No such subject");
        JSONObject o = subjectRow(ws, s);
        o.put("error", "");
        o.put("subject_access_rights", rightsOf(ws, r.user));
        o.put("enrl_form", setup(ws, s.optInt("st_id")).optInt("reg_form_id", -1));
        return o;
    }

    private static JSONObject intervals(WebService ws, WebService.Request r, int subId) throws JSONException {
        JSONObject s = subject(ws, subId);
        if (s == null) return WebService.error("No such subject");
        int stId = s.optInt("st_id");
        JSONObject cfg = StudyRoutes.config(ws, stId);
        List<JSONObject> visits = ws.findAll("visits", "st_id", stId);
        visits.sort(Comparator.comparingInt(v -> v.optInt("int_order")));
        JSONArray list = new JSONArray();
        for (JSONObject v : visits) {
            int intId = v.optInt("int_id");
            JSONObject d = null;
            for (JSONObject si : ws.findAll("sub_intervals", "sub_id", subId)) if (si.optInt("int_id") == intId) d = si;
            JSONObject o = new JSONObject();
            o.put("int_id", intId);
            o.put("int_name", v.optString("int_name"));
            o.put("int_use_time", d != null && d.optBoolean("int_use_time"));
            o.put("int_date", d == null ? "" : d.optString("int_date"));
            o.put("int_lo_date", v.optString("int_lo_date"));
            o.put("int_hi_date", v.optString("int_hi_date"));
            JSONArray forms = new JSONArray();
            for (JSONObject vf : ws.findAll("visit_forms", "int_id", intId)) {
                int formId = vf.optInt("form_id");
                JSONObject rec = findRecord(ws, subId, formId, intId, 0);
                JSONObject fo = new JSONObject();
                fo.put("form_id", formId);
                fo.put("form_name", formName(ws, formId));
                fo.put("int_id", intId);
                fo.put("trans_id", rec == null ? -1 : rec.optInt("trans_id"));
                fo.put("form_status", rec == null ? 0 : rec.optInt("form_status"));
                fo.put("trans_date_txt", rec == null ? "" : rec.optString("trans_date"));
                fo.put("mi_date_txt", v.optString("int_lo_date"));
                forms.put(fo);
            }
            o.put("form_list", forms);
            JSONArray acts = new JSONArray();
            JSONArray actIds = v.optJSONArray("activity_ids");
            for (int i = 0; actIds != null && i < actIds.length(); i++) {
                JSONObject act = ws.find("activities", "act_id", actIds.optInt(i));
                if (act == null) continue;
                JSONObject ao = new JSONObject().put("act_id", act.optInt("act_id")).put("act_desc", act.optString("act_name"));
                for (JSONObject res : ws.findAll("activity_results", "sub_id", subId))
                    if (res.optInt("act_id") == act.optInt("act_id") && res.optInt("int_id") == intId)
                        ao.put("act_results", res.optJSONObject("results"));
                acts.put(ao);
            }
            o.put("act_list", acts);
            list.put(o);
        }
        return new JSONObject().put("error", "").put("use_ide", cfg.optBoolean("use_intdate_entry")).put("int_list", list);
    }

    private static JSONObject saveVisitDate(WebService ws, WebService.Request r) throws JSONException {
        int subId = r.i("sub_id"), intId = r.i("int_id");
        if (subject(ws, subId) == null) return WebService.error("No such subject");
        if (ws.find("visits", "int_id", intId) == null) return WebService.error("No such visit");
        if (r.s("int_date").trim().isEmpty()) return WebService.error("The visit date is empty");
        JSONObject d = null;
        for (JSONObject si : ws.findAll("sub_intervals", "sub_id", subId)) if (si.optInt("int_id") == intId) d = si;
        if (d == null) d = ws.insert("sub_intervals", null, new JSONObject().put("sub_id", subId).put("int_id", intId));
        d.put("int_date", r.s("int_date")).put("int_use_time", r.b("int_use_time"));
        return new JSONObject().put("error", "");
    }

    // ------------------------------------------------------------------ C16

    private static JSONObject logForms(WebService ws, WebService.Request r, int subId) throws JSONException {
        JSONObject s = subject(ws, subId);
        if (s == null) return WebService.error("No such subject");
        JSONArray list = new JSONArray();
        for (JSONObject lf : ws.findAll("log_forms", "st_id", s.optInt("st_id"))) {
            int formId = lf.optInt("form_id");
            JSONArray recs = new JSONArray();
            for (JSONObject rec : records(ws, subId)) {
                if (rec.optInt("form_id") != formId || rec.optInt("int_id") > 0 || rec.optInt("vee_id") > 0) continue;
                recs.put(new JSONObject().put("trans_id", rec.optInt("trans_id")).put("log_val", rec.optString("log_val"))
                        .put("trans_date_txt", rec.optString("trans_date")).put("ediary_name", "")
                        .put("form_status", rec.optInt("form_status")));
            }
            list.put(new JSONObject().put("form_id", formId).put("form_name", formName(ws, formId))
                    .put("relation", lf.optInt("relation", 2)).put("form_recs", recs));
        }
        return new JSONObject().put("error", "").put("log_form_list", list);
    }

    // ------------------------------------------------------------------ C17

    private static JSONObject events(WebService ws, WebService.Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject ev : ws.findAll("events", "st_id", studyId(r.user)))
            list.put(new JSONObject().put("ev_id", ev.optInt("ev_id")).put("ev_name", ev.optString("ev_name"))
                    .put("ev_cyclical", ev.optBoolean("ev_cyclical") ? 1 : 0));
        return new JSONObject().put("error", "").put("unsch_list", list);
    }

    private static int recordsOfVisits(WebService ws, int subId, List<JSONObject> vees) {
        Set<Integer> ids = new HashSet<>();
        for (JSONObject v : vees) ids.add(v.optInt("vee_id"));
        int n = 0;
        for (JSONObject rec : records(ws, subId)) if (ids.contains(rec.optInt("vee_id"))) n++;
        return n;
    }

    private static List<JSONObject> visitsOf(WebService ws, int subId, int evId, int cyId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject v : ws.findAll("event_visits", "sub_id", subId))
            if (v.optInt("ev_id") == evId && v.optInt("cy_id", -1) == cyId) out.add(v);
        return out;
    }

    private static JSONObject cycles(WebService ws, int subId, int evId) throws JSONException {
        if (subject(ws, subId) == null) return WebService.error("No such subject");
        JSONArray list = new JSONArray();
        for (JSONObject c : ws.findAll("cycles", "sub_id", subId)) {
            if (c.optInt("ev_id") != evId) continue;
            list.put(new JSONObject().put("cy_id", c.optInt("cy_id")).put("cy_name", c.optString("cy_name"))
                    .put("no_recs", recordsOfVisits(ws, subId, visitsOf(ws, subId, evId, c.optInt("cy_id")))));
        }
        return new JSONObject().put("error", "").put("cycle_recs", list);
    }

    private static JSONObject addCycle(WebService ws, WebService.Request r) throws JSONException {
        int subId = r.i("sub_id"), evId = r.i("ev_id");
        String name = r.s("cy_name").trim();
        if (subject(ws, subId) == null) return WebService.error("No such subject");
        JSONObject ev = ws.find("events", "ev_id", evId);
        if (ev == null || !ev.optBoolean("ev_cyclical")) return WebService.error("No such cyclical event");
        if (name.isEmpty()) return WebService.error("The cycle name is empty");
        for (JSONObject c : ws.findAll("cycles", "sub_id", subId))
            if (c.optInt("ev_id") == evId && c.optString("cy_name").equalsIgnoreCase(name)) return WebService.error("A cycle of that name exists");
        ws.insert("cycles", "cy_id", new JSONObject().put("sub_id", subId).put("ev_id", evId).put("cy_name", name));
        return new JSONObject().put("error", "");
    }

    private static JSONObject deleteCycle(WebService ws, WebService.Request r) throws JSONException {
        JSONObject c = ws.find("cycles", "cy_id", r.i("cy_id"));
        if (c == null || c.optInt("sub_id") != r.i("sub_id")) return WebService.error("No such cycle");
        if (recordsOfVisits(ws, c.optInt("sub_id"), visitsOf(ws, c.optInt("sub_id"), c.optInt("ev_id"), c.optInt("cy_id"))) > 0)
            return WebService.error("The cycle still holds records");
        ws.remove("event_visits", "cy_id", c.optInt("cy_id"));
        ws.remove("cycles", "cy_id", c.optInt("cy_id"));
        return new JSONObject().put("error", "");
    }

    private static JSONObject eventVisits(WebService ws, int subId, int evId, int cyId) throws JSONException {
        if (subject(ws, subId) == null) return WebService.error("No such subject");
        JSONArray list = new JSONArray();
        for (JSONObject v : visitsOf(ws, subId, evId, cyId)) {
            int n = 0;
            for (JSONObject rec : records(ws, subId)) if (rec.optInt("vee_id") == v.optInt("vee_id")) n++;
            list.put(new JSONObject().put("vee_id", v.optInt("vee_id")).put("ve_date", v.optString("ve_date")).put("no_recs", n));
        }
        return new JSONObject().put("error", "").put("vee_list", list);
    }

    private static JSONObject addEventVisit(WebService ws, WebService.Request r) throws JSONException {
        int subId = r.i("sub_id"), evId = r.i("ev_id"), cyId = r.json().has("cy_id") ? r.i("cy_id") : -1;
        if (subject(ws, subId) == null) return WebService.error("No such subject");
        JSONObject ev = ws.find("events", "ev_id", evId);
        if (ev == null) return WebService.error("No such event");
        if (ev.optBoolean("ev_cyclical")) {
            JSONObject c = ws.find("cycles", "cy_id", cyId);
            if (c == null || c.optInt("sub_id") != subId || c.optInt("ev_id") != evId) return WebService.error("No such cycle");
        } else cyId = -1;
        if (r.s("ve_date").trim().isEmpty()) return WebService.error("The visit date is empty");
        JSONObject v = ws.insert("event_visits", "vee_id", new JSONObject().put("sub_id", subId).put("ev_id", evId)
                .put("cy_id", cyId).put("ve_date", r.s("ve_date").trim()));
        return new JSONObject().put("error", "").put("vee_id", v.optInt("vee_id"));
    }

    private static JSONObject eventForms(WebService ws, int subId, int veeId) throws JSONException {
        JSONObject vee = ws.find("event_visits", "vee_id", veeId);
        if (subject(ws, subId) == null || vee == null || vee.optInt("sub_id") != subId) return WebService.error("No such visit");
        JSONObject ev = ws.find("events", "ev_id", vee.optInt("ev_id"));
        JSONArray ids = ev == null ? null : ev.optJSONArray("form_ids");
        JSONArray list = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            int formId = ids.optInt(i);
            JSONObject rec = findRecord(ws, subId, formId, 0, veeId);
            list.put(new JSONObject().put("form_id", formId).put("form_name", formName(ws, formId)).put("int_id", -1)
                    .put("trans_id", rec == null ? -1 : rec.optInt("trans_id"))
                    .put("form_status", rec == null ? 0 : rec.optInt("form_status"))
                    .put("trans_date_txt", rec == null ? "" : rec.optString("trans_date")));
        }
        return new JSONObject().put("error", "").put("form_list", list);
    }

    // ------------------------------------------------------------------ C11 long press, C18

    private static JSONObject recList(WebService ws, int subId, int formId) throws JSONException {
        if (subject(ws, subId) == null) return WebService.error("No such subject");
        JSONArray list = new JSONArray();
        for (JSONObject rec : records(ws, subId)) {
            if (formId > 0 && rec.optInt("form_id") != formId) continue;
            list.put(recRow(ws, rec));
        }
        return new JSONObject().put("error", "").put("rec_list", list);
    }

    private static JSONObject subjectForms(WebService ws, int subId) throws JSONException {
        if (subject(ws, subId) == null) return WebService.error("No such subject");
        Set<Integer> seen = new HashSet<>();
        JSONArray list = new JSONArray();
        for (JSONObject rec : records(ws, subId)) {
            if (!seen.add(rec.optInt("form_id"))) continue;
            list.put(new JSONObject().put("form_id", rec.optInt("form_id")).put("form_name", formName(ws, rec.optInt("form_id"))));
        }
        return new JSONObject().put("error", "").put("form_list", list);
    }

    // ------------------------------------------------------------------ C19

    /** For each subject asked for: the scheduled forms and visit activities it has no record or result of yet, and its consent. */
    private static JSONObject dueForms(WebService ws, WebService.Request r) throws JSONException {
        JSONArray ids = r.json().optJSONArray("sub_list");
        JSONArray out = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject s = subject(ws, ids.optInt(i));
            if (s == null) continue;
            JSONArray due = new JSONArray();
            for (JSONObject vf : ws.findAll("visit_forms", "st_id", s.optInt("st_id"))) {
                if (findRecord(ws, s.optInt("sub_id"), vf.optInt("form_id"), vf.optInt("int_id"), 0) == null)
                    due.put(new JSONObject().put("form_id", vf.optInt("form_id")).put("int_id", vf.optInt("int_id"))
                            .put("form_name", formName(ws, vf.optInt("form_id"))));
            }
            JSONArray acts = new JSONArray();
            for (JSONObject v : ws.findAll("visits", "st_id", s.optInt("st_id"))) {
                JSONArray actIds = v.optJSONArray("activity_ids");
                for (int a = 0; actIds != null && a < actIds.length(); a++) {
                    JSONObject act = ws.find("activities", "act_id", actIds.optInt(a));
                    boolean done = false;
                    for (JSONObject res : ws.findAll("activity_results", "sub_id", s.optInt("sub_id")))
                        done |= res.optInt("act_id") == actIds.optInt(a) && res.optInt("int_id") == v.optInt("int_id");
                    if (act != null && !done)
                        acts.put(new JSONObject().put("act_id", act.optInt("act_id")).put("int_id", v.optInt("int_id")).put("act_desc", act.optString("act_name")));
                }
            }
            out.put(new JSONObject().put("sub_id", s.optInt("sub_id")).put("form_list", due).put("act_list", acts)
                    .put("sub_consent", s.optBoolean("sub_consent")));
        }
        return new JSONObject().put("error", "").put("subrecs", out);
    }
}
