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
 * 9), the form builder (/system/6, /formcreate/1, 3, 5), randomization allocations (/rand/3, 4), the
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
 * cohorts {coh_id, st_id, coh_desc, coh_default}; also reads users, sites, roles, visits, subjects.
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
        ws.on("GET", "/study/9", r -> deleteStudyData(ws, r));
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

    /** The content of the first file part of a multipart body ("" when there is none). */
    static String multipartFile(WebService.Request r) {
        String body = new String(r.raw, java.nio.charset.StandardCharsets.ISO_8859_1);
        int start = body.indexOf("\r\n\r\n");
        if (start < 0) return "";
        int end = body.indexOf("\r\n--", start + 4);
        String part = end < 0 ? body.substring(start + 4) : body.substring(start + 4, end);
        return new String(part.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), java.nio.charset.StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ file repository

    private static JSONObject repoFiles(WebService ws, WebService.Request r) throws JSONException {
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
}
