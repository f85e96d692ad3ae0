package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the remote service's paths around a saved form record (jobs C21-C25): data queries (/query/1, 2, 3,
 * 4, 6, 7), review levels (/reviewlevel/1 confirm, 2 unlock, 3 field verification, the signature upload
 * /image/3/&lt;sea&gt;/&lt;wf&gt;/&lt;trans&gt;/-999), freezing (/form/2/&lt;trans&gt;), adjudication (/adjudicate/1, its
 * signature and audio /image/1|2/&lt;trans&gt;), risk-based monitoring (/rbm/1, 2) and informed consent (/form/8, the
 * consent document /image/3/&lt;form&gt;/&lt;fld&gt;/&lt;site&gt;/-1, the signed IC_CRF.pdf upload, /form/12, /form/14).
 * It also builds the parts of the form load (FormRoutes' /system/3 and /form/18) that come from these records:
 * the record's queries, review levels, diary and field verifications.
 *
 * Records used (db keys): queries {qu_id, trans_id, qu_type (2 form, 3 field), qu_fld_id, qu_fld_name,
 * qu_fld_value, qu_table_id, qu_fld_row_pk, qu_fld_row, qc_id, qu_roles[], qu_desc, qu_date, user_id, qu_status
 * (1 open, 2 closed), closed, close_code, close_date, close_user_id, qu_last_msg_type (1 waiting for the site, 2
 * waiting for the monitor), qu_diary[]}, review_levels {wf_id, st_id, wf_name, wf_desc, wf_status, wf_seq,
 * wf_role_1, wf_sign, wf_soft, wf_fl}, reviews {sea_id, trans_id, wf_id, user_id, sea_sign_type, date, unlocked,
 * signature}, field_reviews {trans_id, wf_id, fld_id, row_pk, reviewed}, record_events {trans_id, event, date,
 * user_id}, adjudications {adj_id, trans_id, user_id, adj_value, adj_comment}, adjudication_media {trans_id,
 * user_id, kind (1 signature, 2 audio), bytes}, rbm_configs {or_id, form_id, trans_id, conf_date, conf_visit,
 * conf_site, fld_list[]}, consent_docs {st_id, site_id (-1 every site), form_id, fld_id, file_name, pdf (Base64)},
 * consents {trans_id, sub_id, date, revoked, reason, pdf_size}; also records, subjects, forms, studies, users,
 * roles and query_codes.
 *
 * Rights the stand-in asks for (role rights "app.seq"): view records 7.22 to raise or answer a query, query
 * manager 16.1 to close or delete one, 7.58 to unlock a review level, 7.55 to unlock a verified field, 7.62 to
 * freeze a record, 7.90 to configure RBM (as FormRoutes' form_rights tell the app), 105.20 to revoke consent. A
 * review level is confirmed by its role (wf_role_1), in order.
 */
class QueryRoutes {

    static void register(WebService ws) {
        // C21: data queries
        ws.on("GET", "/query/3/{level}", r -> queryRights(ws, r));
        ws.on("GET", "/query/1/{trans}/{fld}/{table}/{rowpk}", r -> fieldQueries(ws, r));
        ws.on("GET", "/query/6/{trans}", r -> formQueries(ws, r));
        ws.on("POST", "/query/1", r -> newQuery(ws, r, 3));
        ws.on("POST", "/query/4", r -> newQuery(ws, r, 2));
        ws.on("POST", "/query/2", r -> answerQuery(ws, r));
        ws.on("POST", "/query/7", r -> deleteQuery(ws, r));
        // C22: review levels, field verification, unlock, freeze
        ws.on("POST", "/reviewlevel/1", r -> confirmReview(ws, r));
        ws.on("POST", "/image/3/{sea}/{wf}/{trans}/-999", r -> reviewSignature(ws, r));
        ws.on("POST", "/reviewlevel/2", r -> unlockReview(ws, r));
        ws.on("POST", "/reviewlevel/3", r -> verifyField(ws, r));
        ws.on("GET", "/form/2/{trans}", r -> freeze(ws, r));
        // C23: adjudication
        ws.on("GET", "/adjudicate/1/{trans}/{form}/{user}", r -> adjudication(ws, r));
        ws.on("POST", "/adjudicate/1", r -> vote(ws, r));
        ws.on("POST", "/image/1/{trans}", r -> saveAdjMedia(ws, r, 1));
        ws.on("POST", "/image/2/{trans}", r -> saveAdjMedia(ws, r, 2));
        ws.on("GET", "/image/1/{trans}/{user}/0", r -> adjMedia(ws, r, 1));
        ws.on("GET", "/image/2/{trans}/{user}/0", r -> adjMedia(ws, r, 2));
        // C24: risk-based monitoring
        ws.on("GET", "/rbm/2/{form}", r -> rbmList(ws, r));
        ws.on("POST", "/rbm/1", r -> saveRbm(ws, r));
        ws.on("POST", "/rbm/2", r -> deleteRbm(ws, r));
        // C25: informed consent
        ws.on("GET", "/form/8", r -> consentConfig(ws, r));
        ws.on("GET", "/image/3/{form}/{fld}/{site}/-1", r -> consentDocument(ws, r));
        ws.on("POST", "/image/{level}/{form}/-99999/{trans}/-1/1", r -> consentPdf(ws, r));
        ws.on("POST", "/form/12", r -> fileConsent(ws, r));
        ws.on("POST", "/form/14", r -> revokeConsent(ws, r));
        // the record's upload fields for its printout (PdfForm); the media area may serve it instead
        if (!ws.has("GET", "/form/2/{a}/{b}/{c}/{d}/{e}"))
            ws.on("GET", "/form/2/{type}/{form}/{pk}/{seq}/{level}", r -> uploadFields(ws, r));
    }

    // ------------------------------------------------------------------ shared


    static boolean granted(WebService ws, WebService.Request r, String right) {
        return ReportRoutes.granted(ws, ReportRoutes.roleId(r), right);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("error", "");
    }

    /** The record, when it is one of the current study's. */
    private static JSONObject record(WebService ws, WebService.Request r, int transId) {
        JSONObject rec = SubjectRoutes.record(ws, transId);
        return rec == null || rec.optInt("st_id") != SubjectRoutes.studyId(r.user) ? null : rec;
    }

    private static void event(WebService ws, WebService.Request r, int transId, String text) throws JSONException {
        ws.insert("record_events", "ev_id", new JSONObject().put("trans_id", transId).put("event", text)
                .put("date", ws.today().toString()).put("user_id", r.userId()));
    }

    /** The bytes of the first file part (the part with a file name) of a multipart body (empty when there is none). */
    static byte[] multipartBytes(WebService.Request r) {
        String body = new String(r.raw, StandardCharsets.ISO_8859_1);
        int file = body.indexOf("filename=");
        if (file < 0) return new byte[0];
        int start = body.indexOf("\r\n\r\n", file);
        if (start < 0) return new byte[0];
        String type = r.header("Content-Type") == null ? "" : r.header("Content-Type");
        int b = type.indexOf("boundary=");
        int end = body.indexOf(b < 0 ? "\r\n--" : "\r\n--" + type.substring(b + 9).replace("\"", "").trim(), start + 4);
        String part = end < 0 ? body.substring(start + 4) : body.substring(start + 4, end);
        return part.getBytes(StandardCharsets.ISO_8859_1);
    }

    // ------------------------------------------------------------------ parts of the form load

    /** The record's queries as the form reads them (/system/3 field_list). */
    static JSONArray fieldList(WebService ws, int transId) throws JSONException {
        JSONArray out = new JSONArray();
        if (transId <= 0) return out;
        for (JSONObject q : ws.findAll("queries", "trans_id", transId)) {
            boolean field = q.optInt("qu_type", 2) == 3;
            out.put(new JSONObject().put("qu_id", q.optInt("qu_id")).put("qu_type", q.optInt("qu_type", 2))
                    .put("fld_id", field ? q.optInt("qu_fld_id") : -1).put("table_id", field ? q.optInt("qu_table_id", -1) : -1)
                    .put("table_row_pk", field ? q.optInt("qu_fld_row_pk", -1) : -1)
                    .put("fld_table_nt_id", field ? q.optInt("qu_fld_row_pk", -1) : -1)
                    .put("open", ReportRoutes.closed(q) ? 0 : 1).put("qu_last_msg_type", ReportRoutes.msgType(q))
                    .put("msg", q.optString("qu_desc")));
        }
        return out;
    }

    static List<JSONObject> levels(WebService ws, int stId) {
        List<JSONObject> out = ws.findAll("review_levels", "st_id", stId);
        out.sort(Comparator.comparingInt(l -> l.optInt("wf_status")));
        return out;
    }

    /** The study's review levels in order (/system/3 review_level_config). */
    static JSONArray reviewLevelConfig(WebService ws, int stId) throws JSONException {
        JSONArray out = new JSONArray();
        int seq = 0;
        for (JSONObject l : levels(ws, stId)) {
            seq++;
            out.put(new JSONObject().put("wf_id", l.optInt("wf_id")).put("wf_name", l.optString("wf_name"))
                    .put("wf_desc", l.optString("wf_desc")).put("wf_status", l.optInt("wf_status"))
                    .put("wf_seq", l.optInt("wf_seq", seq)).put("wf_role_1", l.optInt("wf_role_1"))
                    .put("wf_sign", l.optBoolean("wf_sign")).put("wf_soft", l.optBoolean("wf_soft"))
                    .put("wf_fl", l.optBoolean("wf_fl")));
        }
        return out;
    }

    /** What happened to the record, oldest first (/system/3 diary_list). */
    static JSONArray diaryList(WebService ws, int transId) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject rec = SubjectRoutes.record(ws, transId);
        if (rec == null) return out;
        out.put(new JSONObject().put("event", "Record created").put("event_date", rec.optString("trans_date"))
                .put("user_name", ReportRoutes.userName(ws, rec.optInt("user_id"))));
        List<JSONObject> events = ws.findAll("record_events", "trans_id", transId);
        events.sort(Comparator.comparingInt(e -> e.optInt("ev_id")));
        for (JSONObject e : events)
            out.put(new JSONObject().put("event", e.optString("event")).put("event_date", e.optString("date"))
                    .put("user_name", ReportRoutes.userName(ws, e.optInt("user_id"))));
        return out;
    }

    /** The record's field verifications (/form/18 l_flsv). */
    static JSONArray flsv(WebService ws, int transId) throws JSONException {
        JSONArray out = new JSONArray();
        if (transId <= 0) return out;
        for (JSONObject v : ws.findAll("field_reviews", "trans_id", transId))
            out.put(new JSONObject().put("fld_id", v.optInt("fld_id")).put("row_pk", v.optInt("row_pk", -1))
                    .put("wf_id", v.optInt("wf_id")).put("trans_id", transId).put("reviewed", v.optInt("reviewed")));
        return out;
    }

    /** 1 when one of the study's review levels verifies field by field (/form/18 in_flsv_review). */
    static int inFlsvReview(WebService ws, int stId) {
        for (JSONObject l : levels(ws, stId)) if (l.optBoolean("wf_fl")) return 1;
        return 0;
    }

    // ------------------------------------------------------------------ C21 queries

    private static Object queryRights(WebService ws, WebService.Request r) throws JSONException {
        // the app takes any "error" key in these replies as a failure, so success carries none
        boolean manager = granted(ws, r, "16.1");
        return new JSONObject().put("create_query", granted(ws, r, "7.22")).put("close_query", manager).put("delete_query", manager);
    }

    private static JSONObject queryRow(WebService ws, JSONObject q) throws JSONException {
        boolean closed = ReportRoutes.closed(q);
        int user = q.optInt("user_id");
        return new JSONObject().put("qu_id", q.optInt("qu_id")).put("qu_desc", q.optString("qu_desc"))
                .put("qu_date", q.optString("qu_date")).put("qu_status", closed ? 2 : q.optInt("qu_status", 1))
                .put("qu_status_txt", closed ? "Closed" : q.optInt("qu_status", 1) == 3 ? "Reopened" : "Open")
                .put("qu_user", user <= 0 ? -1 : user).put("qu_user_name", ReportRoutes.userName(ws, user))
                .put("qu_last_msg_type", ReportRoutes.msgType(q)).put("qu_type", q.optInt("qu_type", 2))
                .put("qu_diary", q.optJSONArray("qu_diary") == null ? new JSONArray() : new JSONArray(q.getJSONArray("qu_diary").toString()));
    }

    private static Object fieldQueries(WebService ws, WebService.Request r) throws JSONException {
        int transId = r.intParam("trans"), fld = r.intParam("fld"), table = r.intParam("table"), rowPk = r.intParam("rowpk");
        if (record(ws, r, transId) == null) return WebService.error("No such record");
        JSONArray list = new JSONArray();
        for (JSONObject q : ws.findAll("queries", "trans_id", transId)) {
            if (q.optInt("qu_type", 2) != 3 || q.optInt("qu_fld_id") != fld) continue;
            if (table != -1 && q.optInt("qu_fld_row_pk", -1) != rowPk) continue;
            list.put(queryRow(ws, q));
        }
        return ok().put("query_list", list);
    }

    private static Object formQueries(WebService ws, WebService.Request r) throws JSONException {
        int transId = r.intParam("trans");
        if (record(ws, r, transId) == null) return WebService.error("No such record");
        JSONArray list = new JSONArray();
        for (JSONObject q : ws.findAll("queries", "trans_id", transId)) if (q.optInt("qu_type", 2) == 2) list.put(queryRow(ws, q));
        return ok().put("form_query_list", list);
    }

    private static JSONObject diaryEntry(WebService ws, WebService.Request r, int type, int code, String msg) throws JSONException {
        JSONObject c = ws.find("query_codes", "qc_id", code);
        int role = ReportRoutes.roleId(r);
        JSONObject roleRec = ws.find("roles", "role_id", role);
        String[] types = {"", "Open Query", "Query Message", "Query Closed", "Query Reopened"};
        return new JSONObject().put("qd_type", type).put("qd_type_desc", types[type]).put("qd_date", ws.today().toString())
                .put("qd_user", r.userId()).put("qd_user_name", r.user.optString("last_name") + ", " + r.user.optString("first_name"))
                .put("qd_role", role).put("qd_role_desc", roleRec == null ? "" : roleRec.optString("role_desc"))
                .put("qd_code", code).put("qd_code_txt", c == null ? "" : c.optString("qc_desc")).put("qd_msg", msg);
    }

    private static int nextDiaryId(WebService ws) {
        int max = 0;
        for (JSONObject q : ws.all("queries")) {
            JSONArray d = q.optJSONArray("qu_diary");
            for (int i = 0; d != null && i < d.length(); i++) max = Math.max(max, d.optJSONObject(i).optInt("qd_id"));
        }
        return max + 1;
    }

    /** A new field (type 3) or form (type 2) query, waiting for the site. */
    private static Object newQuery(WebService ws, WebService.Request r, int type) throws JSONException {
        int transId = r.i("qu_trans_id");
        JSONObject rec = record(ws, r, transId);
        if (rec == null) return WebService.error("No such record");
        if (!granted(ws, r, "7.22")) return WebService.error("You may not raise queries");
        if (r.s("qu_desc").trim().isEmpty()) return WebService.error("A query needs a description");
        JSONObject code = ws.find("query_codes", "qc_id", r.i("qc_id"));
        if (code == null || code.optInt("qc_type") != 3 || code.optInt("st_id") != rec.optInt("st_id"))
            return WebService.error("Unknown query type");
        JSONArray roles = r.json().optJSONArray("qu_roles");
        if (roles == null || roles.length() == 0) return WebService.error("A query must be deployed to at least one role");
        if (type == 3) {
            JSONObject form = ws.find("forms", "form_id", rec.optInt("form_id"));
            if (FormRoutes.fieldById(FormRoutes.formData(form), r.i("qu_fld_id")) == null && r.i("qu_table_id") == -1)
                return WebService.error("No such field on this form");
        }
        JSONObject q = new JSONObject().put("trans_id", transId).put("qu_type", type).put("qc_id", r.i("qc_id"))
                .put("qu_roles", roles).put("qu_desc", r.s("qu_desc")).put("qu_date", ws.today().toString())
                .put("user_id", r.userId()).put("qu_status", 1).put("qu_last_msg_type", 1);
        if (type == 3)
            q.put("qu_fld_id", r.i("qu_fld_id")).put("qu_fld_name", r.s("qu_fld_name")).put("qu_fld_value", r.s("qu_fld_value"))
                    .put("qu_table_id", r.json().optInt("qu_table_id", -1)).put("qu_fld_row_pk", r.json().optInt("qu_table_row_pk", -1))
                    .put("qu_fld_row", r.i("qu_table_row"));
        else q.put("qu_form_id", r.i("qu_form_id"));
        JSONObject entry = diaryEntry(ws, r, 1, r.i("qc_id"), r.s("qu_desc")).put("qd_id", nextDiaryId(ws));
        q.put("qu_diary", new JSONArray().put(entry));
        ws.insert("queries", "qu_id", q);
        return ok().put("qu_id", q.optInt("qu_id"));
    }

    /** A message on an open query, closing it when asked (query managers only, with a close code). */
    private static Object answerQuery(WebService ws, WebService.Request r) throws JSONException {
        JSONObject q = ws.find("queries", "qu_id", r.i("qu_id"));
        if (q == null || record(ws, r, q.optInt("trans_id")) == null) return WebService.error("No such query");
        if (ReportRoutes.closed(q)) return WebService.error("This query is closed");
        boolean close = r.b("qu_close");
        boolean manager = granted(ws, r, "16.1");
        if (close && !manager) return WebService.error("You may not close queries");
        if (!close && r.s("qu_desc").trim().isEmpty()) return WebService.error("A query comment is required");
        int code = r.i("qc_id");
        if (close) {
            JSONObject c = ws.find("query_codes", "qc_id", code);
            if (c == null || c.optInt("qc_type") != 4) return WebService.error("A reason for closing the query is required");
        }
        JSONObject entry = diaryEntry(ws, r, close ? 3 : 2, close ? code : q.optInt("qc_id"), r.s("qu_desc")).put("qd_id", nextDiaryId(ws));
        if (!q.has("qu_diary")) q.put("qu_diary", new JSONArray());
        q.getJSONArray("qu_diary").put(entry);
        if (close)
            q.put("qu_status", 2).put("closed", true).put("close_code", code).put("close_date", ws.today().toString())
                    .put("close_user_id", r.userId());
        else
            q.put("qu_last_msg_type", manager ? 1 : 2);
        return ok().put("qu_status", q.optInt("qu_status")).put("diary_rec", new JSONObject().put("qd_id", entry.optInt("qd_id"))
                .put("qd_type", entry.optInt("qd_type")));
    }

    private static Object deleteQuery(WebService ws, WebService.Request r) throws JSONException {
        JSONObject q = ws.find("queries", "qu_id", r.i("qu_id"));
        if (q == null || record(ws, r, q.optInt("trans_id")) == null) return WebService.error("No such query");
        if (!granted(ws, r, "16.1")) return WebService.error("You may not delete queries");
        ws.remove("queries", "qu_id", q.optInt("qu_id"));
        return new JSONObject();
    }

    // ------------------------------------------------------------------ C22 review

    /** Confirms the next review level of the record, by that level's role; the record takes the level's status. */
    private static Object confirmReview(WebService ws, WebService.Request r) throws JSONException {
        JSONObject rec = record(ws, r, r.i("trans_id"));
        if (rec == null || rec.optInt("form_id") != r.i("form_id")) return WebService.error("No such record");
        if (rec.optBoolean("frozen")) return WebService.error("This record is frozen");
        List<JSONObject> levels = levels(ws, rec.optInt("st_id"));
        int status = rec.optInt("form_status"), before = 1;
        JSONObject level = null;
        for (JSONObject l : levels) {
            if (l.optInt("wf_status") == r.i("rl_status")) {
                level = l;
                break;
            }
            before = l.optInt("wf_status");
        }
        if (level == null) return WebService.error("No such review level");
        if (status == 2 || status == 5) return WebService.error("A record with errors or a draft cannot be reviewed");
        if (status != before) return WebService.error("This record is not waiting for " + level.optString("wf_name"));
        if (level.optInt("wf_role_1") != ReportRoutes.roleId(r)) return WebService.error("Your role does not review at this level");
        if (level.optBoolean("wf_sign") && r.i("sea_sign_type") <= 0) return WebService.error("This review level requires a signature");
        for (JSONObject q : ws.findAll("queries", "trans_id", rec.optInt("trans_id")))
            if (!ReportRoutes.closed(q) && !level.optBoolean("wf_soft")) return WebService.error("The record has open queries");
        JSONObject rev = ws.insert("reviews", "sea_id", new JSONObject().put("trans_id", rec.optInt("trans_id"))
                .put("wf_id", level.optInt("wf_id")).put("user_id", r.userId()).put("sea_sign_type", r.i("sea_sign_type"))
                .put("date", ws.today().toString()));
        rec.put("form_status", level.optInt("wf_status"));
        event(ws, r, rec.optInt("trans_id"), level.optString("wf_name") + " confirmed");
        return ok().put("sea_id", rev.optInt("sea_id"));
    }

    private static Object reviewSignature(WebService ws, WebService.Request r) throws JSONException {
        JSONObject rev = ws.find("reviews", "sea_id", r.intParam("sea"));
        if (rev == null || rev.optInt("user_id") != r.userId() || rev.optInt("trans_id") != r.intParam("trans"))
            return WebService.error("No such review");
        byte[] bytes = multipartBytes(r);
        if (bytes.length == 0) return WebService.error("No signature");
        rev.put("signature", Base64.getEncoder().encodeToString(bytes));
        return ok();
    }

    /** Takes back the record's last review level (status returns to the level before). */
    private static Object unlockReview(WebService ws, WebService.Request r) throws JSONException {
        JSONObject rec = record(ws, r, r.i("trans_id"));
        if (rec == null) return WebService.error("No such record");
        if (!granted(ws, r, "7.58")) return WebService.error("You may not unlock review levels");
        int before = 1;
        JSONObject last = null;
        for (JSONObject l : levels(ws, rec.optInt("st_id"))) {
            if (l.optInt("wf_status") == rec.optInt("form_status")) {
                last = l;
                break;
            }
            before = l.optInt("wf_status");
        }
        if (last == null) return WebService.error("The record is not at a review level");
        for (JSONObject rev : ws.findAll("reviews", "trans_id", rec.optInt("trans_id")))
            if (rev.optInt("wf_id") == last.optInt("wf_id")) rev.put("unlocked", true);
        rec.put("form_status", before);
        event(ws, r, rec.optInt("trans_id"), last.optString("wf_name") + " unlocked");
        return ok();
    }

    private static Object verifyField(WebService ws, WebService.Request r) throws JSONException {
        JSONObject rec = record(ws, r, r.i("trans_id"));
        if (rec == null) return WebService.error("No such record");
        boolean reviewed = r.b("reviewed");
        if (!reviewed && !granted(ws, r, "7.55")) return WebService.error("You may not unlock fields");
        JSONObject v = null;
        for (JSONObject fr : ws.findAll("field_reviews", "trans_id", rec.optInt("trans_id")))
            if (fr.optInt("fld_id") == r.i("fld_id") && fr.optInt("row_pk", -1) == r.json().optInt("row_pk", -1)) v = fr;
        if (v == null)
            v = ws.insert("field_reviews", null, new JSONObject().put("trans_id", rec.optInt("trans_id")).put("fld_id", r.i("fld_id"))
                    .put("row_pk", r.json().optInt("row_pk", -1)));
        v.put("wf_id", r.i("wf_id")).put("reviewed", reviewed ? 1 : 0).put("fld_name", r.s("fld_name"))
                .put("table_name", r.s("table_name")).put("table_row", r.i("table_row"));
        return ok();
    }

    private static Object freeze(WebService ws, WebService.Request r) throws JSONException {
        JSONObject rec = record(ws, r, r.intParam("trans"));
        if (rec == null) return WebService.error("No such record");
        if (!granted(ws, r, "7.62")) return WebService.error("You may not freeze records");
        if (rec.optBoolean("frozen")) return WebService.error("This record is already frozen");
        rec.put("frozen", true);
        event(ws, r, rec.optInt("trans_id"), "Record frozen");
        return ok().put("success", true);
    }

    // ------------------------------------------------------------------ C23 adjudication

    private static JSONObject adjudicated(WebService ws, WebService.Request r, JSONObject rec) throws JSONException {
        if (rec == null) return null;
        JSONObject data = FormRoutes.formData(ws.find("forms", "form_id", rec.optInt("form_id")));
        if (WebService.toInt(data.opt("adjudicate")) != 1) return null;
        int role = ReportRoutes.roleId(r);
        return role == data.optInt("adj_role") || role == data.optInt("mod_role") ? data : null;
    }

    private static Object adjudication(WebService ws, WebService.Request r) throws JSONException {
        JSONObject rec = record(ws, r, r.intParam("trans"));
        JSONObject data = adjudicated(ws, r, rec);
        if (data == null) return WebService.error("This record is not adjudicated by your role");
        int user = r.intParam("user"), adjForm = data.optInt("adj_form");
        int adjTrans = -1;
        for (JSONObject a : ws.findAll("records", "form_id", adjForm))
            if (!a.optBoolean("deleted") && a.optInt("sub_id") == rec.optInt("sub_id") && a.optInt("user_id") == user) adjTrans = a.optInt("trans_id");
        JSONObject out = ok().put("adj_trans_id", adjTrans).put("adj_form_id", adjForm).put("adj_id", -1).put("adj_value", -1);
        for (JSONObject a : ws.findAll("adjudications", "trans_id", rec.optInt("trans_id")))
            if (a.optInt("user_id") == user) out.put("adj_id", a.optInt("adj_id")).put("adj_value", a.optInt("adj_value"));
        return out;
    }

    /** The user's vote on the record: one of the form's adjudication choices. */
    private static Object vote(WebService ws, WebService.Request r) throws JSONException {
        JSONObject rec = record(ws, r, r.i("trans_id"));
        JSONObject data = adjudicated(ws, r, rec);
        if (data == null) return WebService.error("This record is not adjudicated by your role");
        boolean known = false;
        JSONArray choices = data.optJSONArray("adjchoices");
        for (int i = 0; choices != null && i < choices.length(); i++)
            if (WebService.same(choices.optJSONObject(i).opt("value"), r.i("adj_value"))) known = true;
        if (!known) return WebService.error("Please select your vote");
        JSONObject a = null;
        for (JSONObject o : ws.findAll("adjudications", "trans_id", rec.optInt("trans_id"))) if (o.optInt("user_id") == r.userId()) a = o;
        if (a == null) a = ws.insert("adjudications", "adj_id", new JSONObject().put("trans_id", rec.optInt("trans_id")).put("user_id", r.userId()));
        a.put("adj_value", r.i("adj_value")).put("adj_comment", r.s("adj_comment")).put("date", ws.today().toString());
        event(ws, r, rec.optInt("trans_id"), "Adjudication vote saved");
        return ok().put("adj_id", a.optInt("adj_id"));
    }

    private static Object saveAdjMedia(WebService ws, WebService.Request r, int kind) throws JSONException {
        JSONObject rec = record(ws, r, r.intParam("trans"));
        if (adjudicated(ws, r, rec) == null) return WebService.error("This record is not adjudicated by your role");
        byte[] bytes = multipartBytes(r);
        if (bytes.length == 0) return WebService.error("No file");
        JSONObject m = null;
        for (JSONObject o : ws.findAll("adjudication_media", "trans_id", rec.optInt("trans_id")))
            if (o.optInt("user_id") == r.userId() && o.optInt("kind") == kind) m = o;
        if (m == null) m = ws.insert("adjudication_media", null, new JSONObject().put("trans_id", rec.optInt("trans_id"))
                .put("user_id", r.userId()).put("kind", kind));
        m.put("bytes", Base64.getEncoder().encodeToString(bytes));
        return ok();
    }

    private static Object adjMedia(WebService ws, WebService.Request r, int kind) {
        for (JSONObject o : ws.findAll("adjudication_media", "trans_id", r.intParam("trans")))
            if (o.optInt("user_id") == r.intParam("user") && o.optInt("kind") == kind)
                return Base64.getDecoder().decode(o.optString("bytes"));
        return WebService.reply(404, WebService.error("404 No such file"));
    }

    // ------------------------------------------------------------------ C24 RBM

    private static Object rbmList(WebService ws, WebService.Request r) throws JSONException {
        JSONArray list = new JSONArray();
        List<JSONObject> confs = new ArrayList<>(ws.findAll("rbm_configs", "form_id", r.intParam("form")));
        confs.sort(Comparator.comparingInt(c -> c.optInt("or_id")));
        for (JSONObject c : confs) {
            JSONObject rec = SubjectRoutes.record(ws, c.optInt("trans_id"));
            if (rec == null || rec.optInt("st_id") != SubjectRoutes.studyId(r.user)) continue;
            list.put(new JSONObject(c.toString()));
        }
        return ok().put("conf_list", list);
    }

    private static Object saveRbm(WebService ws, WebService.Request r) throws JSONException {
        JSONObject rec = record(ws, r, r.i("trans_id"));
        if (rec == null) return WebService.error("No such record");
        if (!granted(ws, r, "7.90")) return WebService.error("You may not configure risk-based monitoring");
        int visit = r.i("conf_visit"), site = r.i("conf_site");
        if (visit < 1 || visit > 2 || site < 1 || site > 3) return WebService.error("Choose the participants and the visits");
        if (r.s("conf_date").trim().isEmpty()) return WebService.error("A start date is required");
        JSONArray flds = r.json().optJSONArray("fld_list");
        JSONObject c = r.i("or_id") > 0 ? ws.find("rbm_configs", "or_id", r.i("or_id")) : null;
        if (r.i("or_id") > 0 && c == null) return WebService.error("No such configuration");
        if (c == null) c = ws.insert("rbm_configs", "or_id", new JSONObject());
        c.put("form_id", rec.optInt("form_id")).put("trans_id", rec.optInt("trans_id")).put("conf_date", r.s("conf_date"))
                .put("conf_visit", visit).put("conf_site", site).put("fld_list", flds == null ? new JSONArray() : flds);
        return ok().put("or_id", c.optInt("or_id"));
    }

    private static Object deleteRbm(WebService ws, WebService.Request r) throws JSONException {
        if (!granted(ws, r, "7.90")) return WebService.error("You may not configure risk-based monitoring");
        JSONObject c = ws.find("rbm_configs", "or_id", r.i("or_id"));
        if (c == null || SubjectRoutes.record(ws, c.optInt("trans_id")) == null) return WebService.error("No such configuration");
        ws.remove("rbm_configs", "or_id", c.optInt("or_id"));
        return ok();
    }

    // ------------------------------------------------------------------ C25 consent

    private static JSONObject consentDoc(WebService ws, int stId, int siteId) {
        JSONObject any = null;
        for (JSONObject d : ws.findAll("consent_docs", "st_id", stId)) {
            if (d.optInt("site_id", -1) == siteId) return d;
            if (d.optInt("site_id", -1) == -1) any = d;
        }
        return any;
    }

    private static Object consentConfig(WebService ws, WebService.Request r) throws JSONException {
        JSONObject d = consentDoc(ws, SubjectRoutes.studyId(r.user), -1);
        if (d == null) return WebService.error("The study has no consent document");
        return ok().put("ic_cons_form", d.optInt("form_id")).put("ic_cons_fld", d.optInt("fld_id"));
    }

    private static Object consentDocument(WebService ws, WebService.Request r) {
        JSONObject d = consentDoc(ws, SubjectRoutes.studyId(r.user), r.intParam("site"));
        if (d == null || d.optInt("form_id") != r.intParam("form") || d.optInt("fld_id") != r.intParam("fld"))
            return WebService.reply(404, WebService.error("404 No such document"));
        return Base64.getDecoder().decode(d.optString("pdf"));
    }

    private static Object consentPdf(WebService ws, WebService.Request r) throws JSONException {
        JSONObject rec = record(ws, r, r.intParam("trans"));
        if (rec == null || rec.optInt("form_id") != r.intParam("form")) return WebService.error("No such record");
        byte[] bytes = multipartBytes(r);
        if (bytes.length < 5 || !new String(bytes, 0, 5, StandardCharsets.ISO_8859_1).equals("%PDF-"))
            return WebService.error("The signed consent is not a PDF");
        rec.put("consent_pdf", Base64.getEncoder().encodeToString(bytes));
        return ok();
    }

    /** Files the signed consent: the record must be the study's consent form with its IC_CRF.pdf uploaded. */
    private static Object fileConsent(WebService ws, WebService.Request r) throws JSONException {
        JSONObject rec = record(ws, r, r.i("trans_id"));
        if (rec == null) return WebService.error("No such record");
        JSONObject study = ws.find("studies", "st_id", rec.optInt("st_id"));
        if (study == null || StudyRoutes.consentForm(ws, study) != rec.optInt("form_id")) return WebService.error("This is not the study's consent form");
        if (rec.optString("consent_pdf").isEmpty()) return WebService.error("The signed consent document has not been uploaded");
        JSONObject sub = SubjectRoutes.subject(ws, rec.optInt("sub_id"));
        if (sub == null) return WebService.error("No such subject");
        sub.put("sub_consent", true).put("cons_trans_id", rec.optInt("trans_id"));
        ws.insert("consents", null, new JSONObject().put("trans_id", rec.optInt("trans_id")).put("sub_id", sub.optInt("sub_id"))
                .put("date", ws.today().toString()).put("revoked", false)
                .put("pdf_size", Base64.getDecoder().decode(rec.optString("consent_pdf")).length));
        event(ws, r, rec.optInt("trans_id"), "Consent signed and filed");
        return ok();
    }

    private static Object revokeConsent(WebService ws, WebService.Request r) throws JSONException {
        JSONObject sub = SubjectRoutes.subject(ws, r.i("sub_id"));
        if (sub == null || sub.optInt("st_id") != SubjectRoutes.studyId(r.user)) return WebService.error("No such subject");
        if (!granted(ws, r, "105.20")) return WebService.error("You may not revoke consent");
        if (!sub.optBoolean("sub_consent")) return WebService.error("The subject has not consented");
        sub.put("sub_consent", false);
        for (JSONObject c : ws.findAll("consents", "sub_id", sub.optInt("sub_id")))
            if (!c.optBoolean("revoked")) c.put("revoked", true).put("reason", r.s("reason")).put("revoke_date", ws.today().toString());
        if (sub.optInt("cons_trans_id", -1) > 0) event(ws, r, sub.optInt("cons_trans_id"), "Consent revoked: " + r.s("reason"));
        return ok();
    }

    /** The record's upload fields for the printout: each upload field of the form with its field id. */
    private static Object uploadFields(WebService ws, WebService.Request r) throws JSONException {
        JSONObject form = ws.find("forms", "form_id", r.intParam("form"));
        if (form == null) return WebService.error("No such form");
        JSONArray list = new JSONArray();
        for (JSONObject f : FormRoutes.fields(FormRoutes.formData(form)))
            if (f.optString("type").equals("upload")) list.put(new JSONObject().put("fld_id", f.optInt("_uid_")).put("fld_name", f.optString("fname")));
        return ok().put("upload_field_list", list);
    }
}
