package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the remote service's study set-up and form-builder paths (jobs T1-T39): the study
 * configuration and change-reason codes (/study/5, 6, 12, /query/6), protocol versions (/version/1-4,
 * 9) and migrating sites and subjects between them (GET /site/7, /version/5-7), the form builder (/system/6, /formcreate/1, 3, 5), randomization allocations (/rand/3, 4), the
 * file repository (/filerepo/1), site documents (/site/10) and cohorts (/visit/7).
 *
 * Records used (db keys): study_configs {st_id, the study's flags, def_startseq, study_status, proj_sites,
 * proj_subs, status_history[]}, query_codes {qc_id, st_id, qc_type (1-4 query codes, 5 change reasons),
 * qc_desc, qc_seq}, versions {ver_id, st_id, ver_version, ver_status (1 development, 2 released), ver_date,
 * ver_desc}, forms {form_id, level, st_id, host_id, form_name, form_type, form_parent, form_seq,
 * form_study_type, form_version, origin, device_type, date_created, form_data (JSON text)}, fb_defaults
 * {user_id, level, form_id}, rand_allocs {alloc_id, rand_id, alloc_seq, alloc_value, alloc_stratum,
 * sub_id, alloc_date}, repo_files {file_id, st_id, file_name, file_type, file_date, user_id},
 * site_docs {doc_id, st_id, doc_name}, site_doc_status {site_id, doc_id, doc_received, doc_date},
 * cohorts {coh_id, st_id, coh_desc, coh_default}, review_levels {wf_id, st_id, wf_seq, wf_status, wf_name, wf_desc,
 * wf_role_1, wf_sign, wf_soft, wf_fl}, form_docs {doc_id, st_id, doc_orig_name, doc_type}, consent_configs {st_id,
 * ic_track, ic_mail, ic_form, em_id, ic_cc, ic_cons_form, ic_cons_fld, doc_list[], site_docs[{form_id, fld_id}]},
 * externals {ext_id, st_id, ext_name, ext_form_id, ext_field_id, ext_int_id}, device_messages {msg_id, dev_id,
 * note_date, note_msg}, adj_assignments {trans_id, user_id}, coding_configs {mc_id, st_id, mc_name, mc_type, mc_form,
 * mc_desc_1, mc_role_1, mc_desc_2, mc_role_2}; also reads and writes users (their study membership {st_id, role_id,
 * site_ids[]}, grid_metrics, grid_coh_id, adj_filter_form), sites, roles, visits, visit_forms, subjects, records,
 * wipe_log. Users to sites (/site/5, 6, /user/11, 12, 16), review levels (/reviewlevel/1, 4-6), consent (/form/3-6,
 * 10, /epro/12), external variables (/external/1-3), the visit grid (/system/4, /visit/8, 9, 11, /user/27), device
 * messages (/device/1, 2), the schedule preview (/system/5), wiping a subject (/study/13), adjudication assignments (/adjudicate/1-6 but the form's
 * own /adjudicate/1/...) and coding configurations (/medcode/11, 12) are served here too. Deleting all study data
 * is POST /study/9 (GET /study/9 is the admin's wipe-log read).
 */
class StudyRoutes {

    /** The study configuration flags, all booleans, as /study/5 answers them and /study/6 stores them. */
    static final String[] FLAGS = {"use_inventory", "userand", "usesitedoc", "usesev", "forcesp", "omitsp",
            "use_site_id_no", "save_draft", "use_intdate_entry", "no_vow", "epro", "prot_man", "use_timeout",
            "use_two_factor", "flsv", "ori", "omitdate", "lrv", "use_cohort", "studywide_seq", "start_seq", "audit",
            "audit_reason", "audit_use_code", "audit_copy_reason", "grouped_visits", "use_adj", "disp_tl",
            "blind_email", "epro_access", "def_interval"};

    static final int CHANGE_REASON = 5;

    static void register(WebService ws) {
        // menu and T1: study configuration and change-reason codes
        ws.on("GET", "/study/5", r -> studyConfig(ws, r));
        ws.on("POST", "/study/6", r -> saveStudyConfig(ws, r));
        ws.on("POST", "/study/12", r -> saveReasonSequence(ws, r));
        ws.on("POST", "/query/6", r -> deleteCode(ws, r));
        // T8: protocol versions
        ws.on("GET", "/version/1", r -> versionList(ws, r));
        ws.on("POST", "/version/2", r -> addVersion(ws, r));
        ws.on("POST", "/version/3", r -> publishVersion(ws, r));
        ws.on("POST", "/version/4", r -> deleteVersion(ws, r));
        ws.on("POST", "/version/9", r -> applyVersionToSites(ws, r));
        // T8: migrating sites and subjects between versions
        ws.on("GET", "/site/7", r -> migrationSites(ws, r));
        ws.on("POST", "/version/5", r -> versionToSubject(ws, r));
        ws.on("POST", "/version/6", r -> versionToSite(ws, r));
        ws.on("POST", "/version/7", r -> releaseVersions(ws, r));
        // T33/T34: form builder
        ws.on("POST", "/system/6", r -> builderLoad(ws, r));
        ws.on("POST", "/formcreate/1", r -> saveForm(ws, r));
        ws.on("GET", "/formcreate/1/{level}", r -> formList(ws, r, r.intParam("level")));
        ws.on("POST", "/formcreate/3", r -> setDefaultForm(ws, r));
        ws.on("POST", "/formcreate/5", r -> deleteForms(ws, r));
        // T10: randomization allocations
        ws.on("GET", "/rand/3/{rand_id}", r -> allocations(ws, r.intParam("rand_id")));
        ws.on("POST", "/rand/4/{rand_id}", r -> uploadAllocations(ws, r, r.intParam("rand_id")));
        // T16: file repository
        ws.on("GET", "/filerepo/1", r -> repoFiles(ws, r));
        // T32: one site's documents
        ws.on("GET", "/site/10/{site_id}", r -> siteDocs(ws, r, r.intParam("site_id")));
        ws.on("POST", "/site/10", r -> saveSiteDoc(ws, r));
        // T11: cohorts
        ws.on("POST", "/visit/7", r -> saveCohort(ws, r));
        // T2: study status
        ws.on("POST", "/study/7", r -> changeStatus(ws, r));
        ws.on("POST", "/study/8", r -> resetStatus(ws, r));
        ws.on("POST", "/study/9", r -> deleteStudyData(ws, r));
        // T7: query management codes
        ws.on("GET", "/query/8", r -> queryCodes(ws, r));
        ws.on("POST", "/query/5", r -> saveQueryCodes(ws, r));
        // T14: rebuild the missed-visit table
        ws.on("POST", "/missedvisit/{sub}", r -> rebuildMissedVisits(ws, r));
        // T17: ePRO notifications
        ws.on("GET", "/epro/3", r -> eproSettings(ws, r));
        ws.on("POST", "/epro/7", r -> saveEproSettings(ws, r));
        // T20: HealthKit categories
        ws.on("GET", "/activity/1", r -> healthKit(ws, r));
        ws.on("POST", "/activity/3", r -> saveHealthKit(ws, r));
        // T11: scheduled visits (the list editor)
        ws.on("GET", "/visit/1/{ver}", r -> intervals(ws, r));
        ws.on("GET", "/visit/1", r -> activities(ws, r));
        ws.on("POST", "/visit/1", r -> saveInterval(ws, r));
        ws.on("POST", "/visit/3", r -> deleteInterval(ws, r));
        ws.on("POST", "/visit/2", r -> intervalSequence(ws, r));
        // T12: unscheduled visits (events)
        ws.on("GET", "/form/6/{ver}", r -> versionForms(ws, r, r.intParam("ver")));
        ws.on("GET", "/visit/2/{ver}", r -> eventList(ws, r));
        ws.on("POST", "/visit/4", r -> saveEvent(ws, r));
        ws.on("POST", "/visit/5", r -> deleteEvent(ws, r));
        ws.on("POST", "/visit/6", r -> eventSequence(ws, r));
        // T10: randomizations
        ws.on("GET", "/visit/4", r -> intervalNames(ws, r));
        ws.on("GET", "/rand/1", r -> randomizations(ws, r));
        ws.on("POST", "/rand/1", r -> saveRandomization(ws, r));
        ws.on("POST", "/rand/2", r -> deleteRandomization(ws, r));
        // T13: eDiaries
        ws.on("GET", "/epro/1", r -> diaries(ws, r));
        ws.on("POST", "/epro/3", r -> saveDiary(ws, r));
        ws.on("POST", "/epro/4", r -> diarySequence(ws, r));
        ws.on("POST", "/epro/5", r -> deleteDiary(ws, r));
        // the study's forms with their fields (randomization, external variables, coding, visits)
        ws.on("GET", "/form/2", r -> studyForms(ws, r));
        // T4: users to sites
        ws.on("GET", "/site/6", r -> sitesWithUsers(ws, r));
        ws.on("GET", "/user/16", r -> staffUsers(ws, r));
        ws.on("POST", "/site/5", r -> addUserToSite(ws, r));
        ws.on("POST", "/user/11", r -> changeStudyRole(ws, r));
        ws.on("POST", "/user/12", r -> removeUserFromSite(ws, r));
        // T5: review workflow levels
        ws.on("GET", "/reviewlevel/1", r -> reviewLevels(ws, r));
        ws.on("POST", "/reviewlevel/4", r -> saveReviewLevel(ws, r));
        ws.on("POST", "/reviewlevel/5", r -> reviewLevelSequence(ws, r));
        ws.on("POST", "/reviewlevel/6", r -> deleteReviewLevel(ws, r));
        // T6: informed consent configuration
        ws.on("GET", "/form/3", r -> eproForms(ws, r));
        ws.on("GET", "/form/4", r -> siteDocForms(ws, r));
        ws.on("GET", "/form/5", r -> formDocs(ws, r));
        ws.on("GET", "/form/6", r -> consentConfig(ws, r));
        ws.on("POST", "/form/10", r -> saveConsentConfig(ws, r));
        ws.on("POST", "/epro/12", r -> populatePaperConsent(ws, r));
        // T9: external variables
        ws.on("GET", "/external/1", r -> intervalNames(ws, r));
        ws.on("GET", "/external/2", r -> externals(ws, r));
        ws.on("POST", "/external/1", r -> saveExternal(ws, r));
        ws.on("POST", "/external/2", r -> deleteExternal(ws, r));
        ws.on("POST", "/external/3", r -> externalDependencies(ws, r));
        // T11: the visit grid
        ws.on("POST", "/system/4", r -> visitGrid(ws, r));
        ws.on("POST", "/visit/8", r -> gridSequence(ws, r));
        ws.on("POST", "/visit/9", r -> gridCohort(ws, r));
        ws.on("POST", "/visit/11", r -> saveGrid(ws, r));
        ws.on("POST", "/user/27", r -> saveGridMetrics(ws, r));
        ws.on("POST", "/system/5", r -> visitPreview(ws, r));
        // T15: push messages to a device (TOC paths)
        ws.on("GET", "/device/2/{dev_id}", r -> deviceMessages(ws, r.intParam("dev_id")));
        ws.on("POST", "/device/1", r -> sendDeviceMessage(ws, r));
        // T18: wipe a subject
        ws.on("POST", "/study/13", r -> wipeSubject(ws, r));
        // T19: records to adjudicators
        ws.on("GET", "/adjudicate/1", r -> adjudicatedForms(ws, r));
        ws.on("GET", "/adjudicate/2/{form}", r -> adjudicators(ws, r, r.intParam("form")));
        ws.on("POST", "/adjudicate/3", r -> adjudicationFilter(ws, r));
        ws.on("GET", "/adjudicate/4/{form}", r -> adjudicationRecords(ws, r, r.intParam("form")));
        ws.on("POST", "/adjudicate/5", r -> assignAdjudicator(ws, r));
        ws.on("POST", "/adjudicate/6", r -> unassignAdjudicator(ws, r));
        // T21: medical-coding configurations (the list, GET /medcode/1, is ReportRoutes')
        ws.on("POST", "/medcode/11", r -> saveCodingConfig(ws, r));
        ws.on("POST", "/medcode/12", r -> deleteCodingConfig(ws, r));
    }

    // ------------------------------------------------------------------ study configuration

    static int studyId(JSONObject user) {
        return user.optInt("current_study_id");
    }

    static JSONObject config(WebService ws, int stId) throws JSONException {
        JSONObject cfg = ws.find("study_configs", "st_id", stId);
        if (cfg == null) {
            cfg = new JSONObject().put("st_id", stId).put("study_status", 1).put("status_history", new JSONArray());
            ws.insert("study_configs", null, cfg);
        }
        return cfg;
    }

    static boolean subjectsExist(WebService ws, int stId) {
        return !ws.findAll("subjects", "st_id", stId).isEmpty();
    }

    static List<JSONObject> codes(WebService ws, int stId, int type) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : ws.findAll("query_codes", "st_id", stId)) if (c.optInt("qc_type") == type) out.add(c);
        out.sort(Comparator.comparingInt(c -> WebService.toInt(c.opt("qc_seq"))));
        return out;
    }

    private static JSONObject studyConfig(WebService ws, WebService.Request r) throws JSONException {
        int stId = studyId(r.user);
        JSONObject cfg = config(ws, stId);
        JSONObject out = new JSONObject();
        for (String flag : FLAGS) out.put(flag, cfg.optBoolean(flag));
        JSONObject ic = ws.find("consent_configs", "st_id", stId);
        out.put("use_consent", ic != null && ic.optBoolean("ic_track"));
        out.put("def_startseq", cfg.optString("def_startseq"));
        out.put("study_status", cfg.optInt("study_status", 1));
        out.put("status_history", cfg.optJSONArray("status_history") == null ? new JSONArray() : cfg.getJSONArray("status_history"));
        out.put("sub_exist", subjectsExist(ws, stId));
        out.put("proj_sites", cfg.optString("proj_sites"));
        out.put("proj_subs", cfg.optString("proj_subs"));
        JSONArray reasons = new JSONArray();
        for (JSONObject c : codes(ws, stId, CHANGE_REASON)) {
            reasons.put(new JSONObject().put("qc_id", c.optInt("qc_id")).put("qc_desc", c.optString("qc_desc"))
                    .put("qc_seq", WebService.toInt(c.opt("qc_seq"))));
        }
        out.put("ch_reason_list", reasons);
        return out;
    }

    private static JSONObject saveStudyConfig(WebService ws, WebService.Request r) throws JSONException {
        int stId = studyId(r.user);
        JSONObject cfg = config(ws, stId);
        JSONObject body = r.json();
        // Version control can only change while the study is in set-up (status 1) with no subjects.
        boolean vcChange = WebService.toBool(body.opt("prot_man")) != cfg.optBoolean("prot_man");
        if (vcChange && (cfg.optInt("study_status", 1) != 1 || subjectsExist(ws, stId)))
            return WebService.error("Version control can only be changed before the study has subjects");
        for (String flag : FLAGS) if (body.has(flag)) cfg.put(flag, WebService.toBool(body.opt(flag)));
        cfg.put("def_startseq", r.s("def_startseq"));
        cfg.put("proj_sites", r.s("proj_sites"));
        cfg.put("proj_subs", r.s("proj_subs"));
        saveReasons(ws, stId, body.optJSONArray("reason_list"));
        return new JSONObject();
    }

    /** Stores the codes in list order: qc_id -1 adds a code, any other id updates that code. */
    private static void saveReasons(WebService ws, int stId, JSONArray list) throws JSONException {
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            int qcId = WebService.toInt(item.opt("qc_id"));
            JSONObject code = qcId > 0 ? ws.find("query_codes", "qc_id", qcId) : null;
            if (code == null) {
                code = ws.insert("query_codes", "qc_id", new JSONObject().put("st_id", stId).put("qc_type", CHANGE_REASON));
            }
            code.put("qc_desc", item.optString("qc_desc"));
            code.put("qc_seq", WebService.toInt(item.opt("qc_seq")));
        }
    }

    private static JSONObject saveReasonSequence(WebService ws, WebService.Request r) throws JSONException {
        JSONArray list = r.json().optJSONArray("reason_list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            JSONObject code = ws.find("query_codes", "qc_id", WebService.toInt(item.opt("qc_id")));
            if (code != null) code.put("qc_seq", WebService.toInt(item.opt("qc_seq")));
        }
        return new JSONObject();
    }

    private static JSONObject deleteCode(WebService ws, WebService.Request r) {
        int qcId = r.i("qc_id");
        JSONObject code = ws.find("query_codes", "qc_id", qcId);
        if (code == null || code.optInt("st_id") != studyId(r.user)) return WebService.error("No such code");
        ws.remove("query_codes", "qc_id", qcId);
        return new JSONObject();
    }

    // ------------------------------------------------------------------ versions

    static List<JSONObject> versions(WebService ws, int stId) {
        List<JSONObject> out = ws.findAll("versions", "st_id", stId);
        out.sort(Comparator.comparingInt(v -> v.optInt("ver_id")));
        return out;
    }

    /** The version forms are built in: the one in development, else the latest. */
    static JSONObject currentVersion(WebService ws, int stId) {
        JSONObject last = null;
        for (JSONObject v : versions(ws, stId)) {
            if (v.optInt("ver_status") == 1) return v;
            last = v;
        }
        return last;
    }

    private static JSONObject versionList(WebService ws, WebService.Request r) throws JSONException {
        int stId = studyId(r.user);
        JSONArray list = new JSONArray();
        for (JSONObject v : versions(ws, stId)) {
            list.put(new JSONObject().put("ver_id", v.optInt("ver_id")).put("ver_version", v.optString("ver_version"))
                    .put("ver_status", v.optInt("ver_status"))
                    .put("ver_status_txt", v.optInt("ver_status") == 1 ? "Development" : "Released")
                    .put("ver_date", v.optString("ver_date")).put("ver_desc", v.optString("ver_desc")));
        }
        return new JSONObject().put("ver_list", list).put("use_version_control", config(ws, stId).optBoolean("prot_man"));
    }

    private static JSONObject addVersion(WebService ws, WebService.Request r) throws JSONException {
        int stId = studyId(r.user);
        String label = r.s("ver_version").trim();
        if (label.isEmpty()) return WebService.error("A version label is required");
        for (JSONObject v : versions(ws, stId)) {
            if (v.optInt("ver_status") == 1) return WebService.error("Only one version may be in development");
            if (v.optString("ver_version").equalsIgnoreCase(label)) return WebService.error("That version already exists");
        }
        JSONObject v = ws.insert("versions", "ver_id", new JSONObject().put("st_id", stId).put("ver_version", label)
                .put("ver_status", 1).put("ver_date", r.s("ver_date")).put("ver_desc", r.s("ver_desc")));
        // A new version starts from the forms of the latest one.
        JSONObject prev = null;
        for (JSONObject o : versions(ws, stId)) if (o != v) prev = o;
        if (prev != null) {
            for (JSONObject f : ws.findAll("forms", "st_id", stId)) {
                if (f.optInt("level") == 3 && f.optInt("form_version") == prev.optInt("ver_id")) {
                    JSONObject copy = new JSONObject(f.toString());
                    copy.remove("form_id");
                    copy.put("form_version", v.optInt("ver_id"));
                    ws.insert("forms", "form_id", copy);
                }
            }
        }
        return new JSONObject().put("ver_id", v.optInt("ver_id"));
    }

    private static JSONObject publishVersion(WebService ws, WebService.Request r) throws JSONException {
        JSONObject v = ws.find("versions", "ver_id", r.i("ver_id"));
        if (v == null || v.optInt("st_id") != studyId(r.user)) return WebService.error("No such version");
        if (v.optInt("ver_status") != 1) return WebService.error("The version is already released");
        v.put("ver_status", 2);
        return new JSONObject();
    }

    private static JSONObject deleteVersion(WebService ws, WebService.Request r) {
        JSONObject v = ws.find("versions", "ver_id", r.i("ver_id"));
        if (v == null || v.optInt("st_id") != studyId(r.user)) return WebService.error("No such version");
        if (v.optInt("ver_status") != 1) return WebService.error("A released version cannot be deleted");
        ws.remove("versions", "ver_id", v.optInt("ver_id"));
        return new JSONObject();
    }

    /** Version control has just been switched on: every site of the study gets the current version. */
    private static JSONObject applyVersionToSites(WebService ws, WebService.Request r) throws JSONException {
        int stId = studyId(r.user);
        JSONObject v = currentVersion(ws, stId);
        if (v == null) {
            v = ws.insert("versions", "ver_id", new JSONObject().put("st_id", stId).put("ver_version", "1.0")
                    .put("ver_status", 1).put("ver_date", ws.today().toString()).put("ver_desc", ""));
        }
        for (JSONObject site : ws.findAll("sites", "st_id", stId)) site.put("site_version", v.optInt("ver_id"));
        return new JSONObject();
    }

    private static String versionLabel(WebService ws, int verId) {
        JSONObject v = ws.find("versions", "ver_id", verId);
        return v == null ? "" : v.optString("ver_version");
    }

    /** The study's sites with their version and their subjects with theirs, for migrating. */
    private static JSONObject migrationSites(WebService ws, WebService.Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject site : ws.findAll("sites", "st_id", studyId(r.user))) {
            JSONArray subs = new JSONArray();
            for (JSONObject sub : ws.findAll("subjects", "site_id", site.optInt("site_id")))
                subs.put(new JSONObject().put("sub_id", sub.optInt("sub_id")).put("sub_profile_id", sub.optString("sub_profile_id"))
                        .put("sub_ver_id", sub.optInt("sub_ver_id")).put("sub_version", versionLabel(ws, sub.optInt("sub_ver_id"))));
            list.put(new JSONObject().put("site_id", site.optInt("site_id")).put("site_name", site.optString("site_name"))
                    .put("site_type", site.optInt("site_type")).put("site_type_txt", site.optInt("site_type") == 1 ? "Provider" : "Administrative")
                    .put("site_active_txt", site.optInt("site_active") == 1 ? "Active" : "Inactive")
                    .put("site_version", versionLabel(ws, site.optInt("site_version"))).put("subject_list", subs));
        }
        return new JSONObject().put("site_list", list);
    }

    /** The version of the study with the request's ver_id, or null. */
    private static JSONObject studyVersion(WebService ws, WebService.Request r) {
        JSONObject v = ws.find("versions", "ver_id", r.i("ver_id"));
        return v != null && v.optInt("st_id") == studyId(r.user) ? v : null;
    }

    private static JSONObject versionToSubject(WebService ws, WebService.Request r) throws JSONException {
        JSONObject v = studyVersion(ws, r);
        JSONObject sub = ws.find("subjects", "sub_id", r.i("sub_id"));
        if (v == null) return WebService.error("No such version");
        if (sub == null || sub.optInt("st_id") != studyId(r.user)) return WebService.error("No such subject");
        JSONObject site = ws.find("sites", "site_id", sub.optInt("site_id"));
        if (v.optInt("ver_status") == 1 && site != null && site.optInt("site_type") == 1)
            return WebService.error("A version in development cannot go to a subject of a provider site");
        sub.put("sub_ver_id", v.optInt("ver_id"));
        return new JSONObject();
    }

    private static JSONObject versionToSite(WebService ws, WebService.Request r) throws JSONException {
        JSONObject v = studyVersion(ws, r);
        JSONObject site = ws.find("sites", "site_id", r.i("site_id"));
        if (v == null) return WebService.error("No such version");
        if (site == null || site.optInt("st_id") != studyId(r.user)) return WebService.error("No such site");
        if (v.optInt("ver_status") == 1 && site.optInt("site_type") == 1)
            return WebService.error("A version in development cannot go onto a provider site");
        site.put("site_version", v.optInt("ver_id")).put("site_app_date", r.s("site_app_date"));
        if (r.b("migrate_subjects"))
            for (JSONObject sub : ws.findAll("subjects", "site_id", site.optInt("site_id"))) sub.put("sub_ver_id", v.optInt("ver_id"));
        return new JSONObject();
    }

    /** Releases the study's versions still in development. */
    private static JSONObject releaseVersions(WebService ws, WebService.Request r) throws JSONException {
        for (JSONObject v : versions(ws, studyId(r.user))) if (v.optInt("ver_status") == 1) v.put("ver_status", 2);
        return new JSONObject();
    }

    // ------------------------------------------------------------------ form builder

    /** The forms of a level that the user can reach: admin forms (1), the host's (2), the study's (3). */
    static List<JSONObject> forms(WebService ws, JSONObject user, int level) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : ws.all("forms")) {
            if (f.optInt("level") != level) continue;
            if (level == 2 && f.optInt("host_id") != user.optInt("current_host_id")) continue;
            if (level == 3 && f.optInt("st_id") != studyId(user)) continue;
            out.add(f);
        }
        out.sort(Comparator.comparingInt(f -> f.optInt("form_id")));
        return out;
    }

    static String formTypeText(int type) {
        switch (type) {
            case 1: return "User Form";
            case 2: return "Site Form";
            case 3: return "Participant Form";
            case 4: return "Host Form";
            case 5: return "Study Form";
            default: return "Form";
        }
    }

    private static JSONObject defaultForm(WebService ws, JSONObject user, int level) {
        for (JSONObject d : ws.findAll("fb_defaults", "user_id", user.optInt("user_id"))) {
            if (d.optInt("level") != level) continue;
            JSONObject f = ws.find("forms", "form_id", d.optInt("form_id"));
            if (f != null && forms(ws, user, level).contains(f)) return f;
        }
        return null;
    }

    private static void rememberDefault(WebService ws, JSONObject user, int level, int formId) throws JSONException {
        for (JSONObject d : ws.findAll("fb_defaults", "user_id", user.optInt("user_id"))) {
            if (d.optInt("level") == level) {
                d.put("form_id", formId);
                return;
            }
        }
        ws.insert("fb_defaults", null, new JSONObject().put("user_id", user.optInt("user_id")).put("level", level).put("form_id", formId));
    }

    private static JSONObject builderLoad(WebService ws, WebService.Request r) throws JSONException {
        int level = r.i("level");
        int stId = studyId(r.user);
        JSONObject out = new JSONObject();
        JSONObject f = defaultForm(ws, r.user, level);
        boolean protMan = level == 3 && config(ws, stId).optBoolean("prot_man");
        JSONObject ver = level == 3 ? currentVersion(ws, stId) : null;
        out.put("form_name", f == null ? "" : f.optString("form_name"));
        out.put("form_id", f == null ? -1 : f.optInt("form_id"));
        out.put("form_parent", f == null ? -1 : f.optInt("form_parent", -1));
        out.put("form_type", f == null ? (level == 3 ? 3 : 1) : f.optInt("form_type"));
        out.put("form_study_type", f == null ? -1 : f.optInt("form_study_type", -1));
        out.put("form_data", f == null ? "" : f.optString("form_data"));
        out.put("ver_id", ver == null ? 0 : ver.optInt("ver_id"));
        out.put("ver_status", ver == null ? 1 : ver.optInt("ver_status"));
        out.put("ver_text", ver == null ? "" : ver.optString("ver_version"));
        out.put("prot_man", protMan);
        JSONArray roles = new JSONArray();
        for (JSONObject role : ws.all("roles")) {
            if (!role.optString("role_level").equals(level == 3 ? "study" : level == 2 ? "host" : "admin")) continue;
            roles.put(new JSONObject().put("role_id", role.optInt("role_id")).put("role_desc", role.optString("role_desc"))
                    .put("role_name", role.optString("role_desc")).put("role_hierarchy", role.optInt("role_hierarchy")));
        }
        out.put("role_list", roles);
        JSONArray intervals = new JSONArray();
        if (level == 3) {
            for (JSONObject v : ws.findAll("visits", "st_id", stId))
                intervals.put(new JSONObject().put("int_id", v.optInt("int_id")).put("int_name", v.optString("int_name")));
        }
        out.put("int_list", intervals);
        JSONArray rands = new JSONArray();
        if (level == 3) {
            for (JSONObject rd : ws.findAll("randomizations", "st_id", stId))
                rands.put(new JSONObject().put("rand_id", rd.optInt("rand_id")).put("rand_name", rd.optString("rand_name")));
        }
        out.put("rand_list", rands);
        out.put("adjudicator_forms", new JSONArray());
        out.put("device_list", new JSONArray());
        out.put("review_level_config", new JSONArray());
        FormBuilderRoutes.builderLists(ws, r.user, level, out);
        return out;
    }

    /** form_id -1 (or 0) stores a new form; its id is written into the form data's "formid" too. */
    private static JSONObject saveForm(WebService ws, WebService.Request r) throws JSONException {
        int level = r.i("level");
        String name = r.s("form_name").trim();
        if (name.isEmpty()) return WebService.error("A form name is required");
        JSONObject data;
        try {
            data = new JSONObject(r.s("form_data"));
        } catch (JSONException e) {
            return WebService.error("The form data is not valid");
        }
        int formId = r.i("form_id");
        JSONObject f = formId > 0 ? ws.find("forms", "form_id", formId) : null;
        if (formId > 0 && (f == null || !forms(ws, r.user, level).contains(f))) return WebService.error("No such form");
        for (JSONObject other : forms(ws, r.user, level)) {
            if (other != f && other.optString("form_name").equalsIgnoreCase(name)
                    && (level != 3 || other.optInt("form_version") == formVersion(ws, r.user)))
                return WebService.error("A form with this name already exists");
        }
        if (f == null) {
            f = ws.insert("forms", "form_id", new JSONObject().put("level", level).put("origin", 2)
                    .put("date_created", ws.today().toString()).put("device_type", 0));
            if (level == 2) f.put("host_id", r.user.optInt("current_host_id"));
            if (level == 3) {
                f.put("st_id", studyId(r.user));
                f.put("form_version", formVersion(ws, r.user));
            }
        }
        data.put("formid", f.optInt("form_id"));
        f.put("form_name", name);
        f.put("form_type", r.i("form_type"));
        f.put("form_study_type", r.i("form_study_type"));
        f.put("form_parent", r.json().has("form_parent") ? r.i("form_parent") : -1);
        f.put("form_seq", r.i("form_seq"));
        f.put("form_data", data.toString());
        rememberDefault(ws, r.user, level, f.optInt("form_id"));
        return new JSONObject().put("form_id", f.optInt("form_id"));
    }

    private static int formVersion(WebService ws, JSONObject user) {
        JSONObject v = currentVersion(ws, studyId(user));
        return v == null ? 0 : v.optInt("ver_id");
    }

    private static JSONObject formList(WebService ws, WebService.Request r, int level) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject f : forms(ws, r.user, level)) {
            JSONObject ver = ws.find("versions", "ver_id", f.optInt("form_version"));
            int device = f.optInt("device_type");
            list.put(new JSONObject().put("form_id", f.optInt("form_id")).put("form_name", f.optString("form_name"))
                    .put("form_type", f.optInt("form_type")).put("form_type_txt", formTypeText(f.optInt("form_type")))
                    .put("form_parent", f.optInt("form_parent", -1)).put("form_version", f.optInt("form_version"))
                    .put("form_version_txt", ver == null ? "" : ver.optString("ver_version"))
                    .put("form_seq", f.optInt("form_seq")).put("origin", f.optInt("origin", 2))
                    .put("date_created", f.optString("date_created")).put("device_type", device)
                    .put("form_device_type", device == 1 ? "Phone" : device == 2 ? "Tablet" : "")
                    .put("form_study_type", f.optInt("form_study_type", -1)).put("form_data", f.optString("form_data")));
        }
        return new JSONObject().put("form_list", list);
    }

    private static JSONObject setDefaultForm(WebService ws, WebService.Request r) throws JSONException {
        int level = r.i("level");
        JSONObject f = ws.find("forms", "form_id", r.i("form_id"));
        if (f == null || !forms(ws, r.user, level).contains(f)) return WebService.error("No such form");
        rememberDefault(ws, r.user, level, f.optInt("form_id"));
        return new JSONObject();
    }

    /** Study forms of a released version cannot be deleted. */
    private static JSONObject deleteForms(WebService ws, WebService.Request r) {
        int level = r.i("level");
        JSONArray ids = r.json().optJSONArray("forms");
        List<JSONObject> mine = forms(ws, r.user, level);
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject f = ws.find("forms", "form_id", WebService.toInt(ids.opt(i)));
            if (f == null || !mine.contains(f)) return WebService.error("No such form");
            JSONObject ver = ws.find("versions", "ver_id", f.optInt("form_version"));
            if (level == 3 && ver != null && ver.optInt("ver_status") != 1)
                return WebService.error("Forms of a released version cannot be deleted");
        }
        for (int i = 0; ids != null && i < ids.length(); i++) {
            int id = WebService.toInt(ids.opt(i));
            ws.remove("forms", "form_id", id);
            ws.remove("fb_defaults", "form_id", id);
        }
        return new JSONObject();
    }

    // ------------------------------------------------------------------ randomization allocations

    private static JSONObject allocations(WebService ws, int randId) throws JSONException {
        List<JSONObject> allocs = ws.findAll("rand_allocs", "rand_id", randId);
        allocs.sort(Comparator.comparingInt(a -> a.optInt("alloc_seq")));
        JSONArray list = new JSONArray();
        for (JSONObject a : allocs) {
            JSONObject sub = a.optInt("sub_id") > 0 ? ws.find("subjects", "sub_id", a.optInt("sub_id")) : null;
            JSONObject site = sub == null ? null : ws.find("sites", "site_id", sub.optInt("site_id"));
            list.put(new JSONObject().put("alloc_seq", a.optInt("alloc_seq")).put("alloc_value", a.optString("alloc_value"))
                    .put("alloc_stratum", a.optString("alloc_stratum"))
                    .put("sub_profile_id", sub == null ? "" : sub.optString("sub_profile_id"))
                    .put("site_name", site == null ? "" : site.optString("site_name"))
                    .put("alloc_date_txt", a.optString("alloc_date")));
        }
        return new JSONObject().put("alloc_list", list);
    }

    /**
     * The multipart file holds one allocation a line: sequence, treatment[, stratum]. Lines that don't start
     * with a number (a header) are skipped. Allocations already given to a subject stay; free ones are replaced.
     */
    private static JSONObject uploadAllocations(WebService ws, WebService.Request r, int randId) throws JSONException {
        String text = multipartFile(r);
        List<JSONObject> parsed = new ArrayList<>();
        for (String line : text.split("\\r?\\n")) {
            String[] cols = line.split("[,;\\t]");
            if (cols.length < 2) continue;
            int seq;
            try {
                seq = Integer.parseInt(cols[0].trim());
            } catch (NumberFormatException e) {
                continue;
            }
            if (cols[1].trim().isEmpty()) return WebService.error("Line " + seq + " has no treatment");
            parsed.add(new JSONObject().put("rand_id", randId).put("alloc_seq", seq).put("alloc_value", cols[1].trim())
                    .put("alloc_stratum", cols.length > 2 ? cols[2].trim() : "").put("sub_id", 0));
        }
        if (parsed.isEmpty()) return WebService.error("The file holds no allocations");
        List<JSONObject> kept = new ArrayList<>();
        for (JSONObject a : ws.findAll("rand_allocs", "rand_id", randId)) if (a.optInt("sub_id") > 0) kept.add(a);
        JSONArray table = ws.table("rand_allocs");
        for (int i = table.length() - 1; i >= 0; i--) {
            JSONObject a = table.optJSONObject(i);
            if (a != null && a.optInt("rand_id") == randId && a.optInt("sub_id") <= 0) table.remove(i);
        }
        for (JSONObject a : parsed) {
            boolean used = false;
            for (JSONObject k : kept) used |= k.optInt("alloc_seq") == a.optInt("alloc_seq");
            if (!used) ws.insert("rand_allocs", "alloc_id", a);
        }
        return new JSONObject().put("alloc_count", ws.findAll("rand_allocs", "rand_id", randId).size());
    }

    /** The content of the file part (the one with a filename) of a multipart body ("" when there is none). */
    static String multipartFile(WebService.Request r) {
        String body = new String(r.raw, java.nio.charset.StandardCharsets.ISO_8859_1);
        int file = body.indexOf("filename=\"");
        if (file < 0) return "";
        int start = body.indexOf("\r\n\r\n", file);
        if (start < 0) return "";
        int end = body.indexOf("\r\n--", start + 4);
        String part = end < 0 ? body.substring(start + 4) : body.substring(start + 4, end);
        return new String(part.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), java.nio.charset.StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ file repository

    static JSONObject repoFiles(WebService ws, WebService.Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject f : ws.findAll("repo_files", "st_id", studyId(r.user))) {
            JSONObject u = ws.find("users", "user_id", f.optInt("user_id"));
            list.put(new JSONObject().put("file_id", f.optInt("file_id")).put("file_name", f.optString("file_name"))
                    .put("file_type", f.optString("file_type")).put("file_date_txt", f.optString("file_date"))
                    .put("user_name", u == null ? "" : u.optString("first_name") + " " + u.optString("last_name")));
        }
        return new JSONObject().put("file_list", list);
    }

    // ------------------------------------------------------------------ site documents

    private static JSONObject siteDocs(WebService ws, WebService.Request r, int siteId) throws JSONException {
        JSONObject site = ws.find("sites", "site_id", siteId);
        if (site == null || site.optInt("st_id") != studyId(r.user)) return WebService.error("No such site");
        JSONArray list = new JSONArray();
        for (JSONObject d : ws.findAll("site_docs", "st_id", studyId(r.user))) {
            JSONObject status = null;
            for (JSONObject s : ws.findAll("site_doc_status", "site_id", siteId))
                if (s.optInt("doc_id") == d.optInt("doc_id")) status = s;
            list.put(new JSONObject().put("doc_id", d.optInt("doc_id")).put("doc_name", d.optString("doc_name"))
                    .put("doc_received", status != null && status.optBoolean("doc_received"))
                    .put("doc_date_txt", status == null ? "" : status.optString("doc_date")));
        }
        return new JSONObject().put("doc_list", list);
    }

    private static JSONObject saveSiteDoc(WebService ws, WebService.Request r) throws JSONException {
        int siteId = r.i("site_id");
        int docId = r.i("doc_id");
        JSONObject doc = ws.find("site_docs", "doc_id", docId);
        if (doc == null || doc.optInt("st_id") != studyId(r.user)) return WebService.error("No such document");
        JSONObject status = null;
        for (JSONObject s : ws.findAll("site_doc_status", "site_id", siteId)) if (s.optInt("doc_id") == docId) status = s;
        if (status == null) status = ws.insert("site_doc_status", null, new JSONObject().put("site_id", siteId).put("doc_id", docId));
        status.put("doc_received", r.b("doc_received"));
        status.put("doc_date", r.b("doc_received") ? ws.today().toString() : "");
        return siteDocs(ws, r, siteId);
    }

    // ------------------------------------------------------------------ cohorts

    private static JSONObject saveCohort(WebService ws, WebService.Request r) throws JSONException {
        int stId = studyId(r.user);
        String desc = r.s("coh_desc").trim();
        if (desc.isEmpty()) return WebService.error("A cohort name is required");
        int cohId = r.i("coh_id");
        JSONObject coh = cohId > 0 ? ws.find("cohorts", "coh_id", cohId) : null;
        if (cohId > 0 && (coh == null || coh.optInt("st_id") != stId)) return WebService.error("No such cohort");
        if (coh == null) coh = ws.insert("cohorts", "coh_id", new JSONObject().put("st_id", stId));
        coh.put("coh_desc", desc);
        boolean bDefault = r.b("coh_default");
        if (bDefault) for (JSONObject other : ws.findAll("cohorts", "st_id", stId)) other.put("coh_default", false);
        coh.put("coh_default", bDefault);
        JSONArray list = new JSONArray();
        for (JSONObject c : ws.findAll("cohorts", "st_id", stId))
            list.put(new JSONObject().put("coh_id", c.optInt("coh_id")).put("coh_desc", c.optString("coh_desc"))
                    .put("coh_default", c.optBoolean("coh_default")));
        return new JSONObject().put("coh_list", list);
    }

    // ------------------------------------------------------------------ T2 study status

    static final String[] STATUS = {"", "In Development", "Live", "Suspended", "Locked", "Completed"};

    private static JSONObject changeStatus(WebService ws, WebService.Request r) throws JSONException {
        int status = r.i("ss_status");
        if (status < 2 || status > 5) return WebService.error("Unknown study status");
        JSONObject cfg = config(ws, studyId(r.user));
        cfg.put("study_status", status);
        JSONArray history = cfg.optJSONArray("status_history");
        if (history == null) cfg.put("status_history", history = new JSONArray());
        history.put(new JSONObject().put("ss_status", status).put("ss_status_txt", STATUS[status])
                .put("ss_date_txt", ws.today().toString()).put("ss_comment", r.s("ss_comment")));
        return new JSONObject().put("ss_status", status);
    }

    private static JSONObject resetStatus(WebService ws, WebService.Request r) throws JSONException {
        JSONObject cfg = config(ws, studyId(r.user));
        cfg.put("study_status", 1);
        cfg.put("status_history", new JSONArray().put(new JSONObject().put("ss_status", 1).put("ss_status_txt", STATUS[1])
                .put("ss_date_txt", ws.today().toString()).put("ss_comment", "Study Status has been Reset")));
        return new JSONObject();
    }

    /** Deletes every subject of the study and their records. */
    private static JSONObject deleteStudyData(WebService ws, WebService.Request r) {
        int stId = studyId(r.user);
        for (JSONObject sub : ws.findAll("subjects", "st_id", stId)) {
            int subId = sub.optInt("sub_id");
            for (String t : new String[]{"records", "missed_visits"}) ws.remove(t, "sub_id", subId);
            ws.remove("subjects", "sub_id", subId);
        }
        return new JSONObject();
    }

    // ------------------------------------------------------------------ T7 query codes

    static final String[] CODE_LISTS = {"", "interval_code_list", "visit_code_list", "field_code_list", "closequery_code_list"};

    private static JSONObject queryCodes(WebService ws, WebService.Request r) throws JSONException {
        int stId = studyId(r.user);
        JSONObject cfg = config(ws, stId);
        JSONObject out = new JSONObject();
        for (int type = 1; type <= 4; type++) {
            JSONArray list = new JSONArray();
            for (JSONObject c : codes(ws, stId, type))
                list.put(new JSONObject().put("qc_id", c.optInt("qc_id")).put("qc_desc", c.optString("qc_desc"))
                        .put("qc_seq", WebService.toInt(c.opt("qc_seq"))).put("qc_type", type));
            out.put(CODE_LISTS[type], list);
        }
        for (String note : new String[]{"querymsg_note", "nosite_note", "manquery_note", "newquery_note"})
            out.put(note, cfg.optBoolean(note));
        out.put("deployment_roles", cfg.optJSONArray("deployment_roles") == null ? new JSONArray() : cfg.getJSONArray("deployment_roles"));
        return out;
    }

    private static JSONObject saveQueryCodes(WebService ws, WebService.Request r) throws JSONException {
        int stId = studyId(r.user);
        JSONObject body = r.json();
        for (int type = 1; type <= 4; type++) {
            JSONArray list = body.optJSONArray(CODE_LISTS[type]);
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                if (item.optString("qc_desc").trim().isEmpty()) return WebService.error("A code needs a description");
                int qcId = WebService.toInt(item.opt("qc_id"));
                JSONObject code = qcId > 0 ? ws.find("query_codes", "qc_id", qcId) : null;
                if (code == null)
                    code = ws.insert("query_codes", "qc_id", new JSONObject().put("st_id", stId).put("qc_type", type));
                code.put("qc_desc", item.optString("qc_desc"));
                code.put("qc_seq", WebService.toInt(item.opt("qc_seq")));
            }
        }
        JSONObject cfg = config(ws, stId);
        for (String note : new String[]{"querymsg_note", "nosite_note", "manquery_note", "newquery_note"})
            cfg.put(note, WebService.toBool(body.opt(note)));
        cfg.put("deployment_roles", body.optJSONArray("deployment_roles") == null ? new JSONArray() : body.getJSONArray("deployment_roles"));
        return new JSONObject();
    }

    // ------------------------------------------------------------------ T14 missed visits

    /**
     * Rebuilds db.missed_visits: a visit counts as missed for a subject when its window (the visit's
     * int_day after enrolment plus its slack) has passed with no record for it. sub_id -1 rebuilds all.
     */
    private static JSONObject rebuildMissedVisits(WebService ws, WebService.Request r) throws JSONException {
        int stId = studyId(r.user);
        int only = r.json().has("sub_id") ? r.i("sub_id") : WebService.toInt(r.param("sub"));
        int count = 0;
        for (JSONObject sub : ws.findAll("subjects", "st_id", stId)) {
            if (only > 0 && sub.optInt("sub_id") != only) continue;
            ws.remove("missed_visits", "sub_id", sub.optInt("sub_id"));
            java.time.LocalDate start;
            try {
                start = java.time.LocalDate.parse(sub.optString("enrol_date"));
            } catch (Exception e) {
                continue;
            }
            for (JSONObject visit : ws.findAll("visits", "st_id", stId)) {
                java.time.LocalDate due = start.plusDays(visit.optInt("int_day") + visit.optInt("int_pos_slack"));
                if (!due.isBefore(ws.today())) continue;
                boolean done = false;
                for (JSONObject rec : ws.findAll("records", "sub_id", sub.optInt("sub_id")))
                    done |= rec.optInt("int_id") == visit.optInt("int_id");
                if (done) continue;
                ws.insert("missed_visits", "mv_id", new JSONObject().put("sub_id", sub.optInt("sub_id"))
                        .put("int_id", visit.optInt("int_id")).put("due_date", due.toString()));
                count++;
            }
        }
        return new JSONObject().put("missed_count", count);
    }

    // ------------------------------------------------------------------ T17 ePRO notifications

    private static JSONObject eproSettings(WebService ws, WebService.Request r) throws JSONException {
        JSONObject cfg = config(ws, studyId(r.user));
        JSONObject n = cfg.optJSONObject("epro_notify");
        if (n == null) n = new JSONObject().put("DaysBA", 1).put("StartDays", "1").put("DaysRepeat", "1").put("NotifyText", "");
        return new JSONObject(n.toString());
    }

    private static JSONObject saveEproSettings(WebService ws, WebService.Request r) throws JSONException {
        int ba = r.i("DaysBA");
        if (ba != 1 && ba != 2) return WebService.error("Choose before or after the visit");
        JSONObject n = new JSONObject().put("DaysBA", ba).put("StartDays", r.s("StartDays")).put("DaysRepeat", r.s("DaysRepeat"))
                .put("IconBadge", r.b("IconBadge")).put("NotifyTextMessage", r.b("NotifyTextMessage"))
                .put("AudibleTone", r.b("AudibleTone")).put("NotifyText", r.s("NotifyText"));
        config(ws, studyId(r.user)).put("epro_notify", n);
        return new JSONObject();
    }

    // ------------------------------------------------------------------ T20 HealthKit

    static final String[] HK = {"hk_sleep", "hk_hrv", "hk_rhr", "hk_ecg", "hk_activity", "hk_oxygen"};

    private static JSONObject healthKit(WebService ws, WebService.Request r) throws JSONException {
        JSONObject cfg = config(ws, studyId(r.user));
        JSONObject out = new JSONObject();
        for (String k : HK) out.put(k, cfg.optBoolean(k));
        return out;
    }

    private static JSONObject saveHealthKit(WebService ws, WebService.Request r) throws JSONException {
        JSONObject cfg = config(ws, studyId(r.user));
        for (String k : HK) cfg.put(k, r.b(k));
        return new JSONObject();
    }

    // ------------------------------------------------------------------ the study's forms

    /** The study's forms of the current version with their fields ({type, _uid_, fname}), read from the form data. */
    private static JSONObject studyForms(WebService ws, WebService.Request r) throws JSONException {
        int ver = formVersion(ws, r.user);
        JSONArray list = new JSONArray();
        for (JSONObject f : forms(ws, r.user, 3)) {
            if (ver > 0 && f.optInt("form_version") != ver) continue;
            JSONArray fields = new JSONArray();
            try {
                JSONArray pages = new JSONObject(f.optString("form_data", "{}")).optJSONArray("pages");
                for (int p = 0; pages != null && p < pages.length(); p++) {
                    JSONArray objects = pages.getJSONObject(p).optJSONArray("objects");
                    for (int o = 0; objects != null && o < objects.length(); o++) {
                        JSONObject fld = objects.getJSONObject(o);
                        fields.put(new JSONObject().put("type", fld.optString("type")).put("_uid_", WebService.toInt(fld.opt("_uid_")))
                                .put("fname", fld.optString("fname")));
                    }
                }
            } catch (JSONException ignored) {
                // a form without readable data has no fields
            }
            list.put(new JSONObject().put("form_id", f.optInt("form_id")).put("form_name", f.optString("form_name"))
                    .put("form_type", f.optInt("form_type")).put("form_fields", fields));
        }
        return new JSONObject().put("form_list", list);
    }

    // ------------------------------------------------------------------ T11 intervals

    static List<JSONObject> visits(WebService ws, int stId) {
        List<JSONObject> out = ws.findAll("visits", "st_id", stId);
        out.sort(Comparator.comparingInt(v -> v.optInt("int_order")));
        return out;
    }

    private static JSONObject intervals(WebService ws, WebService.Request r) throws JSONException {
        int stId = studyId(r.user);
        JSONArray list = new JSONArray();
        for (JSONObject v : visits(ws, stId)) {
            JSONArray forms = new JSONArray();
            for (JSONObject vf : ws.findAll("visit_forms", "int_id", v.optInt("int_id")))
                forms.put(new JSONObject().put("form_id", vf.optInt("form_id")).put("form_req", vf.optBoolean("form_req")));
            JSONArray acts = new JSONArray();
            JSONArray ids = v.optJSONArray("activity_ids");
            for (int i = 0; ids != null && i < ids.length(); i++) acts.put(new JSONObject().put("act_id", ids.optInt(i)));
            list.put(new JSONObject().put("int_id", v.optInt("int_id")).put("int_name", v.optString("int_name"))
                    .put("int_seq", v.optInt("int_order")).put("int_timeunit", v.optInt("int_timeunit", 1))
                    .put("int_days_post_tx", v.optInt("int_day")).put("int_neg_slack", v.optInt("int_neg_slack"))
                    .put("int_pos_slack", v.optInt("int_pos_slack")).put("int_relative", v.optInt("int_relative", -1))
                    .put("int_vd_form_id", v.optInt("int_vd_form_id", -1)).put("form_list", forms).put("activity_list", acts));
        }
        return new JSONObject().put("int_list", list);
    }

    private static JSONObject activities(WebService ws, WebService.Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject a : ws.findAll("activities", "st_id", studyId(r.user)))
            list.put(new JSONObject().put("act_id", a.optInt("act_id")).put("act_name", a.optString("act_name")));
        return new JSONObject().put("activity_list", list);
    }

    private static JSONObject saveInterval(WebService ws, WebService.Request r) throws JSONException {
        int stId = studyId(r.user);
        String name = r.s("int_name").trim();
        if (name.isEmpty()) return WebService.error("An interval name is required");
        int intId = r.i("int_id");
        JSONObject v = intId > 0 ? ws.find("visits", "int_id", intId) : null;
        if (intId > 0 && (v == null || v.optInt("st_id") != stId)) return WebService.error("No such interval");
        for (JSONObject other : visits(ws, stId))
            if (other != v && other.optString("int_name").equalsIgnoreCase(name)) return WebService.error("An interval with this name already exists");
        if (v == null) v = ws.insert("visits", "int_id", new JSONObject().put("st_id", stId).put("int_order", visits(ws, stId).size() + 1));
        v.put("int_name", name).put("int_timeunit", r.i("int_timeunit")).put("int_day", r.i("int_days_post_tx"))
                .put("int_neg_slack", r.i("int_neg_slack")).put("int_pos_slack", r.i("int_pos_slack"))
                .put("int_relative", r.i("int_relative")).put("int_vd_form_id", r.i("int_vd_form_id"));
        int seq = r.i("int_seq");
        if (seq > 0) v.put("int_order", seq);
        ws.remove("visit_forms", "int_id", v.optInt("int_id"));
        JSONArray forms = r.json().optJSONArray("formList");
        for (int i = 0; forms != null && i < forms.length(); i++) {
            JSONObject f = forms.getJSONObject(i);
            ws.insert("visit_forms", null, new JSONObject().put("st_id", stId).put("int_id", v.optInt("int_id"))
                    .put("form_id", f.optInt("form_id")).put("form_req", WebService.toBool(f.opt("form_req"))));
        }
        JSONArray acts = r.json().optJSONArray("activityList");
        v.put("activity_ids", acts == null ? new JSONArray() : acts);
        return new JSONObject().put("int_id", v.optInt("int_id"));
    }

    private static JSONObject deleteInterval(WebService ws, WebService.Request r) {
        int intId = r.i("int_id");
        JSONObject v = ws.find("visits", "int_id", intId);
        if (v == null || v.optInt("st_id") != studyId(r.user)) return WebService.error("No such interval");
        for (JSONObject rec : ws.all("records"))
            if (rec.optInt("int_id") == intId) return WebService.error("The interval has subject records");
        ws.remove("visits", "int_id", intId);
        ws.remove("visit_forms", "int_id", intId);
        return new JSONObject();
    }

    private static JSONObject intervalSequence(WebService ws, WebService.Request r) throws JSONException {
        JSONObject v = ws.find("visits", "int_id", r.i("int_id"));
        if (v == null || v.optInt("st_id") != studyId(r.user)) return WebService.error("No such interval");
        v.put("int_order", r.i("int_seq"));
        return new JSONObject();
    }

    private static JSONObject intervalNames(WebService ws, WebService.Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject v : visits(ws, studyId(r.user)))
            list.put(new JSONObject().put("int_id", v.optInt("int_id")).put("int_name", v.optString("int_name")));
        return new JSONObject().put("int_list", list);
    }

    // ------------------------------------------------------------------ T12 events

    private static JSONObject versionForms(WebService ws, WebService.Request r, int ver) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject f : forms(ws, r.user, 3)) {
            if (ver > 0 && f.has("form_version") && f.optInt("form_version") != ver) continue;
            list.put(new JSONObject().put("form_id", f.optInt("form_id")).put("form_name", f.optString("form_name")));
        }
        return new JSONObject().put("form_list", list);
    }

    private static JSONObject eventList(WebService ws, WebService.Request r) throws JSONException {
        List<JSONObject> events = ws.findAll("events", "st_id", studyId(r.user));
        events.sort(Comparator.comparingInt(e -> e.optInt("ev_seq", e.optInt("ev_id"))));
        JSONArray list = new JSONArray();
        for (JSONObject e : events) {
            JSONArray forms = new JSONArray();
            JSONArray ids = e.optJSONArray("form_ids");
            for (int i = 0; ids != null && i < ids.length(); i++) forms.put(new JSONObject().put("form_id", ids.optInt(i)));
            list.put(new JSONObject().put("ev_id", e.optInt("ev_id")).put("ev_name", e.optString("ev_name"))
                    .put("ev_style", e.optInt("ev_style", 2)).put("ev_cyclical", e.optBoolean("ev_cyclical"))
                    .put("ev_fixed_date", e.optBoolean("ev_fixed_date")).put("ev_seq", e.optInt("ev_seq", e.optInt("ev_id")))
                    .put("form_list", forms));
        }
        return new JSONObject().put("ev_list", list);
    }

    private static JSONObject saveEvent(WebService ws, WebService.Request r) throws JSONException {
        int stId = studyId(r.user);
        String name = r.s("ev_name").trim();
        if (name.isEmpty()) return WebService.error("An event name is required");
        int evId = r.i("ev_id");
        JSONObject e = evId > 0 ? ws.find("events", "ev_id", evId) : null;
        if (evId > 0 && (e == null || e.optInt("st_id") != stId)) return WebService.error("No such event");
        JSONArray forms = r.json().optJSONArray("form_list");
        if (r.i("ev_style") == 2 && (forms == null || forms.length() == 0)) return WebService.error("Select at least one form");
        if (e == null) e = ws.insert("events", "ev_id", new JSONObject().put("st_id", stId));
        JSONArray ids = new JSONArray();
        for (int i = 0; forms != null && i < forms.length(); i++) ids.put(forms.getJSONObject(i).optInt("form_id"));
        int seq = r.i("ev_seq");
        e.put("ev_name", name).put("ev_style", r.i("ev_style")).put("ev_cyclical", r.b("ev_cyclical"))
                .put("ev_fixed_date", r.b("ev_fixed_date")).put("ev_seq", seq > 0 ? seq : ws.findAll("events", "st_id", stId).size())
                .put("form_ids", ids);
        return new JSONObject().put("ev_id", e.optInt("ev_id"));
    }

    private static JSONObject deleteEvent(WebService ws, WebService.Request r) {
        JSONObject e = ws.find("events", "ev_id", r.i("ev_id"));
        if (e == null || e.optInt("st_id") != studyId(r.user)) return WebService.error("No such event");
        ws.remove("events", "ev_id", e.optInt("ev_id"));
        return new JSONObject();
    }

    private static JSONObject eventSequence(WebService ws, WebService.Request r) throws JSONException {
        JSONObject e = ws.find("events", "ev_id", r.i("ev_id"));
        if (e == null || e.optInt("st_id") != studyId(r.user)) return WebService.error("No such event");
        e.put("ev_seq", r.i("ev_seq"));
        return new JSONObject();
    }

    // ------------------------------------------------------------------ T10 randomizations

    static final String[] RAND_KEYS = {"rand_name", "rand_form_id", "rand_int_id", "rand_central", "rand_table", "rand_univseq",
            "rand_unblind", "rand_ret_sp", "rand_ret_id", "rand_strat_site_id", "rand_blindedroles"};

    private static JSONObject randomizations(WebService ws, WebService.Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject rd : ws.findAll("randomizations", "st_id", studyId(r.user))) {
            JSONObject o = new JSONObject(rd.toString());
            o.remove("st_id");
            boolean allocated = false;
            for (JSONObject a : ws.findAll("rand_allocs", "rand_id", rd.optInt("rand_id"))) allocated |= a.optInt("sub_id") > 0;
            o.put("rand_allocated", allocated);
            if (!o.has("rand_fld_list")) o.put("rand_fld_list", new JSONArray());
            list.put(o);
        }
        return new JSONObject().put("rand_list", list);
    }

    private static JSONObject saveRandomization(WebService ws, WebService.Request r) throws JSONException {
        int stId = studyId(r.user);
        JSONObject body = r.json();
        if (r.s("rand_name").trim().isEmpty()) return WebService.error("A randomization name is required");
        if (r.i("rand_form_id") <= 0) return WebService.error("A form is required");
        int randId = r.i("rand_id");
        JSONObject rd = randId > 0 ? ws.find("randomizations", "rand_id", randId) : null;
        if (randId > 0 && (rd == null || rd.optInt("st_id") != stId)) return WebService.error("No such randomization");
        if (rd == null) rd = ws.insert("randomizations", "rand_id", new JSONObject().put("st_id", stId));
        for (String k : RAND_KEYS) if (body.has(k)) rd.put(k, body.get(k));
        JSONArray strata = body.optJSONArray("rand_fld_list");
        JSONArray stored = new JSONArray();
        for (int i = 0; strata != null && i < strata.length(); i++) {
            JSONObject st = new JSONObject(strata.getJSONObject(i).toString());
            if (st.optInt("rs_id") <= 0) st.put("rs_id", rd.optInt("rand_id") * 100 + i + 1);
            stored.put(st);
        }
        rd.put("rand_fld_list", stored);
        return new JSONObject().put("rand_id", rd.optInt("rand_id"));
    }

    private static JSONObject deleteRandomization(WebService ws, WebService.Request r) {
        int randId = r.i("rand_id");
        JSONObject rd = ws.find("randomizations", "rand_id", randId);
        if (rd == null || rd.optInt("st_id") != studyId(r.user)) return WebService.error("No such randomization");
        for (JSONObject a : ws.findAll("rand_allocs", "rand_id", randId))
            if (a.optInt("sub_id") > 0) return WebService.error("Subjects have already been randomized");
        ws.remove("randomizations", "rand_id", randId);
        ws.remove("rand_allocs", "rand_id", randId);
        return new JSONObject();
    }

    // ------------------------------------------------------------------ T13 eDiaries

    private static JSONObject diaries(WebService ws, WebService.Request r) throws JSONException {
        int stId = studyId(r.user);
        List<JSONObject> list = ws.findAll("diaries", "st_id", stId);
        list.sort(Comparator.comparingInt(d -> d.optInt("ed_seq")));
        JSONArray configs = new JSONArray();
        for (JSONObject d : list) {
            JSONObject o = new JSONObject(d.toString());
            o.remove("st_id");
            configs.put(o);
        }
        JSONArray intervals = new JSONArray();
        for (JSONObject v : visits(ws, stId))
            intervals.put(new JSONObject().put("int_id", v.optInt("int_id")).put("int_name", v.optString("int_name")));
        JSONArray logForms = new JSONArray();
        for (JSONObject lf : ws.findAll("log_forms", "st_id", stId)) {
            JSONObject f = ws.find("forms", "form_id", lf.optInt("form_id"));
            if (f != null) logForms.put(new JSONObject().put("form_id", f.optInt("form_id")).put("form_name", f.optString("form_name")));
        }
        return new JSONObject().put("ediary_config", configs).put("intervals", intervals).put("log_forms", logForms);
    }

    /** The posted ed_sel_forms (form ids) and ed_day_array (seven arrays of time ids) are kept as ed_forms and ed_days. */
    private static JSONObject saveDiary(WebService ws, WebService.Request r) throws JSONException {
        int stId = studyId(r.user);
        JSONObject b = r.json();
        if (r.s("ed_name").trim().isEmpty()) return WebService.error("A diary name is required");
        int edId = r.i("ed_id");
        JSONObject d = edId > 0 ? ws.find("diaries", "ed_id", edId) : null;
        if (edId > 0 && (d == null || d.optInt("st_id") != stId)) return WebService.error("No such diary");
        if (d == null) d = ws.insert("diaries", "ed_id", new JSONObject().put("st_id", stId).put("ed_seq", ws.findAll("diaries", "st_id", stId).size() + 1));
        for (String k : new String[]{"ed_name", "ed_msg", "ed_expire", "ed_cw", "ed_freq", "ed_max"}) d.put(k, r.s(k));
        for (String k : new String[]{"ed_int_id", "ed_timeunit", "ed_type", "ed_event"}) d.put(k, r.i(k));
        d.put("ed_notify", r.b("ed_notify")).put("ed_fu", r.b("ed_fu"));
        JSONArray forms = new JSONArray();
        JSONArray sel = b.optJSONArray("ed_sel_forms");
        for (int i = 0; sel != null && i < sel.length(); i++) forms.put(new JSONObject().put("form_id", WebService.toInt(sel.opt(i))));
        d.put("ed_forms", forms);
        JSONArray days = new JSONArray();
        JSONArray dayArray = b.optJSONArray("ed_day_array");
        for (int day = 0; dayArray != null && day < dayArray.length(); day++) {
            JSONArray times = dayArray.optJSONArray(day);
            for (int t = 0; times != null && t < times.length(); t++)
                if (WebService.toInt(times.opt(t)) > 0) days.put(new JSONObject().put("day_id", day).put("time_id", WebService.toInt(times.opt(t))));
        }
        d.put("ed_days", days);
        return new JSONObject().put("ed_id", d.optInt("ed_id"));
    }

    private static JSONObject diarySequence(WebService ws, WebService.Request r) throws JSONException {
        JSONObject d = ws.find("diaries", "ed_id", r.i("ed_id"));
        if (d == null || d.optInt("st_id") != studyId(r.user)) return WebService.error("No such diary");
        d.put("ed_seq", r.i("ed_seq"));
        return new JSONObject();
    }

    private static JSONObject deleteDiary(WebService ws, WebService.Request r) {
        JSONObject d = ws.find("diaries", "ed_id", r.i("ed_id"));
        if (d == null || d.optInt("st_id") != studyId(r.user)) return WebService.error("No such diary");
        ws.remove("diaries", "ed_id", d.optInt("ed_id"));
        return new JSONObject();
    }

    // ------------------------------------------------------------------ T4 users to sites

    /** The user's membership of the study ({st_id, role_id, site_ids[]}), or null. */
    static JSONObject studyMembership(JSONObject user, int stId) {
        JSONArray studies = user.optJSONArray("studies");
        for (int i = 0; studies != null && i < studies.length(); i++) {
            JSONObject m = studies.optJSONObject(i);
            if (m != null && m.optInt("st_id") == stId) return m;
        }
        return null;
    }

    static boolean atSite(JSONObject membership, int siteId) {
        JSONArray ids = membership == null ? null : membership.optJSONArray("site_ids");
        for (int i = 0; ids != null && i < ids.length(); i++) if (ids.optInt(i) == siteId) return true;
        return false;
    }

    static String name(JSONObject user) {
        return user.optString("first_name") + " " + user.optString("last_name");
    }

    private static JSONObject sitesWithUsers(WebService ws, WebService.Request r) throws JSONException {
        int stId = studyId(r.user);
        JSONArray list = new JSONArray();
        for (JSONObject site : ws.findAll("sites", "st_id", stId)) {
            JSONArray users = new JSONArray();
            for (JSONObject u : ws.all("users")) {
                JSONObject m = studyMembership(u, stId);
                if (u.optInt("user_type") == 2 || !atSite(m, site.optInt("site_id"))) continue;
                users.put(new JSONObject().put("user_id", u.optInt("user_id")).put("user_last_name", u.optString("last_name"))
                        .put("user_first_name", u.optString("first_name")).put("user_email", u.optString("email"))
                        .put("user_active_txt", u.optBoolean("active", true) ? "Active" : "Inactive").put("role_id", m.optInt("role_id")));
            }
            list.put(new JSONObject().put("site_id", site.optInt("site_id")).put("site_name", site.optString("site_name"))
                    .put("site_type_txt", site.optInt("site_type", 1) == 2 ? "Administrative" : "Provider")
                    .put("site_active_txt", site.optInt("site_active", 1) == 1 ? "Active" : "Inactive").put("user_list", users));
        }
        return new JSONObject().put("site_list", list);
    }

    static int hierarchy(WebService ws, int roleId) {
        JSONObject role = ws.find("roles", "role_id", roleId);
        return role == null ? 0 : role.optInt("role_hierarchy");
    }

    /**
     * The host's staff (participants are not staff). A user whose study role ranks above the signed-in user's
     * has role_hierarchy 0: the signed-in user may not place them.
     */
    private static JSONObject staffUsers(WebService ws, WebService.Request r) throws JSONException {
        int stId = studyId(r.user);
        int hostId = r.user.optInt("current_host_id");
        JSONObject mine = studyMembership(r.user, stId);
        int myRank = hierarchy(ws, mine == null ? 0 : mine.optInt("role_id"));
        JSONArray list = new JSONArray();
        for (JSONObject u : ws.all("users")) {
            if (u.optInt("user_type") == 2) continue;
            JSONObject m = studyMembership(u, stId);
            boolean hostUser = false;
            JSONArray hosts = u.optJSONArray("hosts");
            for (int i = 0; hosts != null && i < hosts.length(); i++) hostUser |= hosts.optJSONObject(i).optInt("host_id") == hostId;
            if (!hostUser && m == null) continue;
            int rank = m == null ? 1 : hierarchy(ws, m.optInt("role_id"));
            list.put(new JSONObject().put("user_id", u.optInt("user_id")).put("user_last_name", u.optString("last_name"))
                    .put("user_first_name", u.optString("first_name")).put("user_email", u.optString("email"))
                    .put("user_active_txt", u.optBoolean("active", true) ? "Active" : "Inactive")
                    .put("role_hierarchy", rank > myRank ? 0 : Math.max(rank, 1)));
        }
        return new JSONObject().put("user_list", list);
    }

    private static JSONObject studyRole(WebService ws, int roleId) {
        JSONObject role = ws.find("roles", "role_id", roleId);
        return role != null && role.optString("role_level").equals("study") ? role : null;
    }

    /** Puts the user on the site with the role; the user joins the study when not yet a member. */
    private static JSONObject addUserToSite(WebService ws, WebService.Request r) throws JSONException {
        int stId = studyId(r.user);
        JSONObject site = ws.find("sites", "site_id", r.i("site_id"));
        if (site == null || site.optInt("st_id") != stId) return WebService.error("No such site");
        JSONObject u = ws.find("users", "user_id", r.i("user_id"));
        if (u == null) return WebService.error("No such user");
        if (studyRole(ws, r.i("role_id")) == null) return WebService.error("Choose a role for the user");
        JSONObject m = studyMembership(u, stId);
        if (m == null) {
            JSONArray studies = u.optJSONArray("studies");
            if (studies == null) u.put("studies", studies = new JSONArray());
            studies.put(m = new JSONObject().put("st_id", stId).put("site_ids", new JSONArray()));
        }
        if (atSite(m, site.optInt("site_id"))) return WebService.error("The user is already at this site");
        m.put("role_id", r.i("role_id"));
        m.getJSONArray("site_ids").put(site.optInt("site_id"));
        return new JSONObject();
    }

    private static JSONObject changeStudyRole(WebService ws, WebService.Request r) throws JSONException {
        JSONObject u = ws.find("users", "user_id", r.i("user_id"));
        JSONObject m = u == null ? null : studyMembership(u, studyId(r.user));
        if (m == null) return WebService.error("The user is not in this study");
        if (u.optInt("user_id") == r.userId()) return WebService.error("You cannot change your own role");
        if (studyRole(ws, r.i("role_id")) == null) return WebService.error("No such role");
        m.put("role_id", r.i("role_id"));
        return new JSONObject();
    }

    private static JSONObject removeUserFromSite(WebService ws, WebService.Request r) {
        JSONObject u = ws.find("users", "user_id", r.i("user_id"));
        JSONObject m = u == null ? null : studyMembership(u, studyId(r.user));
        if (!atSite(m, r.i("site_id"))) return WebService.error("The user is not at this site");
        JSONArray ids = m.optJSONArray("site_ids");
        for (int i = ids.length() - 1; i >= 0; i--) if (ids.optInt(i) == r.i("site_id")) ids.remove(i);
        return new JSONObject();
    }

    // ------------------------------------------------------------------ T5 review levels

    static List<JSONObject> reviewLevelsOf(WebService ws, int stId) {
        List<JSONObject> out = ws.findAll("review_levels", "st_id", stId);
        out.sort(Comparator.comparingInt((JSONObject l) -> l.optInt("wf_seq", l.optInt("wf_status"))).thenComparingInt(l -> l.optInt("wf_status")));
        return out;
    }

    private static JSONObject reviewLevels(WebService ws, WebService.Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject l : reviewLevelsOf(ws, studyId(r.user)))
            list.put(new JSONObject().put("wf_id", l.optInt("wf_id")).put("wf_seq", l.optInt("wf_seq", l.optInt("wf_status") - 9))
                    .put("wf_status", l.optInt("wf_status")).put("wf_name", l.optString("wf_name")).put("wf_desc", l.optString("wf_desc"))
                    .put("wf_role_1", l.optInt("wf_role_1")).put("wf_sign", WebService.toBool(l.opt("wf_sign")))
                    .put("wf_soft", WebService.toBool(l.opt("wf_soft"))).put("wf_fl", WebService.toBool(l.opt("wf_fl"))));
        return new JSONObject().put("review_level_config", list);
    }

    private static JSONObject saveReviewLevel(WebService ws, WebService.Request r) throws JSONException {
        int stId = studyId(r.user);
        if (r.s("wf_name").trim().isEmpty()) return WebService.error("A review level needs a name");
        if (studyRole(ws, r.i("wf_role_1")) == null) return WebService.error("A review level needs a role");
        if (r.b("wf_soft") && r.b("wf_fl")) return WebService.error("A soft review cannot use field-level source verification");
        int wfId = r.i("wf_id");
        JSONObject l = wfId > 0 ? ws.find("review_levels", "wf_id", wfId) : null;
        if (wfId > 0 && (l == null || l.optInt("st_id") != stId)) return WebService.error("No such review level");
        if (l == null) l = ws.insert("review_levels", "wf_id", new JSONObject().put("st_id", stId));
        l.put("wf_seq", r.i("wf_seq")).put("wf_status", r.i("wf_status")).put("wf_name", r.s("wf_name")).put("wf_desc", r.s("wf_desc"))
                .put("wf_role_1", r.i("wf_role_1")).put("wf_sign", r.b("wf_sign")).put("wf_soft", r.b("wf_soft")).put("wf_fl", r.b("wf_fl"));
        return new JSONObject().put("wf_id", l.optInt("wf_id"));
    }

    private static JSONObject reviewLevelSequence(WebService ws, WebService.Request r) throws JSONException {
        JSONObject l = ws.find("review_levels", "wf_id", r.i("wf_id"));
        if (l == null || l.optInt("st_id") != studyId(r.user)) return WebService.error("No such review level");
        l.put("wf_seq", r.i("wf_seq")).put("wf_status", r.i("wf_status"));
        return new JSONObject();
    }

    private static JSONObject deleteReviewLevel(WebService ws, WebService.Request r) {
        JSONObject l = ws.find("review_levels", "wf_id", r.i("wf_id"));
        if (l == null || l.optInt("st_id") != studyId(r.user)) return WebService.error("No such review level");
        if (!ws.findAll("reviews", "wf_id", l.optInt("wf_id")).isEmpty()) return WebService.error("Records have been reviewed at this level");
        ws.remove("review_levels", "wf_id", l.optInt("wf_id"));
        return new JSONObject();
    }

    // ------------------------------------------------------------------ T6 informed consent

    /** The objects of a form's pages (form_data kept as text or as an object). */
    static List<JSONObject> fields(JSONObject form) {
        List<JSONObject> out = new ArrayList<>();
        Object data = form.opt("form_data");
        JSONObject fd;
        try {
            fd = data instanceof JSONObject ? (JSONObject) data : new JSONObject(String.valueOf(data));
        } catch (JSONException e) {
            return out;
        }
        JSONArray pages = fd.optJSONArray("pages");
        for (int p = 0; pages != null && p < pages.length(); p++) {
            JSONArray objects = pages.optJSONObject(p) == null ? null : pages.optJSONObject(p).optJSONArray("objects");
            for (int o = 0; objects != null && o < objects.length(); o++) if (objects.optJSONObject(o) != null) out.add(objects.optJSONObject(o));
        }
        return out;
    }

    private static JSONObject eproForms(WebService ws, WebService.Request r) throws JSONException {
        JSONArray list = new JSONArray();
        List<Integer> seen = new ArrayList<>();
        for (JSONObject e : ws.findAll("epro_forms", "st_id", studyId(r.user))) {
            JSONObject f = ws.find("forms", "form_id", e.optInt("form_id"));
            if (f == null || seen.contains(f.optInt("form_id"))) continue;
            seen.add(f.optInt("form_id"));
            list.put(new JSONObject().put("form_id", f.optInt("form_id")).put("form_name", f.optString("form_name")));
        }
        return new JSONObject().put("form_list", list);
    }

    /** The study's site forms (form_type 2) with their upload fields. */
    private static JSONObject siteDocForms(WebService ws, WebService.Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject f : forms(ws, r.user, 3)) {
            if (f.optInt("form_type") != 2) continue;
            JSONArray uploads = new JSONArray();
            for (JSONObject fld : fields(f))
                if (fld.optString("type").equalsIgnoreCase("upload"))
                    uploads.put(new JSONObject().put("fname", fld.optString("fname")).put("_uid_", WebService.toInt(fld.opt("_uid_"))));
            list.put(new JSONObject().put("form_id", f.optInt("form_id")).put("form_name", f.optString("form_name")).put("form_ul_fields", uploads));
        }
        return new JSONObject().put("form_list", list);
    }

    private static JSONObject formDocs(WebService ws, WebService.Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject d : ws.findAll("form_docs", "st_id", studyId(r.user)))
            list.put(new JSONObject().put("doc_id", d.optInt("doc_id")).put("doc_orig_name", d.optString("doc_orig_name"))
                    .put("doc_type", d.optInt("doc_type")));
        return new JSONObject().put("doc_list", list);
    }

    static JSONObject consentCfg(WebService ws, int stId) throws JSONException {
        JSONObject c = ws.find("consent_configs", "st_id", stId);
        if (c == null) c = ws.insert("consent_configs", null, new JSONObject().put("st_id", stId).put("ic_form", -1).put("em_id", -1)
                .put("ic_cons_form", -1).put("ic_cons_fld", -1).put("ic_cc", "").put("doc_list", new JSONArray()).put("site_docs", new JSONArray()));
        return c;
    }

    /** The study's consent form: the one the consent set-up stores (ic_form) while tracking is on. */
    static int consentForm(WebService ws, JSONObject study) {
        JSONObject c = ws.find("consent_configs", "st_id", study.optInt("st_id"));
        return c != null && c.optBoolean("ic_track") ? c.optInt("ic_form") : study.optInt("cons_form_id");
    }

    private static JSONObject consentConfig(WebService ws, WebService.Request r) throws JSONException {
        JSONObject c = consentCfg(ws, studyId(r.user));
        JSONArray siteDocs = new JSONArray();
        JSONArray stored = c.optJSONArray("site_docs");
        for (int i = 0; stored != null && i < stored.length(); i++)
            siteDocs.put(new JSONObject().put("ic_form_id", stored.getJSONObject(i).optInt("form_id")).put("ic_fld_id", stored.getJSONObject(i).optInt("fld_id")));
        return new JSONObject().put("ic_track", c.optBoolean("ic_track")).put("ic_mail", c.optBoolean("ic_mail"))
                .put("ic_form", c.optInt("ic_form", -1)).put("em_id", c.optInt("em_id", -1)).put("ic_cc", c.optString("ic_cc"))
                .put("ic_cons_form", c.optInt("ic_cons_form", -1)).put("ic_cons_fld", c.optInt("ic_cons_fld", -1))
                .put("doc_list", c.optJSONArray("doc_list") == null ? new JSONArray() : c.getJSONArray("doc_list")).put("site_doc_list", siteDocs);
    }

    private static JSONObject saveConsentConfig(WebService ws, WebService.Request r) throws JSONException {
        int stId = studyId(r.user);
        JSONObject b = r.json();
        boolean track = r.b("ic_track");
        if (track && r.i("ic_form") <= 0) return WebService.error("Tracking consent needs a consent form");
        if (track && r.b("ic_mail") && r.i("em_id") <= 0) return WebService.error("Copies need a distribution e-mail");
        JSONObject c = consentCfg(ws, stId);
        c.put("ic_track", track).put("ic_mail", r.b("ic_mail")).put("ic_form", r.i("ic_form")).put("em_id", r.i("em_id"))
                .put("ic_cc", r.s("ic_cc")).put("ic_cons_form", b.has("ic_cons_form") ? r.i("ic_cons_form") : -1)
                .put("ic_cons_fld", b.has("ic_cons_fld") ? r.i("ic_cons_fld") : -1);
        JSONArray docs = new JSONArray();
        JSONArray sent = b.optJSONArray("ic_docs");
        for (int i = 0; sent != null && i < sent.length(); i++) docs.put(WebService.toInt(sent.opt(i)));
        c.put("doc_list", docs);
        c.put("site_docs", b.optJSONArray("ic_site_docs") == null ? new JSONArray() : b.getJSONArray("ic_site_docs"));
        return new JSONObject();
    }

    /** Subjects enrolled before consent was tracked get a paper consent. */
    private static JSONObject populatePaperConsent(WebService ws, WebService.Request r) throws JSONException {
        int n = 0;
        for (JSONObject s : ws.findAll("subjects", "st_id", studyId(r.user))) {
            if (s.optBoolean("sub_consent") || s.optBoolean("uses_paper_consent")) continue;
            s.put("uses_paper_consent", true);
            n++;
        }
        return new JSONObject().put("sub_count", n);
    }

    // ------------------------------------------------------------------ T9 external variables

    static String intervalText(WebService ws, int intId) {
        if (intId == -1) return "Unscheduled";
        if (intId == -2) return "Most Recent";
        JSONObject v = ws.find("visits", "int_id", intId);
        return v == null ? "" : v.optString("int_name");
    }

    static JSONObject field(JSONObject form, int uid) {
        for (JSONObject f : fields(form)) if (WebService.toInt(f.opt("_uid_")) == uid) return f;
        return null;
    }

    private static JSONObject externals(WebService ws, WebService.Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject e : ws.findAll("externals", "st_id", studyId(r.user))) {
            JSONObject f = ws.find("forms", "form_id", e.optInt("ext_form_id"));
            JSONObject fld = f == null ? null : field(f, e.optInt("ext_field_id"));
            list.put(new JSONObject().put("ext_id", e.optInt("ext_id")).put("ext_name", e.optString("ext_name"))
                    .put("ext_form_id", e.optInt("ext_form_id")).put("ext_field_id", e.optInt("ext_field_id")).put("ext_int_id", e.optInt("ext_int_id"))
                    .put("ext_form_txt", f == null ? "" : f.optString("form_name")).put("ext_field_txt", fld == null ? "" : fld.optString("fname"))
                    .put("ext_int_txt", intervalText(ws, e.optInt("ext_int_id"))));
        }
        return new JSONObject().put("ext_list", list);
    }

    private static JSONObject saveExternal(WebService ws, WebService.Request r) throws JSONException {
        int stId = studyId(r.user);
        String name = r.s("ext_name").trim();
        if (name.isEmpty()) return WebService.error("An external variable needs a name");
        JSONObject f = ws.find("forms", "form_id", r.i("ext_form_id"));
        if (f == null || f.optInt("st_id") != stId) return WebService.error("No such form");
        if (field(f, r.i("ext_field_id")) == null) return WebService.error("No such field on the form");
        int intId = r.i("ext_int_id");
        JSONObject v = ws.find("visits", "int_id", intId);
        if (intId != -1 && intId != -2 && (v == null || v.optInt("st_id") != stId)) return WebService.error("Choose an interval");
        int extId = r.i("ext_id");
        JSONObject e = extId > 0 ? ws.find("externals", "ext_id", extId) : null;
        if (extId > 0 && (e == null || e.optInt("st_id") != stId)) return WebService.error("No such external variable");
        for (JSONObject o : ws.findAll("externals", "st_id", stId))
            if (o != e && o.optString("ext_name").equalsIgnoreCase(name)) return WebService.error("An external variable with this name already exists");
        if (e == null) e = ws.insert("externals", "ext_id", new JSONObject().put("st_id", stId));
        e.put("ext_name", name).put("ext_form_id", f.optInt("form_id")).put("ext_field_id", r.i("ext_field_id")).put("ext_int_id", intId);
        return new JSONObject().put("ext_id", e.optInt("ext_id"));
    }

    private static JSONObject deleteExternal(WebService ws, WebService.Request r) {
        JSONObject e = ws.find("externals", "ext_id", r.i("ext_id"));
        if (e == null || e.optInt("st_id") != studyId(r.user)) return WebService.error("No such external variable");
        ws.remove("externals", "ext_id", e.optInt("ext_id"));
        return new JSONObject();
    }

    /** The fields whose conditional actions (any object in the field's arrays) name the variable. */
    private static JSONObject externalDependencies(WebService ws, WebService.Request r) throws JSONException {
        JSONObject e = ws.find("externals", "ext_id", r.i("ext_id"));
        if (e == null || e.optInt("st_id") != studyId(r.user)) return WebService.error("No such external variable");
        String name = e.optString("ext_name");
        JSONArray list = new JSONArray();
        for (JSONObject f : forms(ws, r.user, 3)) {
            JSONObject ver = ws.find("versions", "ver_id", f.optInt("form_version"));
            for (JSONObject fld : fields(f)) {
                java.util.Iterator<String> keys = fld.keys();
                while (keys.hasNext()) {
                    JSONArray arr = fld.optJSONArray(keys.next());
                    for (int i = 0; arr != null && i < arr.length(); i++) {
                        JSONObject ca = arr.optJSONObject(i);
                        if (ca == null || !ca.toString().contains(name)) continue;
                        list.put(new JSONObject().put("field_label", fld.optString("rpt_label")).put("field_name", fld.optString("fname"))
                                .put("form_name", f.optString("form_name")).put("prot_version", ver == null ? "" : ver.optString("ver_version"))
                                .put("ca_type", ca.optInt("type")).put("ca_name", ca.optString("name")).put("table_name", ""));
                    }
                }
            }
        }
        return new JSONObject().put("dep_list", list);
    }

    // ------------------------------------------------------------------ T11 the visit grid

    static final String[] METRICS = {"pg_formcolwidfactor", "pg_intheight", "pg_formcellheight", "pg_lineewidth", "pg_mincellwidth",
            "pg_inttopfactor", "pg_timetype", "pg_textsize"};
    static final double[] METRIC_DEFAULTS = {0.3, 60, 40, 1, 120, 0.5, 1, 12};

    private static JSONObject visitGrid(WebService ws, WebService.Request r) throws JSONException {
        int stId = studyId(r.user);
        JSONObject out = new JSONObject();
        JSONObject saved = r.user.optJSONObject("grid_metrics");
        for (int i = 0; i < METRICS.length; i++)
            out.put(METRICS[i], saved == null ? METRIC_DEFAULTS[i] : saved.optDouble(METRICS[i], METRIC_DEFAULTS[i]));
        JSONArray cohorts = new JSONArray();
        int defaultCohort = -1;
        for (JSONObject c : ws.findAll("cohorts", "st_id", stId)) {
            cohorts.put(new JSONObject().put("coh_id", c.optInt("coh_id")).put("coh_desc", c.optString("coh_desc")).put("coh_default", c.optBoolean("coh_default")));
            if (c.optBoolean("coh_default")) defaultCohort = c.optInt("coh_id");
        }
        out.put("coh_list", cohorts).put("coh_id", r.user.optInt("grid_coh_id", defaultCohort));
        int ver = formVersion(ws, r.user);
        JSONArray forms = new JSONArray();
        for (JSONObject f : forms(ws, r.user, 3))
            if (f.optInt("form_type") == 3 && (ver <= 0 || f.optInt("form_version") == ver))
                forms.put(new JSONObject().put("form_id", f.optInt("form_id")).put("form_name", f.optString("form_name")));
        out.put("form_list", forms);
        JSONArray acts = new JSONArray();
        for (JSONObject a : ws.findAll("activities", "st_id", stId))
            acts.put(new JSONObject().put("act_id", a.optInt("act_id")).put("act_name", a.optString("act_name")));
        out.put("activity_list", acts);
        JSONArray ints = new JSONArray();
        for (JSONObject v : visits(ws, stId)) {
            JSONArray vf = new JSONArray();
            for (JSONObject x : ws.findAll("visit_forms", "int_id", v.optInt("int_id"))) {
                JSONObject f = ws.find("forms", "form_id", x.optInt("form_id"));
                vf.put(new JSONObject().put("form_id", x.optInt("form_id")).put("form_name", f == null ? "" : f.optString("form_name"))
                        .put("form_req", x.optBoolean("form_req")).put("int_id", v.optInt("int_id")).put("prot_id", ver));
            }
            JSONArray va = new JSONArray();
            JSONArray ids = v.optJSONArray("activity_ids");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject a = ws.find("activities", "act_id", ids.optInt(i));
                va.put(new JSONObject().put("act_id", ids.optInt(i)).put("act_name", a == null ? "" : a.optString("act_name"))
                        .put("int_id", v.optInt("int_id")).put("prot_id", ver));
            }
            ints.put(new JSONObject().put("int_id", v.optInt("int_id")).put("int_name", v.optString("int_name"))
                    .put("int_seq", v.optInt("int_order")).put("int_timeunit", v.optInt("int_timeunit", 1))
                    .put("int_days_post_tx", v.optInt("int_day")).put("int_neg_slack", v.optInt("int_neg_slack"))
                    .put("int_pos_slack", v.optInt("int_pos_slack")).put("int_relative", v.optInt("int_relative", -1))
                    .put("int_vd_form_id", v.optInt("int_vd_form_id", -1)).put("form_list", vf).put("activity_list", va));
        }
        out.put("int_list", ints);
        return out;
    }

    private static JSONObject gridSequence(WebService ws, WebService.Request r) throws JSONException {
        int stId = studyId(r.user);
        JSONArray seqs = r.json().optJSONArray("interval_sequences");
        for (int i = 0; seqs != null && i < seqs.length(); i++) {
            JSONObject v = ws.find("visits", "int_id", seqs.getJSONObject(i).optInt("int_id"));
            if (v == null || v.optInt("st_id") != stId) return WebService.error("No such interval");
        }
        for (int i = 0; seqs != null && i < seqs.length(); i++)
            ws.find("visits", "int_id", seqs.getJSONObject(i).optInt("int_id")).put("int_order", seqs.getJSONObject(i).optInt("int_seq"));
        return new JSONObject();
    }

    private static JSONObject gridCohort(WebService ws, WebService.Request r) throws JSONException {
        JSONObject c = ws.find("cohorts", "coh_id", r.i("coh_id"));
        if (c == null || c.optInt("st_id") != studyId(r.user)) return WebService.error("No such cohort");
        r.user.put("grid_coh_id", c.optInt("coh_id"));
        return new JSONObject();
    }

    /** Each interval of the grid: int_id -1 adds it; its forms (form_req) and activities replace the stored ones. */
    private static JSONObject saveGrid(WebService ws, WebService.Request r) throws JSONException {
        int stId = studyId(r.user);
        JSONArray list = r.json().optJSONArray("interval_list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject in = list.getJSONObject(i);
            if (in.optString("int_name").trim().isEmpty()) return WebService.error("An interval name is required");
            int intId = in.optInt("int_id");
            JSONObject v = intId > 0 ? ws.find("visits", "int_id", intId) : null;
            if (intId > 0 && (v == null || v.optInt("st_id") != stId)) return WebService.error("No such interval");
        }
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject in = list.getJSONObject(i);
            int intId = in.optInt("int_id");
            JSONObject v = intId > 0 ? ws.find("visits", "int_id", intId) : null;
            if (v == null) v = ws.insert("visits", "int_id", new JSONObject().put("st_id", stId).put("int_order", visits(ws, stId).size() + 1));
            v.put("int_name", in.optString("int_name").trim()).put("int_timeunit", in.optInt("int_timeunit", 1))
                    .put("int_day", in.optInt("int_days_post_tx")).put("int_neg_slack", in.optInt("int_neg_slack"))
                    .put("int_pos_slack", in.optInt("int_pos_slack")).put("int_relative", in.optInt("int_relative", -1))
                    .put("int_vd_form_id", in.optInt("int_vd_form_id", -1));
            ws.remove("visit_forms", "int_id", v.optInt("int_id"));
            JSONArray forms = in.optJSONArray("form_list");
            for (int k = 0; forms != null && k < forms.length(); k++)
                ws.insert("visit_forms", null, new JSONObject().put("st_id", stId).put("int_id", v.optInt("int_id"))
                        .put("form_id", forms.getJSONObject(k).optInt("form_id")).put("form_req", WebService.toBool(forms.getJSONObject(k).opt("form_req"))));
            JSONArray acts = in.optJSONArray("activity_list");
            JSONArray ids = new JSONArray();
            for (int k = 0; acts != null && k < acts.length(); k++) ids.put(acts.getJSONObject(k).optInt("act_id"));
            v.put("activity_ids", ids);
        }
        return new JSONObject();
    }

    private static JSONObject saveGridMetrics(WebService ws, WebService.Request r) throws JSONException {
        JSONObject m = new JSONObject();
        for (String k : METRICS) m.put(k, r.json().optDouble(k, 0));
        r.user.put("grid_metrics", m);
        return new JSONObject();
    }

    /**
     * The preview of the schedule for one subject: the chosen site's subjects (the saved current site and subject,
     * else the first), each interval's date (enrolment plus its days) and forms with the subject's record of it.
     */
    private static JSONObject visitPreview(WebService ws, WebService.Request r) throws JSONException {
        int stId = studyId(r.user);
        JSONObject out = new JSONObject();
        JSONObject saved = r.user.optJSONObject("grid_metrics");
        for (int i = 0; i < METRICS.length; i++)
            out.put(METRICS[i], saved == null ? METRIC_DEFAULTS[i] : saved.optDouble(METRICS[i], METRIC_DEFAULTS[i]));
        JSONObject prefs = ReportRoutes.prefs(ws, r);
        int siteId = prefs.optInt("curr_site_id") > 0 ? prefs.optInt("curr_site_id") : r.user.optInt("curr_site_id");
        int subId = prefs.optInt("curr_sub_id") > 0 ? prefs.optInt("curr_sub_id") : r.user.optInt("curr_sub_id");
        JSONObject m = studyMembership(r.user, stId);
        JSONArray sites = new JSONArray();
        for (JSONObject site : ws.findAll("sites", "st_id", stId))
            if (atSite(m, site.optInt("site_id")))
                sites.put(new JSONObject().put("site_id", site.optInt("site_id")).put("site_name", site.optString("site_name"))
                        .put("site_active", site.optInt("site_active", 1) == 1));
        JSONArray subs = new JSONArray();
        JSONObject current = null;
        for (JSONObject sub : ws.findAll("subjects", "st_id", stId)) {
            if (!atSite(m, sub.optInt("site_id"))) continue;
            JSONObject o = new JSONObject().put("sub_id", sub.optInt("sub_id")).put("site_id", sub.optInt("site_id"))
                    .put("sub_profile_id", sub.optString("sub_profile_id")).put("sub_ver_id", sub.optInt("sub_ver_id"))
                    .put("sub_consent", sub.optBoolean("sub_consent"));
            subs.put(o);
            if (sub.optInt("sub_id") == subId || (current == null && (siteId <= 0 || sub.optInt("site_id") == siteId))) current = o;
        }
        out.put("current_site_id", siteId).put("site_list", sites).put("subject_list", subs)
                .put("curr_sub_id", current == null ? -1 : current.optInt("sub_id"))
                .put("subInfo_dict", current == null ? new JSONObject() : current).put("use_ide", false);
        JSONObject sub = current == null ? null : ws.find("subjects", "sub_id", current.optInt("sub_id"));
        java.time.LocalDate start = null;
        try {
            if (sub != null) start = java.time.LocalDate.parse(sub.optString("enrol_date"));
        } catch (Exception e) {
            start = null;
        }
        JSONArray ints = new JSONArray();
        for (JSONObject v : visits(ws, stId)) {
            JSONArray forms = new JSONArray();
            for (JSONObject vf : ws.findAll("visit_forms", "int_id", v.optInt("int_id"))) {
                JSONObject f = ws.find("forms", "form_id", vf.optInt("form_id"));
                JSONObject rec = null;
                for (JSONObject x : ws.findAll("records", "form_id", vf.optInt("form_id")))
                    if (sub != null && x.optInt("sub_id") == sub.optInt("sub_id") && x.optInt("int_id") == v.optInt("int_id") && !x.optBoolean("deleted")) rec = x;
                forms.put(new JSONObject().put("form_id", vf.optInt("form_id")).put("form_name", f == null ? "" : f.optString("form_name"))
                        .put("form_req", vf.optBoolean("form_req")).put("trans_id", rec == null ? -1 : rec.optInt("trans_id"))
                        .put("trans_date_txt", rec == null ? "" : rec.optString("trans_date")));
            }
            JSONArray acts = new JSONArray();
            JSONArray ids = v.optJSONArray("activity_ids");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject a = ws.find("activities", "act_id", ids.optInt(i));
                acts.put(new JSONObject().put("act_id", ids.optInt(i)).put("act_desc", a == null ? "" : a.optString("act_name")));
            }
            ints.put(new JSONObject().put("int_id", v.optInt("int_id")).put("int_name", v.optString("int_name"))
                    .put("int_date", start == null ? "" : start.plusDays(v.optInt("int_day")).toString()).put("int_use_time", false)
                    .put("form_list", forms).put("act_list", acts));
        }
        out.put("int_list", ints);
        return out;
    }

    // ------------------------------------------------------------------ T15 device messages

    private static JSONObject deviceMessages(WebService ws, int devId) throws JSONException {
        if (ws.find("devices", "dev_id", devId) == null) return WebService.error("No such device");
        JSONArray list = new JSONArray();
        for (JSONObject m : ws.findAll("device_messages", "dev_id", devId))
            list.put(new JSONObject().put("note_date", m.optString("note_date")).put("note_msg", m.optString("note_msg")));
        return new JSONObject().put("msg_list", list);
    }

    private static JSONObject sendDeviceMessage(WebService ws, WebService.Request r) throws JSONException {
        if (ws.find("devices", "dev_id", r.i("device_id")) == null) return WebService.error("No such device");
        if (r.s("msg").trim().isEmpty()) return WebService.error("The message is empty");
        ws.insert("device_messages", "msg_id", new JSONObject().put("dev_id", r.i("device_id")).put("note_msg", r.s("msg"))
                .put("note_date", ws.today().toString()).put("user_id", r.userId()));
        return new JSONObject();
    }

    // ------------------------------------------------------------------ T18 wipe a subject

    /** Removes the subject with every record of theirs and logs the wipe (AdminRoutes' wipe_log). */
    private static JSONObject wipeSubject(WebService ws, WebService.Request r) throws JSONException {
        int stId = studyId(r.user);
        JSONObject sub = ws.find("subjects", "sub_id", r.i("sub_id"));
        if (sub == null || sub.optInt("st_id") != stId) return WebService.error("No such subject");
        JSONObject m = studyMembership(r.user, stId);
        JSONObject role = ws.find("roles", "role_id", m == null ? 0 : m.optInt("role_id"));
        JSONArray rights = role == null ? null : role.optJSONArray("rights");
        boolean may = false;
        for (int i = 0; rights != null && i < rights.length(); i++) may |= rights.optString(i).equals("7.58");
        if (!may) return WebService.error("You may not wipe subjects");
        JSONObject site = ws.find("sites", "site_id", sub.optInt("site_id"));
        for (String t : new String[]{"records", "missed_visits"}) ws.remove(t, "sub_id", sub.optInt("sub_id"));
        ws.remove("subjects", "sub_id", sub.optInt("sub_id"));
        ws.insert("wipe_log", null, new JSONObject().put("st_id", stId).put("sub_profile_id", sub.optString("sub_profile_id"))
                .put("site_name", site == null ? "" : site.optString("site_name"))
                .put("wipe_date", ws.today().format(java.time.format.DateTimeFormatter.ofPattern("dd-MMM-yyyy", java.util.Locale.ENGLISH)))
                .put("user_id", r.userId()));
        return new JSONObject();
    }

    // ------------------------------------------------------------------ T19 adjudication assignments

    /** The form data of a form (kept as text or as an object); {} when unreadable. */
    static JSONObject formData(JSONObject form) {
        Object data = form == null ? null : form.opt("form_data");
        if (data instanceof JSONObject) return (JSONObject) data;
        try {
            return new JSONObject(String.valueOf(data));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** The study's forms marked for adjudication (form data "adjudicate": 1). */
    static List<JSONObject> adjudicatedFormsOf(WebService ws, JSONObject user) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : forms(ws, user, 3)) if (WebService.toInt(formData(f).opt("adjudicate")) == 1) out.add(f);
        return out;
    }

    private static JSONObject adjudicatedForms(WebService ws, WebService.Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject f : adjudicatedFormsOf(ws, r.user))
            list.put(new JSONObject().put("form_id", f.optInt("form_id")).put("form_name", f.optString("form_name")));
        return new JSONObject().put("adj_form_list", list).put("mod_filter_form", r.user.optInt("adj_filter_form", -1));
    }

    private static JSONObject adjForm(WebService ws, WebService.Request r, int formId) {
        for (JSONObject f : adjudicatedFormsOf(ws, r.user)) if (f.optInt("form_id") == formId) return f;
        return null;
    }

    /** The study's users whose role is the form's adjudicator role. */
    static List<JSONObject> adjudicatorsOf(WebService ws, int stId, JSONObject form) {
        List<JSONObject> out = new ArrayList<>();
        int adjRole = formData(form).optInt("adj_role");
        for (JSONObject u : ws.all("users")) {
            JSONObject m = studyMembership(u, stId);
            if (m != null && m.optInt("role_id") == adjRole) out.add(u);
        }
        return out;
    }

    private static JSONObject adjudicators(WebService ws, WebService.Request r, int formId) throws JSONException {
        JSONObject f = adjForm(ws, r, formId);
        if (f == null) return WebService.error("The form is not adjudicated");
        JSONArray list = new JSONArray();
        for (JSONObject u : adjudicatorsOf(ws, studyId(r.user), f))
            list.put(new JSONObject().put("user_id", u.optInt("user_id")).put("user_name", name(u)).put("user_email", u.optString("email")));
        return new JSONObject().put("adj_list", list);
    }

    private static JSONObject adjudicationFilter(WebService ws, WebService.Request r) throws JSONException {
        if (adjForm(ws, r, r.i("mod_filter_form")) == null) return WebService.error("The form is not adjudicated");
        r.user.put("adj_filter_form", r.i("mod_filter_form"));
        return new JSONObject();
    }

    private static JSONObject adjudicationRecords(WebService ws, WebService.Request r, int formId) throws JSONException {
        JSONObject f = adjForm(ws, r, formId);
        if (f == null) return WebService.error("The form is not adjudicated");
        int adjFormId = formData(f).optInt("adj_form");
        JSONArray list = new JSONArray();
        for (JSONObject rec : ws.findAll("records", "form_id", formId)) {
            if (rec.optBoolean("deleted") || rec.optInt("st_id") != studyId(r.user)) continue;
            JSONObject sub = ws.find("subjects", "sub_id", rec.optInt("sub_id"));
            JSONObject site = ws.find("sites", "site_id", rec.optInt("site_id"));
            JSONArray adj = new JSONArray();
            for (JSONObject a : ws.findAll("adj_assignments", "trans_id", rec.optInt("trans_id"))) {
                JSONObject u = ws.find("users", "user_id", a.optInt("user_id"));
                int adjTrans = -1;
                for (JSONObject done : ws.findAll("records", "form_id", adjFormId))
                    if (!done.optBoolean("deleted") && done.optInt("sub_id") == rec.optInt("sub_id") && done.optInt("user_id") == a.optInt("user_id"))
                        adjTrans = done.optInt("trans_id");
                adj.put(new JSONObject().put("adj_user_id", a.optInt("user_id")).put("adj_trans_id", adjTrans)
                        .put("user_name", u == null ? "" : name(u)).put("src_trans_id", rec.optInt("trans_id")));
            }
            list.put(new JSONObject().put("trans_id", rec.optInt("trans_id")).put("log_val", rec.optString("log_val"))
                    .put("site_name", site == null ? "" : site.optString("site_name")).put("sub_profile_id", sub == null ? "" : sub.optString("sub_profile_id"))
                    .put("trans_date_txt", rec.optString("trans_date")).put("reason_required", 0).put("form_status", rec.optInt("form_status"))
                    .put("form_man_query", 0).put("form_sys_query", 0).put("adj_list", adj));
        }
        return new JSONObject().put("form_recs", list);
    }

    private static JSONObject assignAdjudicator(WebService ws, WebService.Request r) throws JSONException {
        int stId = studyId(r.user);
        JSONObject rec = ws.find("records", "trans_id", r.i("trans_id"));
        JSONObject f = rec == null || rec.optInt("st_id") != stId ? null : adjForm(ws, r, rec.optInt("form_id"));
        if (f == null) return WebService.error("No such record to adjudicate");
        boolean adjudicator = false;
        for (JSONObject u : adjudicatorsOf(ws, stId, f)) adjudicator |= u.optInt("user_id") == r.i("user_id");
        if (!adjudicator) return WebService.error("The user is not an adjudicator of this form");
        for (JSONObject a : ws.findAll("adj_assignments", "trans_id", rec.optInt("trans_id")))
            if (a.optInt("user_id") == r.i("user_id")) return WebService.error("The user already adjudicates this record");
        ws.insert("adj_assignments", null, new JSONObject().put("trans_id", rec.optInt("trans_id")).put("user_id", r.i("user_id")));
        return new JSONObject();
    }

    private static JSONObject unassignAdjudicator(WebService ws, WebService.Request r) {
        JSONArray a = ws.table("adj_assignments");
        for (int i = a.length() - 1; i >= 0; i--) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && o.optInt("trans_id") == r.i("trans_id") && o.optInt("user_id") == r.i("user_id")) {
                a.remove(i);
                return new JSONObject();
            }
        }
        return WebService.error("The user does not adjudicate this record");
    }

    // ------------------------------------------------------------------ T21 medical coding

    static final String[] CODING_KEYS = {"mc_name", "mc_type", "mc_form", "mc_desc_1", "mc_role_1", "mc_desc_2", "mc_role_2"};

    private static JSONObject saveCodingConfig(WebService ws, WebService.Request r) throws JSONException {
        int stId = studyId(r.user);
        String name = r.s("mc_name").trim();
        if (name.isEmpty()) return WebService.error("A configuration needs a name");
        if (r.i("mc_type") < 1 || r.i("mc_type") > 3) return WebService.error("Choose a coding dictionary");
        JSONObject f = ws.find("forms", "form_id", r.i("mc_form"));
        if (f == null || f.optInt("st_id") != stId) return WebService.error("Choose the form to code from");
        int mcId = r.i("mc_id");
        JSONObject c = mcId > 0 ? ws.find("coding_configs", "mc_id", mcId) : null;
        if (mcId > 0 && (c == null || c.optInt("st_id") != stId)) return WebService.error("No such configuration");
        for (JSONObject o : ws.findAll("coding_configs", "st_id", stId))
            if (o != c && o.optString("mc_name").equalsIgnoreCase(name)) return WebService.error("A configuration with this name already exists");
        if (c == null) c = ws.insert("coding_configs", "mc_id", new JSONObject().put("st_id", stId));
        for (String k : CODING_KEYS) c.put(k, r.json().opt(k));
        c.put("mc_name", name);
        return new JSONObject().put("mc_id", c.optInt("mc_id"));
    }

    private static JSONObject deleteCodingConfig(WebService ws, WebService.Request r) {
        JSONObject c = ws.find("coding_configs", "mc_id", r.i("mc_id"));
        if (c == null || c.optInt("st_id") != studyId(r.user)) return WebService.error("No such configuration");
        if (!ws.findAll("coding_entries", "mc_id", c.optInt("mc_id")).isEmpty()) return WebService.error("Terms have been coded with this configuration");
        ws.remove("coding_configs", "mc_id", c.optInt("mc_id"));
        return new JSONObject();
    }
}
