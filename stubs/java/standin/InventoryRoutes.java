/*
 * Serves a study's inventory screens by binding HTTP paths to handlers that read and change JSON
 * records in named tables, and most handlers first resolve the product through product(), which
 * gives null when the product belongs to another study. An item moves between levels of its
 * product's workflow by disposition: accept and scan-in take it from 1 to 2, release and scan-out
 * send it at 1 to another level, and scanToSubject sets 3. Each of these moves, and each item
 * save, adds an inventory_history record through history(). A per-user, per-study prefs record,
 * created on first read, holds the current product and site and the report filter that reportRows,
 * and so the report and its Excel export, apply. drawBarcode renders an item's barcode as a
 * CODE_128 GIF into temp_files, which /temp then returns as bytes.
 */
package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the remote service's inventory and site-document paths (jobs T22-T32): products and their
 * definition form (/inventory/1, 5, 11, 12; the form's load and save through {@link #productForm} and
 * {@link #saveProduct}), item types (/inventory/9, 28, 29), product workflows (/inventory/2, 3, 4), the link
 * to a randomization field (/inventory/10, 30), site activation (/inventory/6, 20), items (/inventory/1/&lt;id&gt;,
 * 8, 9), accepting, releasing and scanning them (/inventory/6, 7, 10, 15), the inventory report, its filter and
 * export (/inventory/2/&lt;id&gt;, 3, 4, 13, /image/-9, /barcode and the /temp image it draws), site inventory levels (/inventory/4/&lt;id&gt;/&lt;site&gt;,
 * 7, 21, 22) and the automatic-enrolment settings of the site-documents screen (/site/9, 11, 12).
 *
 * Records (db keys): inventory_forms {form_id, st_id, form_name, form_type 5, form_data} (the product definition
 * form; its fields' fnames are the product keys), inventory_products {inv_id, st_id, inv_name, id_col (the item
 * identifier column), other_cols (further item columns, comma separated), ic_floor, ic_ceiling, rand_id, rand_form,
 * rand_field}, inventory_workflows {wf_id, inv_id, wf_seq, wf_desc, wf_role_id, wf_pat_alloc, wf_attn, wf_email,
 * wf_address}, inventory_types {inv_id, type_id, type_desc}, inventory_sites {inv_id, site_id, site_activated},
 * temp_files {file_name, data (base64)} (the barcode images /barcode draws),
 * inventory_items {item_id, inv_id, barcode, values {column name: value}, item_status (the wf_id of its level),
 * item_disposition (1 awaiting acceptance, 2 in local inventory, 3 assigned to a subject), item_site_id,
 * item_sub_id, item_date}, inventory_history {it_id, item_id, wf_id, it_type (1 accepted, 2 released, 3 assigned
 * to a subject, 4 returned, 5 properties changed), it_date, user_id}, inventory_prefs {user_id, st_id,
 * curr_inv_id, curr_site_id, filt_wf, filt_site, filt_disp, filt_lo_date, filt_hi_date}, site_doc_config {st_id,
 * ate_form_id, ate_cb_fld_id, ate_date_fld_id, ate_rule}; also reads sites, subjects, roles, users, forms,
 * randomizations and study_configs.
 */
class InventoryRoutes {

    static void register(WebService ws) {
        // T22: products
        ws.on("GET", "/inventory/1", r -> products(ws, r));
        ws.on("POST", "/inventory/5", r -> deleteProduct(ws, r));
        ws.on("POST", "/inventory/11", r -> resetAll(ws, r));
        ws.on("POST", "/inventory/12", r -> rebuild(ws, r));
        // T23: item types
        ws.on("GET", "/inventory/9/{inv}", r -> typeList(ws, product(ws, r, r.intParam("inv"))));
        ws.on("POST", "/inventory/28", r -> saveType(ws, r));
        ws.on("POST", "/inventory/29", r -> deleteType(ws, r));
        // T24: product workflows (and the product list every inventory screen reads)
        ws.on("GET", "/inventory/2", r -> productList(ws, r));
        ws.on("POST", "/inventory/2", r -> saveLevel(ws, r));
        ws.on("POST", "/inventory/3", r -> levelSequence(ws, r));
        ws.on("POST", "/inventory/4", r -> deleteLevel(ws, r));
        // T25: a product's randomization field
        ws.on("GET", "/inventory/10/{inv}", r -> randLink(ws, r, r.intParam("inv")));
        ws.on("POST", "/inventory/30", r -> saveRandLink(ws, r));
        // T26: sites activated for a product
        ws.on("GET", "/inventory/6/{inv}", r -> activationList(ws, r, r.intParam("inv")));
        ws.on("GET", "/inventory/5/{inv}", r -> productInfo(ws, r, r.intParam("inv")));
        ws.on("POST", "/inventory/20", r -> activate(ws, r));
        ws.on("POST", "/inventory/21", r -> savePref(ws, r, "curr_inv_id", r.i("inv_id")));
        ws.on("POST", "/inventory/22", r -> savePref(ws, r, "curr_site_id", r.i("site_id")));
        // T27: items
        ws.on("GET", "/inventory/1/{inv}", r -> itemList(ws, r, r.intParam("inv")));
        ws.on("POST", "/inventory/8", r -> saveItem(ws, r));
        ws.on("POST", "/inventory/9", r -> deleteItem(ws, r));
        // T28, T29: accept, release, scan in or out, scan to a subject
        ws.on("POST", "/inventory/7", r -> accept(ws, r));
        ws.on("POST", "/inventory/6", r -> release(ws, r));
        ws.on("POST", "/inventory/10", r -> scan(ws, r));
        ws.on("POST", "/inventory/15", r -> scanToSubject(ws, r));
        // T30: the report, its filter, the item's barcode and the export
        ws.on("GET", "/inventory/2/{inv}", r -> report(ws, r, r.intParam("inv")));
        ws.on("GET", "/inventory/3", r -> filter(ws, r));
        ws.on("GET", "/inventory/4", r -> filterLevels(ws, r));
        ws.on("POST", "/inventory/13", r -> saveFilter(ws, r));
        ws.on("GET", "/barcode/{key}/{w}/{h}", r -> drawBarcode(ws, r));
        // the image /barcode drew, which the app fetches as an image, without credentials
        ws.open("GET", "/temp/{file}", r -> {
            JSONObject f = ws.find("temp_files", "file_name", r.param("file"));
            return f == null ? WebService.reply(404, WebService.error("404 No such file")) : Base64.getDecoder().decode(f.optString("data"));
        });
        ws.on("GET", "/image/-9/{hold}/-1", r -> export(ws, r));
        // T31: site inventory levels
        ws.on("GET", "/inventory/7/{inv}", r -> levels(ws, r, r.intParam("inv"), -1));
        ws.on("GET", "/inventory/4/{inv}/{site}", r -> levels(ws, r, r.intParam("inv"), r.intParam("site")));
        // T32: automatic enrolment settings beside the site documents
        ws.on("GET", "/site/9", r -> siteDocSites(ws, r));
        ws.on("POST", "/site/11", r -> saveAte(ws, r));
        ws.on("POST", "/site/12", r -> saveAteRule(ws, r));
    }

    // ------------------------------------------------------------------ shared

    static int stId(WebService.Request r) {
        return ReportRoutes.stId(r);
    }

    static JSONObject prefs(WebService ws, WebService.Request r) throws JSONException {
        for (JSONObject p : ws.findAll("inventory_prefs", "user_id", r.userId()))
            if (p.optInt("st_id") == stId(r)) return p;
        JSONObject p = new JSONObject().put("user_id", r.userId()).put("st_id", stId(r)).put("curr_inv_id", -1)
                .put("curr_site_id", 0).put("filt_wf", -1).put("filt_site", -1).put("filt_disp", -1)
                .put("filt_lo_date", "").put("filt_hi_date", "");
        return ws.insert("inventory_prefs", null, p);
    }

    private static JSONObject savePref(WebService ws, WebService.Request r, String key, int value) throws JSONException {
        prefs(ws, r).put(key, value);
        return new JSONObject().put("error", "");
    }

    static List<JSONObject> products(WebService ws, int stId) {
        List<JSONObject> out = ws.findAll("inventory_products", "st_id", stId);
        out.sort(Comparator.comparingInt(p -> p.optInt("inv_id")));
        return out;
    }

    /** The study's product with this id, or null. */
    static JSONObject product(WebService ws, WebService.Request r, int invId) {
        JSONObject p = ws.find("inventory_products", "inv_id", invId);
        return p != null && p.optInt("st_id") == stId(r) ? p : null;
    }

    /** The column name an item keeps a value under: the description without spaces, in lower case. */
    static String colName(String desc) {
        return desc.replaceAll("\\s", "").toLowerCase(Locale.ROOT);
    }

    /** The item columns [{name, desc}]: the identifier column first, then the others. */
    static JSONArray cols(JSONObject product) throws JSONException {
        JSONArray out = new JSONArray();
        List<String> descs = new ArrayList<>();
        descs.add(product.optString("id_col").trim());
        for (String c : product.optString("other_cols").split(",")) descs.add(c.trim());
        for (String d : descs)
            if (!d.isEmpty()) out.put(new JSONObject().put("name", colName(d)).put("desc", d));
        return out;
    }

    static List<JSONObject> levels(WebService ws, int invId) {
        List<JSONObject> out = ws.findAll("inventory_workflows", "inv_id", invId);
        out.sort(Comparator.comparingInt(l -> l.optInt("wf_seq")));
        return out;
    }

    static JSONObject level(WebService ws, int wfId) {
        return ws.find("inventory_workflows", "wf_id", wfId);
    }

    static JSONArray workflow(WebService ws, int invId) throws JSONException {
        JSONArray arr = new JSONArray();
        for (JSONObject l : levels(ws, invId)) {
            JSONObject role = ws.find("roles", "role_id", l.optInt("wf_role_id"));
            JSONObject o = new JSONObject(l.toString());
            o.put("role_name", role == null ? "" : role.optString("role_desc"));
            o.put("role_type", role == null ? 0 : role.optInt("role_type"));
            arr.put(o);
        }
        return arr;
    }

    static List<JSONObject> items(WebService ws, int invId) {
        List<JSONObject> out = ws.findAll("inventory_items", "inv_id", invId);
        out.sort(Comparator.comparingInt(i -> i.optInt("item_id")));
        return out;
    }

    static JSONObject itemByBarcode(WebService ws, WebService.Request r, String barcode) {
        for (JSONObject i : ws.findAll("inventory_items", "barcode", barcode.trim()))
            if (product(ws, r, i.optInt("inv_id")) != null) return i;
        return null;
    }

    static void history(WebService ws, WebService.Request r, JSONObject item, int type) throws JSONException {
        ws.insert("inventory_history", "it_id", new JSONObject().put("item_id", item.optInt("item_id"))
                .put("wf_id", item.optInt("item_status")).put("it_type", type).put("it_date", ws.today().toString())
                .put("user_id", r.userId()));
    }

    static String siteName(WebService ws, int siteId) {
        JSONObject s = ws.find("sites", "site_id", siteId);
        return s == null ? "" : s.optString("site_name");
    }

    static String userName(WebService ws, int userId) {
        JSONObject u = ws.find("users", "user_id", userId);
        return u == null ? "" : (u.optString("first_name") + " " + u.optString("last_name")).trim();
    }

    /** An item as the item lists and the report show it. */
    static JSONObject itemRow(WebService ws, JSONObject product, JSONObject item) throws JSONException {
        JSONObject lvl = level(ws, item.optInt("item_status"));
        JSONObject role = lvl == null ? null : ws.find("roles", "role_id", lvl.optInt("wf_role_id"));
        JSONObject sub = ws.find("subjects", "sub_id", item.optInt("item_sub_id"));
        JSONObject row = new JSONObject().put("item_id", item.optInt("item_id")).put("inv_id", product.optInt("inv_id"))
                .put("inv_name", product.optString("inv_name")).put("barcode", item.optString("barcode"))
                .put("item_status", item.optInt("item_status")).put("item_disposition", item.optInt("item_disposition"))
                .put("item_date_txt", ReportRoutes.show(item.optString("item_date")))
                .put("wf_desc", lvl == null ? "" : lvl.optString("wf_desc"))
                .put("ass_role_id", lvl == null ? 0 : lvl.optInt("wf_role_id"))
                .put("ass_role_type", role == null ? 0 : role.optInt("role_type"))
                .put("item_site_id", item.optInt("item_site_id")).put("item_site_txt", siteName(ws, item.optInt("item_site_id")))
                .put("item_subject_txt", sub == null ? "" : sub.optString("sub_profile_id"));
        JSONObject values = item.optJSONObject("values");
        JSONArray cols = cols(product);
        for (int i = 0; i < cols.length(); i++) {
            JSONObject c = cols.getJSONObject(i);
            String v = values == null ? "" : values.optString(c.getString("name"));
            row.put(c.getString("name"), v);
            // the lists look the identifier up by the column's description in lower case
            row.put(c.getString("desc").toLowerCase(Locale.ROOT), v);
        }
        JSONArray hist = new JSONArray();
        List<JSONObject> hs = ws.findAll("inventory_history", "item_id", item.optInt("item_id"));
        hs.sort(Comparator.comparingInt(h -> h.optInt("it_id")));
        for (JSONObject h : hs) {
            JSONObject hl = level(ws, h.optInt("wf_id"));
            hist.put(new JSONObject().put("wf_desc", hl == null ? "" : hl.optString("wf_desc"))
                    .put("it_date_txt", ReportRoutes.show(h.optString("it_date"))).put("user_name", userName(ws, h.optInt("user_id")))
                    .put("it_type", h.optInt("it_type")));
        }
        row.put("item_history", hist);
        return row;
    }

    // ------------------------------------------------------------------ T22 products

    private static JSONObject configForm(WebService ws, int stId) {
        return ws.find("inventory_forms", "st_id", stId);
    }

    private static JSONObject products(WebService ws, WebService.Request r) throws JSONException {
        JSONArray arr = new JSONArray();
        for (JSONObject p : products(ws, stId(r)))
            arr.put(new JSONObject().put("inv_id", p.optInt("inv_id")).put("inv_name", p.optString("inv_name")));
        JSONObject form = configForm(ws, stId(r));
        return new JSONObject().put("inv_list", arr).put("config_form", form == null ? -1 : form.optInt("form_id"));
    }

    /** True when the form is the study's product definition form. */
    static boolean isProductForm(WebService ws, WebService.Request r, int formId) {
        JSONObject form = configForm(ws, stId(r));
        return form != null && form.optInt("form_id") == formId;
    }

    /**
     * The product definition form with the product's values (/form/18 for the form of type 5: pk_id is the
     * study, ver_id the product, -1 for a new one).
     */
    static JSONObject productForm(WebService ws, WebService.Request r) throws JSONException {
        JSONObject form = configForm(ws, stId(r));
        JSONObject data = FormRoutes.formData(form);
        data.put("formid", form.optInt("form_id"));
        JSONObject product = product(ws, r, r.json().optInt("ver_id"));
        JSONObject values = new JSONObject();
        for (JSONObject f : FormRoutes.fields(data))
            if (FormRoutes.saveable(f) && product != null)
                values.put(String.valueOf(f.optInt("_uid_")), product.optString(f.optString("fname").toLowerCase(Locale.ROOT)));
        JSONObject rec = new JSONObject().put("values", values);
        return new JSONObject().put("error", "").put("key_id", product == null ? "" : String.valueOf(product.optInt("inv_id")))
                .put("form_draft_eligible", false).put("rand_id_list", new JSONArray())
                .put("form_rights", FormRoutes.formRights(ws, r.user, null)).put("form_errors", new JSONArray())
                .put("form_table_list", new JSONArray()).put("form_name", form.optString("form_name"))
                .put("form_data", data).put("pdf_form_data_dict", data).put("field_value_list", FormRoutes.valueList(data, rec))
                .put("blinded_fld_list", new JSONArray()).put("form_status", product == null ? 0 : 1)
                .put("form_req_reason", false).put("l_flsv", new JSONArray()).put("in_flsv_review", 0);
    }

    /**
     * Saves the product definition form (/form/7 with form_type 5; seq is the product, -1 for a new one). A product
     * needs a name no other product of the study has and an item identifier column; the floor may not exceed the
     * ceiling. The reply's seq is the product's id.
     */
    static Object saveProduct(WebService ws, WebService.Request r) throws JSONException {
        JSONObject b = r.json();
        int stId = stId(r);
        JSONObject form = configForm(ws, stId);
        if (form == null || form.optInt("form_id") != b.optInt("form_id")) return WebService.error("No such form");
        JSONObject data = FormRoutes.formData(form);
        Map<String, String> v = new LinkedHashMap<>();
        JSONArray posted = b.optJSONArray("field_value_list");
        for (int i = 0; posted != null && i < posted.length(); i++) {
            JSONObject pv = posted.optJSONObject(i);
            JSONObject fld = pv == null ? null : FormRoutes.fieldById(data, pv.optInt("fld_id"));
            if (fld != null) v.put(fld.optString("fname").toLowerCase(Locale.ROOT), pv.optString("fld_value").trim());
        }
        int invId = WebService.toInt(b.optString("seq"));
        JSONObject product = invId > 0 ? product(ws, r, invId) : null;
        if (invId > 0 && product == null) return WebService.error("No such product");
        String name = v.getOrDefault("inv_name", product == null ? "" : product.optString("inv_name"));
        if (name.isEmpty()) return WebService.error("A product name is required");
        for (JSONObject p : products(ws, stId))
            if (p != product && p.optString("inv_name").equalsIgnoreCase(name))
                return WebService.error("Another product is already named " + name);
        String idCol = v.getOrDefault("id_col", product == null ? "" : product.optString("id_col"));
        if (idCol.isEmpty()) return WebService.error("The item identifier column is required");
        String floor = v.getOrDefault("ic_floor", ""), ceiling = v.getOrDefault("ic_ceiling", "");
        if (!floor.isEmpty() && !ceiling.isEmpty() && WebService.toInt(floor) > WebService.toInt(ceiling))
            return WebService.error("The floor may not exceed the ceiling");
        if (product == null)
            product = ws.insert("inventory_products", "inv_id", new JSONObject().put("st_id", stId).put("rand_id", -1)
                    .put("rand_form", -1).put("rand_field", -1));
        for (Map.Entry<String, String> e : v.entrySet()) product.put(e.getKey(), e.getValue());
        return new JSONObject().put("error", "").put("form_errors", new JSONArray()).put("pk_id", stId).put("sub_id", -1)
                .put("form_status", 1).put("form_table_list", new JSONArray()).put("field_list", new JSONArray())
                .put("record_change_list", new JSONArray()).put("change_fields", new JSONArray())
                .put("event_list", new JSONArray()).put("form_req_reason", false).put("seq", product.optInt("inv_id"))
                .put("saved_as_draft", false).put("rand_id_list", new JSONArray());
    }

    /** Removes the product with its workflow, types, site activations, items and their history. */
    private static JSONObject deleteProduct(WebService ws, WebService.Request r) throws JSONException {
        JSONObject p = product(ws, r, r.i("inv_id"));
        if (p == null) return WebService.error("No such product");
        int invId = p.optInt("inv_id");
        for (JSONObject i : items(ws, invId)) ws.remove("inventory_history", "item_id", i.optInt("item_id"));
        ws.remove("inventory_items", "inv_id", invId);
        ws.remove("inventory_workflows", "inv_id", invId);
        ws.remove("inventory_types", "inv_id", invId);
        ws.remove("inventory_sites", "inv_id", invId);
        ws.remove("inventory_products", "inv_id", invId);
        return new JSONObject().put("error", "");
    }

    /** Empties the inventory of every product of the study: the items and their history go, the products stay. */
    private static JSONObject resetAll(WebService ws, WebService.Request r) throws JSONException {
        for (JSONObject p : products(ws, stId(r)))
            for (JSONObject i : items(ws, p.optInt("inv_id"))) {
                ws.remove("inventory_history", "item_id", i.optInt("item_id"));
                ws.remove("inventory_items", "item_id", i.optInt("item_id"));
            }
        return new JSONObject().put("error", "");
    }

    /** After a product's columns change: each item keeps the values of the columns that remain. */
    private static JSONObject rebuild(WebService ws, WebService.Request r) throws JSONException {
        JSONObject p = product(ws, r, r.i("inv_id"));
        if (p == null) return WebService.error("No such product");
        JSONArray cols = cols(p);
        for (JSONObject item : items(ws, p.optInt("inv_id"))) {
            JSONObject old = item.optJSONObject("values");
            JSONObject values = new JSONObject();
            for (int i = 0; i < cols.length(); i++) {
                String name = cols.getJSONObject(i).getString("name");
                values.put(name, old == null ? "" : old.optString(name));
            }
            item.put("values", values);
        }
        return new JSONObject().put("error", "");
    }

    // ------------------------------------------------------------------ T23 item types

    private static JSONObject typeList(WebService ws, JSONObject product) throws JSONException {
        JSONArray arr = new JSONArray();
        if (product != null) {
            List<JSONObject> types = ws.findAll("inventory_types", "inv_id", product.optInt("inv_id"));
            types.sort(Comparator.comparingInt(t -> WebService.toInt(t.opt("type_id"))));
            for (JSONObject t : types)
                arr.put(new JSONObject().put("type_id", t.optInt("type_id")).put("type_desc", t.optString("type_desc")));
        }
        return new JSONObject().put("type_list", arr);
    }

    /** Adds a type, or renames the product's type with the same number. */
    private static JSONObject saveType(WebService ws, WebService.Request r) throws JSONException {
        JSONObject p = product(ws, r, r.i("inv_id"));
        if (p == null) return WebService.error("Choose a product first");
        String id = r.s("type_id").trim(), desc = r.s("type_desc").trim();
        if (!id.matches("\\d+")) return WebService.error("The item type must be a number");
        if (desc.isEmpty()) return WebService.error("A type description is required");
        JSONObject type = null;
        for (JSONObject t : ws.findAll("inventory_types", "inv_id", p.optInt("inv_id")))
            if (t.optInt("type_id") == Integer.parseInt(id)) type = t;
        if (type == null)
            type = ws.insert("inventory_types", null, new JSONObject().put("inv_id", p.optInt("inv_id")).put("type_id", Integer.parseInt(id)));
        type.put("type_desc", desc);
        return typeList(ws, p).put("error", "");
    }

    private static JSONObject deleteType(WebService ws, WebService.Request r) throws JSONException {
        JSONObject p = product(ws, r, r.i("inv_id"));
        if (p == null) return WebService.error("No such product");
        JSONArray a = ws.table("inventory_types");
        for (int i = a.length() - 1; i >= 0; i--) {
            JSONObject t = a.getJSONObject(i);
            if (t.optInt("inv_id") == p.optInt("inv_id") && t.optInt("type_id") == r.i("type_id")) a.remove(i);
        }
        return new JSONObject().put("error", "");
    }

    // ------------------------------------------------------------------ T24 workflows

    /** The products with their workflows; the user's current product (the first one until one is chosen) and site. */
    private static JSONObject productList(WebService ws, WebService.Request r) throws JSONException {
        JSONArray arr = new JSONArray();
        List<JSONObject> ps = products(ws, stId(r));
        for (JSONObject p : ps)
            arr.put(new JSONObject().put("inv_id", p.optInt("inv_id")).put("inv_name", p.optString("inv_name"))
                    .put("workflow", workflow(ws, p.optInt("inv_id"))));
        JSONObject prefs = prefs(ws, r);
        int curr = prefs.optInt("curr_inv_id");
        if (product(ws, r, curr) == null) curr = ps.isEmpty() ? -1 : ps.get(0).optInt("inv_id");
        return new JSONObject().put("inv_list", arr).put("curr_inv_id", curr).put("curr_site_id", prefs.optInt("curr_site_id"));
    }

    /**
     * Adds (wf_id -1, placed last) or updates a workflow level. A level needs a name and a study role, and a role
     * holds at most one level of a product's workflow.
     */
    private static JSONObject saveLevel(WebService ws, WebService.Request r) throws JSONException {
        JSONObject p = product(ws, r, r.i("inv_id"));
        if (p == null) return WebService.error("Choose a product first");
        if (r.s("wf_desc").trim().isEmpty()) return WebService.error("The workflow level needs a name");
        JSONObject role = ws.find("roles", "role_id", r.i("wf_role_id"));
        if (role == null || !"study".equals(role.optString("role_level"))) return WebService.error("Choose a study role");
        int wfId = r.i("wf_id");
        JSONObject lvl = wfId > 0 ? level(ws, wfId) : null;
        if (wfId > 0 && (lvl == null || lvl.optInt("inv_id") != p.optInt("inv_id"))) return WebService.error("No such workflow level");
        for (JSONObject other : levels(ws, p.optInt("inv_id")))
            if (other != lvl && other.optInt("wf_role_id") == role.optInt("role_id"))
                return WebService.error("The role " + role.optString("role_desc") + " already holds a level of this workflow");
        if (lvl == null) {
            int seq = 0;
            for (JSONObject other : levels(ws, p.optInt("inv_id"))) seq = Math.max(seq, other.optInt("wf_seq"));
            lvl = ws.insert("inventory_workflows", "wf_id", new JSONObject().put("inv_id", p.optInt("inv_id")).put("wf_seq", seq + 1));
        }
        lvl.put("wf_desc", r.s("wf_desc").trim()).put("wf_role_id", role.optInt("role_id")).put("wf_pat_alloc", r.b("wf_pat_alloc"))
                .put("wf_attn", r.s("wf_attn")).put("wf_email", r.s("wf_email")).put("wf_address", r.s("wf_address"));
        return new JSONObject().put("error", "").put("wf_seq", lvl.optInt("wf_seq")).put("wf_id", lvl.optInt("wf_id"));
    }

    private static JSONObject levelSequence(WebService ws, WebService.Request r) throws JSONException {
        JSONObject lvl = level(ws, r.i("wf_id"));
        if (lvl == null || product(ws, r, lvl.optInt("inv_id")) == null) return WebService.error("No such workflow level");
        lvl.put("wf_seq", r.i("wf_seq"));
        return new JSONObject().put("error", "");
    }

    /** A level that still holds items cannot go; the levels after it move up. */
    private static JSONObject deleteLevel(WebService ws, WebService.Request r) throws JSONException {
        JSONObject lvl = level(ws, r.i("wf_id"));
        if (lvl == null || product(ws, r, lvl.optInt("inv_id")) == null) return WebService.error("No such workflow level");
        if (!ws.findAll("inventory_items", "item_status", lvl.optInt("wf_id")).isEmpty())
            return WebService.error("Items are still at the level " + lvl.optString("wf_desc"));
        ws.remove("inventory_workflows", "wf_id", lvl.optInt("wf_id"));
        int seq = 1;
        for (JSONObject other : levels(ws, lvl.optInt("inv_id"))) other.put("wf_seq", seq++);
        return new JSONObject().put("error", "");
    }

    // ------------------------------------------------------------------ T25 randomization link

    private static JSONObject randLink(WebService ws, WebService.Request r, int invId) throws JSONException {
        List<JSONObject> ps = products(ws, stId(r));
        JSONObject p = product(ws, r, invId);
        if (p == null && invId <= 0 && !ps.isEmpty()) p = ps.get(0);
        JSONArray invs = new JSONArray();
        for (JSONObject o : ps) invs.put(new JSONObject().put("inv_id", o.optInt("inv_id")).put("inv_name", o.optString("inv_name")));
        JSONArray forms = new JSONArray();
        List<JSONObject> fs = ws.findAll("forms", "st_id", stId(r));
        fs.sort(Comparator.comparingInt(f -> f.optInt("form_id")));
        for (JSONObject f : fs) {
            JSONArray flds = new JSONArray();
            for (JSONObject fld : FormRoutes.fields(FormRoutes.formData(f)))
                if (FormRoutes.saveable(fld))
                    flds.put(new JSONObject().put("type", fld.optString("type")).put("_uid_", fld.optInt("_uid_")).put("fname", fld.optString("fname")));
            forms.put(new JSONObject().put("form_id", f.optInt("form_id")).put("form_name", f.optString("form_name")).put("form_fields", flds));
        }
        JSONArray rands = new JSONArray();
        for (JSONObject rd : ws.findAll("randomizations", "st_id", stId(r)))
            rands.put(new JSONObject().put("rand_id", rd.optInt("rand_id")).put("rand_name", rd.optString("rand_name")));
        return new JSONObject().put("inv_list", invs).put("form_list", forms).put("rand_list", rands)
                .put("rand_id", p == null ? -1 : p.optInt("rand_id", -1)).put("rand_form", p == null ? -1 : p.optInt("rand_form", -1))
                .put("rand_field", p == null ? -1 : p.optInt("rand_field", -1));
    }

    /** Links the product to a randomization and the text field of a study form that receives the item. */
    private static JSONObject saveRandLink(WebService ws, WebService.Request r) throws JSONException {
        JSONObject p = product(ws, r, r.i("inv_id"));
        if (p == null) return WebService.error("No such product");
        JSONObject rd = ws.find("randomizations", "rand_id", r.i("rand_id"));
        if (rd == null || rd.optInt("st_id") != stId(r)) return WebService.error("No such randomization");
        JSONObject form = ws.find("forms", "form_id", r.i("form_id"));
        if (form == null || form.optInt("st_id") != stId(r)) return WebService.error("No such form");
        JSONObject fld = FormRoutes.fieldById(FormRoutes.formData(form), r.i("field_id"));
        if (fld == null || !"text".equals(fld.optString("type"))) return WebService.error("Choose a text field of the form");
        p.put("rand_id", rd.optInt("rand_id")).put("rand_form", form.optInt("form_id")).put("rand_field", fld.optInt("_uid_"));
        return new JSONObject().put("error", "");
    }

    // ------------------------------------------------------------------ T26 site activation

    static boolean activated(WebService ws, int invId, int siteId) {
        for (JSONObject a : ws.findAll("inventory_sites", "inv_id", invId))
            if (a.optInt("site_id") == siteId) return a.optBoolean("site_activated");
        return false;
    }

    private static JSONObject activationList(WebService ws, WebService.Request r, int invId) throws JSONException {
        JSONArray arr = new JSONArray();
        for (JSONObject s : ws.findAll("sites", "st_id", stId(r)))
            arr.put(new JSONObject().put("site_id", s.optInt("site_id")).put("site_name", s.optString("site_name"))
                    .put("site_type", s.optInt("site_type")).put("site_activated", activated(ws, invId, s.optInt("site_id"))));
        return new JSONObject().put("site_list", arr);
    }

    private static JSONObject productInfo(WebService ws, WebService.Request r, int invId) throws JSONException {
        JSONObject p = product(ws, r, invId);
        if (p == null) return WebService.error("No such product");
        int sites = 0;
        for (JSONObject a : ws.findAll("inventory_sites", "inv_id", invId)) if (a.optBoolean("site_activated")) sites++;
        return new JSONObject().put("inv_name", p.optString("inv_name")).put("ic_floor", p.optString("ic_floor"))
                .put("ic_ceiling", p.optString("ic_ceiling")).put("item_count", items(ws, invId).size()).put("site_count", sites);
    }

    private static JSONObject activate(WebService ws, WebService.Request r) throws JSONException {
        JSONObject p = product(ws, r, r.i("inv_id"));
        if (p == null) return WebService.error("Choose a product first");
        JSONObject site = ws.find("sites", "site_id", r.i("site_id"));
        if (site == null || site.optInt("st_id") != stId(r)) return WebService.error("No such site");
        JSONObject a = null;
        for (JSONObject o : ws.findAll("inventory_sites", "inv_id", p.optInt("inv_id"))) if (o.optInt("site_id") == r.i("site_id")) a = o;
        if (a == null) a = ws.insert("inventory_sites", null, new JSONObject().put("inv_id", p.optInt("inv_id")).put("site_id", r.i("site_id")));
        a.put("site_activated", r.b("site_activated"));
        return new JSONObject().put("error", "");
    }

    // ------------------------------------------------------------------ T27 items

    private static JSONObject itemList(WebService ws, WebService.Request r, int invId) throws JSONException {
        JSONObject p = product(ws, r, invId);
        JSONArray rows = new JSONArray();
        if (p == null) return new JSONObject().put("disp_list", rows).put("id_col_name", "").put("col_list", new JSONArray());
        for (JSONObject item : items(ws, invId)) rows.put(itemRow(ws, p, item));
        return new JSONObject().put("disp_list", rows).put("id_col_name", p.optString("id_col")).put("col_list", cols(p));
    }

    /**
     * Adds (item_id -1) or updates an item of the product at a level of its workflow, in local inventory. Each
     * column's value comes under its description (or its name); the barcode is unique in the study.
     */
    private static JSONObject saveItem(WebService ws, WebService.Request r) throws JSONException {
        JSONObject p = product(ws, r, r.i("inv_id"));
        if (p == null) return WebService.error("Choose a product first");
        String barcode = r.s("barcode").trim();
        if (barcode.isEmpty()) return WebService.error("A barcode is required");
        int itemId = r.i("item_id");
        JSONObject item = itemId > 0 ? ws.find("inventory_items", "item_id", itemId) : null;
        if (itemId > 0 && (item == null || item.optInt("inv_id") != p.optInt("inv_id"))) return WebService.error("No such item");
        JSONObject same = itemByBarcode(ws, r, barcode);
        if (same != null && same != item) return WebService.error("The barcode " + barcode + " is already in inventory");
        JSONObject lvl = level(ws, item == null ? r.i("item_status") : item.optInt("item_status"));
        if (lvl == null || lvl.optInt("inv_id") != p.optInt("inv_id"))
            return WebService.error("The product's workflow has no level for your role");
        JSONArray cols = cols(p);
        JSONObject values = new JSONObject();
        for (int i = 0; i < cols.length(); i++) {
            JSONObject c = cols.getJSONObject(i);
            String v = r.json().has(c.getString("desc")) ? r.s(c.getString("desc")) : r.s(c.getString("name"));
            if (v.trim().isEmpty()) return WebService.error(c.getString("desc") + " is required");
            values.put(c.getString("name"), v.trim());
        }
        boolean isNew = item == null;
        if (isNew)
            item = ws.insert("inventory_items", "item_id", new JSONObject().put("inv_id", p.optInt("inv_id"))
                    .put("item_status", lvl.optInt("wf_id")).put("item_disposition", r.i("item_disposition") == 0 ? 2 : r.i("item_disposition"))
                    .put("item_site_id", 0).put("item_sub_id", 0).put("item_date", ws.today().toString()));
        item.put("barcode", barcode).put("values", values);
        history(ws, r, item, isNew ? 1 : 5);
        return new JSONObject().put("error", "").put("item_id", item.optInt("item_id"));
    }

    private static JSONObject deleteItem(WebService ws, WebService.Request r) throws JSONException {
        JSONObject item = ws.find("inventory_items", "item_id", r.i("item_id"));
        if (item == null || product(ws, r, item.optInt("inv_id")) == null) return WebService.error("No such item");
        if (item.optInt("item_disposition") == 3) return WebService.error("The item is assigned to a subject");
        ws.remove("inventory_history", "item_id", item.optInt("item_id"));
        ws.remove("inventory_items", "item_id", item.optInt("item_id"));
        return new JSONObject().put("error", "");
    }

    // ------------------------------------------------------------------ T28 accept, release, scan

    /** The item's level is held by the user's study role. */
    static boolean mine(WebService ws, WebService.Request r, JSONObject item) {
        JSONObject lvl = level(ws, item.optInt("item_status"));
        return lvl != null && lvl.optInt("wf_role_id") == ReportRoutes.roleId(r);
    }

    static String label(JSONObject item) {
        return item.optString("barcode");
    }

    private static List<JSONObject> selected(WebService ws, WebService.Request r, JSONObject p) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray ids = r.json().optJSONArray("item_list");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject item = ws.find("inventory_items", "item_id", ids.optInt(i));
            if (item != null && item.optInt("inv_id") == p.optInt("inv_id")) out.add(item);
        }
        return out;
    }

    /** Accepts items awaiting the user's level into its local inventory. */
    private static JSONObject accept(WebService ws, WebService.Request r) throws JSONException {
        JSONObject p = product(ws, r, r.i("inv_id"));
        if (p == null) return WebService.error("No such product");
        List<JSONObject> items = selected(ws, r, p);
        if (items.isEmpty()) return WebService.error("No items were chosen");
        for (JSONObject item : items)
            if (!mine(ws, r, item) || item.optInt("item_disposition") != 1)
                return WebService.error("Item " + label(item) + " is not awaiting your acceptance");
        for (JSONObject item : items) {
            item.put("item_disposition", 2);
            history(ws, r, item, 1);
        }
        return new JSONObject().put("error", "");
    }

    /**
     * Releases items of the user's local inventory to another level of the workflow, awaiting acceptance there; a
     * destination site must be activated for the product.
     */
    private static JSONObject release(WebService ws, WebService.Request r) throws JSONException {
        JSONObject p = product(ws, r, r.i("inv_id"));
        if (p == null) return WebService.error("No such product");
        JSONObject dest = level(ws, r.i("dest_wf_id"));
        if (dest == null || dest.optInt("inv_id") != p.optInt("inv_id")) return WebService.error("Choose the destination level");
        int siteId = r.i("dest_site_id");
        if (siteId > 0 && !activated(ws, p.optInt("inv_id"), siteId))
            return WebService.error(siteName(ws, siteId) + " is not activated for " + p.optString("inv_name"));
        List<JSONObject> items = selected(ws, r, p);
        if (items.isEmpty()) return WebService.error("No items were chosen");
        for (JSONObject item : items)
            if (!mine(ws, r, item) || item.optInt("item_disposition") != 2)
                return WebService.error("Item " + label(item) + " is not in your local inventory");
        for (JSONObject item : items) {
            history(ws, r, item, 2);
            item.put("item_status", dest.optInt("wf_id")).put("item_disposition", 1);
            if (siteId > 0) item.put("item_site_id", siteId);
        }
        return new JSONObject().put("error", "");
    }

    /**
     * One scanned item at the user's level: awaiting acceptance, it is accepted (direction 2, scanned in); in local
     * inventory, it is released to the next level (direction 1, scanned out); with "return", it goes back to the
     * first level awaiting acceptance (direction 1).
     */
    private static JSONObject scan(WebService ws, WebService.Request r) throws JSONException {
        String barcode = r.s("barcode").trim();
        JSONObject item = itemByBarcode(ws, r, barcode);
        if (item == null || (r.i("inv_id") > 0 && item.optInt("inv_id") != r.i("inv_id")))
            return WebService.error("No item of this product has the barcode " + barcode);
        if (!mine(ws, r, item)) return WebService.error("Item " + barcode + " is not at your level of the workflow");
        int siteId = r.json().has("site_id") ? r.i("site_id") : 0;
        List<JSONObject> lvls = levels(ws, item.optInt("inv_id"));
        if (r.b("return")) {
            if (item.optInt("item_disposition") == 3) return WebService.error("Item " + barcode + " is assigned to a subject");
            history(ws, r, item, 4);
            item.put("item_status", lvls.get(0).optInt("wf_id")).put("item_disposition", 1).put("item_site_id", 0);
            return new JSONObject().put("error", "").put("direction", 1);
        }
        if (item.optInt("item_disposition") == 1) {
            item.put("item_disposition", 2);
            if (siteId > 0) item.put("item_site_id", siteId);
            history(ws, r, item, 1);
            return new JSONObject().put("error", "").put("direction", 2);
        }
        if (item.optInt("item_disposition") != 2) return WebService.error("Item " + barcode + " is assigned to a subject");
        JSONObject next = null;
        for (int i = 0; i < lvls.size() - 1; i++) if (lvls.get(i).optInt("wf_id") == item.optInt("item_status")) next = lvls.get(i + 1);
        if (next == null) return WebService.error("Item " + barcode + " is at the last level of its workflow");
        if (siteId > 0 && !activated(ws, item.optInt("inv_id"), siteId))
            return WebService.error(siteName(ws, siteId) + " is not activated for this product");
        history(ws, r, item, 2);
        item.put("item_status", next.optInt("wf_id")).put("item_disposition", 1);
        if (siteId > 0) item.put("item_site_id", siteId);
        return new JSONObject().put("error", "").put("direction", 1);
    }

    // ------------------------------------------------------------------ T29 scan to a subject

    /**
     * Assigns a scanned item of a local inventory to a subject: its level must allow patient assignment and the
     * subject must be at the item's site.
     */
    private static JSONObject scanToSubject(WebService ws, WebService.Request r) throws JSONException {
        String barcode = r.s("barcode").trim();
        if (!r.json().has("sub_id")) return WebService.error("Choose the subject first");
        JSONObject sub = ws.find("subjects", "sub_id", r.i("sub_id"));
        if (sub == null || sub.optInt("st_id") != stId(r)) return WebService.error("No such subject");
        JSONObject item = itemByBarcode(ws, r, barcode);
        if (item == null) return WebService.error("No item has the barcode " + barcode);
        if (item.optInt("item_disposition") == 3) return WebService.error("Item " + barcode + " is already assigned to a subject");
        if (item.optInt("item_disposition") != 2) return WebService.error("Item " + barcode + " is not in a local inventory");
        JSONObject lvl = level(ws, item.optInt("item_status"));
        if (lvl == null || !lvl.optBoolean("wf_pat_alloc"))
            return WebService.error("Items at " + (lvl == null ? "this level" : lvl.optString("wf_desc")) + " are not assigned to subjects");
        if (item.optInt("item_site_id") > 0 && item.optInt("item_site_id") != sub.optInt("site_id"))
            return WebService.error("Item " + barcode + " is at " + siteName(ws, item.optInt("item_site_id")));
        item.put("item_disposition", 3).put("item_sub_id", sub.optInt("sub_id"));
        history(ws, r, item, 3);
        JSONObject p = ws.find("inventory_products", "inv_id", item.optInt("inv_id"));
        return new JSONObject().put("error", "").put("product_desc", p.optString("inv_name")).put("barcode", barcode);
    }

    // ------------------------------------------------------------------ T30 report, filter, export

    private static List<JSONObject> reportRows(WebService ws, WebService.Request r, int invId) throws JSONException {
        JSONObject prefs = prefs(ws, r);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : products(ws, stId(r))) {
            if (invId > 0 && p.optInt("inv_id") != invId) continue;
            JSONArray wf = workflow(ws, p.optInt("inv_id"));
            for (JSONObject item : items(ws, p.optInt("inv_id"))) {
                JSONObject row = itemRow(ws, p, item);
                if (prefs.optInt("filt_site") > 0 && row.optInt("item_site_id") != prefs.optInt("filt_site")) continue;
                if (prefs.optInt("filt_wf") > 0 && row.optInt("ass_role_id") != prefs.optInt("filt_wf")) continue;
                if (prefs.optInt("filt_disp") > 0 && row.optInt("item_disposition") != prefs.optInt("filt_disp")) continue;
                if (!ReportRoutes.inRange(item.optString("item_date"), prefs.optString("filt_lo_date"), prefs.optString("filt_hi_date")))
                    continue;
                row.put("key_col_name", p.optString("id_col")).put("wf_list", wf);
                out.add(row);
            }
        }
        return out;
    }

    /** Draws the barcode of the item whose identifier is the key, w x h px, as the GIF /temp/&lt;barcode&gt;.gif. */
    private static JSONObject drawBarcode(WebService ws, WebService.Request r) throws Exception {
        String key = r.param("key").trim();
        if (key.isEmpty()) return WebService.error("The item has no key");
        JSONObject item = null;
        for (JSONObject p : products(ws, stId(r)))
            for (JSONObject i : items(ws, p.optInt("inv_id")))
                if (i.optJSONObject("values") != null && key.equals(i.getJSONObject("values").optString(colName(p.optString("id_col"))))) item = i;
        if (item == null) return WebService.error("No item " + key);
        BitMatrix bars = new MultiFormatWriter().encode(item.optString("barcode"), BarcodeFormat.CODE_128, r.intParam("w"), r.intParam("h"));
        BufferedImage img = new BufferedImage(bars.getWidth(), bars.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        for (int x = 0; x < bars.getWidth(); x++)
            for (int y = 0; y < bars.getHeight(); y++) img.setRGB(x, y, bars.get(x, y) ? 0x000000 : 0xFFFFFF);
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        ImageIO.write(img, "gif", gif);
        String name = item.optString("barcode") + ".gif";
        ws.remove("temp_files", "file_name", name);
        ws.insert("temp_files", null, new JSONObject().put("file_name", name).put("data", Base64.getEncoder().encodeToString(gif.toByteArray())));
        return new JSONObject().put("error", "");
    }

    private static JSONObject report(WebService ws, WebService.Request r, int invId) throws JSONException {
        JSONArray cols = new JSONArray();
        for (JSONObject p : products(ws, stId(r))) cols.put(new JSONObject().put("inv_id", p.optInt("inv_id")).put("inv_cols", cols(p)));
        return new JSONObject().put("report_list", new JSONArray(reportRows(ws, r, invId))).put("inv_col_list", cols);
    }

    private static JSONObject filter(WebService ws, WebService.Request r) throws JSONException {
        JSONObject p = prefs(ws, r);
        return new JSONObject().put("filt_wf", p.optInt("filt_wf")).put("filt_site", p.optInt("filt_site"))
                .put("filt_disp", p.optInt("filt_disp")).put("filt_lo_date_txt", ReportRoutes.show(p.optString("filt_lo_date")))
                .put("filt_hi_date_txt", ReportRoutes.show(p.optString("filt_hi_date")));
    }

    /** The workflow levels of the study's products, one a role. */
    private static JSONObject filterLevels(WebService ws, WebService.Request r) throws JSONException {
        JSONArray arr = new JSONArray();
        List<Integer> roles = new ArrayList<>();
        for (JSONObject p : products(ws, stId(r)))
            for (JSONObject l : levels(ws, p.optInt("inv_id")))
                if (!roles.contains(l.optInt("wf_role_id"))) {
                    roles.add(l.optInt("wf_role_id"));
                    arr.put(new JSONObject().put("wf_desc", l.optString("wf_desc")).put("wf_role_id", l.optInt("wf_role_id")));
                }
        return new JSONObject().put("wf_list", arr);
    }

    private static JSONObject saveFilter(WebService ws, WebService.Request r) throws JSONException {
        String lo = r.s("filt_lo_date").trim(), hi = r.s("filt_hi_date").trim();
        LocalDate l = ReportRoutes.date(lo), h = ReportRoutes.date(hi);
        if (!lo.isEmpty() && l == null) return WebService.error("The low date " + lo + " is not a date");
        if (!hi.isEmpty() && h == null) return WebService.error("The high date " + hi + " is not a date");
        if (l != null && h != null && l.isAfter(h)) return WebService.error("The low date is after the high date");
        prefs(ws, r).put("filt_lo_date", l == null ? "" : l.toString()).put("filt_hi_date", h == null ? "" : h.toString())
                .put("filt_wf", r.i("filt_wf")).put("filt_site", r.i("filt_site")).put("filt_disp", r.i("filt_disp"));
        return new JSONObject().put("error", "");
    }

    /** The report as an Excel workbook, for the product of the user's report choice and the saved filter. */
    private static Object export(WebService ws, WebService.Request r) throws JSONException, IOException {
        List<String[]> table = new ArrayList<>();
        table.add(new String[]{"Product", "Item", "Barcode", "Date", "Location", "Disposition", "Site", "Subject"});
        String[] disp = {"", "Awaiting acceptance", "In inventory", "Assigned to subject"};
        for (JSONObject row : reportRows(ws, r, -1)) {
            int d = row.optInt("item_disposition");
            table.add(new String[]{row.optString("inv_name"), row.optString(colName(row.optString("key_col_name"))),
                    row.optString("barcode"), row.optString("item_date_txt"), row.optString("wf_desc"),
                    d >= 1 && d <= 3 ? disp[d] : "", row.optString("item_site_txt"), row.optString("item_subject_txt")});
        }
        return ReportRoutes.xlsx("Inventory Report", table);
    }

    // ------------------------------------------------------------------ T31 levels

    /**
     * Counts of the product's items by site (one site, or every site of the study when site is 0 or less) and item
     * type (the item's "type" column; one row when the product has no types), with the in-inventory count set
     * against the product's floor and ceiling.
     */
    private static JSONObject levels(WebService ws, WebService.Request r, int invId, int siteId) throws JSONException {
        JSONObject p = product(ws, r, invId);
        if (p == null) return WebService.error("Choose a product first");
        List<JSONObject> sites = new ArrayList<>();
        for (JSONObject s : ws.findAll("sites", "st_id", stId(r))) if (siteId <= 0 || s.optInt("site_id") == siteId) sites.add(s);
        JSONArray types = typeList(ws, p).getJSONArray("type_list");
        String floor = p.optString("ic_floor").trim(), ceiling = p.optString("ic_ceiling").trim();
        JSONArray rows = new JSONArray();
        for (JSONObject s : sites) {
            int n = Math.max(types.length(), 1);
            for (int t = 0; t < n; t++) {
                JSONObject type = types.length() == 0 ? null : types.getJSONObject(t);
                int[] count = new int[4];
                for (JSONObject item : items(ws, invId)) {
                    if (item.optInt("item_site_id") != s.optInt("site_id")) continue;
                    JSONObject values = item.optJSONObject("values");
                    if (type != null && (values == null || !WebService.same(values.opt("type"), type.opt("type_id")))) continue;
                    int d = item.optInt("item_disposition");
                    if (d >= 1 && d <= 3) count[d]++;
                }
                int stock = count[2];
                String status = !floor.isEmpty() && stock < WebService.toInt(floor) ? "Below floor"
                        : !ceiling.isEmpty() && stock > WebService.toInt(ceiling) ? "Above ceiling" : "OK";
                rows.put(new JSONObject().put("site_id", s.optInt("site_id")).put("site_name", s.optString("site_name"))
                        .put("type_desc", type == null ? p.optString("inv_name") : type.optString("type_desc"))
                        .put("lvl_awaiting", count[1]).put("lvl_inventory", stock).put("lvl_assigned", count[3])
                        .put("lvl_total", count[1] + count[2] + count[3]).put("lvl_status", status));
            }
        }
        return new JSONObject().put("level_list", rows).put("type_desc_list", types)
                .put("ic_floor", WebService.toInt(floor)).put("ic_ceiling", WebService.toInt(ceiling));
    }

    // ------------------------------------------------------------------ T32 automatic enrolment

    static JSONObject ateConfig(WebService ws, int stId) throws JSONException {
        JSONObject c = ws.find("site_doc_config", "st_id", stId);
        if (c == null)
            c = ws.insert("site_doc_config", null, new JSONObject().put("st_id", stId).put("ate_form_id", -1)
                    .put("ate_cb_fld_id", -1).put("ate_date_fld_id", -1).put("ate_rule", 0));
        return c;
    }

    /**
     * The study's sites with their enrolment progress (the site's subjects against the projected subjects a site),
     * the forms and fields the enrolment settings choose from, and those settings.
     */
    private static JSONObject siteDocSites(WebService ws, WebService.Request r) throws JSONException {
        int stId = stId(r);
        JSONObject cfg = StudyRoutes.config(ws, stId);
        List<JSONObject> sites = ws.findAll("sites", "st_id", stId);
        sites.sort(Comparator.comparingInt(s -> s.optInt("site_id")));
        int projSites = Math.max(WebService.toInt(cfg.optString("proj_sites")), 1);
        int perSite = WebService.toInt(cfg.optString("proj_subs")) / projSites;
        JSONArray arr = new JSONArray();
        for (JSONObject s : sites) {
            int n = 0;
            for (JSONObject sub : ws.findAll("subjects", "site_id", s.optInt("site_id"))) if (!sub.optBoolean("deleted")) n++;
            arr.put(new JSONObject().put("site_id", s.optInt("site_id")).put("site_name", s.optString("site_name"))
                    .put("site_type_txt", s.optInt("site_type") == 1 ? "Provider" : "Administrative")
                    .put("site_id_no", s.optString("site_id_no"))
                    .put("site_enroll_progress", perSite <= 0 ? "" : String.valueOf(100.0 * n / perSite)));
        }
        JSONArray forms = new JSONArray();
        List<JSONObject> fs = ws.findAll("forms", "st_id", stId);
        fs.sort(Comparator.comparingInt(f -> f.optInt("form_id")));
        for (JSONObject f : fs) {
            JSONArray flds = new JSONArray();
            for (JSONObject fld : FormRoutes.fields(FormRoutes.formData(f)))
                if (FormRoutes.saveable(fld))
                    flds.put(new JSONObject().put("type", fld.optString("type")).put("_uid_", fld.optInt("_uid_")).put("fname", fld.optString("fname")));
            forms.put(new JSONObject().put("form_id", f.optInt("form_id")).put("form_name", f.optString("form_name")).put("fld_array", flds));
        }
        JSONObject ate = ateConfig(ws, stId);
        return new JSONObject().put("site_list", arr).put("ate_form_list", forms).put("ate_form_id", ate.optInt("ate_form_id"))
                .put("ate_cb_fld_id", ate.optInt("ate_cb_fld_id")).put("ate_date_fld_id", ate.optInt("ate_date_fld_id"))
                .put("ate_rule", ate.optInt("ate_rule"));
    }

    /** The enrolment form, one of its check fields and one of its date fields. */
    private static JSONObject saveAte(WebService ws, WebService.Request r) throws JSONException {
        JSONObject form = ws.find("forms", "form_id", r.i("ate_form"));
        if (form == null || form.optInt("st_id") != stId(r)) return WebService.error("No such form");
        JSONObject data = FormRoutes.formData(form);
        JSONObject cb = FormRoutes.fieldById(data, r.i("ate_cb")), date = FormRoutes.fieldById(data, r.i("ate_date"));
        if (cb == null || !"check".equals(cb.optString("type"))) return WebService.error("Choose a check box of the form");
        if (date == null || !"datetime".equals(date.optString("type"))) return WebService.error("Choose a date field of the form");
        ateConfig(ws, stId(r)).put("ate_form_id", form.optInt("form_id")).put("ate_cb_fld_id", cb.optInt("_uid_"))
                .put("ate_date_fld_id", date.optInt("_uid_"));
        return new JSONObject().put("error", "");
    }

    private static JSONObject saveAteRule(WebService ws, WebService.Request r) throws JSONException {
        int rule = r.i("ate_rule");
        if (rule < 0 || rule > 3) return WebService.error("No such rule");
        ateConfig(ws, stId(r)).put("ate_rule", rule);
        return new JSONObject().put("error", "");
    }
}
