package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the remote service's form paths (jobs C20, C26): loading a form and its record (/system/3, /form/18),
 * saving it (/form/7), the record's media (/image/..., /form/2 upload fields, /form/3 uploaded files), reasons for
 * changes (/form/11), the record as its printout reads it (/form/7, 8, 9 with a trans id, /query/4) and the roles a
 * query can be deployed to (/role/1, served by ReportRoutes). Queries, review levels, adjudication, RBM and consent are QueryRoutes'; the
 * form load takes their parts of the reply from there.
 *
 * Records used (db keys): forms {form_id, level, st_id, form_name, form_type, form_version, form_data (the form
 * definition, an object or JSON text)}, records (see SubjectRoutes), record_changes {rc_id, trans_id, fld_id,
 * fld_label, oldvalue, newvalue, change_date, change_user, reason, table_name, table_row, src_rec_id, dest_rec_id},
 * media {key, file_name, bytes (Base64)}, record_events (QueryRoutes' shape); also queries, subjects, subject_setup,
 * sites, visits, users, roles, studies, study_configs and entity_forms.
 */
class FormRoutes {

    static void register(WebService ws) {
        // C20: load the form and its record, save it
        ws.on("POST", "/system/3", r -> system(ws, r));
        ws.on("POST", "/form/18", r -> loadForm(ws, r));
        ws.on("POST", "/form/7", r -> saveForm(ws, r));
        // the record as the PDF print reads it (PdfForm), its changes and events
        ws.on("GET", "/form/7/{trans_id}", r -> recordForPdf(ws, r, r.intParam("trans_id")));
        ws.on("GET", "/form/8/{trans_id}", r -> new JSONObject().put("error", "").put("record_change_list", changes(ws, r.intParam("trans_id"))));
        ws.on("GET", "/form/9/{trans_id}", r -> new JSONObject().put("error", "").put("event_list", events(ws, r.intParam("trans_id"))));
        // media of the record's fields: uploads are kept under the field's path, reads give the bytes (or none)
        for (String pattern : new String[]{"/image/{a}", "/image/{a}/{b}", "/image/{a}/{b}/{c}", "/image/{a}/{b}/{c}/{d}",
                "/image/{a}/{b}/{c}/{d}/{e}", "/image/{a}/{b}/{c}/{d}/{e}/{f}"}) {
            ws.on("POST", pattern, r -> saveMedia(ws, r));
            ws.on("GET", pattern, r -> media(ws, r.path));
        }
        ws.on("GET", "/form/2/{type}/{form_id}/{pk_id}/{seq}/{level}", r -> uploadFields(ws, r));
        ws.on("GET", "/form/3/{type}/{form_id}/{pk_id}/{seq}/{fld_id}/{level}/{upload_type}", r -> uploadedFiles(ws, r));
        // reasons for changes
        ws.on("GET", "/form/11/{trans_id}", r -> reasons(ws, r.intParam("trans_id")));
        ws.on("POST", "/form/11", r -> saveReasons(ws, r));
        // all queries of a record, for its printout (PdfForm)
        ws.on("GET", "/query/4/{trans_id}", r -> new JSONObject().put("error", "").put("form_query_list", queryList(ws, r.intParam("trans_id"))));
    }

    // ------------------------------------------------------------------ forms

    /** The form's definition as an object (it is stored as an object or as JSON text). */
    static JSONObject formData(JSONObject form) throws JSONException {
        Object d = form == null ? null : form.opt("form_data");
        if (d instanceof JSONObject) return (JSONObject) d;
        if (d instanceof String && !((String) d).trim().isEmpty()) return new JSONObject((String) d);
        return new JSONObject().put("pages", new JSONArray());
    }

    /** Every field of the definition (tables' columns are not fields of their own here). */
    static List<JSONObject> fields(JSONObject data) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray pages = data.optJSONArray("pages");
        for (int p = 0; pages != null && p < pages.length(); p++) {
            JSONArray objs = pages.optJSONObject(p).optJSONArray("objects");
            for (int i = 0; objs != null && i < objs.length(); i++) out.add(objs.optJSONObject(i));
        }
        return out;
    }

    /** Fields that hold a value: everything but labels, separators, image labels, help buttons and tables. */
    static boolean saveable(JSONObject fld) {
        String t = fld.optString("type");
        return !(t.equals("label") || t.equals("sep") || t.equals("imagelabel") || t.equals("helpbutton")
                || t.equals("norm") || t.equals("table") || t.isEmpty());
    }

    static String label(JSONObject fld) {
        String l = fld.optString("rpt_label");
        return l.isEmpty() ? fld.optString("fname") : l;
    }

    // ------------------------------------------------------------------ C20 load

    private static Object system(WebService ws, WebService.Request r) throws JSONException {
        JSONObject b = r.json();
        JSONObject user = r.user;
        int stId = SubjectRoutes.studyId(user);
        int formType = b.optInt("form_type");
        JSONObject out = new JSONObject().put("error", "");
        if (formType == 3) {
            JSONObject role = ws.find("roles", "role_id", SubjectRoutes.studyEntry(user).optInt("role_id"));
            out.put("study_rights_list", ws.rightsList(role == null ? 0 : role.optInt("role_id")));
            JSONObject study = ws.find("studies", "st_id", stId);
            out.put("consent_form", study != null && StudyRoutes.consentForm(ws, study) > 0 && StudyRoutes.consentForm(ws, study) == b.optInt("form_id"));
            int transId = b.optInt("trans_id");
            out.put("record_change_list", changes(ws, transId));
            out.put("field_list", QueryRoutes.fieldList(ws, transId));
            out.put("create_query", 1);
            JSONArray sites = new JSONArray();
            for (JSONObject s : ws.findAll("sites", "st_id", stId))
                sites.put(new JSONObject().put("site_id", s.optInt("site_id")).put("site_type", s.optInt("site_type", 1))
                        .put("site_name", s.optString("site_name")));
            out.put("site_list", sites);
            JSONObject sub = SubjectRoutes.subject(ws, b.optInt("sub_id"));
            out.put("subInfo_dict", sub == null ? new JSONObject() : SubjectRoutes.subjectHeader(ws, r, sub.optInt("sub_id")));
            JSONArray ints = new JSONArray();
            for (JSONObject v : ws.findAll("visits", "st_id", stId))
                ints.put(new JSONObject().put("int_id", v.optInt("int_id")).put("int_name", v.optString("int_name")));
            out.put("int_list", ints);
            out.put("comp_int_list", ints);
            out.put("use_fixed_date", false);
            out.put("review_level_config", QueryRoutes.reviewLevelConfig(ws, stId));
        }
        out.put("sub_constants", new JSONObject());
        out.put("form_externals", new JSONArray());
        out.put("form_hid_tabs", new JSONArray());
        out.put("diary_list", formType == 3 ? QueryRoutes.diaryList(ws, b.optInt("trans_id")) : new JSONArray());
        return out;
    }

    /** The changes recorded on a record, as the field audit reads them. */
    static JSONArray changes(WebService ws, int transId) throws JSONException {
        JSONArray out = new JSONArray();
        if (transId <= 0) return out;
        for (JSONObject c : ws.findAll("record_changes", "trans_id", transId)) out.put(new JSONObject(c.toString()));
        return out;
    }

    private static Object loadForm(WebService ws, WebService.Request r) throws JSONException {
        JSONObject b = r.json();
        if (InventoryRoutes.isProductForm(ws, r, b.optInt("form_id"))) return InventoryRoutes.productForm(ws, r);
        JSONObject form = ws.find("forms", "form_id", b.optInt("form_id"));
        // the user, host, site and study forms (AdminRoutes' entity forms)
        if (form == null) form = ws.find("entity_forms", "form_id", b.optInt("form_id"));
        if (form == null) return WebService.error("No such form");
        JSONObject data = formData(form);
        data.put("formid", form.optInt("form_id"));
        int level = b.optInt("level_id");
        JSONObject rec = level == 3 ? SubjectRoutes.record(ws, b.optInt("pk_id")) : null;
        JSONObject out = new JSONObject().put("error", "");
        out.put("key_id", rec == null ? "" : String.valueOf(rec.optInt("trans_id")));
        out.put("form_draft_eligible", data.optInt("savedraftandnext") == 1 && (rec == null || rec.optInt("form_status") == 5));
        out.put("rand_id_list", new JSONArray());
        out.put("form_rights", formRights(ws, r.user, rec));
        out.put("form_errors", rec == null ? new JSONArray() : rec.optJSONArray("form_errors") == null ? new JSONArray() : rec.getJSONArray("form_errors"));
        out.put("form_table_list", new JSONArray());
        out.put("form_name", form.optString("form_name"));
        out.put("form_data", data);
        out.put("pdf_form_data_dict", data);
        out.put("field_value_list", valueList(data, rec));
        out.put("blinded_fld_list", new JSONArray());
        out.put("form_status", rec == null ? -1 : rec.optInt("form_status"));
        out.put("form_req_reason", rec != null && rec.optBoolean("req_reason"));
        out.put("l_flsv", rec == null ? new JSONArray() : QueryRoutes.flsv(ws, rec.optInt("trans_id")));
        out.put("in_flsv_review", rec == null ? 0 : QueryRoutes.inFlsvReview(ws, rec.optInt("st_id")));
        return out;
    }

    /** The study role's rights as "app.seq" strings. */
    static boolean hasRight(WebService ws, JSONObject user, String right) {
        JSONObject role = ws.find("roles", "role_id", SubjectRoutes.studyEntry(user).optInt("role_id"));
        JSONArray rights = role == null ? null : role.optJSONArray("rights");
        for (int i = 0; rights != null && i < rights.length(); i++) if (rights.optString(i).equals(right)) return true;
        return false;
    }

    /**
     * What the user may do with the record: a frozen record is read-only; unlocking review levels (7.58), freezing
     * (7.62), unlocking reviewed fields (7.55) and configuring RBM (7.90) follow the study role's rights.
     */
    static JSONObject formRights(WebService ws, JSONObject user, JSONObject rec) throws JSONException {
        JSONArray reasons = new JSONArray();
        if (rec != null && rec.optBoolean("frozen")) reasons.put("This record is frozen.");
        return new JSONObject().put("read_only_form", reasons.length() > 0).put("read_only_reason", reasons)
                .put("unlock_right", hasRight(ws, user, "7.58") ? 1 : 0).put("freeze_right", hasRight(ws, user, "7.62") ? 1 : 0)
                .put("unlock_field_right", hasRight(ws, user, "7.55") ? 1 : 0)
                .put("configure_rbm_right", hasRight(ws, user, "7.90"));
    }

    /** One entry for every field that holds a value, filled from the record when there is one. */
    static JSONArray valueList(JSONObject data, JSONObject rec) throws JSONException {
        JSONObject values = rec == null ? null : rec.optJSONObject("values");
        JSONObject decoded = rec == null ? null : rec.optJSONObject("decoded");
        JSONArray out = new JSONArray();
        for (JSONObject fld : fields(data)) {
            if (!saveable(fld)) continue;
            String id = String.valueOf(fld.optInt("_uid_"));
            String v = values == null ? "" : values.optString(id);
            out.put(new JSONObject().put("fld_id", fld.optInt("_uid_")).put("fld_name", fld.optString("fname"))
                    .put("fld_value", v).put("fld_value_decode", decoded == null ? v : decoded.optString(id, v)));
        }
        return out;
    }

    // ------------------------------------------------------------------ C20 save

    /**
     * Stores the posted values. A required field left empty, or a number outside its range, is a form error (status
     * 2); a draft is status 5; otherwise 1. A new registration record creates its subject. Changing a saved value
     * records the change; a study that audits with reasons then asks for a reason for each change.
     */
    private static Object saveForm(WebService ws, WebService.Request r) throws JSONException {
        JSONObject b = r.json();
        if (b.optInt("form_type") == 5) return InventoryRoutes.saveProduct(ws, r);
        JSONObject user = r.user;
        int stId = SubjectRoutes.studyId(user);
        int formId = b.optInt("form_id");
        JSONObject form = ws.find("forms", "form_id", formId);
        if (form == null) return WebService.error("No such form");
        JSONObject data = formData(form);
        int level = b.optInt("level");
        if (level != 3 && b.optInt("form_type") != 3) return WebService.error("Only subject forms are kept here");

        JSONObject rec = SubjectRoutes.record(ws, b.optInt("pk_id"));
        int subId = b.optInt("sub_id");
        JSONObject setup = SubjectRoutes.setup(ws, stId);
        boolean registration = formId == setup.optInt("reg_form_id", -1);
        if (rec == null && registration && subId <= 0) {
            String spi = b.optString("sub_profile_id").trim();
            if (spi.isEmpty()) spi = String.format("S%03d", ws.nextId("subjects", "sub_id"));
            for (JSONObject s : ws.findAll("subjects", "st_id", stId))
                if (!s.optBoolean("deleted") && s.optString("sub_profile_id").equalsIgnoreCase(spi))
                    return WebService.error("The subject ID " + spi + " is already in use");
            JSONObject site = ws.find("sites", "site_id", b.optInt("site_id"));
            if (site == null) return WebService.error("No such site");
            JSONObject sub = ws.insert("subjects", "sub_id", new JSONObject().put("st_id", stId).put("site_id", site.optInt("site_id"))
                    .put("sub_profile_id", spi).put("sub_ver_id", b.optInt("ver_id", site.optInt("site_version", 1)))
                    .put("coh_id", defaultCohort(ws, stId)).put("sub_consent", false).put("date_created", ws.today().toString()));
            subId = sub.optInt("sub_id");
        }
        JSONObject sub = SubjectRoutes.subject(ws, subId);
        if (sub == null) return WebService.error("No such subject");

        boolean isNew = rec == null;
        if (isNew) {
            rec = ws.insert("records", "trans_id", new JSONObject().put("st_id", stId).put("sub_id", subId)
                    .put("site_id", sub.optInt("site_id")).put("form_id", formId).put("int_id", Math.max(b.optInt("int_id"), 0))
                    .put("vee_id", Math.max(b.optInt("vee_id"), 0)).put("user_id", r.userId())
                    .put("values", new JSONObject()).put("decoded", new JSONObject()));
            if (registration) sub.put("sub_reg_trans_id", rec.optInt("trans_id"));
        }
        rec.put("trans_date", ws.today().toString());
        addEvent(ws, rec, isNew ? "Record created" : "Record saved", user);
        if (b.has("latitude")) rec.put("lat", b.optDouble("latitude")).put("long", b.optDouble("longitude"));

        JSONObject values = rec.getJSONObject("values");
        JSONObject decoded = rec.getJSONObject("decoded");
        JSONArray posted = b.optJSONArray("field_value_list");
        JSONObject cfg = StudyRoutes.config(ws, stId);
        JSONArray changeFields = new JSONArray();
        String userName = (user.optString("first_name") + " " + user.optString("last_name")).trim();
        for (int i = 0; posted != null && i < posted.length(); i++) {
            JSONObject pv = posted.optJSONObject(i);
            if (pv == null) continue;
            String id = String.valueOf(pv.optInt("fld_id"));
            String nv = pv.optString("fld_value");
            String old = values.optString(id);
            if (!isNew && !old.equals(nv)) {
                JSONObject fld = fieldById(data, pv.optInt("fld_id"));
                JSONObject c = ws.insert("record_changes", "rc_id", new JSONObject().put("trans_id", rec.optInt("trans_id"))
                        .put("fld_id", pv.optInt("fld_id")).put("fld_label", fld == null ? id : label(fld))
                        .put("oldvalue", decoded.optString(id, old)).put("newvalue", pv.optString("fld_value_decode", nv))
                        .put("change_date", ws.today().toString()).put("change_user", userName)
                        .put("reason", "").put("table_name", "").put("table_row", "")
                        .put("src_rec_id", rec.optInt("trans_id")).put("dest_rec_id", rec.optInt("trans_id")));
                changeFields.put(c.optInt("fld_id"));
            }
            values.put(id, nv);
            decoded.put(id, pv.optString("fld_value_decode", nv));
        }
        // A record is listed by its log value: the values of the fields marked as log columns.
        StringBuilder logVal = new StringBuilder();
        for (JSONObject fld : fields(data)) {
            if (fld.optInt("logcol") != 1) continue;
            String v = decoded.optString(String.valueOf(fld.optInt("_uid_"))).trim();
            if (!v.isEmpty()) logVal.append(logVal.length() > 0 ? " " : "").append(v);
        }
        if (logVal.length() > 0) rec.put("log_val", logVal.toString());
        else if (registration) rec.put("log_val", sub.optString("sub_profile_id"));

        JSONArray errors = validate(data, values);
        boolean draft = b.optInt("save_as_draft") == 1;
        rec.put("form_errors", errors);
        rec.put("form_status", draft ? 5 : errors.length() > 0 ? 2 : 1);
        boolean reasons = cfg.optBoolean("audit_reason") && changeFields.length() > 0;
        if (reasons) rec.put("req_reason", true);

        JSONObject out = new JSONObject().put("error", "");
        out.put("form_errors", errors);
        out.put("pk_id", rec.optInt("trans_id"));
        out.put("sub_id", subId);
        out.put("form_status", rec.optInt("form_status"));
        out.put("form_table_list", new JSONArray());
        out.put("field_list", QueryRoutes.fieldList(ws, rec.optInt("trans_id")));
        out.put("record_change_list", changes(ws, rec.optInt("trans_id")));
        out.put("change_fields", changeFields);
        out.put("event_list", new JSONArray());
        out.put("form_req_reason", rec.optBoolean("req_reason"));
        out.put("seq", 1);
        out.put("saved_as_draft", draft);
        out.put("rand_id_list", new JSONArray());
        return out;
    }

    static int defaultCohort(WebService ws, int stId) {
        for (JSONObject c : ws.findAll("cohorts", "st_id", stId)) if (c.optBoolean("coh_default")) return c.optInt("coh_id");
        return 0;
    }

    static JSONObject fieldById(JSONObject data, int fldId) {
        for (JSONObject f : fields(data)) if (f.optInt("_uid_") == fldId) return f;
        return null;
    }

    /** A required field left empty, or a number outside its range, gives an error entry. */
    static JSONArray validate(JSONObject data, JSONObject values) throws JSONException {
        JSONArray errors = new JSONArray();
        for (JSONObject fld : fields(data)) {
            if (!saveable(fld)) continue;
            String v = values.optString(String.valueOf(fld.optInt("_uid_"))).trim();
            String msg = null;
            if (fld.optInt("req") == 1 && (v.isEmpty() || (fld.optString("type").equals("check") && v.equals("0"))))
                msg = "This field is required";
            else if (fld.optString("type").equals("number") && !v.isEmpty()) {
                JSONObject range = fld.optJSONObject("range");
                try {
                    double d = Double.parseDouble(v);
                    String min = range == null ? "" : range.optString("min"), max = range == null ? "" : range.optString("max");
                    if ((!min.isEmpty() && d < Double.parseDouble(min)) || (!max.isEmpty() && d > Double.parseDouble(max)))
                        msg = String.format("The value must be between %s and %s", min, max);
                } catch (NumberFormatException e) {
                    msg = "The value is not a number";
                }
            }
            if (msg != null)
                errors.put(new JSONObject().put("fld_id", fld.optInt("_uid_")).put("fld_label", label(fld))
                        .put("fld_error_txt", msg).put("fld_table_id", -1));
        }
        return errors;
    }

    // ------------------------------------------------------------------ events, PDF reads

    /** A record event, in QueryRoutes' record_events shape {trans_id, event, date, user_id}. */
    static void addEvent(WebService ws, JSONObject rec, String desc, JSONObject user) throws JSONException {
        ws.insert("record_events", "ev_id", new JSONObject().put("trans_id", rec.optInt("trans_id")).put("event", desc)
                .put("date", ws.today().toString()).put("user_id", user.optInt("user_id")));
    }

    /** The record's events as its printout's event report reads them. */
    static JSONArray events(WebService ws, int transId) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject rec = SubjectRoutes.record(ws, transId);
        for (JSONObject e : ws.findAll("record_events", "trans_id", transId)) {
            JSONObject u = ws.find("users", "user_id", e.optInt("user_id"));
            out.put(new JSONObject().put("sea_date_txt", e.optString("date")).put("sea_event_txt", e.optString("event"))
                    .put("user_name", u == null ? "" : (u.optString("first_name") + " " + u.optString("last_name")).trim())
                    .put("form_status_txt", rec == null ? "" : statusText(rec.optInt("form_status"))));
        }
        return out;
    }

    static String statusText(int status) {
        return status == 1 ? "Complete" : status == 2 ? "Errors" : status == 5 ? "Draft" : status >= 10 ? "Reviewed" : "New";
    }

    private static Object recordForPdf(WebService ws, WebService.Request r, int transId) throws JSONException {
        JSONObject rec = SubjectRoutes.record(ws, transId);
        if (rec == null) return WebService.error("No such record");
        JSONObject form = ws.find("forms", "form_id", rec.optInt("form_id"));
        JSONObject data = formData(form);
        JSONObject sub = SubjectRoutes.subject(ws, rec.optInt("sub_id"));
        JSONObject out = new JSONObject().put("error", "");
        out.put("form_table_list", new JSONArray()).put("form_data", data).put("pdf_form_data_dict", data);
        out.put("field_value_list", valueList(data, rec)).put("form_name", form == null ? "" : form.optString("form_name"));
        out.put("site_name", SubjectRoutes.siteName(ws, rec.optInt("site_id")));
        out.put("sub_profile_id", sub == null ? "" : sub.optString("sub_profile_id"));
        out.put("ver_txt", sub == null ? "" : SubjectRoutes.versionText(ws, sub.optInt("sub_ver_id")));
        out.put("enroll_form_id", SubjectRoutes.setup(ws, rec.optInt("st_id")).optInt("reg_form_id", -1));
        out.put("form_id", rec.optInt("form_id")).put("int_id", rec.optInt("int_id")).put("vee_id", rec.optInt("vee_id"));
        return out;
    }

    // ------------------------------------------------------------------ media

    /** The key a medium is kept under: level/form/field/pk/row for field media, the first two parts for adjudication media. */
    static String mediaKey(String path) {
        String p = path.replaceFirst("(?i)^/image/", "");
        String[] seg = p.split("/");
        if (seg.length >= 5) return String.join("/", java.util.Arrays.copyOf(seg, 5));
        if (seg.length == 4 && seg[0].equals("1") || seg.length == 4 && seg[0].equals("2")) return seg[0] + "/" + seg[1];
        return p;
    }

    /** Keeps the first file part of a multipart upload. */
    private static Object saveMedia(WebService ws, WebService.Request r) throws JSONException {
        byte[] raw = r.raw;
        String ct = r.header("Content-Type");
        String fileName = "";
        byte[] bytes = raw;
        if (ct != null && ct.contains("boundary=")) {
            String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").trim();
            String text = new String(raw, java.nio.charset.StandardCharsets.ISO_8859_1);
            int start = text.indexOf(boundary);
            while (start >= 0) {
                int headEnd = text.indexOf("\r\n\r\n", start);
                int next = text.indexOf(boundary, start + boundary.length());
                if (headEnd < 0 || next < 0) break;
                String head = text.substring(start, headEnd);
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (m.find()) {
                    fileName = m.group(1);
                    bytes = text.substring(headEnd + 4, next - 2).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
                    break;
                }
                start = next;
            }
        }
        String key = mediaKey(r.path);
        ws.remove("media", "key", key);
        ws.insert("media", null, new JSONObject().put("key", key).put("file_name", fileName)
                .put("bytes", java.util.Base64.getEncoder().encodeToString(bytes)));
        return new JSONObject().put("error", "");
    }

    /** The kept bytes, or an empty answer when nothing was uploaded there. */
    static Object media(WebService ws, String path) {
        JSONObject m = ws.find("media", "key", mediaKey(path));
        return m == null ? new byte[0] : java.util.Base64.getDecoder().decode(m.optString("bytes"));
    }

    private static Object uploadFields(WebService ws, WebService.Request r) throws JSONException {
        JSONArray list = new JSONArray();
        String prefix = String.format("%s/%s/", r.param("level"), r.param("form_id"));
        for (JSONObject m : ws.all("media")) {
            String[] seg = m.optString("key").split("/");
            if (seg.length == 5 && m.optString("key").startsWith(prefix) && seg[3].equals(r.param("pk_id")))
                list.put(new JSONObject().put("fld_id", WebService.toInt(seg[2])).put("file_name", m.optString("file_name")));
        }
        return new JSONObject().put("error", "").put("upload_field_list", list);
    }

    private static Object uploadedFiles(WebService ws, WebService.Request r) throws JSONException {
        JSONArray files = new JSONArray();
        String key = String.format("%s/%s/%s/%s/-1", r.param("level"), r.param("form_id"), r.param("fld_id"), r.param("pk_id"));
        for (JSONObject m : ws.findAll("media", "key", key)) files.put(m.optString("file_name"));
        return new JSONObject().put("error", "").put("dirfiles", files);
    }

    // ------------------------------------------------------------------ reasons for changes

    private static Object reasons(WebService ws, int transId) throws JSONException {
        JSONObject rec = SubjectRoutes.record(ws, transId);
        if (rec == null) return WebService.error("No such record");
        JSONObject sub = SubjectRoutes.subject(ws, rec.optInt("sub_id"));
        JSONObject visit = rec.optInt("int_id") > 0 ? ws.find("visits", "int_id", rec.optInt("int_id")) : null;
        JSONArray list = new JSONArray();
        String user = "", date = "";
        for (JSONObject c : ws.findAll("record_changes", "trans_id", transId)) {
            if (!c.optString("reason").trim().isEmpty()) continue;
            list.put(new JSONObject(c.toString()));
            user = c.optString("change_user");
            date = c.optString("change_date");
        }
        return new JSONObject().put("error", "").put("sub_profile_id", sub == null ? "" : sub.optString("sub_profile_id"))
                .put("int_name", visit == null ? "" : visit.optString("int_name")).put("form_name", SubjectRoutes.formName(ws, rec.optInt("form_id")))
                .put("change_user", user).put("change_date", date).put("change_list", list);
    }

    /** Every change still lacking a reason must get one; the record then no longer asks for reasons. */
    private static Object saveReasons(WebService ws, WebService.Request r) throws JSONException {
        JSONObject rec = SubjectRoutes.record(ws, r.i("trans_id"));
        if (rec == null) return WebService.error("No such record");
        JSONArray list = r.json().optJSONArray("change_list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            JSONObject c = ws.find("record_changes", "rc_id", item.optInt("rc_id"));
            if (c == null || c.optInt("trans_id") != rec.optInt("trans_id")) return WebService.error("No such change");
            if (item.optString("reason").trim().isEmpty()) return WebService.error("A reason is required for each change");
            c.put("reason", item.optString("reason").trim());
        }
        for (JSONObject c : ws.findAll("record_changes", "trans_id", rec.optInt("trans_id")))
            if (c.optString("reason").trim().isEmpty()) return WebService.error("A reason is required for each change");
        rec.put("req_reason", false);
        return new JSONObject().put("error", "");
    }

    // ------------------------------------------------------------------ queries (the paths are QueryRoutes')

    /** All queries of a record, as its printout lists them. */
    static JSONArray queryList(WebService ws, int transId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject q : ws.findAll("queries", "trans_id", transId)) out.put(new JSONObject(q.toString()));
        return out;
    }
}
