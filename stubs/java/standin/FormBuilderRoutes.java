package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the remote service's form-builder paths beside the ones StudyRoutes serves (jobs T35-T39):
 * the form library (/formlibrary/1-4: libraries, their forms, export and import), field blinding
 * (GET /form/1/&lt;level&gt;/&lt;form&gt;/&lt;field&gt;, POST /form/6), the data dictionary (/datadictionary/1, and as a
 * workbook GET /image/-4/&lt;form&gt;/-1) and
 * the lists the conditional-action screens offer, which StudyRoutes' /system/6 adds through
 * {@link #builderLists}.
 *
 * Records used (db keys): form_libraries {lib_id, lib_name, lib_avail (1 public, 2 a host's own), host_id},
 * library_forms {form_id, lib_id, form_name, form_type, level, form_data (JSON text), date_created},
 * field_blinding {form_id, level, field_id, role_id}, fb_messages {msg_id, st_id, msg_name},
 * fb_dist_lists {dl_id, st_id, dl_name}; writes field_blind_audit {st_id, fba_date, fba_func_txt, user_id,
 * role_id, form_id, field_name}; also reads forms, externals, visits, sites, roles, versions.
 */
class FormBuilderRoutes {

    static final String[] CA_TYPES = {"Disable", "Hide", "Edit Check", "Popup Message", "Computed", "Populate", "Notification"};

    static void register(WebService ws) {
        // T35: form libraries and their forms
        ws.on("GET", "/formlibrary/1", r -> libraries(ws, r));
        ws.on("POST", "/formlibrary/1", r -> saveLibrary(ws, r));
        ws.on("POST", "/formlibrary/4", r -> deleteLibrary(ws, r));
        ws.on("GET", "/formlibrary/2", r -> libraryForms(ws, r));
        ws.on("POST", "/formlibrary/2", r -> exportForm(ws, r));
        ws.on("POST", "/formlibrary/3", r -> importForm(ws, r));
        // T38: field blinding
        ws.on("GET", "/form/1/{level}/{form}/{field}", r -> blindedRoles(ws, r));
        ws.on("POST", "/form/6", r -> saveBlinding(ws, r));
        // T39: data dictionary
        ws.on("POST", "/datadictionary/1", r -> dataDictionary(ws, r));
        // the builder's dictionary button: the same dictionary as a workbook
        ws.on("GET", "/image/-4/{form}/-1", r -> dictionaryWorkbook(ws, r));
    }

    // ------------------------------------------------------------------ T36 lists for /system/6

    /**
     * Adds the lists the conditional-action screens offer to the builder's load reply: e-mail messages
     * (msg_list), distribution lists (dl_list), constants (const_list) and external variables (ext_list).
     * Study forms (level 3) get the study's; other levels only today's date.
     */
    static void builderLists(WebService ws, JSONObject user, int level, JSONObject out) throws JSONException {
        int stId = StudyRoutes.studyId(user);
        JSONArray msgs = new JSONArray(), dls = new JSONArray(), consts = new JSONArray(), exts = new JSONArray();
        consts.put(constant(1, "Today's Date/Time", "date", null));
        if (level == 3) {
            for (JSONObject m : ws.findAll("fb_messages", "st_id", stId))
                msgs.put(new JSONObject().put("msg_id", m.optInt("msg_id")).put("msg_name", m.optString("msg_name")));
            for (JSONObject d : ws.findAll("fb_dist_lists", "st_id", stId))
                dls.put(new JSONObject().put("dl_id", d.optInt("dl_id")).put("dl_name", d.optString("dl_name")));
            consts.put(constant(5, "Program Begin Date/Time", "date", null));
            JSONArray visits = new JSONArray();
            for (JSONObject v : ws.findAll("visits", "st_id", stId))
                visits.put(new JSONObject().put("text", v.optString("int_name")).put("value", v.optInt("int_id")));
            consts.put(constant(6, "Visit", "code", visits));
            JSONArray sites = new JSONArray();
            for (JSONObject s : ws.findAll("sites", "st_id", stId))
                sites.put(new JSONObject().put("text", s.optString("site_name")).put("value", s.optInt("site_id")));
            consts.put(constant(7, "Site", "code", sites));
            for (JSONObject e : ws.findAll("externals", "st_id", stId)) {
                JSONObject f = ws.find("forms", "form_id", e.optInt("ext_form_id"));
                JSONObject fld = f == null ? null : StudyRoutes.field(f, e.optInt("ext_field_id"));
                JSONObject ext = new JSONObject().put("ext_id", e.optInt("ext_id")).put("ext_name", e.optString("ext_name"))
                        .put("ext_type", fld == null ? "" : fld.optString("type"));
                if (fld != null && fld.optJSONArray("choices") != null) ext.put("ext_choices", fld.getJSONArray("choices"));
                exts.put(ext);
            }
        }
        out.put("msg_list", msgs).put("dl_list", dls).put("const_list", consts).put("ext_list", exts);
    }

    private static JSONObject constant(int id, String name, String type, JSONArray choices) throws JSONException {
        JSONObject c = new JSONObject().put("const_id", id).put("const_name", name).put("const_type", type);
        if (choices != null) c.put("const_choice", choices);
        return c;
    }

    // ------------------------------------------------------------------ T35 libraries

    /** Public libraries and those of the user's current host. */
    static List<JSONObject> visibleLibraries(WebService ws, JSONObject user) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : ws.all("form_libraries"))
            if (l.optInt("lib_avail") == 1 || ownLibrary(l, user)) out.add(l);
        out.sort(Comparator.comparingInt(l -> l.optInt("lib_id")));
        return out;
    }

    static boolean ownLibrary(JSONObject lib, JSONObject user) {
        return lib.optInt("lib_avail") == 2 && lib.optInt("host_id") == user.optInt("current_host_id");
    }

    private static JSONObject libraries(WebService ws, WebService.Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject l : visibleLibraries(ws, r.user)) {
            list.put(new JSONObject().put("lib_id", l.optInt("lib_id")).put("lib_name", l.optString("lib_name"))
                    .put("lib_avail", l.optInt("lib_avail")).put("lib_avail_txt", l.optInt("lib_avail") == 1 ? "Public" : "Private"));
        }
        return new JSONObject().put("lib_list", list);
    }

    /** lib_id -1 adds a library of the user's host; another id renames one of the host's libraries. */
    private static JSONObject saveLibrary(WebService ws, WebService.Request r) throws JSONException {
        String name = r.s("lib_name").trim();
        if (name.isEmpty()) return WebService.error("A library name is required");
        int libId = r.i("lib_id");
        JSONObject lib = libId > 0 ? ws.find("form_libraries", "lib_id", libId) : null;
        if (libId > 0 && (lib == null || !ownLibrary(lib, r.user))) return WebService.error("No such library");
        for (JSONObject other : visibleLibraries(ws, r.user))
            if (other != lib && other.optString("lib_name").equalsIgnoreCase(name))
                return WebService.error("A library with this name already exists");
        if (lib == null)
            lib = ws.insert("form_libraries", "lib_id", new JSONObject().put("lib_avail", 2).put("host_id", r.user.optInt("current_host_id")));
        lib.put("lib_name", name);
        return new JSONObject().put("lib_id", lib.optInt("lib_id"));
    }

    /** Deletes one of the host's libraries with its forms. */
    private static JSONObject deleteLibrary(WebService ws, WebService.Request r) {
        JSONObject lib = ws.find("form_libraries", "lib_id", r.i("lib_id"));
        if (lib == null || !ownLibrary(lib, r.user)) return WebService.error("No such library");
        ws.remove("library_forms", "lib_id", lib.optInt("lib_id"));
        ws.remove("form_libraries", "lib_id", lib.optInt("lib_id"));
        return new JSONObject();
    }

    private static JSONObject libraryForms(WebService ws, WebService.Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject l : visibleLibraries(ws, r.user)) {
            for (JSONObject f : ws.findAll("library_forms", "lib_id", l.optInt("lib_id"))) {
                list.put(new JSONObject().put("form_id", f.optInt("form_id")).put("form_name", f.optString("form_name"))
                        .put("form_type", f.optInt("form_type")).put("form_type_txt", StudyRoutes.formTypeText(f.optInt("form_type")))
                        .put("date_created_txt", f.optString("date_created")).put("lib_id", l.optInt("lib_id")));
            }
        }
        return new JSONObject().put("form_list", list);
    }

    /** The form of any level the user can reach with this id, or null. */
    static JSONObject reachableForm(WebService ws, JSONObject user, int formId) {
        JSONObject f = ws.find("forms", "form_id", formId);
        return f != null && StudyRoutes.forms(ws, user, f.optInt("level")).contains(f) ? f : null;
    }

    /** Copies one of the user's forms, as saved, into one of the host's libraries. */
    private static JSONObject exportForm(WebService ws, WebService.Request r) throws JSONException {
        JSONObject lib = ws.find("form_libraries", "lib_id", r.i("lib_id"));
        if (lib == null || !visibleLibraries(ws, r.user).contains(lib)) return WebService.error("No such library");
        if (!ownLibrary(lib, r.user)) return WebService.error("Forms can be exported only to your own libraries");
        JSONObject f = reachableForm(ws, r.user, r.i("form_id"));
        if (f == null) return WebService.error("Save the form before exporting it");
        String name = f.optString("form_name");
        for (JSONObject other : ws.findAll("library_forms", "lib_id", lib.optInt("lib_id")))
            if (other.optString("form_name").equalsIgnoreCase(name)) return WebService.error("The library already holds a form with this name");
        JSONObject copy = ws.insert("library_forms", "form_id", new JSONObject().put("lib_id", lib.optInt("lib_id"))
                .put("form_name", name).put("form_type", f.optInt("form_type")).put("level", f.optInt("level"))
                .put("form_data", FormRoutes.formData(f).toString()).put("date_created", ws.today().toString()));
        return new JSONObject().put("form_id", copy.optInt("form_id"));
    }

    /**
     * Copies a library form into the forms of the level it was exported from (the study's current version
     * for study forms), as a new form.
     */
    private static JSONObject importForm(WebService ws, WebService.Request r) throws JSONException {
        JSONObject lf = ws.find("library_forms", "form_id", r.i("form_id"));
        JSONObject lib = lf == null ? null : ws.find("form_libraries", "lib_id", lf.optInt("lib_id"));
        if (lib == null || !visibleLibraries(ws, r.user).contains(lib)) return WebService.error("No such library form");
        int level = lf.optInt("level", 3);
        int stId = StudyRoutes.studyId(r.user);
        JSONObject ver = level == 3 ? StudyRoutes.currentVersion(ws, stId) : null;
        int verId = ver == null ? 0 : ver.optInt("ver_id");
        String name = lf.optString("form_name");
        for (JSONObject other : StudyRoutes.forms(ws, r.user, level)) {
            if (other.optString("form_name").equalsIgnoreCase(name) && (level != 3 || other.optInt("form_version") == verId))
                return WebService.error("A form with this name already exists");
        }
        JSONObject f = ws.insert("forms", "form_id", new JSONObject().put("level", level).put("origin", 2)
                .put("date_created", ws.today().toString()).put("device_type", 0).put("form_name", name)
                .put("form_type", lf.optInt("form_type")).put("form_study_type", -1).put("form_parent", -1).put("form_seq", 0));
        if (level == 2) f.put("host_id", r.user.optInt("current_host_id"));
        if (level == 3) f.put("st_id", stId).put("form_version", verId);
        JSONObject data = new JSONObject(lf.optString("form_data", "{}"));
        data.put("formid", f.optInt("form_id"));
        data.put("name", name);
        f.put("form_data", data.toString());
        return new JSONObject().put("form_id", f.optInt("form_id"));
    }

    // ------------------------------------------------------------------ T38 field blinding

    private static JSONObject blindedRoles(WebService ws, WebService.Request r) throws JSONException {
        int formId = r.intParam("form"), fieldId = r.intParam("field");
        JSONArray list = new JSONArray();
        for (JSONObject b : ws.findAll("field_blinding", "form_id", formId)) {
            if (b.optInt("field_id") != fieldId) continue;
            JSONObject role = ws.find("roles", "role_id", b.optInt("role_id"));
            list.put(new JSONObject().put("role_id", b.optInt("role_id")).put("role_name", role == null ? "" : role.optString("role_desc")));
        }
        return new JSONObject().put("role_list", list);
    }

    /** Replaces the roles a field is blinded from; each role added or removed is audited. */
    private static JSONObject saveBlinding(WebService ws, WebService.Request r) throws JSONException {
        int level = r.i("level"), fieldId = r.i("field_id");
        JSONObject f = ws.find("forms", "form_id", r.i("form_id"));
        if (f == null || !StudyRoutes.forms(ws, r.user, level).contains(f)) return WebService.error("Save the form before blinding its fields");
        JSONObject fld = StudyRoutes.field(f, fieldId);
        if (fld == null) return WebService.error("Save the form with this field before blinding it");
        List<Integer> wanted = new ArrayList<>();
        JSONArray ids = r.json().optJSONArray("role_list");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            int roleId = WebService.toInt(ids.opt(i));
            if (ws.find("roles", "role_id", roleId) == null) return WebService.error("No such role");
            if (!wanted.contains(roleId)) wanted.add(roleId);
        }
        List<Integer> had = new ArrayList<>();
        JSONArray table = ws.table("field_blinding");
        for (int i = table.length() - 1; i >= 0; i--) {
            JSONObject b = table.optJSONObject(i);
            if (b == null || b.optInt("form_id") != f.optInt("form_id") || b.optInt("field_id") != fieldId) continue;
            had.add(b.optInt("role_id"));
            table.remove(i);
        }
        for (int roleId : wanted) {
            ws.insert("field_blinding", null, new JSONObject().put("form_id", f.optInt("form_id")).put("level", level)
                    .put("field_id", fieldId).put("role_id", roleId));
            if (!had.contains(roleId)) audit(ws, r, f, fld, roleId, "Blinded");
        }
        for (int roleId : had) if (!wanted.contains(roleId)) audit(ws, r, f, fld, roleId, "Unblinded");
        return new JSONObject();
    }

    private static void audit(WebService ws, WebService.Request r, JSONObject f, JSONObject fld, int roleId, String func) throws JSONException {
        ws.insert("field_blind_audit", null, new JSONObject().put("st_id", f.optInt("st_id", StudyRoutes.studyId(r.user)))
                .put("fba_date", ws.today().toString()).put("fba_func_txt", func).put("user_id", r.userId())
                .put("role_id", roleId).put("form_id", f.optInt("form_id")).put("field_name", fld.optString("fname")));
    }

    // ------------------------------------------------------------------ T39 data dictionary

    /** One row per data field of the saved form; a table's columns name their table. */
    private static JSONObject dataDictionary(WebService ws, WebService.Request r) throws JSONException {
        JSONObject f = ws.find("forms", "form_id", r.i("form_id"));
        if (f == null || !StudyRoutes.forms(ws, r.user, r.i("level")).contains(f)) return WebService.error("No such form");
        return new JSONObject().put("dd_list", dictionary(f));
    }

    private static Object dictionaryWorkbook(WebService ws, WebService.Request r) throws Exception {
        JSONObject f = ws.find("forms", "form_id", r.intParam("form"));
        if (f == null || !StudyRoutes.forms(ws, r.user, f.optInt("level")).contains(f))
            return WebService.reply(404, WebService.error("404 No such form"));
        String[] keys = {"field_name", "field_label", "field_id", "max_length", "field_type", "cas", "req", "lr", "hr", "choices", "table"};
        List<String[]> table = new ArrayList<>();
        table.add(new String[]{"Name", "Label", "ID", "Len", "Type", "Conditional Actions", "REQ", "LR", "HR", "Choices", "Table"});
        JSONArray dd = dictionary(f);
        for (int i = 0; i < dd.length(); i++) {
            String[] cells = new String[keys.length];
            for (int k = 0; k < keys.length; k++) cells[k] = dd.getJSONObject(i).optString(keys[k]);
            table.add(cells);
        }
        return ReportRoutes.xlsx("Data Dictionary - " + f.optString("form_name"), table);
    }

    private static JSONArray dictionary(JSONObject f) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject fld : StudyRoutes.fields(f)) {
            if (fld.optString("type").equals("norm")) {
                JSONArray cols = fld.optJSONArray("fields");
                for (int i = 0; cols != null && i < cols.length(); i++)
                    if (cols.optJSONObject(i) != null) list.put(ddRow(cols.getJSONObject(i), fld.optString("norm_rpt_name")));
            } else if (FormRoutes.saveable(fld)) {
                list.put(ddRow(fld, ""));
            }
        }
        return list;
    }

    private static JSONObject ddRow(JSONObject fld, String table) throws JSONException {
        StringBuilder cas = new StringBuilder();
        JSONArray cond = fld.optJSONArray("cond");
        for (int i = 0; cond != null && i < cond.length(); i++) {
            JSONObject ca = cond.optJSONObject(i);
            if (ca == null) continue;
            int type = ca.optInt("type");
            if (cas.length() > 0) cas.append("; ");
            cas.append(type >= 1 && type <= CA_TYPES.length ? CA_TYPES[type - 1] : "Action").append(": ").append(ca.optString("name"));
        }
        StringBuilder choices = new StringBuilder();
        JSONArray chs = fld.optJSONArray("choices");
        for (int i = 0; chs != null && i < chs.length(); i++) {
            JSONObject c = chs.optJSONObject(i);
            if (c == null) continue;
            if (choices.length() > 0) choices.append(", ");
            choices.append(c.optString("value")).append('=').append(c.optString("text"));
        }
        JSONObject range = fld.optJSONObject("range");
        return new JSONObject().put("field_name", fld.optString("fname")).put("field_label", fld.optString("rpt_label"))
                .put("field_id", fld.optInt("_uid_")).put("max_length", fld.has("maxlength") ? fld.optString("maxlength") : "")
                .put("field_type", fld.optString("type")).put("cas", cas.toString()).put("req", fld.optInt("req") == 1 ? "Yes" : "No")
                .put("lr", range == null ? "" : range.optString("min")).put("hr", range == null ? "" : range.optString("max"))
                .put("choices", choices.toString()).put("table", table);
    }
}
