package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the remote service's dashboard paths (job C10, the Dashboard tab): the study's figures
 * (/dashboard/1), its review levels (/dashboard/2) and the subjects seen at each visit by site (/report/6), each
 * computed from the records of the user's sites in the current study, narrowed to the site chosen in the
 * dashboard's drop-down (GET and POST /actionitem/1, served with the action items by ReportRoutes, which keeps
 * the choice on the user record as curr_site_id, as the subjects list reads it; 0 is all sites).
 *
 * Records read (db keys, written by the areas that own them): subjects {sub_id, st_id, site_id, sub_wd,
 * wd_reason, deleted}, records {trans_id, sub_id, form_id, int_id, form_status (1 saved, 2 with errors, 5 draft,
 * 10-14 the review level passed), deleted}, queries {trans_id, closed or qu_status}, visits {int_id, st_id,
 * int_name, int_order, int_day, int_lo_date, int_hi_date}, sub_intervals {sub_id, int_id, int_date},
 * review_levels {wf_id, st_id, wf_name, wf_status}, reviews {trans_id, wf_id, bypassed}, study_configs {st_id,
 * proj_sites, proj_subs}, sites. Records of its own: dashboard_settings {st_id, use_wd, use_wd_reason,
 * ae_form_ids[] (the forms whose records are adverse events)}.
 */
class DashboardRoutes {

    static void register(WebService ws) {
        ws.on("GET", "/dashboard/1", r -> figures(ws, r));
        ws.on("GET", "/dashboard/2", r -> reviewLevels(ws, r));
        ws.on("GET", "/report/6", r -> siteProgress(ws, r));
    }

    /** The chosen site (0 for all of the user's sites). */
    private static int currentSite(WebService ws, WebService.Request r) throws JSONException {
        return r.user.optInt("curr_site_id");
    }

    /** The user's sites of the current study, or only the chosen one. */
    private static List<JSONObject> sites(WebService ws, WebService.Request r) throws JSONException {
        int site = currentSite(ws, r);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : ReportRoutes.sites(ws, r)) if (site <= 0 || s.optInt("site_id") == site) out.add(s);
        return out;
    }

    private static List<JSONObject> subjects(WebService ws, WebService.Request r) throws JSONException {
        int site = currentSite(ws, r);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : ReportRoutes.subjects(ws, r)) if (site <= 0 || s.optInt("site_id") == site) out.add(s);
        return out;
    }

    private static List<JSONObject> records(WebService ws, WebService.Request r) throws JSONException {
        int site = currentSite(ws, r);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject rec : ReportRoutes.records(ws, r))
            if (site <= 0 || ReportRoutes.siteOf(ws, rec) == site) out.add(rec);
        return out;
    }

    private static JSONObject settings(WebService ws, WebService.Request r) {
        JSONObject s = ws.find("dashboard_settings", "st_id", ReportRoutes.stId(r));
        return s == null ? new JSONObject() : s;
    }

    // ------------------------------------------------------------------ /dashboard/1

    private static JSONObject figures(WebService ws, WebService.Request r) throws JSONException {
        List<JSONObject> subjects = subjects(ws, r);
        List<JSONObject> records = records(ws, r);
        JSONObject settings = settings(ws, r);
        JSONObject cfg = ws.find("study_configs", "st_id", ReportRoutes.stId(r));
        JSONObject out = new JSONObject();

        out.put("subjects_planned", cfg == null ? 0 : WebService.toInt(cfg.opt("proj_subs")));
        out.put("sites_planned", cfg == null ? 0 : WebService.toInt(cfg.opt("proj_sites")));
        out.put("subjects_actual", subjects.size());
        Set<Integer> enrolling = new HashSet<>();
        for (JSONObject s : subjects) enrolling.add(s.optInt("site_id"));
        out.put("sites_actual", enrolling.size());

        // CRFs: saved records, drafts, records saved with errors, visits missed, records of visits held outside their window
        int entered = 0, draft = 0, errors = 0;
        for (JSONObject rec : records) {
            int status = rec.optInt("form_status");
            if (status == 5) draft++;
            else if (status >= 1) entered++;
            if (status == 2) errors++;
        }
        out.put("crf_entered", entered);
        out.put("crf_draft", draft);
        out.put("crf_errors", errors);
        int site = currentSite(ws, r), missing = 0;
        for (JSONObject row : ReportRoutes.actionRows(ws, r, 1)) if (site <= 0 || row.optInt("site_id") == site) missing++;
        out.put("crf_missing", missing);
        out.put("crf_deviations", deviations(ws, records));

        // queries on those records
        Set<Integer> trans = new HashSet<>();
        for (JSONObject rec : records) trans.add(rec.optInt("trans_id"));
        int total = 0, closed = 0;
        for (JSONObject q : ws.all("queries")) {
            if (!trans.contains(q.optInt("trans_id"))) continue;
            total++;
            if (ReportRoutes.closed(q)) closed++;
        }
        out.put("query_total", total);
        out.put("query_open", total - closed);
        out.put("query_closed", closed);

        // adverse events: records of the AE forms, and the subjects with at least one
        Set<Integer> aeForms = new HashSet<>();
        JSONArray ids = settings.optJSONArray("ae_form_ids");
        for (int i = 0; ids != null && i < ids.length(); i++) aeForms.add(ids.optInt(i));
        int ae = 0;
        Set<Integer> aeSubjects = new HashSet<>();
        for (JSONObject rec : records) {
            if (!aeForms.contains(rec.optInt("form_id")) || rec.optInt("form_status") == 5) continue;
            ae++;
            aeSubjects.add(rec.optInt("sub_id"));
        }
        out.put("ae", ae);
        out.put("ae_one", aeSubjects.size());

        // withdrawals, by reason
        out.put("use_wd", settings.optBoolean("use_wd"));
        out.put("use_wd_reason", settings.optBoolean("use_wd_reason"));
        int withdrawn = 0;
        Map<String, Integer> reasons = new LinkedHashMap<>();
        for (JSONObject s : subjects) {
            if (!WebService.toBool(s.opt("sub_wd"))) continue;
            withdrawn++;
            String reason = s.optString("wd_reason").trim();
            reasons.merge(reason.isEmpty() ? "No reason given" : reason, 1, Integer::sum);
        }
        out.put("wd_count", withdrawn);
        JSONArray table = new JSONArray();
        for (Map.Entry<String, Integer> e : reasons.entrySet())
            table.put(new JSONObject().put("reason", e.getKey()).put("count", e.getValue()));
        out.put("wd_reason_table", table);
        return out;
    }

    /** Saved records of a scheduled visit whose date (sub_intervals) lies outside the visit's window. */
    private static int deviations(WebService ws, List<JSONObject> records) {
        int n = 0;
        for (JSONObject rec : records) {
            if (rec.optInt("int_id") <= 0 || rec.optInt("form_status") == 5) continue;
            JSONObject visit = ws.find("visits", "int_id", rec.optInt("int_id"));
            LocalDate held = null;
            for (JSONObject si : ws.findAll("sub_intervals", "sub_id", rec.optInt("sub_id")))
                if (si.optInt("int_id") == rec.optInt("int_id")) held = ReportRoutes.date(si.optString("int_date"));
            if (visit == null || held == null) continue;
            LocalDate lo = ReportRoutes.date(visit.optString("int_lo_date"));
            LocalDate hi = ReportRoutes.date(visit.optString("int_hi_date"));
            if ((lo != null && held.isBefore(lo)) || (hi != null && held.isAfter(hi))) n++;
        }
        return n;
    }

    // ------------------------------------------------------------------ /dashboard/2

    /**
     * For each review level in order: records that passed it (form_status at or past the level's status), split
     * into signed and bypassed (a reviews entry marked bypassed), and records waiting for it (at the status the
     * level before leaves, 1 for the first, with no open query).
     */
    private static JSONObject reviewLevels(WebService ws, WebService.Request r) throws JSONException {
        List<JSONObject> records = records(ws, r);
        Set<Integer> queried = ReportRoutes.openQueryRecords(ws);
        JSONArray list = new JSONArray();
        int before = 1;
        for (JSONObject level : ReportRoutes.reviewLevelsOf(ws, ReportRoutes.stId(r))) {
            int status = level.optInt("wf_status");
            int completed = 0, bypassed = 0, waiting = 0;
            for (JSONObject rec : records) {
                int s = rec.optInt("form_status", 1);
                if (s >= 10 && s >= status) {
                    if (bypassed(ws, rec.optInt("trans_id"), level.optInt("wf_id"))) bypassed++;
                    else completed++;
                } else if (s == before && !queried.contains(rec.optInt("trans_id"))) {
                    waiting++;
                }
            }
            list.put(new JSONObject().put("level_name", level.optString("wf_name")).put("level_completed", completed)
                    .put("level_bypassed", bypassed).put("level_waiting", waiting));
            before = status;
        }
        return new JSONObject().put("review_list", list);
    }

    private static boolean bypassed(WebService ws, int transId, int wfId) {
        for (JSONObject rev : ws.findAll("reviews", "trans_id", transId))
            if (rev.optInt("wf_id") == wfId && WebService.toBool(rev.opt("bypassed"))) return true;
        return false;
    }

    // ------------------------------------------------------------------ /report/6

    /** The study's scheduled visits in order, and for each site the number of its subjects with a saved record at each. */
    private static JSONObject siteProgress(WebService ws, WebService.Request r) throws JSONException {
        List<JSONObject> visits = ws.findAll("visits", "st_id", ReportRoutes.stId(r));
        visits.sort(Comparator.comparingInt(v -> v.optInt("int_order")));
        JSONArray intervals = new JSONArray();
        for (JSONObject v : visits) intervals.put(new JSONObject().put("int_name", v.optString("int_name")));

        Set<String> seen = new HashSet<>();
        for (JSONObject rec : records(ws, r))
            if (rec.optInt("int_id") > 0 && rec.optInt("form_status") != 5)
                seen.add(ReportRoutes.siteOf(ws, rec) + "/" + rec.optInt("int_id") + "/" + rec.optInt("sub_id"));

        JSONArray report = new JSONArray();
        for (JSONObject site : sites(ws, r)) {
            JSONArray counts = new JSONArray();
            for (JSONObject v : visits) {
                int n = 0;
                for (JSONObject s : subjects(ws, r))
                    if (s.optInt("site_id") == site.optInt("site_id")
                            && seen.contains(site.optInt("site_id") + "/" + v.optInt("int_id") + "/" + s.optInt("sub_id"))) n++;
                counts.put(new JSONObject().put("count", n));
            }
            report.put(new JSONObject().put("site_name", site.optString("site_name")).put("site_int_count", counts));
        }
        return new JSONObject().put("site_progress_report", report).put("study_intervals", intervals);
    }
}
