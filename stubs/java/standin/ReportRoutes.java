package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the remote service's report paths (jobs R1-R26, the Reports tab): the query report with its
 * sort and filter and bulk close (/query/3, 5, 7, 8, 9, /report/4), the action-item lists with their filter,
 * sort and paging (/actionitem/1, 6, /report/19-22, 24, /reviewlevel/1), background jobs (/study/16, 22, 23),
 * the monitor report and its filter (/report/2, 7, 8), the audit reports and their filter (/report/1, 4, 10),
 * and the Excel exports (/image/&lt;docType&gt;/&lt;hold_id&gt;/-1), each computed from the records.
 *
 * Records read (db keys, written by the areas that own them): subjects {sub_id, st_id, site_id, sub_profile_id,
 * coh_id, sub_consent, ...}, records {trans_id, sub_id, int_id, form_id, ver_id, vee_id, form_status (1 saved,
 * 2 with errors, 5 draft, 10-14 review levels), trans_date, int_date, user_id, reason_required, init_verify_date,
 * init_verify_user_id, changed_since_verify, deleted}, queries {qu_id, trans_id, qu_type (2 form, 3 field),
 * qu_status (1 open, 2 closed) or closed, qu_last_msg_type, qu_desc, qu_fld_id, qu_fld_name, qu_date, user_id
 * (0 system), close_code, close_reason, close_date}, record_changes {trans_id, change_date, fld_id, fld_label,
 * oldvalue, newvalue, reason, user_id}, forms, visits, sites, users, roles, cohorts, query_codes (qc_type 4 close
 * codes), review_levels {wf_id, st_id, wf_name, wf_desc, wf_status, wf_role_1, wf_sign}.
 * Records of its own: report_prefs {user_id, st_id, the user's saved sorts and filters}, jobs {job_id, st_id,
 * job_desc, job_start, job_end, job_status_txt, job_progress, user_id}, site_user_audit {aud_id, st_id, site_id,
 * user_id, role_id, aud_txn_txt, aud_date, change_user_id}, sea_log {sea_id, trans_id, sea_event, sea_date, user_id,
 * sea_sign_type, wf_id}, rights_audit, field_blind_audit, version_overrides, custom_reports, outcome_reports,
 * pdf_reports, coding_configs, coding_entries {mc_id, trans_id, meddra_fld_fid, medterm, medcode, match_status,
 * match_details, mcrec_comment, mcrec_curr_status}, coding_dictionary {mc_type, term, code, llt_name}.
 *
 * Paths that several areas read (the form, site, visit, role and user lists) are registered here only when no
 * other area has registered them already.
 */
class ReportRoutes {

    static final DateTimeFormatter SHOW = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.US);

    static void register(WebService ws) {
        // R1-R3: query report, its sort and filter, bulk close
        ws.on("GET", "/query/5", r -> queryTally(ws, r));
        ws.on("GET", "/query/9", r -> prefsReply(ws, r, "mq_sort_col", "mq_sort_ord"));
        ws.on("POST", "/query/9", r -> savePrefs(ws, r, "mq_sort_col", "mq_sort_ord"));
        ws.on("POST", "/report/4", r -> queryReport(ws, r));
        ws.on("GET", "/query/7", r -> queryFilter(ws, r));
        ws.on("POST", "/query/3", r -> saveQueryFilter(ws, r));
        ws.on("POST", "/query/8", r -> bulkClose(ws, r));
        // R4-R5: action items
        shared(ws, "GET", "/actionitem/1", r -> actionRights(ws, r));
        shared(ws, "POST", "/actionitem/1", r -> current(r, "curr_site_id"));
        shared(ws, "POST", "/actionitem/2", r -> current(r, "curr_sub_id"));
        ws.on("POST", "/actionitem/6", r -> savePrefs(ws, r, "mv_sort_col", "mv_sort_ord"));
        ws.on("GET", "/report/19", r -> actionList(ws, r, 1));
        ws.on("GET", "/report/20", r -> actionList(ws, r, 2));
        ws.on("GET", "/report/21", r -> actionList(ws, r, 3));
        ws.on("GET", "/report/22", r -> actionList(ws, r, 4));
        ws.on("POST", "/report/21", r -> saveActionFilter(ws, r));
        ws.on("POST", "/report/24", r -> reviewList(ws, r));
        ws.on("POST", "/reviewlevel/7", r -> batchReview(ws, r, false));
        ws.on("POST", "/reviewlevel/8", r -> batchReview(ws, r, true));
        ws.on("POST", "/reviewlevel/10", r -> shareSignature(ws, r));
        // R6: background jobs
        ws.on("GET", "/study/16", r -> jobs(ws, r));
        ws.on("POST", "/study/22", r -> deleteJob(ws, r));
        ws.on("POST", "/study/23", r -> clearJobs(ws, r));
        // R7: monitor report and its filter
        ws.on("GET", "/report/7", r -> monitorReport(ws, r));
        ws.on("GET", "/report/8", r -> monitorFilter(ws, r));
        ws.on("POST", "/report/2", r -> savePrefs(ws, r, "mr_init_date_lo", "mr_init_date_hi", "mr_status", "mr_form",
                "mr_site", "mr_visit", "mr_subject"));
        // R8: audits and their filter
        ws.on("GET", "/report/10/{type}", r -> auditReport(ws, r, r.intParam("type")));
        ws.on("GET", "/report/4", r -> auditFilter(ws, r));
        ws.on("POST", "/report/1", r -> savePrefs(ws, r, "af_subject", "af_site_id", "af_form_id", "af_fld_id",
                "af_user_id", "af_date_low", "af_date_high"));
        // R3: query summary table
        ws.on("POST", "/report/9", r -> querySummary(ws, r));
        // R9, R12: version differences, version overrides
        ws.on("POST", "/version/8", r -> versionDiff(ws, r));
        ws.on("GET", "/report/16", r -> overrides(ws, r));
        ws.on("POST", "/version/10", r -> overrideDiff(ws, r));
        // R10, R11: rights and blinded-field audits
        ws.on("POST", "/report/7", r -> new JSONObject().put("rights_list", new JSONArray(rightsAudit(ws, r))));
        ws.on("POST", "/report/11", r -> new JSONObject().put("field_blind_list", new JSONArray(blindAudit(ws, r))));
        // R15, R16: study events, their filter, bulk unlock
        ws.on("GET", "/report/11", r -> new JSONObject().put("event_list", new JSONArray(events(ws, r))));
        ws.on("GET", "/report/12", r -> eventFilter(ws, r));
        ws.on("POST", "/report/5", r -> saveEventFilter(ws, r));
        ws.on("POST", "/report/6", r -> new JSONObject());
        ws.on("POST", "/reviewlevel/9", r -> unlock(ws, r));
        // R17: consent report and bulk revoke
        ws.on("GET", "/report/17", r -> new JSONObject().put("consent_list", new JSONArray(consents(ws, r))));
        ws.on("POST", "/report/17", r -> bulkRevoke(ws, r));
        // R18: participant progress
        ws.on("GET", "/report/18/{sub_id}", r -> progress(ws, r, r.intParam("sub_id")));
        // R19: eDiary report
        ws.on("GET", "/subject/6/{sub_id}/{int_id}", r -> diaryRecords(ws, r, r.intParam("sub_id")));
        ws.on("POST", "/subject/14", r -> assignDiary(ws, r));
        // R20: report builder
        ws.on("GET", "/report/23", r -> new JSONObject().put("rpt_list", customReports(ws, r)));
        ws.on("POST", "/report/25", r -> saveCustomReport(ws, r));
        // R22, R23: outcome summary and PDF reports
        ws.on("GET", "/dbmerge/1", r -> outcomeReports(ws, r));
        ws.on("GET", "/dbmerge/4", r -> pdfReports(ws, r));
        // R13, R14: adjudicator list, moderation
        ws.on("GET", "/adjudicate/6/{user_id}", r -> adjudicatorList(ws, r, r.intParam("user_id")));
        ws.on("POST", "/adjudicate/2", r -> adjudicatorFilter(ws, r));
        ws.on("GET", "/adjudicate/4", r -> moderatorForms(ws, r));
        ws.on("GET", "/adjudicate/3/{form_id}", r -> moderatorVisits(ws, r, r.intParam("form_id")));
        shared(ws, "POST", "/adjudicate/3", r -> {
            r.user.put("adj_filter_form", r.i("mod_filter_form"));
            return new JSONObject();
        });
        ws.on("GET", "/adjudicate/5/{trans_id}", r -> adjudicatorStatus(ws, r, r.intParam("trans_id")));
        ws.on("POST", "/adjudicate/4", r -> saveOutcome(ws, r));
        // R21: medical coding
        shared(ws, "GET", "/medcode/1", r -> codingConfigs(ws, r));
        ws.on("POST", "/medcode/1/{mc_id}", r -> codeList(ws, r, r.intParam("mc_id")));
        ws.on("GET", "/medcode/2/{mc_id}", r -> codingFilterReply(ws, r, r.intParam("mc_id")));
        ws.on("POST", "/medcode/2", r -> saveCodingFilter(ws, r));
        ws.on("POST", "/medcode/3", r -> saveCodes(ws, r));
        ws.on("POST", "/medcode/4", r -> reviewCodes(ws, r));
        ws.on("POST", "/medcode/5", r -> autoCode(ws, r));
        ws.on("POST", "/medcode/6", r -> addToDictionary(ws, r));
        ws.on("POST", "/medcode/7", r -> saveComment(ws, r));
        ws.on("POST", "/medcode/8", r -> searchDictionary(ws, r));
        // R24: the Excel file of a report
        ws.on("GET", "/image/{docType}/{hold_id}/-1", r -> export(ws, r, r.intParam("docType")));

        // lists several areas read
        shared(ws, "GET", "/reviewlevel/1", r -> reviewLevels(ws, r));
        shared(ws, "GET", "/query/8", r -> queryCodes(ws, r));
        shared(ws, "GET", "/form/1", r -> formList(ws, r));
        shared(ws, "GET", "/form/2", r -> formList(ws, r));
        shared(ws, "GET", "/site/1", r -> new JSONObject().put("study_sites", siteList(ws, r)));
        shared(ws, "GET", "/site/2", r -> siteSubjects(ws, r));
        shared(ws, "GET", "/visit/1/{sub}", r -> new JSONObject().put("int_list", visitList(ws, r)));
        shared(ws, "GET", "/visit/4", r -> new JSONObject().put("int_list", visitList(ws, r)));
        shared(ws, "GET", "/role/1", r -> roleList(ws, r));
        shared(ws, "GET", "/user/5", r -> userList(ws, r));
    }

    // ------------------------------------------------------------------ registration

    /** Registers the route unless another area already has the same method and path. */
    private static void shared(WebService ws, String method, String path, WebService.Handler h) {
        if (!ws.has(method, path)) ws.on(method, path, h);
    }



    // ------------------------------------------------------------------ the user's study, sites and records

    static int stId(WebService.Request r) {
        return r.user.optInt("current_study_id");
    }

    /** The user's entry for the current study (role_id, site_ids), {} when none. */
    static JSONObject studyEntry(WebService.Request r) {
        JSONArray studies = r.user.optJSONArray("studies");
        for (int i = 0; studies != null && i < studies.length(); i++) {
            JSONObject e = studies.optJSONObject(i);
            if (e != null && e.optInt("st_id") == stId(r)) return e;
        }
        return new JSONObject();
    }

    static int roleId(WebService.Request r) {
        return studyEntry(r).optInt("role_id");
    }

    static boolean granted(WebService ws, int roleId, String right) {
        JSONObject role = ws.find("roles", "role_id", roleId);
        JSONArray rights = role == null ? null : role.optJSONArray("rights");
        for (int i = 0; rights != null && i < rights.length(); i++) if (rights.optString(i).equals(right)) return true;
        return false;
    }

    /** The study's sites the user works at (all of the study's sites when the entry names none). */
    static List<JSONObject> sites(WebService ws, WebService.Request r) {
        JSONArray ids = studyEntry(r).optJSONArray("site_ids");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : ws.findAll("sites", "st_id", stId(r))) {
            boolean mine = ids == null;
            for (int i = 0; ids != null && i < ids.length(); i++) if (ids.optInt(i) == s.optInt("site_id")) mine = true;
            if (mine) out.add(s);
        }
        out.sort(Comparator.comparingInt(s -> s.optInt("site_id")));
        return out;
    }

    static Set<Integer> siteIds(WebService ws, WebService.Request r) {
        Set<Integer> out = new HashSet<>();
        for (JSONObject s : sites(ws, r)) out.add(s.optInt("site_id"));
        return out;
    }

    /** The subjects of the user's sites. */
    static List<JSONObject> subjects(WebService ws, WebService.Request r) {
        Set<Integer> sites = siteIds(ws, r);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : ws.findAll("subjects", "st_id", stId(r)))
            if (sites.contains(s.optInt("site_id")) && !WebService.toBool(s.opt("deleted"))) out.add(s);
        out.sort(Comparator.comparing(s -> s.optString("sub_profile_id")));
        return out;
    }

    /** The live records of the subjects of the user's sites. */
    static List<JSONObject> records(WebService ws, WebService.Request r) {
        Map<Integer, JSONObject> subs = new HashMap<>();
        for (JSONObject s : subjects(ws, r)) subs.put(s.optInt("sub_id"), s);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject rec : ws.all("records"))
            if (subs.containsKey(rec.optInt("sub_id")) && !WebService.toBool(rec.opt("deleted"))) out.add(rec);
        return out;
    }

    /** The day a subject's visit schedule counts from: its start date, else its registration record's date. */
    static LocalDate startDate(WebService ws, JSONObject sub) {
        LocalDate d = date(sub.optString("sub_start_date", sub.optString("enroll_date")));
        if (d != null) return d;
        JSONObject reg = ws.find("records", "trans_id", sub.optInt("sub_reg_trans_id", -1));
        return reg == null ? null : date(reg.optString("trans_date"));
    }

    static JSONObject subject(WebService ws, int subId) {
        JSONObject s = ws.find("subjects", "sub_id", subId);
        return s == null ? new JSONObject() : s;
    }

    static int siteOf(WebService ws, JSONObject rec) {
        return rec.has("site_id") ? rec.optInt("site_id") : subject(ws, rec.optInt("sub_id")).optInt("site_id");
    }

    static String name(WebService ws, String table, String key, int id, String nameKey) {
        JSONObject o = ws.find(table, key, id);
        return o == null ? "" : o.optString(nameKey);
    }

    static String formName(WebService ws, int formId) {
        return name(ws, "forms", "form_id", formId, "form_name");
    }

    static String visitName(WebService ws, int intId) {
        if (intId == -2) return "Unscheduled";
        if (intId == -3) return "Log form";
        return name(ws, "visits", "int_id", intId, "int_name");
    }

    static String siteName(WebService ws, int siteId) {
        return name(ws, "sites", "site_id", siteId, "site_name");
    }

    static String userName(WebService ws, int userId) {
        JSONObject u = ws.find("users", "user_id", userId);
        return u == null ? "" : (u.optString("first_name") + " " + u.optString("last_name")).trim();
    }

    static LocalDate date(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        String t = s.trim();
        if (t.length() > 10 && t.charAt(4) == '-') t = t.substring(0, 10);
        else if (t.indexOf(' ') > 0) t = t.substring(0, t.indexOf(' '));
        try {
            return LocalDate.parse(t);
        } catch (DateTimeParseException e) {
            try {
                return LocalDate.parse(t, DateTimeFormatter.ofPattern("d-MMM-yyyy", Locale.US));
            } catch (DateTimeParseException e2) {
                return null;
            }
        }
    }

    static String show(String iso) {
        LocalDate d = date(iso);
        return d == null ? "" : d.format(SHOW);
    }

    static boolean inRange(String iso, String lo, String hi) {
        LocalDate d = date(iso), l = date(lo), h = date(hi);
        if (l == null && h == null) return true;
        if (d == null) return false;
        return (l == null || !d.isBefore(l)) && (h == null || !d.isAfter(h));
    }

    static String statusText(int status) {
        if (status == 2) return "Form Saved With Errors";
        if (status == 5) return "Draft";
        if (status >= 10 && status <= 30) return "Reviewed";
        return "Form Saved No Errors";
    }

    /** A record as the report tables show it. */
    static JSONObject recRow(WebService ws, JSONObject rec) throws JSONException {
        JSONObject sub = subject(ws, rec.optInt("sub_id"));
        int siteId = siteOf(ws, rec);
        String visitDate = rec.optString("int_date", rec.optString("trans_date"));
        return new JSONObject().put("site_name", siteName(ws, siteId)).put("sub_profile_id", sub.optString("sub_profile_id"))
                .put("int_name", visitName(ws, rec.optInt("int_id"))).put("int_date_txt", show(visitDate))
                .put("form_name", formName(ws, rec.optInt("form_id"))).put("form_id", rec.optInt("form_id"))
                .put("trans_id", rec.optInt("trans_id")).put("int_id", rec.optInt("int_id")).put("site_id", siteId)
                .put("sub_id", rec.optInt("sub_id")).put("ver_id", rec.optInt("ver_id", sub.optInt("sub_ver_id")))
                .put("vee_id", rec.optInt("vee_id", -1)).put("form_status", rec.optInt("form_status", 1))
                .put("reason_required", WebService.toBool(rec.opt("reason_required")) ? 1 : 0);
    }

    // ------------------------------------------------------------------ saved sorts and filters

    /** The user's saved report settings for the current study. */
    static JSONObject prefs(WebService ws, WebService.Request r) throws JSONException {
        for (JSONObject p : ws.findAll("report_prefs", "user_id", r.userId()))
            if (p.optInt("st_id") == stId(r)) return p;
        JSONObject p = new JSONObject().put("user_id", r.userId()).put("st_id", stId(r))
                .put("mq_sort_col", 0).put("mq_sort_ord", 1).put("mv_sort_col", 0).put("mv_sort_ord", 1)
                .put("mv_rows", 0).put("mv_page", 1).put("curr_grp_id", 0)
                .put("mr_status", 1).put("mr_form", -1).put("mr_site", -1).put("mr_visit", -1)
                .put("af_site_id", -1).put("af_form_id", -1).put("af_fld_id", -1).put("af_user_id", -1)
                .put("qs_status", -1).put("qs_type", -1).put("qs_qu_type", -1).put("qs_msg_type", -1)
                .put("qs_closereason", -1).put("qs_interval", -1).put("qs_site", -1).put("form_id", -1).put("fld_id", -1)
                .put("qu_id", "").put("spi", "").put("qs_roles", "");
        ws.insert("report_prefs", null, p);
        return p;
    }

    private static JSONObject prefsReply(WebService ws, WebService.Request r, String... keys) throws JSONException {
        JSONObject p = prefs(ws, r), out = new JSONObject();
        for (String k : keys) out.put(k, p.opt(k));
        return out;
    }

    private static JSONObject savePrefs(WebService ws, WebService.Request r, String... keys) throws JSONException {
        JSONObject p = prefs(ws, r), body = r.json();
        for (String k : keys) if (body.has(k)) p.put(k, body.get(k));
        return new JSONObject();
    }

    /** The user's current site or subject, kept on the user record as the subject screens keep it. */
    private static JSONObject current(WebService.Request r, String key) throws JSONException {
        r.user.put(key, r.i(key));
        return new JSONObject().put("success", true);
    }

    /** A filter id: 0 and -1 both mean "all". */
    static boolean any(int id) {
        return id <= 0;
    }

    // ------------------------------------------------------------------ R1-R2 queries

    static boolean closed(JSONObject q) {
        return WebService.toBool(q.opt("closed")) || q.optInt("qu_status", q.optInt("query_status", 1)) == 2;
    }

    /** 1 open and waiting for the site, 2 open and waiting for the monitor, 3 closed. */
    static int msgType(JSONObject q) {
        if (closed(q)) return 3;
        return q.optInt("qu_last_msg_type", 1) == 2 ? 2 : 1;
    }

    /** The queries of the user's records that pass the saved query filter. */
    static List<JSONObject> queries(WebService ws, WebService.Request r) throws JSONException {
        JSONObject f = prefs(ws, r);
        Map<Integer, JSONObject> recs = new HashMap<>();
        for (JSONObject rec : records(ws, r)) recs.put(rec.optInt("trans_id"), rec);
        String roles = f.optString("qs_roles").trim();
        Set<String> roleSet = new HashSet<>();
        for (String s : roles.split(",")) if (!s.trim().isEmpty()) roleSet.add(s.trim());
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject q : ws.all("queries")) {
            JSONObject rec = recs.get(q.optInt("trans_id"));
            if (rec == null) continue;
            JSONObject sub = subject(ws, rec.optInt("sub_id"));
            int status = closed(q) ? 2 : 1;
            boolean system = q.optInt("user_id") <= 0;
            String quId = f.optString("qu_id").trim();
            if (!any(f.optInt("qs_status")) && f.optInt("qs_status") != status) continue;
            if (!any(f.optInt("qs_type")) && f.optInt("qs_type") != (system ? 1 : 2)) continue;
            if (!any(f.optInt("qs_qu_type")) && f.optInt("qs_qu_type") != q.optInt("qu_type", 2)) continue;
            if (!any(f.optInt("qs_msg_type")) && f.optInt("qs_msg_type") != msgType(q)) continue;
            if (!any(f.optInt("qs_closereason")) && f.optInt("qs_closereason") != q.optInt("close_code")) continue;
            if (!any(f.optInt("qs_interval")) && f.optInt("qs_interval") != rec.optInt("int_id")) continue;
            if (!any(f.optInt("qs_site")) && f.optInt("qs_site") != siteOf(ws, rec)) continue;
            if (!any(f.optInt("form_id")) && f.optInt("form_id") != rec.optInt("form_id")) continue;
            if (!any(f.optInt("fld_id")) && f.optInt("fld_id") != q.optInt("qu_fld_id")) continue;
            if (!quId.isEmpty() && !quId.equals("-1") && !quId.equals(String.valueOf(q.optInt("qu_id")))) continue;
            if (!f.optString("spi").trim().isEmpty()
                    && !sub.optString("sub_profile_id").toLowerCase(Locale.ROOT).contains(f.optString("spi").trim().toLowerCase(Locale.ROOT)))
                continue;
            if (!inRange(q.optString("qu_date"), f.optString("lo_date"), f.optString("hi_date"))) continue;
            if (!roleSet.isEmpty() && !system) {
                JSONObject creator = ws.find("users", "user_id", q.optInt("user_id"));
                if (creator == null || !roleSet.contains(String.valueOf(roleIn(creator, stId(r))))) continue;
            }
            out.add(q);
        }
        return out;
    }

    static int roleIn(JSONObject user, int stId) {
        JSONArray studies = user.optJSONArray("studies");
        for (int i = 0; studies != null && i < studies.length(); i++) {
            JSONObject e = studies.optJSONObject(i);
            if (e != null && e.optInt("st_id") == stId) return e.optInt("role_id");
        }
        return 0;
    }

    static JSONObject queryRow(WebService ws, JSONObject q) throws JSONException {
        JSONObject rec = ws.find("records", "trans_id", q.optInt("trans_id"));
        if (rec == null) rec = new JSONObject();
        JSONObject row = recRow(ws, rec);
        int type = q.optInt("qu_type", 2);
        boolean isClosed = closed(q);
        LocalDate opened = date(q.optString("qu_date"));
        LocalDate until = isClosed && date(q.optString("close_date")) != null ? date(q.optString("close_date")) : LocalDate.now();
        long age = opened == null ? 0 : ChronoUnit.DAYS.between(opened, until);
        JSONObject code = ws.find("query_codes", "qc_id", q.optInt("close_code"));
        row.put("qu_id", q.optInt("qu_id")).put("qu_status", isClosed ? 2 : 1).put("qu_status_txt", isClosed ? "Closed" : "Open")
                .put("qu_close_date", show(q.optString("close_date"))).put("qu_last_msg_type", msgType(q))
                .put("qu_type", type).put("qu_type_txt", type == 3 ? "Field" : type == 1 ? "Interval" : "Visit / Event")
                .put("qu_desc", q.optString("qu_desc")).put("qu_reason_txt", code == null ? q.optString("close_reason") : code.optString("qc_desc"))
                .put("qu_age_txt", "Age:" + age + " days").put("qu_date", show(q.optString("qu_date")))
                .put("visit_type", row.optString("int_name")).put("qu_fld_name", q.optString("qu_fld_name"))
                .put("qu_fld_id", q.optInt("qu_fld_id")).put("qu_fld_row", q.optInt("qu_fld_row"))
                .put("qu_fld_row_pk", q.optInt("qu_fld_row_pk")).put("qu_table_id", q.optInt("qu_table_id"))
                .put("qu_table_name", q.optString("qu_table_name")).put("qu_trans_id", q.optInt("trans_id"))
                .put("qu_user_name", q.optInt("user_id") <= 0 ? "" : userName(ws, q.optInt("user_id")));
        return row;
    }

    private static JSONObject queryTally(WebService ws, WebService.Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject q : queries(ws, r)) {
            list.put(new JSONObject().put("qu_id", q.optInt("qu_id")).put("qu_type", q.optInt("qu_type", 2))
                    .put("qu_user_name", q.optInt("user_id") <= 0 ? "" : userName(ws, q.optInt("user_id")))
                    .put("qu_last_msg_type", msgType(q)));
        }
        return new JSONObject().put("query_list", list).put("site_list", siteList(ws, r));
    }

    /** The query report's rows, sorted by the saved column (the header index) and order (1 up, 2 down). */
    static JSONArray queryRows(WebService ws, WebService.Request r) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject q : queries(ws, r)) rows.add(queryRow(ws, q));
        JSONObject p = prefs(ws, r);
        String[] keys = {"qu_id", "qu_status_txt", "", "sub_profile_id", "qu_date", "qu_age_txt", "qu_type_txt", "",
                "visit_type", "form_name", "qu_fld_name", "site_name", "qu_user_name", "", "qu_table_name", ""};
        int col = p.optInt("mq_sort_col");
        String key = col >= 0 && col < keys.length && !keys[col].isEmpty() ? keys[col] : "qu_id";
        sortRows(rows, key, p.optInt("mq_sort_ord", 1) == 2);
        return new JSONArray(rows);
    }

    static void sortRows(List<JSONObject> rows, String key, boolean down) {
        Comparator<JSONObject> c = (a, b) -> {
            Object x = a.opt(key), y = b.opt(key);
            if (x instanceof Number && y instanceof Number)
                return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
            LocalDate dx = date(String.valueOf(x)), dy = date(String.valueOf(y));
            if (dx != null && dy != null) return dx.compareTo(dy);
            return String.valueOf(x).compareToIgnoreCase(String.valueOf(y));
        };
        rows.sort(down ? c.reversed() : c);
    }

    private static JSONObject queryReport(WebService ws, WebService.Request r) throws JSONException {
        return new JSONObject().put("query_list", queryRows(ws, r));
    }

    private static JSONObject queryFilter(WebService ws, WebService.Request r) throws JSONException {
        JSONObject p = prefs(ws, r);
        JSONObject dict = new JSONObject();
        for (String k : new String[]{"qs_status", "qs_msg_type", "qs_type", "qs_qu_type", "qs_closereason", "qs_interval", "qs_site", "qs_roles"})
            dict.put(k, p.opt(k));
        return new JSONObject().put("form_id", p.optInt("form_id")).put("fld_id", p.optInt("fld_id")).put("spi", p.optString("spi"))
                .put("qu_id", p.optString("qu_id")).put("lo_date", p.optString("lo_date")).put("hi_date", p.optString("hi_date"))
                .put("query_filter_dict", dict);
    }

    private static JSONObject saveQueryFilter(WebService ws, WebService.Request r) throws JSONException {
        return savePrefs(ws, r, "lo_date", "hi_date", "qu_id", "spi", "form_id", "fld_id", "qs_interval", "qs_status",
                "qs_type", "qs_qu_type", "qs_msg_type", "qs_closereason", "qs_site", "qs_roles");
    }

    /** Closes every listed open query of the user's records with the reason code and comment. */
    private static JSONObject bulkClose(WebService ws, WebService.Request r) throws JSONException {
        JSONArray ids = r.json().optJSONArray("query_list");
        if (ids == null || ids.length() == 0) return WebService.error("No queries were selected");
        if (r.i("close_code") <= 0 || r.s("close_reason").trim().isEmpty())
            return WebService.error("A close reason and comment are required");
        if (!granted(ws, roleId(r), "16.50")) return WebService.error("You may not close queries");
        Set<Integer> mine = new HashSet<>();
        for (JSONObject rec : records(ws, r)) mine.add(rec.optInt("trans_id"));
        for (int i = 0; i < ids.length(); i++) {
            JSONObject q = ws.find("queries", "qu_id", ids.optInt(i));
            if (q == null || !mine.contains(q.optInt("trans_id")) || closed(q)) continue;
            q.put("qu_status", 2).put("closed", true).put("close_code", r.i("close_code"))
                    .put("close_reason", r.s("close_reason")).put("close_date", ws.today().toString())
                    .put("close_user_id", r.userId());
        }
        return new JSONObject();
    }

    private static JSONObject queryCodes(WebService ws, WebService.Request r) throws JSONException {
        JSONObject out = new JSONObject();
        String[] lists = {"interval_code_list", "visit_code_list", "field_code_list", "closequery_code_list"};
        for (int t = 1; t <= 4; t++) {
            List<JSONObject> codes = StudyRoutes.codes(ws, stId(r), t);
            JSONArray arr = new JSONArray();
            for (JSONObject c : codes)
                arr.put(new JSONObject().put("qc_id", c.optInt("qc_id")).put("qc_desc", c.optString("qc_desc"))
                        .put("qc_seq", WebService.toInt(c.opt("qc_seq"))));
            out.put(lists[t - 1], arr);
        }
        return out;
    }

    // ------------------------------------------------------------------ R4-R5 action items

    private static JSONObject actionRights(WebService ws, WebService.Request r) throws JSONException {
        JSONObject p = prefs(ws, r);
        JSONArray sites = new JSONArray();
        for (JSONObject s : sites(ws, r))
            sites.put(new JSONObject().put("site_id", s.optInt("site_id")).put("site_name", s.optString("site_name"))
                    .put("site_type", s.optInt("site_type")));
        int role = roleId(r);
        return new JSONObject().put("curr_site_id", r.user.optInt("curr_site_id")).put("site_list", sites)
                .put("user_role_info", new JSONObject().put("role_id", role))
                .put("rc_right", granted(ws, role, "19.1"))
                .put("review_right", granted(ws, role, "7.30") ? 1 : 0);
    }

    static List<JSONObject> reviewLevelsOf(WebService ws, int stId) {
        List<JSONObject> out = ws.findAll("review_levels", "st_id", stId);
        out.sort(Comparator.comparingInt(l -> l.optInt("wf_status")));
        return out;
    }

    private static JSONObject reviewLevels(WebService ws, WebService.Request r) throws JSONException {
        JSONArray arr = new JSONArray();
        for (JSONObject l : reviewLevelsOf(ws, stId(r)))
            arr.put(new JSONObject().put("wf_id", l.optInt("wf_id")).put("wf_name", l.optString("wf_name"))
                    .put("wf_desc", l.optString("wf_desc")).put("wf_status", l.optInt("wf_status"))
                    .put("wf_role_1", l.optInt("wf_role_1")).put("wf_sign", l.optInt("wf_sign")));
        return new JSONObject().put("review_level_config", arr);
    }

    static Set<Integer> openQueryRecords(WebService ws) {
        Set<Integer> out = new HashSet<>();
        for (JSONObject q : ws.all("queries")) if (!closed(q)) out.add(q.optInt("trans_id"));
        return out;
    }

    /** The rows of one action-item list (1 missed visits, 2 drafts, 3 data changes without reason, 4 open queries). */
    static List<JSONObject> actionRows(WebService ws, WebService.Request r, int type) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        if (type == 1) {
            // every scheduled visit of a subject whose day has passed without a record
            List<JSONObject> visits = ws.findAll("visits", "st_id", stId(r));
            Set<String> done = new HashSet<>();
            Map<Integer, LocalDate> start = new HashMap<>();
            for (JSONObject rec : records(ws, r)) {
                done.add(rec.optInt("sub_id") + "/" + rec.optInt("int_id"));
            }
            for (JSONObject sub : subjects(ws, r)) {
                LocalDate first = startDate(ws, sub);
                if (first == null) continue;
                start.put(sub.optInt("sub_id"), first);
                for (JSONObject v : visits) {
                    LocalDate due = first.plusDays(v.optInt("int_day"));
                    if (!due.isBefore(ws.today()) || done.contains(sub.optInt("sub_id") + "/" + v.optInt("int_id"))) continue;
                    rows.add(new JSONObject().put("site_name", siteName(ws, sub.optInt("site_id")))
                            .put("sub_profile_id", sub.optString("sub_profile_id")).put("int_name", v.optString("int_name"))
                            .put("int_date_txt", due.format(SHOW)).put("form_name", "").put("form_id", -1).put("trans_id", -1)
                            .put("int_id", v.optInt("int_id")).put("site_id", sub.optInt("site_id")).put("sub_id", sub.optInt("sub_id"))
                            .put("ver_id", sub.optInt("sub_ver_id")).put("vee_id", -1).put("form_status", 0));
                }
            }
        } else {
            Set<Integer> queried = openQueryRecords(ws);
            for (JSONObject rec : records(ws, r)) {
                boolean in = type == 2 ? rec.optInt("form_status") == 5
                        : type == 3 ? WebService.toBool(rec.opt("reason_required"))
                        : queried.contains(rec.optInt("trans_id"));
                if (in) rows.add(recRow(ws, rec));
            }
        }
        return rows;
    }

    /** Applies the saved site, subject and group filter and sort. */
    static List<JSONObject> filtered(WebService ws, WebService.Request r, List<JSONObject> rows) throws JSONException {
        JSONObject p = prefs(ws, r);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rows) {
            if (!any(r.user.optInt("curr_site_id")) && row.optInt("site_id") != r.user.optInt("curr_site_id")) continue;
            if (!any(r.user.optInt("curr_sub_id")) && row.optInt("sub_id") != r.user.optInt("curr_sub_id")) continue;
            if (!any(p.optInt("curr_grp_id")) && subject(ws, row.optInt("sub_id")).optInt("coh_id") != p.optInt("curr_grp_id")) continue;
            out.add(row);
        }
        String[] keys = {"site_name", "sub_profile_id", "int_name", "int_date_txt", "form_name"};
        int col = p.optInt("mv_sort_col");
        sortRows(out, keys[col >= 0 && col < keys.length ? col : 0], p.optInt("mv_sort_ord", 1) == 2);
        return out;
    }

    /** The toolbar keys every action-item reply carries. */
    static JSONObject toolbar(WebService ws, WebService.Request r) throws JSONException {
        JSONObject p = prefs(ws, r);
        JSONArray groups = new JSONArray();
        for (JSONObject c : ws.findAll("cohorts", "st_id", stId(r)))
            groups.put(new JSONObject().put("group_id", c.optInt("coh_id")).put("group_name", c.optString("coh_desc")));
        JSONArray subs = new JSONArray();
        for (JSONObject s : subjects(ws, r))
            if (any(r.user.optInt("curr_site_id")) || s.optInt("site_id") == r.user.optInt("curr_site_id"))
                subs.put(new JSONObject().put("sub_id", s.optInt("sub_id")).put("sub_profile_id", s.optString("sub_profile_id"))
                        .put("site_id", s.optInt("site_id")));
        return new JSONObject().put("group_list", groups).put("curr_grp_id", p.optInt("curr_grp_id"))
                .put("site_list", siteList(ws, r)).put("curr_site_id", r.user.optInt("curr_site_id"))
                .put("sub_list", subs).put("curr_sub_id", r.user.optInt("curr_sub_id"))
                .put("mv_sort_col", p.optInt("mv_sort_col")).put("mv_sort_ord", p.optInt("mv_sort_ord", 1))
                .put("mv_rows", p.optInt("mv_rows")).put("mv_page", p.optInt("mv_page", 1));
    }

    /** One page of rows: all of them when mv_rows is 0, else rows-per-page from page mv_page. */
    static JSONArray page(WebService ws, WebService.Request r, List<JSONObject> rows) throws JSONException {
        JSONObject p = prefs(ws, r);
        int size = p.optInt("mv_rows"), pg = Math.max(1, p.optInt("mv_page", 1));
        if (size <= 0) return new JSONArray(rows);
        JSONArray out = new JSONArray();
        for (int i = (pg - 1) * size; i < rows.size() && i < pg * size; i++) out.put(rows.get(i));
        return out;
    }

    private static JSONObject actionList(WebService ws, WebService.Request r, int type) throws JSONException {
        return toolbar(ws, r).put("return_report_data", page(ws, r, filtered(ws, r, actionRows(ws, r, type))));
    }

    private static JSONObject saveActionFilter(WebService ws, WebService.Request r) throws JSONException {
        JSONObject p = prefs(ws, r), body = r.json();
        if (body.has("curr_grp_id")) p.put("curr_grp_id", r.i("curr_grp_id"));
        for (String k : new String[]{"curr_sub_id", "curr_site_id"}) if (body.has(k)) r.user.put(k, r.i(k));
        // blank rows or page fields turn paging off / back to page 1
        p.put("mv_rows", Math.max(0, r.i("mv_rows")));
        p.put("mv_page", Math.max(1, r.i("mv_page")));
        if (r.user.optInt("curr_sub_id") > 0 && subject(ws, r.user.optInt("curr_sub_id")).optInt("site_id") != r.user.optInt("curr_site_id")
                && r.user.optInt("curr_site_id") > 0) r.user.put("curr_sub_id", 0);
        int type = r.i("rpt_type");
        if (type == 5) return toolbar(ws, r).put("return_report_data", new JSONArray());
        if (type < 1 || type > 4) return WebService.error("Unknown report type " + type);
        return actionList(ws, r, type);
    }

    /** The records waiting for a review level: those at the status the level before it leaves (1 for the first). */
    static List<JSONObject> awaitingReview(WebService ws, WebService.Request r, int wfId) throws JSONException {
        List<JSONObject> levels = reviewLevelsOf(ws, stId(r));
        int before = 1;
        boolean found = false;
        for (JSONObject l : levels) {
            if (l.optInt("wf_id") == wfId) {
                found = true;
                break;
            }
            before = l.optInt("wf_status");
        }
        List<JSONObject> rows = new ArrayList<>();
        if (!found) return rows;
        Set<Integer> queried = openQueryRecords(ws);
        for (JSONObject rec : records(ws, r))
            if (rec.optInt("form_status", 1) == before && !queried.contains(rec.optInt("trans_id"))) rows.add(recRow(ws, rec));
        return filtered(ws, r, rows);
    }

    private static JSONObject reviewList(WebService ws, WebService.Request r) throws JSONException {
        int wfId = r.i("wf_id"), pageNo = Math.max(0, r.i("page_no")), size = r.i("page_size") <= 0 ? 1000 : r.i("page_size");
        List<JSONObject> rows = awaitingReview(ws, r, wfId);
        JSONArray pageRows = new JSONArray();
        for (int i = pageNo * size; i < rows.size() && i < (pageNo + 1) * size; i++) pageRows.put(rows.get(i));
        JSONArray lists = new JSONArray().put(new JSONObject().put("wf_id", wfId).put("review_level_records", pageRows));
        return toolbar(ws, r).put("review_lists", lists).put("eof", (pageNo + 1) * size >= rows.size());
    }

    // ------------------------------------------------------------------ R5 batch sign / bypass

    /**
     * Signs (or bypasses) each sent record that waits for the review level: it takes the level's status and the
     * event is logged. The user must hold the level's role and the batch right (7.37 sign, 7.40 bypass).
     */
    private static JSONObject batchReview(WebService ws, WebService.Request r, boolean bypass) throws JSONException {
        int wfId = r.i("wf_id");
        JSONObject level = ws.find("review_levels", "wf_id", wfId);
        if (level == null || level.optInt("st_id") != stId(r)) return WebService.error("No such review level");
        int role = roleId(r);
        boolean holder = level.optInt("wf_role_1") == role;
        JSONArray roles = level.optJSONArray("role_ids");
        for (int i = 0; roles != null && i < roles.length(); i++) if (roles.optInt(i) == role) holder = true;
        if (!holder || !granted(ws, role, bypass ? "7.40" : "7.37")) return WebService.error("You may not review at this level");
        JSONArray batch = r.json().optJSONArray("record_batch");
        if (batch == null || batch.length() == 0) return WebService.error("No records were selected");
        Set<Integer> waiting = new HashSet<>();
        for (JSONObject row : awaitingReview(ws, r, wfId)) waiting.add(row.optInt("trans_id"));
        JSONArray done = new JSONArray();
        int firstSea = 0;
        for (int i = 0; i < batch.length(); i++) {
            int trans = WebService.toInt(batch.optJSONObject(i) == null ? batch.opt(i) : batch.getJSONObject(i).opt("trans_id"));
            if (!waiting.contains(trans)) continue;
            JSONObject rec = ws.find("records", "trans_id", trans);
            rec.put("form_status", level.optInt("wf_status"));
            JSONObject ev = ws.insert("sea_log", "sea_id", new JSONObject().put("trans_id", trans).put("sea_event", bypass ? 20 : 10)
                    .put("sea_date", ws.today().toString()).put("user_id", r.userId()).put("wf_id", wfId)
                    .put("sea_sign_type", r.i("sea_sign_type")));
            if (firstSea == 0) firstSea = ev.optInt("sea_id");
            done.put(new JSONObject().put("trans_id", trans).put("sea_id", ev.optInt("sea_id")).put("wf_id", wfId));
        }
        if (done.length() == 0) return WebService.error("None of the records waits for this review level");
        return new JSONObject().put("return_rec_list", done).put("sea_id", firstSea);
    }

    /** The signature saved with the first record of a batch stands for the rest of the batch. */
    private static JSONObject shareSignature(WebService ws, WebService.Request r) throws JSONException {
        JSONArray list = r.json().optJSONArray("rec_list");
        if (list == null || list.length() == 0) return WebService.error("No records were sent");
        int first = list.getJSONObject(0).optInt("sea_id");
        for (int i = 1; i < list.length(); i++) {
            JSONObject ev = ws.find("sea_log", "sea_id", list.getJSONObject(i).optInt("sea_id"));
            if (ev != null) ev.put("sig_sea_id", first);
        }
        return new JSONObject();
    }

    // ------------------------------------------------------------------ R6 jobs

    private static JSONObject jobs(WebService ws, WebService.Request r) throws JSONException {
        JSONArray arr = new JSONArray();
        List<JSONObject> jobs = ws.findAll("jobs", "st_id", stId(r));
        jobs.sort(Comparator.comparingInt(j -> j.optInt("job_id")));
        for (JSONObject j : jobs) {
            JSONObject u = ws.find("users", "user_id", j.optInt("user_id"));
            arr.put(new JSONObject().put("job_id", j.optInt("job_id")).put("job_desc", j.optString("job_desc"))
                    .put("job_start_txt", show(j.optString("job_start"))).put("job_end_txt", show(j.optString("job_end")))
                    .put("job_status_txt", j.optString("job_status_txt")).put("job_progress", j.optString("job_progress"))
                    .put("user_email", u == null ? "" : u.optString("email")));
        }
        return new JSONObject().put("job_list", arr);
    }

    private static JSONObject deleteJob(WebService ws, WebService.Request r) {
        JSONObject j = ws.find("jobs", "job_id", r.i("job_id"));
        if (j == null || j.optInt("st_id") != stId(r)) return WebService.error("No such job");
        ws.remove("jobs", "job_id", r.i("job_id"));
        return new JSONObject();
    }

    private static JSONObject clearJobs(WebService ws, WebService.Request r) {
        ws.remove("jobs", "st_id", stId(r));
        return new JSONObject();
    }

    // ------------------------------------------------------------------ R7 monitor report

    static List<JSONObject> monitorRows(WebService ws, WebService.Request r) throws JSONException {
        JSONObject p = prefs(ws, r);
        Map<Integer, Integer> queryCount = new HashMap<>();
        for (JSONObject q : ws.all("queries"))
            if (!closed(q)) queryCount.merge(q.optInt("trans_id"), 1, Integer::sum);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject rec : records(ws, r)) {
            if (rec.optInt("form_status") == 5) continue;
            boolean verified = !rec.optString("init_verify_date").isEmpty();
            boolean changed = WebService.toBool(rec.opt("changed_since_verify"));
            int status = p.optInt("mr_status", 1);
            if (status == 2 && verified) continue;
            if (status == 3 && !changed) continue;
            int visit = p.optInt("mr_visit", -1), intId = rec.optInt("int_id");
            if (visit == -2 && intId != -2) continue;
            if (visit == -3 && intId != -3) continue;
            if (visit > 0 && visit != intId) continue;
            if (p.optInt("mr_form", -1) > 0 && p.optInt("mr_form") != rec.optInt("form_id")) continue;
            if (p.optInt("mr_site", -1) > 0 && p.optInt("mr_site") != siteOf(ws, rec)) continue;
            if (!p.optString("mr_init_date_lo").isEmpty() || !p.optString("mr_init_date_hi").isEmpty()) {
                if (!inRange(rec.optString("init_verify_date"), p.optString("mr_init_date_lo"), p.optString("mr_init_date_hi")))
                    continue;
            }
            JSONObject row = recRow(ws, rec);
            String spi = p.optString("mr_subject").trim().toLowerCase(Locale.ROOT);
            if (!spi.isEmpty() && !row.optString("sub_profile_id").toLowerCase(Locale.ROOT).contains(spi)) continue;
            row.put("visit_type", row.optString("int_name")).put("visit_date", row.optString("int_date_txt"))
                    .put("form_status_txt", statusText(rec.optInt("form_status", 1)))
                    .put("init_verify_date", show(rec.optString("init_verify_date")))
                    .put("init_verify_user", userName(ws, rec.optInt("init_verify_user_id")))
                    .put("query_count", String.valueOf(queryCount.getOrDefault(rec.optInt("trans_id"), 0)))
                    .put("changed_since_verify", changed ? "Changed since verification" : "");
            rows.add(row);
        }
        sortRows(rows, "sub_profile_id", false);
        return rows;
    }

    private static JSONObject monitorReport(WebService ws, WebService.Request r) throws JSONException {
        return new JSONObject().put("return_report_data", new JSONArray(monitorRows(ws, r)));
    }

    private static JSONObject monitorFilter(WebService ws, WebService.Request r) throws JSONException {
        JSONObject p = prefs(ws, r);
        return new JSONObject().put("mr_init_date_lo_txt", p.optString("mr_init_date_lo"))
                .put("mr_init_date_hi_txt", p.optString("mr_init_date_hi")).put("mr_form", p.optInt("mr_form", -1))
                .put("mr_site", p.optInt("mr_site", -1)).put("mr_visit", p.optInt("mr_visit", -1))
                .put("mr_status", p.optInt("mr_status", 1)).put("mr_subject", p.optString("mr_subject"));
    }

    // ------------------------------------------------------------------ R8 audits

    /** Rows of one audit (1 site users, 2 subject record transactions, 3 subject record changes), filtered. */
    static List<JSONObject> auditRows(WebService ws, WebService.Request r, int type) throws JSONException {
        JSONObject p = prefs(ws, r);
        int site = p.optInt("af_site_id", -1), form = p.optInt("af_form_id", -1), fld = p.optInt("af_fld_id", -1);
        int user = p.optInt("af_user_id", -1);
        String spi = p.optString("af_subject").trim().toLowerCase(Locale.ROOT);
        String lo = p.optString("af_date_low"), hi = p.optString("af_date_high");
        List<JSONObject> rows = new ArrayList<>();
        if (type == 1) {
            Set<Integer> sites = siteIds(ws, r);
            for (JSONObject a : ws.findAll("site_user_audit", "st_id", stId(r))) {
                if (!sites.contains(a.optInt("site_id"))) continue;
                if (site > 0 && a.optInt("site_id") != site) continue;
                if (user > 0 && a.optInt("user_id") != user && a.optInt("change_user_id") != user) continue;
                if (!inRange(a.optString("aud_date"), lo, hi)) continue;
                rows.add(new JSONObject().put("aud_date", a.optString("aud_date")).put("aud_date_txt", show(a.optString("aud_date")))
                        .put("site_name", siteName(ws, a.optInt("site_id"))).put("user_name", userName(ws, a.optInt("user_id")))
                        .put("role_name", name(ws, "roles", "role_id", a.optInt("role_id"), "role_desc"))
                        .put("aud_txn_txt", a.optString("aud_txn_txt")).put("change_user", userName(ws, a.optInt("change_user_id"))));
            }
        } else {
            Map<Integer, JSONObject> recs = new HashMap<>();
            for (JSONObject rec : records(ws, r)) recs.put(rec.optInt("trans_id"), rec);
            List<JSONObject[]> items = new ArrayList<>();
            if (type == 2) {
                for (JSONObject rec : recs.values()) items.add(new JSONObject[]{rec, null});
            } else {
                for (JSONObject c : ws.all("record_changes"))
                    if (recs.containsKey(c.optInt("trans_id"))) items.add(new JSONObject[]{recs.get(c.optInt("trans_id")), c});
            }
            for (JSONObject[] it : items) {
                JSONObject rec = it[0], c = it[1];
                JSONObject row = recRow(ws, rec);
                int who = c == null ? rec.optInt("user_id") : c.optInt("user_id");
                String when = c == null ? rec.optString("trans_date") : c.optString("change_date");
                if (site > 0 && row.optInt("site_id") != site) continue;
                if (form > 0 && rec.optInt("form_id") != form) continue;
                if (c != null && fld > 0 && c.optInt("fld_id") != fld) continue;
                if (user > 0 && who != user) continue;
                if (!spi.isEmpty() && !row.optString("sub_profile_id").toLowerCase(Locale.ROOT).contains(spi)) continue;
                if (!inRange(when, lo, hi)) continue;
                row.put("aud_date", when).put("change_user", c == null || !c.has("change_user") ? userName(ws, who) : c.optString("change_user"));
                if (c == null) {
                    row.put("aud_date_txt", show(when)).put("aud_txn_txt", txnText(rec.optInt("form_status", 1)));
                } else {
                    row.put("change_date", show(when)).put("fld_label", c.optString("fld_label"))
                            .put("oldvalue", c.optString("oldvalue")).put("newvalue", c.optString("newvalue"))
                            .put("reason", c.optString("reason"));
                }
                rows.add(row);
            }
        }
        sortRows(rows, "aud_date", true);
        return rows;
    }

    static String txnText(int status) {
        if (status == 5) return "Saved as draft";
        if (status >= 10 && status <= 30) return "Signed";
        if (status == 2) return "Saved with errors";
        return "Saved";
    }

    private static JSONObject auditReport(WebService ws, WebService.Request r, int type) throws JSONException {
        if (type < 1 || type > 3) return WebService.error("Unknown audit " + type);
        if (!granted(ws, roleId(r), "21.1") && !(type == 1 && hostRight(ws, r, "11.1")))
            return WebService.error("You may not run this audit");
        return new JSONObject().put("audit_list", new JSONArray(auditRows(ws, r, type)));
    }

    static boolean hostRight(WebService ws, WebService.Request r, String right) {
        JSONArray hosts = r.user.optJSONArray("hosts");
        for (int i = 0; hosts != null && i < hosts.length(); i++) {
            JSONObject h = hosts.optJSONObject(i);
            if (h != null && h.optInt("host_id") == r.user.optInt("current_host_id") && granted(ws, h.optInt("role_id"), right)) return true;
        }
        return false;
    }

    private static JSONObject auditFilter(WebService ws, WebService.Request r) throws JSONException {
        JSONObject p = prefs(ws, r);
        return new JSONObject().put("af_date_low", p.optString("af_date_low")).put("af_date_high", p.optString("af_date_high"))
                .put("af_user_id", p.optInt("af_user_id", -1)).put("af_site_id", p.optInt("af_site_id", -1))
                .put("af_fld_id", p.optInt("af_fld_id", -1)).put("af_form_id", p.optInt("af_form_id", -1))
                .put("af_subject", p.optString("af_subject"));
    }

    // ------------------------------------------------------------------ shared lists

    static JSONArray siteList(WebService ws, WebService.Request r) throws JSONException {
        JSONArray arr = new JSONArray();
        for (JSONObject s : sites(ws, r))
            arr.put(new JSONObject().put("site_id", s.optInt("site_id")).put("site_name", s.optString("site_name"))
                    .put("site_active", s.optInt("site_active", 1) != 0).put("site_type", s.optInt("site_type")));
        return arr;
    }

    private static JSONObject siteSubjects(WebService ws, WebService.Request r) throws JSONException {
        JSONObject p = prefs(ws, r);
        JSONArray subs = new JSONArray();
        for (JSONObject s : subjects(ws, r))
            subs.put(new JSONObject().put("sub_id", s.optInt("sub_id")).put("site_id", s.optInt("site_id"))
                    .put("sub_profile_id", s.optString("sub_profile_id")).put("epro_email", s.optString("epro_email")));
        return new JSONObject().put("site_list", siteList(ws, r)).put("subject_list", subs)
                .put("current_site_id", r.user.optInt("curr_site_id")).put("curr_sub_id", r.user.optInt("curr_sub_id"))
                .put("cons_form_id", ws.find("studies", "st_id", stId(r)) == null ? 0
                        : StudyRoutes.consentForm(ws, ws.find("studies", "st_id", stId(r))));
    }

    /** The study's forms with their named fields (form_data's pages[].fields[] {_uid_, fname}). */
    static JSONObject formList(WebService ws, WebService.Request r) throws JSONException {
        JSONArray arr = new JSONArray();
        List<JSONObject> forms = ws.findAll("forms", "st_id", stId(r));
        forms.sort(Comparator.comparingInt(f -> f.optInt("form_id")));
        for (JSONObject f : forms) {
            JSONArray fields = new JSONArray();
            collectFields(parse(f.opt("form_data")), fields);
            arr.put(new JSONObject().put("form_id", f.optInt("form_id")).put("form_name", f.optString("form_name"))
                    .put("form_fields", fields));
        }
        return new JSONObject().put("form_list", arr);
    }

    static Object parse(Object o) {
        if (o instanceof String) {
            String s = ((String) o).trim();
            try {
                if (s.startsWith("{")) return new JSONObject(s);
                if (s.startsWith("[")) return new JSONArray(s);
            } catch (JSONException ignored) {
                // not JSON text
            }
        }
        return o;
    }

    /** Every object holding both _uid_ and fname, anywhere in the form definition. */
    static void collectFields(Object o, JSONArray out) throws JSONException {
        if (o instanceof JSONObject) {
            JSONObject j = (JSONObject) o;
            if (j.has("_uid_") && j.has("fname")) out.put(new JSONObject().put("_uid_", j.optInt("_uid_")).put("fname", j.optString("fname")));
            JSONArray names = j.names();
            for (int i = 0; names != null && i < names.length(); i++) collectFields(j.opt(names.getString(i)), out);
        } else if (o instanceof JSONArray) {
            JSONArray a = (JSONArray) o;
            for (int i = 0; i < a.length(); i++) collectFields(a.opt(i), out);
        }
    }

    static JSONArray visitList(WebService ws, WebService.Request r) throws JSONException {
        List<JSONObject> visits = ws.findAll("visits", "st_id", stId(r));
        visits.sort(Comparator.comparingInt(v -> v.optInt("int_order")));
        JSONArray arr = new JSONArray();
        for (JSONObject v : visits) arr.put(new JSONObject().put("int_id", v.optInt("int_id")).put("int_name", v.optString("int_name")));
        return arr;
    }

    private static JSONObject roleList(WebService ws, WebService.Request r) throws JSONException {
        JSONArray arr = new JSONArray();
        for (JSONObject role : ws.findAll("roles", "role_level", "study"))
            arr.put(new JSONObject().put("role_id", role.optInt("role_id")).put("role_desc", role.optString("role_desc"))
                    .put("role_hierarchy", role.optInt("role_hierarchy")).put("role_type", role.optInt("role_type")));
        return new JSONObject().put("role_list", arr);
    }

    private static JSONObject userList(WebService ws, WebService.Request r) throws JSONException {
        JSONArray arr = new JSONArray();
        for (JSONObject u : ws.all("users")) {
            if (roleIn(u, stId(r)) == 0) continue;
            arr.put(new JSONObject().put("user_id", u.optInt("user_id")).put("user_first_name", u.optString("first_name"))
                    .put("user_last_name", u.optString("last_name")).put("user_email", u.optString("email")));
        }
        return new JSONObject().put("user_list", arr);
    }

    // ------------------------------------------------------------------ R3 query summary

    /** Open and closed queries counted by their age in days (0-7, 8-14, 15-30, 31-60, over 60). */
    static JSONObject querySummaryData(WebService ws, WebService.Request r) throws JSONException {
        String[] names = {"Open - awaiting site", "Open - awaiting monitor", "Closed", "Field queries", "Form queries", "All queries"};
        int[][] counts = new int[names.length][6];
        for (JSONObject q : queries(ws, r)) {
            JSONObject row = queryRow(ws, q);
            long age = WebService.toInt(row.optString("qu_age_txt").replaceAll("[^0-9]", ""));
            int bucket = age <= 7 ? 0 : age <= 14 ? 1 : age <= 30 ? 2 : age <= 60 ? 3 : 4;
            int mt = msgType(q);
            int[] rowsOf = {mt == 1 ? 0 : mt == 2 ? 1 : 2, q.optInt("qu_type", 2) == 3 ? 3 : 4, 5};
            for (int k : rowsOf) {
                counts[k][5]++;
                counts[k][bucket]++;
            }
        }
        JSONArray report = new JSONArray();
        for (int i = 0; i < names.length; i++) {
            JSONObject row = new JSONObject().put("type", names[i]).put("number", String.valueOf(counts[i][5]));
            for (int b = 0; b < 5; b++) row.put(String.valueOf(b), String.valueOf(counts[i][b]));
            report.put(row);
        }
        JSONArray headers = new JSONArray();
        for (String h : new String[]{"Query type", "Number", "0-7 days", "8-14 days", "15-30 days", "31-60 days", "Over 60 days"})
            headers.put(h);
        return new JSONObject().put("headers", headers).put("report", report);
    }

    private static JSONObject querySummary(WebService ws, WebService.Request r) throws JSONException {
        if (!granted(ws, roleId(r), "33.1")) return WebService.error("You may not run this report");
        return querySummaryData(ws, r);
    }

    // ------------------------------------------------------------------ R9, R12 versions

    /** The study's forms built in a version ("ver_id" or "form_version" naming it), by name. */
    static Map<String, JSONObject> formsOfVersion(WebService ws, WebService.Request r, int verId) {
        JSONObject ver = ws.find("versions", "ver_id", verId);
        Map<String, JSONObject> out = new LinkedHashMap<>();
        for (JSONObject f : ws.findAll("forms", "st_id", stId(r))) {
            boolean in = f.has("ver_id") ? f.optInt("ver_id") == verId
                    : ver != null && f.optString("form_version").equalsIgnoreCase(ver.optString("ver_version"));
            if (in) out.put(f.optString("form_name"), f);
        }
        return out;
    }

    /** Field name to field definition ({_uid_, fname, ftype ...}) of a form. */
    static Map<String, JSONObject> fieldsOf(JSONObject form) throws JSONException {
        JSONArray all = new JSONArray();
        collectFieldObjects(parse(form.opt("form_data")), all);
        Map<String, JSONObject> out = new LinkedHashMap<>();
        for (int i = 0; i < all.length(); i++) out.put(all.getJSONObject(i).optString("fname"), all.getJSONObject(i));
        return out;
    }

    static void collectFieldObjects(Object o, JSONArray out) {
        if (o instanceof JSONObject) {
            JSONObject j = (JSONObject) o;
            if (j.has("fname")) out.put(j);
            JSONArray names = j.names();
            for (int i = 0; names != null && i < names.length(); i++) collectFieldObjects(j.opt(names.optString(i)), out);
        } else if (o instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) o).length(); i++) collectFieldObjects(((JSONArray) o).opt(i), out);
        }
    }

    static JSONObject diff(WebService ws, WebService.Request r, int src, int dest) throws JSONException {
        Map<String, JSONObject> a = formsOfVersion(ws, r, src), b = formsOfVersion(ws, r, dest);
        JSONArray fld = new JSONArray();
        JSONObject formDiff = new JSONObject();
        Set<String> names = new java.util.TreeSet<>(a.keySet());
        names.addAll(b.keySet());
        for (String name : names) {
            JSONObject fa = a.get(name), fb = b.get(name);
            if (fa == null || fb == null) {
                formDiff.put(name, new JSONObject().put("form_name", name).put("form", fa == null ? "Added" : "Removed"));
                continue;
            }
            Map<String, JSONObject> xa = fieldsOf(fa), xb = fieldsOf(fb);
            Set<String> fields = new java.util.TreeSet<>(xa.keySet());
            fields.addAll(xb.keySet());
            for (String f : fields) {
                JSONObject oa = xa.get(f), ob = xb.get(f);
                String desc = oa == null ? "Added" : ob == null ? "Removed" : oa.toString().equals(ob.toString()) ? null : "Changed";
                if (desc == null) continue;
                JSONObject shown = ob == null ? oa : ob;
                fld.put(new JSONObject().put("form_name", name).put("fld_name", f).put("fld_type", shown.optString("ftype", shown.optString("type")))
                        .put("desc", desc).put("fld_att", changedAttributes(oa, ob)));
            }
            for (String k : new String[]{"form_type", "form_seq", "device_type"}) {
                if (!fa.optString(k).equals(fb.optString(k))) {
                    JSONObject d = formDiff.optJSONObject(name) == null ? new JSONObject().put("form_name", name) : formDiff.getJSONObject(name);
                    formDiff.put(name, d.put(k, fa.optString(k) + " -> " + fb.optString(k)));
                }
            }
        }
        return new JSONObject().put("fld_diff", fld).put("form_diff", formDiff).put("int_diff", new JSONArray());
    }

    static String changedAttributes(JSONObject a, JSONObject b) {
        if (a == null || b == null) return "";
        StringBuilder sb = new StringBuilder();
        JSONArray names = b.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            String k = names.optString(i);
            if (!String.valueOf(a.opt(k)).equals(String.valueOf(b.opt(k))))
                sb.append(sb.length() == 0 ? "" : ", ").append(k).append(": ").append(a.opt(k)).append(" -> ").append(b.opt(k));
        }
        return sb.toString();
    }

    private static JSONObject versionDiff(WebService ws, WebService.Request r) throws JSONException {
        if (ws.find("versions", "ver_id", r.i("src_ver_id")) == null || ws.find("versions", "ver_id", r.i("dest_ver_id")) == null)
            return WebService.error("No such version");
        return diff(ws, r, r.i("src_ver_id"), r.i("dest_ver_id"));
    }

    static List<JSONObject> overrideRows(WebService ws, WebService.Request r) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : ws.findAll("version_overrides", "st_id", stId(r))) {
            JSONObject ver = ws.find("versions", "ver_id", o.optInt("ver_id"));
            rows.add(new JSONObject().put("id", o.optInt("ov_id")).put("override_date", o.optString("ov_date"))
                    .put("override_date_txt", show(o.optString("ov_date"))).put("form_name", formName(ws, o.optInt("form_id")))
                    .put("prot_version", ver == null ? "" : ver.optString("ver_version")).put("user_name", userName(ws, o.optInt("user_id")))
                    .put("reason", o.optString("reason")));
        }
        sortRows(rows, "override_date", true);
        return rows;
    }

    private static JSONObject overrides(WebService ws, WebService.Request r) throws JSONException {
        return new JSONObject().put("report_data", new JSONArray(overrideRows(ws, r)));
    }

    /** The differences an override let through: its form's definition in the override's version against the current one. */
    private static JSONObject overrideDiff(WebService ws, WebService.Request r) throws JSONException {
        JSONObject o = ws.find("version_overrides", "ov_id", r.i("ov_id"));
        if (o == null || o.optInt("st_id") != stId(r)) return WebService.error("No such override");
        // against the study's newest version
        int newest = 0;
        for (JSONObject v : ws.findAll("versions", "st_id", stId(r))) newest = Math.max(newest, v.optInt("ver_id"));
        JSONObject d = diff(ws, r, o.optInt("ver_id"), newest);
        String form = formName(ws, o.optInt("form_id"));
        JSONArray fld = new JSONArray();
        JSONArray all = d.getJSONArray("fld_diff");
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).optString("form_name").equals(form)) fld.put(all.getJSONObject(i));
        JSONObject forms = new JSONObject();
        if (d.getJSONObject("form_diff").has(form)) forms.put(form, d.getJSONObject("form_diff").get(form));
        return new JSONObject().put("fld_diff", fld).put("form_diff", forms);
    }

    // ------------------------------------------------------------------ R10, R11 rights and blinded fields

    static List<JSONObject> rightsAudit(WebService ws, WebService.Request r) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : ws.findAll("rights_audit", "st_id", stId(r))) {
            rows.add(new JSONObject().put("rra_date", a.optString("rra_date")).put("rra_date_txt", show(a.optString("rra_date")))
                    .put("app_name", name(ws, "rights", "app_id", a.optInt("app_id"), "app_name"))
                    .put("role_name", name(ws, "roles", "role_id", a.optInt("role_id"), "role_desc"))
                    .put("right_name", a.optString("right_name")).put("right_transaction", a.optString("right_transaction"))
                    .put("user_name", userName(ws, a.optInt("user_id"))));
        }
        sortRows(rows, "rra_date", true);
        return rows;
    }

    static List<JSONObject> blindAudit(WebService ws, WebService.Request r) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : ws.findAll("field_blind_audit", "st_id", stId(r))) {
            JSONObject u = ws.find("users", "user_id", a.optInt("user_id"));
            rows.add(new JSONObject().put("fba_date", a.optString("fba_date")).put("fba_date_txt", show(a.optString("fba_date")))
                    .put("fba_func_txt", a.optString("fba_func_txt")).put("user_email", u == null ? "" : u.optString("email"))
                    .put("role_name", name(ws, "roles", "role_id", a.optInt("role_id"), "role_desc"))
                    .put("form_name", formName(ws, a.optInt("form_id"))).put("field_name", a.optString("field_name")));
        }
        sortRows(rows, "fba_date", true);
        return rows;
    }

    // ------------------------------------------------------------------ R15, R16 study events

    static final String[][] EVENTS = {{"1", "Record saved"}, {"5", "Saved as draft"}, {"10", "Signed"}, {"20", "Bypassed"},
            {"30", "Unlocked"}, {"40", "Deleted"}};

    static String eventText(int ev) {
        for (String[] e : EVENTS) if (WebService.toInt(e[0]) == ev) return e[1];
        return "Event " + ev;
    }

    /** Every record's save (from records) and every logged event (db.sea_log), filtered by the saved event filter. */
    static List<JSONObject> events(WebService ws, WebService.Request r) throws JSONException {
        JSONObject p = prefs(ws, r);
        Map<Integer, JSONObject> recs = new HashMap<>();
        for (JSONObject rec : records(ws, r)) recs.put(rec.optInt("trans_id"), rec);
        List<JSONObject> raw = new ArrayList<>();
        for (JSONObject rec : recs.values())
            raw.add(new JSONObject().put("sea_id", -rec.optInt("trans_id")).put("trans_id", rec.optInt("trans_id"))
                    .put("sea_event", rec.optInt("form_status") == 5 ? 5 : 1).put("sea_date", rec.optString("trans_date"))
                    .put("user_id", rec.optInt("user_id")));
        for (JSONObject e : ws.all("sea_log")) if (recs.containsKey(e.optInt("trans_id"))) raw.add(e);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject e : raw) {
            int ev = e.optInt("sea_event");
            if (!any(p.optInt("ev_event")) && p.optInt("ev_event") != ev) continue;
            if (!any(p.optInt("ev_tgt_user")) && p.optInt("ev_tgt_user") != e.optInt("user_id")) continue;
            if (!inRange(e.optString("sea_date"), p.optString("ev_lo_date"), p.optString("ev_hi_date"))) continue;
            JSONObject rec = recs.get(e.optInt("trans_id"));
            JSONObject row = recRow(ws, rec);
            int sign = e.optInt("sea_sign_type");
            row.put("sea_id", e.optInt("sea_id")).put("sea_date", e.optString("sea_date")).put("sea_date_txt", show(e.optString("sea_date")))
                    .put("sea_event", ev).put("sea_event_txt", e.optString("sea_event_txt", eventText(ev)))
                    .put("sea_sign_type", sign).put("sea_sign_type_txt", sign == 1 ? "Signature" : sign == 2 ? "Credentials" : "")
                    .put("wf_id", e.optInt("wf_id")).put("form_status_txt", statusText(rec.optInt("form_status", 1)))
                    .put("user_name", userName(ws, e.optInt("user_id"))).put("trans_date_txt", show(rec.optString("trans_date")))
                    .put("visit_type", row.optString("int_name"));
            rows.add(row);
        }
        sortRows(rows, "sea_date", true);
        return rows;
    }

    private static JSONObject eventFilter(WebService ws, WebService.Request r) throws JSONException {
        JSONObject p = prefs(ws, r);
        JSONArray types = new JSONArray();
        for (String[] e : EVENTS) types.put(new JSONObject().put("sea_event", WebService.toInt(e[0])).put("sea_event_txt", e[1]));
        JSONArray users = new JSONArray();
        for (JSONObject u : ws.all("users"))
            if (roleIn(u, stId(r)) != 0) users.put(new JSONObject().put("user_id", u.optInt("user_id")).put("user_name", userName(ws, u.optInt("user_id"))));
        return new JSONObject().put("event_list", types).put("user_list", users).put("event_filter_dict",
                new JSONObject().put("ev_tgt_user", p.optInt("ev_tgt_user", -1)).put("ev_event", p.optInt("ev_event", -1))
                        .put("ev_lo_date_txt", p.optString("ev_lo_date")).put("ev_hi_date_txt", p.optString("ev_hi_date")));
    }

    private static JSONObject saveEventFilter(WebService ws, WebService.Request r) throws JSONException {
        prefs(ws, r).put("ev_lo_date", r.s("lo_date")).put("ev_hi_date", r.s("hi_date"))
                .put("ev_tgt_user", r.i("user_id")).put("ev_event", r.i("event_id"));
        return new JSONObject();
    }

    /** Unlocks the listed signed records of the user's sites (status 10-30 back to 1) and logs the event. */
    private static JSONObject unlock(WebService ws, WebService.Request r) throws JSONException {
        JSONArray ids = r.json().optJSONArray("rec_list");
        if (ids == null || ids.length() == 0) return WebService.error("No records were selected");
        Map<Integer, JSONObject> recs = new HashMap<>();
        for (JSONObject rec : records(ws, r)) recs.put(rec.optInt("trans_id"), rec);
        for (int i = 0; i < ids.length(); i++) {
            JSONObject rec = recs.get(ids.optInt(i));
            if (rec == null || rec.optInt("form_status") < 10 || rec.optInt("form_status") > 30) continue;
            rec.put("form_status", 1);
            ws.insert("sea_log", "sea_id", new JSONObject().put("trans_id", rec.optInt("trans_id")).put("sea_event", 30)
                    .put("sea_date", ws.today().toString()).put("user_id", r.userId()));
        }
        return new JSONObject();
    }

    // ------------------------------------------------------------------ R17 consent

    static List<JSONObject> consents(WebService ws, WebService.Request r) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject s : subjects(ws, r)) {
            rows.add(new JSONObject().put("sub_id", s.optInt("sub_id")).put("sub_profile_id", s.optString("sub_profile_id"))
                    .put("site_name", siteName(ws, s.optInt("site_id"))).put("sub_consent", WebService.toBool(s.opt("sub_consent")))
                    .put("sub_revoked", WebService.toBool(s.opt("sub_revoked"))).put("cons_trans_id", s.optInt("cons_trans_id", -1))
                    .put("consent_date_txt", show(s.optString("consent_date"))).put("revoke_date_txt", show(s.optString("revoke_date")))
                    .put("revoke_reason", s.optString("revoke_reason")));
        }
        return rows;
    }

    private static JSONObject bulkRevoke(WebService ws, WebService.Request r) throws JSONException {
        JSONArray ids = r.json().optJSONArray("sub_list");
        if (ids == null || ids.length() == 0) return WebService.error("No subjects were selected");
        if (r.s("reason").trim().isEmpty()) return WebService.error("A reason is required");
        if (!granted(ws, roleId(r), "105.30")) return WebService.error("You may not revoke consent");
        Set<Integer> mine = new HashSet<>();
        for (JSONObject s : subjects(ws, r)) mine.add(s.optInt("sub_id"));
        for (int i = 0; i < ids.length(); i++) {
            JSONObject s = ws.find("subjects", "sub_id", ids.optInt(i));
            if (s == null || !mine.contains(s.optInt("sub_id")) || !WebService.toBool(s.opt("sub_consent"))) continue;
            s.put("sub_consent", false).put("sub_revoked", true).put("revoke_reason", r.s("reason"))
                    .put("revoke_date", ws.today().toString());
        }
        return new JSONObject();
    }

    // ------------------------------------------------------------------ R18 participant progress

    private static JSONObject progress(WebService ws, WebService.Request r, int subId) throws JSONException {
        JSONObject sub = ws.find("subjects", "sub_id", subId);
        boolean own = sub != null && sub.optInt("user_id") == r.userId();
        if (sub == null || (!own && !siteIds(ws, r).contains(sub.optInt("site_id")))) return WebService.error("No such subject");
        LocalDate start = startDate(ws, sub);
        List<JSONObject> visits = ws.findAll("visits", "st_id", sub.optInt("st_id"));
        visits.sort(Comparator.comparingInt(v -> v.optInt("int_order")));
        Map<Integer, Integer> done = new HashMap<>();
        for (JSONObject rec : ws.findAll("records", "sub_id", subId))
            if (!WebService.toBool(rec.opt("deleted")) && rec.optInt("form_status") != 5) done.merge(rec.optInt("int_id"), 1, Integer::sum);
        JSONArray list = new JSONArray();
        for (JSONObject v : visits) {
            int total = 0;
            for (JSONObject vf : ws.findAll("visit_forms", "int_id", v.optInt("int_id")))
                if (vf.optInt("st_id") == sub.optInt("st_id")) total++;
            total = Math.max(total, 1);
            int n = done.getOrDefault(v.optInt("int_id"), 0);
            LocalDate due = start == null ? null : start.plusDays(v.optInt("int_day"));
            String status = n >= total ? "Complete" : due == null ? "" : due.isBefore(ws.today()) ? "Overdue"
                    : due.isEqual(ws.today()) ? "Due" : "Upcoming";
            list.put(new JSONObject().put("int_id", v.optInt("int_id")).put("int_name", v.optString("int_name"))
                    .put("int_date_txt", due == null ? "" : due.format(SHOW)).put("forms_done", Math.min(n, total))
                    .put("forms_total", total).put("status_txt", status));
        }
        return new JSONObject().put("progress_list", list);
    }

    // ------------------------------------------------------------------ R19 eDiary report

    private static JSONObject diaryRecords(WebService ws, WebService.Request r, int subId) throws JSONException {
        JSONArray diaries = new JSONArray();
        Map<Integer, String> names = new HashMap<>();
        for (JSONObject d : ws.findAll("diaries", "st_id", stId(r))) {
            names.put(d.optInt("ed_id"), d.optString("ed_name"));
            diaries.put(new JSONObject().put("ed_id", d.optInt("ed_id")).put("ed_name", d.optString("ed_name")));
        }
        JSONArray recs = new JSONArray();
        for (JSONObject rec : records(ws, r)) {
            if (rec.optInt("sub_id") != subId) continue;
            recs.put(new JSONObject().put("trans_id", rec.optInt("trans_id")).put("form_id", rec.optInt("form_id"))
                    .put("form_name", formName(ws, rec.optInt("form_id"))).put("trans_date_txt", show(rec.optString("trans_date")))
                    .put("form_status", rec.optInt("form_status", 1)).put("int_name", visitName(ws, rec.optInt("int_id")))
                    .put("ed_name", names.getOrDefault(rec.optInt("ed_id"), "")));
        }
        return new JSONObject().put("rec_list", recs).put("diary_list", diaries);
    }

    private static JSONObject assignDiary(WebService ws, WebService.Request r) throws JSONException {
        JSONObject rec = null;
        for (JSONObject x : records(ws, r)) if (x.optInt("trans_id") == r.i("trans_id")) rec = x;
        if (rec == null) return WebService.error("No such record");
        int ed = r.i("ed_id");
        if (ed > 0 && ws.find("diaries", "ed_id", ed) == null) return WebService.error("No such eDiary");
        if (ed > 0) rec.put("ed_id", ed); else rec.remove("ed_id");
        return new JSONObject();
    }

    // ------------------------------------------------------------------ R20 report builder

    private static JSONArray customReports(WebService ws, WebService.Request r) throws JSONException {
        JSONArray arr = new JSONArray();
        List<JSONObject> list = ws.findAll("custom_reports", "st_id", stId(r));
        list.sort(Comparator.comparingInt(x -> x.optInt("rpt_id")));
        for (JSONObject c : list) {
            JSONArray forms = new JSONArray(), roles = new JSONArray();
            JSONArray f = c.optJSONArray("forms"), ro = c.optJSONArray("roles");
            for (int i = 0; f != null && i < f.length(); i++) forms.put(new JSONObject().put("form_id", f.optInt(i)));
            for (int i = 0; ro != null && i < ro.length(); i++) roles.put(new JSONObject().put("role_id", ro.optInt(i)));
            arr.put(new JSONObject().put("rpt_id", c.optInt("rpt_id")).put("rpt_name", c.optString("rpt_name"))
                    .put("rpt_type", c.optInt("rpt_type")).put("rpt_draft", c.optInt("rpt_draft"))
                    .put("rpt_uselabel", c.optInt("rpt_uselabel")).put("rpt_delete", c.optInt("rpt_delete"))
                    .put("form_list", forms).put("role_list", roles));
        }
        return arr;
    }

    private static JSONObject saveCustomReport(WebService ws, WebService.Request r) throws JSONException {
        String name = r.s("rpt_name").trim();
        if (name.isEmpty()) return WebService.error("A report name is required");
        if (r.i("rpt_type") != 2 && r.i("rpt_type") != 5) return WebService.error("Choose a report type");
        JSONObject c = r.i("rpt_id") > 0 ? ws.find("custom_reports", "rpt_id", r.i("rpt_id")) : null;
        if (c != null && c.optInt("st_id") != stId(r)) return WebService.error("No such report");
        for (JSONObject o : ws.findAll("custom_reports", "st_id", stId(r)))
            if (o != c && o.optString("rpt_name").equalsIgnoreCase(name)) return WebService.error("That report name is taken");
        if (c == null) c = ws.insert("custom_reports", "rpt_id", new JSONObject().put("st_id", stId(r)));
        c.put("rpt_name", name).put("rpt_type", r.i("rpt_type")).put("rpt_draft", r.i("rpt_draft"))
                .put("rpt_uselabel", r.i("rpt_uselabel")).put("rpt_delete", r.i("rpt_delete"))
                .put("forms", r.json().optJSONArray("forms") == null ? new JSONArray() : r.json().getJSONArray("forms"))
                .put("roles", r.json().optJSONArray("roles") == null ? new JSONArray() : r.json().getJSONArray("roles"));
        return new JSONObject().put("rpt_list", customReports(ws, r)).put("rpt_id", c.optInt("rpt_id"));
    }

    // ------------------------------------------------------------------ R22, R23 outcome and PDF reports

    private static JSONObject outcomeReports(WebService ws, WebService.Request r) throws JSONException {
        JSONArray arr = new JSONArray();
        for (JSONObject o : ws.findAll("outcome_reports", "st_id", stId(r)))
            arr.put(new JSONObject().put("rpt_id", o.optInt("rpt_id")).put("rpt_name", o.optString("rpt_name")));
        return new JSONObject().put("report_list", arr).put("site_list", siteList(ws, r)).put("curr_site_id", r.user.optInt("curr_site_id"));
    }

    private static JSONObject pdfReports(WebService ws, WebService.Request r) throws JSONException {
        JSONArray arr = new JSONArray();
        for (JSONObject o : ws.findAll("pdf_reports", "st_id", stId(r))) arr.put(new JSONObject().put("pdf_desc", o.optString("pdf_desc")));
        return new JSONObject().put("report_list", arr);
    }

    // ------------------------------------------------------------------ R21 medical coding

    /** A coding set-up of the current study ({mc_id, st_id, mc_name, mc_type, mc_form, mc_desc_1/2, mc_role_1/2}). */
    static JSONObject codingConfig(WebService ws, WebService.Request r, int mcId) {
        for (String t : new String[]{"coding_configs", "mc_configs"}) {
            JSONObject c = ws.find(t, "mc_id", mcId);
            if (c != null && c.optInt("st_id", stId(r)) == stId(r)) return c;
        }
        return null;
    }

    private static JSONObject codingConfigs(WebService ws, WebService.Request r) throws JSONException {
        JSONArray arr = new JSONArray();
        for (JSONObject c : ws.findAll("coding_configs", "st_id", stId(r))) {
            JSONObject o = new JSONObject();
            for (String k : new String[]{"mc_id", "mc_name", "mc_type", "mc_form", "mc_desc_1", "mc_role_1", "mc_desc_2", "mc_role_2"})
                o.put(k, c.opt(k) == null ? JSONObject.NULL : c.opt(k));
            arr.put(o);
        }
        return new JSONObject().put("mc_config", arr);
    }

    /** The coding entries of a set-up on the user's records, filtered by the saved coding filter. */
    private static JSONObject codeList(WebService ws, WebService.Request r, int mcId) throws JSONException {
        JSONObject cfg = codingConfig(ws, r, mcId);
        if (cfg == null) return WebService.error("No such coding set-up");
        JSONObject f = codingFilter(ws, r, mcId);
        Map<Integer, JSONObject> recs = new HashMap<>();
        for (JSONObject rec : records(ws, r)) recs.put(rec.optInt("trans_id"), rec);
        Set<Integer> manualQueries = new HashSet<>();
        for (JSONObject q : ws.all("queries")) if (!closed(q) && q.optInt("user_id") > 0) manualQueries.add(q.optInt("trans_id"));
        JSONArray list = new JSONArray();
        for (JSONObject e : ws.findAll("coding_entries", "mc_id", mcId)) {
            JSONObject rec = recs.get(e.optInt("trans_id"));
            if (rec == null) continue;
            JSONObject sub = subject(ws, rec.optInt("sub_id"));
            String match = e.optString("match_status"), status = e.optString("mcrec_curr_status");
            int ms = f.optInt("match_status", 1), rs = f.optInt("mc_status", 1);
            if (ms == 2 && !match.equals("Exact")) continue;
            if (ms == 3 && !match.equals("Partial")) continue;
            if (ms == 4 && !match.equals("Manual")) continue;
            if (rs == 2 && !e.optString("medcode").isEmpty()) continue;
            if (rs == 3 && !status.equals("1")) continue;
            if (rs == 4 && !status.equals("2")) continue;
            if (WebService.toBool(f.opt("uncode")) && !e.optString("medcode").isEmpty()) continue;
            if (WebService.toBool(f.opt("changed")) && !status.equals("10")) continue;
            if (f.optInt("site_id") > 0 && siteOf(ws, rec) != f.optInt("site_id")) continue;
            if (!f.optString("spi").trim().isEmpty() && !sub.optString("sub_profile_id").toLowerCase(Locale.ROOT)
                    .contains(f.optString("spi").trim().toLowerCase(Locale.ROOT))) continue;
            if (!f.optString("mc_term").trim().isEmpty() && !e.optString("medterm").toLowerCase(Locale.ROOT)
                    .contains(f.optString("mc_term").trim().toLowerCase(Locale.ROOT))) continue;
            String when = e.optString("event_date", rec.optString("trans_date"));
            if (!inRange(when, f.optString("lo_date"), f.optString("hi_date"))) continue;
            list.put(new JSONObject().put("sub_profile_id", sub.optString("sub_profile_id")).put("event_date_txt", show(when))
                    .put("form_status", String.valueOf(rec.optInt("form_status", 1))).put("medterm", e.optString("medterm"))
                    .put("medcode", e.optString("medcode")).put("match_status", match)
                    .put("match_details", e.optJSONArray("match_details") == null ? new JSONArray() : e.getJSONArray("match_details"))
                    .put("mcrec_comment", e.optString("mcrec_comment")).put("mcrec_curr_status", status)
                    .put("reason_required", WebService.toBool(rec.opt("reason_required")) ? 1 : 0)
                    .put("man_query", manualQueries.contains(rec.optInt("trans_id")) ? 1 : 0)
                    .put("trans_id", rec.optInt("trans_id")).put("form_id", rec.optInt("form_id"))
                    .put("prot_id", rec.optInt("ver_id", sub.optInt("sub_ver_id"))).put("sub_id", rec.optInt("sub_id"))
                    .put("site_id", siteOf(ws, rec)).put("vee_id", rec.optInt("vee_id", -1)).put("int_id", rec.optInt("int_id"))
                    .put("meddra_fld_fid", e.optInt("meddra_fld_fid")));
        }
        return new JSONObject().put("code_list", list);
    }

    static JSONObject codingFilter(WebService ws, WebService.Request r, int mcId) throws JSONException {
        JSONObject p = prefs(ws, r);
        JSONObject all = p.optJSONObject("coding_filters");
        if (all == null) p.put("coding_filters", all = new JSONObject());
        JSONObject f = all.optJSONObject(String.valueOf(mcId));
        if (f == null) all.put(String.valueOf(mcId), f = new JSONObject().put("match_status", 1).put("mc_status", 1).put("site_id", -1));
        return f;
    }

    private static JSONObject codingFilterReply(WebService ws, WebService.Request r, int mcId) throws JSONException {
        JSONObject f = codingFilter(ws, r, mcId);
        return new JSONObject().put("match_status", f.optInt("match_status", 1)).put("mc_status", f.optInt("mc_status", 1))
                .put("site_id", f.optInt("site_id", -1)).put("spi", f.optString("spi")).put("mc_term", f.optString("mc_term"))
                .put("lo_date", f.optString("lo_date")).put("hi_date", f.optString("hi_date"))
                .put("uncode", WebService.toBool(f.opt("uncode"))).put("changed", WebService.toBool(f.opt("changed")));
    }

    private static JSONObject saveCodingFilter(WebService ws, WebService.Request r) throws JSONException {
        JSONObject f = codingFilter(ws, r, r.i("mc_id"));
        for (String k : new String[]{"match_status", "mc_status", "site_id", "spi", "mc_term", "lo_date", "hi_date", "uncode", "changed"})
            if (r.json().has(k)) f.put(k, r.json().get(k));
        return new JSONObject();
    }

    /** The set-up's entries named by the posted records (trans_id + meddra_fld_fid), with each posted record. */
    static List<JSONObject[]> entries(WebService ws, WebService.Request r) throws JSONException {
        JSONArray posted = r.json().optJSONArray("records");
        Set<Integer> mine = new HashSet<>();
        for (JSONObject rec : records(ws, r)) mine.add(rec.optInt("trans_id"));
        List<JSONObject[]> out = new ArrayList<>();
        for (int i = 0; posted != null && i < posted.length(); i++) {
            JSONObject p = posted.getJSONObject(i);
            for (JSONObject e : ws.findAll("coding_entries", "mc_id", r.i("mc_id")))
                if (e.optInt("trans_id") == p.optInt("trans_id") && e.optInt("meddra_fld_fid") == p.optInt("meddra_fld_fid")
                        && mine.contains(e.optInt("trans_id"))) out.add(new JSONObject[]{e, p});
        }
        return out;
    }

    /** A new or changed code: manual match, and a reviewed entry becomes "changed since review" (10). */
    static void setCode(JSONObject e, String code, String match, JSONArray details) throws JSONException {
        String status = e.optString("mcrec_curr_status");
        e.put("medcode", code).put("match_status", match).put("match_details", details == null ? new JSONArray() : details);
        if (status.equals("1") || status.equals("2")) e.put("mcrec_curr_status", "10");
    }

    private static JSONObject saveCodes(WebService ws, WebService.Request r) throws JSONException {
        if (codingConfig(ws, r, r.i("mc_id")) == null) return WebService.error("No such coding set-up");
        List<JSONObject[]> list = entries(ws, r);
        if (list.isEmpty()) return WebService.error("No coding records were sent");
        for (JSONObject[] ep : list) {
            String code = ep[1].optString("medcode").trim();
            if (!code.equals(ep[0].optString("medcode"))) setCode(ep[0], code, code.isEmpty() ? "" : "Manual", null);
        }
        return new JSONObject();
    }

    private static JSONObject reviewCodes(WebService ws, WebService.Request r) throws JSONException {
        JSONObject cfg = codingConfig(ws, r, r.i("mc_id"));
        if (cfg == null) return WebService.error("No such coding set-up");
        int level = r.i("review_level");
        if (roleId(r) != cfg.optInt(level == 2 ? "mc_role_2" : "mc_role_1")) return WebService.error("You may not review at this level");
        for (JSONObject[] ep : entries(ws, r)) {
            JSONObject e = ep[0];
            String status = e.optString("mcrec_curr_status");
            if (e.optString("medcode").isEmpty()) continue;
            if (level == 1 && (status.isEmpty() || status.equals("-1") || status.equals("10"))) e.put("mcrec_curr_status", "1");
            if (level == 2 && status.equals("1")) e.put("mcrec_curr_status", "2");
        }
        return new JSONObject();
    }

    /** Codes each term found in the set-up's dictionary; other terms get their closest entries as suggestions. */
    private static JSONObject autoCode(WebService ws, WebService.Request r) throws JSONException {
        JSONObject cfg = codingConfig(ws, r, r.i("mc_id"));
        if (cfg == null) return WebService.error("No such coding set-up");
        List<JSONObject> dict = ws.findAll("coding_dictionary", "mc_type", cfg.optInt("mc_type") > 1 ? 2 : 1);
        for (JSONObject[] ep : entries(ws, r)) {
            String term = ep[0].optString("medterm").trim().toLowerCase(Locale.ROOT);
            JSONObject best = null;
            double bestWeight = 0;
            for (JSONObject d : dict) {
                double w = similarity(term, d.optString("term").toLowerCase(Locale.ROOT));
                if (w > bestWeight) {
                    bestWeight = w;
                    best = d;
                }
            }
            if (best == null) continue;
            JSONArray details = new JSONArray().put(new JSONObject().put("llt_name", best.optString("llt_name", best.optString("term")))
                    .put("weight", bestWeight));
            if (bestWeight >= 1.0) setCode(ep[0], best.optString("code"), "Exact", details);
            else ep[0].put("match_status", "Partial").put("match_details", details);
        }
        return new JSONObject();
    }

    /** Shared words over all words of the two terms (1.0 when equal). */
    static double similarity(String a, String b) {
        if (a.equals(b)) return 1.0;
        Set<String> x = new HashSet<>(java.util.Arrays.asList(a.split("\\W+"))), y = new HashSet<>(java.util.Arrays.asList(b.split("\\W+")));
        x.remove("");
        y.remove("");
        if (x.isEmpty() || y.isEmpty()) return 0;
        Set<String> both = new HashSet<>(x);
        both.retainAll(y);
        Set<String> any = new HashSet<>(x);
        any.addAll(y);
        return Math.min(0.99, both.size() / (double) any.size());
    }

    private static JSONObject addToDictionary(WebService ws, WebService.Request r) throws JSONException {
        JSONObject cfg = codingConfig(ws, r, r.i("mc_id"));
        if (cfg == null) return WebService.error("No such coding set-up");
        String term = r.s("medterm").trim(), code = r.s("medcode").trim();
        if (term.isEmpty() || code.isEmpty()) return WebService.error("A term and a code are required");
        int type = cfg.optInt("mc_type") > 1 ? 2 : 1;
        for (JSONObject d : ws.findAll("coding_dictionary", "mc_type", type))
            if (d.optString("term").equalsIgnoreCase(term)) return WebService.error("The term is already in the dictionary");
        ws.insert("coding_dictionary", "dict_id", new JSONObject().put("mc_type", type).put("term", term).put("code", code)
                .put("llt_name", term).put("st_id", stId(r)));
        return new JSONObject();
    }

    /**
     * The dictionary entries closest to the term, best first. WHO Drug searches by name (1), code (2) or
     * ingredient (3); the filter's generic and preferred options narrow to entries marked so.
     */
    private static JSONObject searchDictionary(WebService ws, WebService.Request r) throws JSONException {
        String term = r.s("medterm").trim().toLowerCase(Locale.ROOT);
        int type = r.i("mc_type") > 1 ? 2 : 1, by = r.i("search_by"), filter = r.i("filter_by");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject d : ws.findAll("coding_dictionary", "mc_type", type)) {
            if (filter == 2 && !d.optBoolean("generic")) continue;
            if (filter == 3 && !d.optBoolean("preferred")) continue;
            if (filter == 4 && !(d.optBoolean("generic") && d.optBoolean("preferred"))) continue;
            String key = (by == 2 ? d.optString("code") : by == 3 ? d.optString("ingredient", d.optString("term")) : d.optString("term"))
                    .toLowerCase(Locale.ROOT);
            double w = by == 2 ? (key.startsWith(term) && !term.isEmpty() ? 1.0 : 0) : similarity(term, key);
            if (w <= 0) continue;
            hits.add(new JSONObject().put("term", d.optString("term")).put("code", d.optString("code"))
                    .put("llt_name", d.optString("llt_name", d.optString("term"))).put("weight", w));
        }
        sortRows(hits, "weight", true);
        return new JSONObject().put("result_list", new JSONArray(hits));
    }

    private static JSONObject saveComment(WebService ws, WebService.Request r) throws JSONException {
        List<JSONObject[]> list = entries(ws, r);
        if (list.isEmpty()) return WebService.error("No coding records were sent");
        for (JSONObject[] ep : list) ep[0].put("mcrec_comment", ep[1].optString("mcrec_comment"));
        return new JSONObject();
    }

    // ------------------------------------------------------------------ R13, R14 adjudication

    static JSONObject formData(JSONObject form) {
        Object d = parse(form.opt("form_data"));
        return d instanceof JSONObject ? (JSONObject) d : new JSONObject();
    }

    /** The study's forms marked for adjudication (form data "adjudicate": 1). */
    static List<JSONObject> adjudicatedForms(WebService ws, WebService.Request r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : ws.findAll("forms", "st_id", stId(r)))
            if (WebService.toInt(formData(f).opt("adjudicate")) == 1) out.add(f);
        out.sort(Comparator.comparingInt(f -> f.optInt("form_id")));
        return out;
    }

    static JSONObject adjudication(WebService ws, int trans, int userId) {
        for (JSONObject a : ws.findAll("adjudications", "trans_id", trans)) if (a.optInt("user_id") == userId) return a;
        return null;
    }

    static boolean assigned(WebService ws, int trans, int userId) {
        for (JSONObject a : ws.findAll("adj_assignments", "trans_id", trans)) if (a.optInt("user_id") == userId) return true;
        return false;
    }

    static JSONObject adjRow(WebService ws, JSONObject rec) throws JSONException {
        JSONObject row = recRow(ws, rec);
        return row.put("trans_date", rec.optString("trans_date")).put("trans_date_txt", show(rec.optString("trans_date")))
                .put("prot_id", row.optInt("ver_id")).put("fk_id", rec.optInt("fk_id", -1))
                .put("trans_adj_final", rec.optInt("trans_adj_final", -1));
    }

    /** The records assigned to the adjudicator, by the saved filter (0 all, 1 not yet adjudicated, 2 adjudicated). */
    private static JSONObject adjudicatorList(WebService ws, WebService.Request r, int userId) throws JSONException {
        if (userId != r.userId()) return WebService.error("You may only list your own adjudications");
        int filter = r.user.optInt("adj_filter_type");
        JSONArray list = new JSONArray();
        for (JSONObject rec : records(ws, r)) {
            if (!assigned(ws, rec.optInt("trans_id"), userId)) continue;
            JSONObject adj = adjudication(ws, rec.optInt("trans_id"), userId);
            if (filter == 1 && adj != null) continue;
            if (filter == 2 && adj == null) continue;
            list.put(adjRow(ws, rec).put("adj_trans_id", adj == null ? -1 : adj.optInt("adj_trans_id", adj.optInt("adj_id"))));
        }
        return new JSONObject().put("adj_rec_list", list).put("adj_filter_type", filter);
    }

    private static JSONObject adjudicatorFilter(WebService ws, WebService.Request r) throws JSONException {
        r.user.put("adj_filter_type", Math.max(0, r.i("adj_filter_type")));
        return new JSONObject();
    }

    static JSONArray choices(JSONObject form) throws JSONException {
        JSONArray c = formData(form).optJSONArray("adj_choices");
        return c == null ? new JSONArray() : new JSONArray(c.toString());
    }

    private static JSONObject moderatorForms(WebService ws, WebService.Request r) throws JSONException {
        JSONArray list = new JSONArray();
        List<JSONObject> forms = adjudicatedForms(ws, r);
        int current = r.user.optInt("adj_filter_form", -1);
        boolean found = false;
        for (JSONObject f : forms) {
            found |= f.optInt("form_id") == current;
            list.put(new JSONObject().put("form_id", f.optInt("form_id")).put("form_name", f.optString("form_name"))
                    .put("adj_text", formData(f).optString("adj_text")).put("adj_choices", choices(f)));
        }
        if (!found) current = forms.isEmpty() ? -1 : forms.get(0).optInt("form_id");
        return new JSONObject().put("adj_form_list", list).put("mod_filter_form", current);
    }

    /** The adjudication form's records that have adjudicators. */
    private static JSONObject moderatorVisits(WebService ws, WebService.Request r, int formId) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject rec : records(ws, r)) {
            if (rec.optInt("form_id") != formId || ws.findAll("adj_assignments", "trans_id", rec.optInt("trans_id")).isEmpty()) continue;
            list.put(adjRow(ws, rec));
        }
        return new JSONObject().put("visit_list", list);
    }

    /** Each assigned adjudicator of the record with the vote (-1 before voting). */
    private static JSONObject adjudicatorStatus(WebService ws, WebService.Request r, int trans) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject a : ws.findAll("adj_assignments", "trans_id", trans)) {
            JSONObject adj = adjudication(ws, trans, a.optInt("user_id"));
            list.put(new JSONObject().put("user_id", a.optInt("user_id")).put("user_name", userName(ws, a.optInt("user_id")))
                    .put("adj_date", adj == null ? "" : show(adj.optString("date"))).put("adj_id", adj == null ? -1 : adj.optInt("adj_id"))
                    .put("adj_value", adj == null ? -1 : WebService.toInt(adj.opt("adj_value"))));
        }
        return new JSONObject().put("adj_status_list", list);
    }

    /** The moderator's final outcome: one of the form's choices, on a record of the user's sites. */
    private static JSONObject saveOutcome(WebService ws, WebService.Request r) throws JSONException {
        if (!granted(ws, roleId(r), "99.20")) return WebService.error("You may not moderate adjudications");
        JSONObject rec = null;
        for (JSONObject x : records(ws, r)) if (x.optInt("trans_id") == r.i("trans_id")) rec = x;
        if (rec == null) return WebService.error("Choose a visit first");
        JSONObject form = ws.find("forms", "form_id", rec.optInt("form_id"));
        JSONArray c = form == null ? new JSONArray() : choices(form);
        boolean valid = false;
        for (int i = 0; i < c.length(); i++) valid |= c.getJSONObject(i).optInt("value") == r.i("final_value");
        if (!valid) return WebService.error("Choose the final outcome");
        rec.put("trans_adj_final", r.i("final_value"));
        return new JSONObject();
    }

    // ------------------------------------------------------------------ R24 exports

    /** Title, header row and row keys of each report export, by docType. */
    private static final Map<Integer, String[]> EXPORTS = new LinkedHashMap<>();

    static {
        EXPORTS.put(-1, new String[]{"Site User Audit", "Date|Site|User|Role|Transaction|Changed by",
                "aud_date_txt|site_name|user_name|role_name|aud_txn_txt|change_user"});
        EXPORTS.put(-5, new String[]{"Subject Record Change Audit", "Date|Subject|Form|Field|Old value|New value|Reason|User",
                "change_date|sub_profile_id|form_name|fld_label|oldvalue|newvalue|reason|change_user"});
        EXPORTS.put(-6, new String[]{"Subject Transaction Audit", "Date|Site|Subject|Visit|Form|Transaction|User",
                "aud_date_txt|site_name|sub_profile_id|int_name|form_name|aud_txn_txt|change_user"});
        EXPORTS.put(-7, new String[]{"Monitor Report", "Site|Subject|Form|Visit|Visit date|Status|Verified|Verified by|Open queries|Changed",
                "site_name|sub_profile_id|form_name|visit_type|visit_date|form_status_txt|init_verify_date|init_verify_user|query_count|changed_since_verify"});
        EXPORTS.put(-11, new String[]{"Study Event Report", "Date|Event|Signature|Status|Site|User|Record date|Subject|Form|Visit",
                "sea_date_txt|sea_event_txt|sea_sign_type_txt|form_status_txt|site_name|user_name|trans_date_txt|sub_profile_id|form_name|visit_type"});
        EXPORTS.put(-12, new String[]{"Rights Audit", "Date|App|Role|Right|Transaction|User",
                "rra_date_txt|app_name|role_name|right_name|right_transaction|user_name"});
        EXPORTS.put(-13, new String[]{"Query Summary", "Query type|Number|0-7 days|8-14 days|15-30 days|31-60 days|Over 60 days",
                "type|number|0|1|2|3|4"});
        EXPORTS.put(-14, new String[]{"File Repository", "File|Type|Date|User", "file_name|file_type|file_date_txt|user_name"});
        EXPORTS.put(-15, new String[]{"Blinded Field Audit", "Date|Function|User|Role|Form|Field",
                "fba_date_txt|fba_func_txt|user_email|role_name|form_name|field_name"});
        EXPORTS.put(-17, new String[]{"Version Override Audit", "Date|Form|Version|User|Reason",
                "override_date_txt|form_name|prot_version|user_name|reason"});
        EXPORTS.put(-10, new String[]{"Queries Report", "ID|Status|Participant|Date|Age|Type|Visit|Form|Field|Site|User|Description",
                "qu_id|qu_status_txt|sub_profile_id|qu_date|qu_age_txt|qu_type_txt|visit_type|form_name|qu_fld_name|site_name|qu_user_name|qu_desc"});
        String list = "site_name|sub_profile_id|int_name|int_date_txt|form_name";
        String head = "Site|Subject|Visit|Visit date|Form";
        EXPORTS.put(-18, new String[]{"Missed Visits", head, list});
        EXPORTS.put(-19, new String[]{"Saved Drafts", head, list});
        EXPORTS.put(-20, new String[]{"Data Changes Without Reason", head, list});
        EXPORTS.put(-21, new String[]{"CRFs With Open Query", head, list});
        EXPORTS.put(-22, new String[]{"Review Items", head, list});
    }

    private static Object export(WebService ws, WebService.Request r, int docType) throws JSONException, IOException {
        String[] spec = EXPORTS.get(docType);
        if (spec == null) return WebService.reply(404, WebService.error("404 No export " + docType));
        List<JSONObject> rows;
        switch (docType) {
            case -1: rows = auditRows(ws, r, 1); break;
            case -6: rows = auditRows(ws, r, 2); break;
            case -5: rows = auditRows(ws, r, 3); break;
            case -7: rows = monitorRows(ws, r); break;
            case -10: {
                rows = new ArrayList<>();
                JSONArray q = queryRows(ws, r);
                for (int i = 0; i < q.length(); i++) rows.add(q.getJSONObject(i));
                break;
            }
            case -11: rows = events(ws, r); break;
            case -12: rows = rightsAudit(ws, r); break;
            case -13: {
                rows = new ArrayList<>();
                JSONArray s = querySummaryData(ws, r).getJSONArray("report");
                for (int i = 0; i < s.length(); i++) rows.add(s.getJSONObject(i));
                break;
            }
            case -14: {
                rows = new ArrayList<>();
                JSONArray files = StudyRoutes.repoFiles(ws, r).getJSONArray("file_list");
                for (int i = 0; i < files.length(); i++) rows.add(files.getJSONObject(i));
                break;
            }
            case -15: rows = blindAudit(ws, r); break;
            case -17: rows = overrideRows(ws, r); break;
            case -22: {
                rows = new ArrayList<>();
                for (JSONObject l : reviewLevelsOf(ws, stId(r))) rows.addAll(awaitingReview(ws, r, l.optInt("wf_id")));
                break;
            }
            default: rows = filtered(ws, r, actionRows(ws, r, -docType - 17)); break;
        }
        List<String[]> table = new ArrayList<>();
        table.add(spec[1].split("\\|"));
        String[] keys = spec[2].split("\\|");
        for (JSONObject row : rows) {
            String[] cells = new String[keys.length];
            for (int i = 0; i < keys.length; i++) cells[i] = row.optString(keys[i]);
            table.add(cells);
        }
        return xlsx(spec[0], table);
    }

    /** A one-sheet Excel workbook (Office Open XML) holding the table, first row as header. */
    static byte[] xlsx(String title, List<String[]> table) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "[Content_Types].xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                    + "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/>"
                    + "<Override PartName=\"/xl/workbook.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml\"/>"
                    + "<Override PartName=\"/xl/worksheets/sheet1.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml\"/>"
                    + "</Types>");
            put(zip, "_rels/.rels", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                    + "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"xl/workbook.xml\"/>"
                    + "</Relationships>");
            put(zip, "xl/workbook.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                    + "<workbook xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" "
                    + "xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">"
                    + "<sheets><sheet name=\"" + esc(title.length() > 31 ? title.substring(0, 31) : title) + "\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>");
            put(zip, "xl/_rels/workbook.xml.rels", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                    + "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet\" Target=\"worksheets/sheet1.xml\"/>"
                    + "</Relationships>");
            StringBuilder sheet = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                    + "<worksheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\"><sheetData>");
            for (int r = 0; r < table.size(); r++) {
                sheet.append("<row r=\"").append(r + 1).append("\">");
                String[] cells = table.get(r);
                for (int c = 0; c < cells.length; c++) {
                    sheet.append("<c r=\"").append(column(c)).append(r + 1).append("\" t=\"inlineStr\"><is><t>")
                            .append(esc(cells[c])).append("</t></is></c>");
                }
                sheet.append("</row>");
            }
            sheet.append("</sheetData></worksheet>");
            put(zip, "xl/worksheets/sheet1.xml", sheet.toString());
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    static String column(int c) {
        StringBuilder s = new StringBuilder();
        for (int n = c + 1; n > 0; n = (n - 1) / 26) s.insert(0, (char) ('A' + (n - 1) % 26));
        return s.toString();
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
