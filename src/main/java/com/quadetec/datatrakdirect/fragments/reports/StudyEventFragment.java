/*
 * Shows an event log report from the web service as a table with one row per event and an
 * eleven-column header, and lets the user open an event's form, tick rows for a bulk unlock,
 * export, filter or build a PDF. onCreate starts the report request, and its response fills
 * event_list, the one data source read by the adapter, the select-all and per-row checkboxes, the
 * unlock request and the PDF rows. setUpMenu sets the column width and must run before any header
 * or row cell is built. Every table rebuild goes through displaySystem, which creates a new
 * adapter. Signature images are downloaded per event, stored back into each event object under
 * "review_sig", and each one triggers another rebuild.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.cviews.SvCheckBox;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.pdf.PdfForm;
import com.quadetec.datatrakdirect.viewholders.EmptyViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class StudyEventFragment extends Fragment implements IOnBackPressed {

    private final static String TAG = "StudyEvent";
    /**
     * Arguments object passed under the "Info" key; it supplies the service base URL, the segment
     * colour used for the header and button, and the user id used in the export file name.
     */
    private Info info;
    /**
     * Progress dialog shown around network requests; it is created only when the fragment has
     * arguments.
     */
    private AlertDialog activityIndicator;
    @BindView(R.id.tableQueryReport)
    RecyclerView tableQueryReport;

    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.btnInfo)
    ImageButton btnInfo;
    @BindView(R.id.ll_header)
    LinearLayout ll_header;
    @BindView(R.id.bottomLayout)
    LinearLayout bottomLayout;
    @BindView(R.id.lblBulkClose)
    TextView lblBulkClose;
    @BindView(R.id.cbSelectAll)
    SvCheckBox cbSelectAll;

    /**
     * Width in pixels of every header and row cell, recomputed by setUpMenu on each rebuild and
     * configuration change.
     */
    private int colWdith;
    /**
     * event_list holds the server's event objects and also carries local "checked" and
     * "review_sig" keys; rptHeaders holds the column titles passed to the PDF builder.
     */
    private JSONArray event_list, rptHeaders;
    private ReportAdapter reportAdapter;
    /**
     * Adapter position of the highlighted row; -1 means no row is highlighted.
     */
    private int rowindex = -1;

    public StudyEventFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            info = args.getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
        }
        loadReport();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_study_event, container, false);
        ButterKnife.bind(this,view);
        view.findViewById(R.id.btnPdf).setOnClickListener(b -> pdfTapped());
        configure();
        return view;
    }

    @SuppressLint("SetTextI18n")
    private void configure() {
        navTitle.setText(getString(R.string.event_log));
        btnBack.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        btnInfo.setVisibility(View.VISIBLE);
        btnInfo.setBackgroundResource(R.drawable.ic_filter);
        cbSelectAll.setCallBack(v -> setEm(v.isChecked()));
        displaySystem();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        try{
            setUpMenu();
            if(reportAdapter != null){
                reportAdapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            Log.e("Cong",e.toString());
        }
        super.onConfigurationChanged(newConfig);
    }

    private void loadReport(){
        // Fetches the event log with a GET to "/report/11". This is also the filter dialog's
        // callback, so closing a filter fetches the list again. On failure the dialog is dismissed
        // and the table keeps its old contents.
        String url = info.wsURL.concat("/report/11");
        activityIndicator.show();
        new APIHelper(requireContext(), info).jsonObjectLongGetRequest(url,(response, success) -> {
            activityIndicator.dismiss();
            if(success){
                try{
                    processEventList(response);
                }catch (Exception e){
                    Log.e(TAG,e.toString());
                }
            }
        });
    }

    private void processEventList(JSONObject response) throws Exception{
        // A non-empty error message from the response shows an error and keeps the previous list.
        // Otherwise the list is replaced and the table rebuilt, and only then are signature
        // downloads started, so rows show text first and images later.
        String errorMessage = General.getErrorFromObject(response);
        if(!errorMessage.isEmpty()){
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(),getString(R.string.error_getting_event_log),errorMessage);
            return;
        }
        event_list = response.getJSONArray("event_list");
        displaySystem();
        downLoadSigs();
    }

    private void displaySystem(){
        // The adapter is replaced rather than notified, so rows are rebound against the current
        // column width. If setUpMenu throws, the old adapter stays in place.
        try{
            setUpMenu();
            reportAdapter = new ReportAdapter();
            CommonFunctions.decorateTable(getContext(),0,tableQueryReport,reportAdapter);
        }catch (Exception e){
            Log.e(TAG,e.toString());
        }
    }

    private void downLoadSigs() throws Exception{
        // Each matching event gets its own request. For example, an event with wf_id,
        // sea_sign_type 1 and sea_event 12 is fetched, while sea_event 20 or sea_sign_type 2 is
        // skipped.
        for(int i = 0; i < event_list.length(); i++){
            JSONObject event = event_list.getJSONObject(i);
            int sign_type = General.getIntFromObject(event,"sea_sign_type");
            int sea_event = General.getIntFromObject(event,"sea_event");
            // Fetch the signature image only for signature events tied to a workflow
            if(event.has("wf_id") && sign_type == 1 && sea_event >= 10 && sea_event < 20){
                downloadThisSig(event);
            }
        }
    }

    private void downloadThisSig(JSONObject details){
        // The URL is built from the workflow, event and transaction ids; for example wfID 5, seaID
        // 42 and transID 7 give wsURL + "/image/-997/5/42/7". Responses can arrive in any order,
        // and each successful one rebuilds the table on its own.
        int transID = General.getIntFromObject(details,"trans_id");
        int wfID = General.getIntFromObject(details,"wf_id");
        int seaID = General.getIntFromObject(details,"sea_id");
        String imgFormat = "%s/image/-997/%s/%s/%s";
        String url = String.format(Locale.ENGLISH,imgFormat,info.wsURL,wfID,seaID,transID);
        new APIHelper(requireContext(), info).downLoadMediaFile(url,(response, success) -> {
            if(success){
                if(response != null){
                    try{
                        processImageObject(response,details);
                    }catch (Exception e){
                        Log.e("processImageObject",e.toString());
                    }
                }
            }
        });
    }

    private void processImageObject(Bitmap bitmap, JSONObject details) throws Exception{
        // The Bitmap is stored inside the event's JSONObject, which JSONObject.put accepts as a
        // plain Object. addRow later casts it back, so an image appears on the next rebuild.
        // displaySystem runs even when the bitmap is null.
        if(bitmap != null){
            details.put("review_sig",bitmap);
        }
        displaySystem();
    }

    @SuppressLint("SetTextI18n")
    private void setUpMenu() throws Exception{
        ll_header.setBackgroundColor(info.segColor);
        General.makeBuilderButton(lblBulkClose,info.segColor);
        int total = Utilities.isTablet(requireContext()) ? Utilities.getScreenWidth(requireActivity()) : (int) (Utilities.getScreenWidth(requireActivity()) * 1.5);
        colWdith = total/10;
        addHeader();
    }

    private void addHeader() throws Exception{
        // Removing the old labels keeps repeated calls from stacking duplicate headers. rptHeaders
        // is rebuilt alongside the labels, and both must keep the column order used by addRow and
        // formatReport.
        ll_header.removeAllViews();
        ll_header.setOrientation(LinearLayout.HORIZONTAL);
        ll_header.setGravity(Gravity.CENTER_VERTICAL);
        rptHeaders = new JSONArray();
        makeLabel(ll_header,getString(R.string.event_date),Gravity.CENTER);
        rptHeaders.put(General.makeObject(getString(R.string.event_date),Gravity.START));
        makeLabel(ll_header,getString(R.string.event),Gravity.START);
        rptHeaders.put(General.makeObject(getString(R.string.event),Gravity.START));
        makeLabel(ll_header,getString(R.string.site),Gravity.START);
        rptHeaders.put(General.makeObject(getString(R.string.site),Gravity.START));
        makeLabel(ll_header,getString(R.string.participant),Gravity.START);
        rptHeaders.put(General.makeObject(getString(R.string.participant),Gravity.START));
        makeLabel(ll_header,getString(R.string.form),Gravity.START);
        rptHeaders.put(General.makeObject(getString(R.string.form),Gravity.START));
        makeLabel(ll_header,getString(R.string.visit_type),Gravity.START);
        rptHeaders.put(General.makeObject(getString(R.string.visit_type),Gravity.START));
        makeLabel(ll_header,getString(R.string.visit_date),Gravity.START);
        rptHeaders.put(General.makeObject(getString(R.string.visit_date),Gravity.START));
        makeLabel(ll_header,getString(R.string.user),Gravity.START);
        rptHeaders.put(General.makeObject(getString(R.string.user),Gravity.START));
        makeLabel(ll_header,getString(R.string.current_form_status),Gravity.START);
        rptHeaders.put(General.makeObject(getString(R.string.current_form_status),Gravity.START));
        makeLabel(ll_header,getString(R.string.signature),Gravity.START);
        rptHeaders.put(General.makeObject(getString(R.string.signature),Gravity.START));
        makeLabel(ll_header,getString(R.string.select),Gravity.START);
        rptHeaders.put(General.makeObject(getString(R.string.select),Gravity.START));
    }

    @OnClick(R.id.btnInfo)
    public void filterTapped(){
        Bundle args = new Bundle();
        args.putParcelable("Info",info);
        EventFilterFragment eventFilterFragment = new EventFilterFragment();
        eventFilterFragment.setArguments(args);
        eventFilterFragment.setCallback(this::loadReport);
        eventFilterFragment.show(requireActivity().getSupportFragmentManager(),null);
    }

    @OnClick(R.id.lblBulkClose)
    void bulkUnlockBatch() {
        boolean selected = false;
        try{
            for(int i = 0; i < event_list.length(); i++){
                JSONObject event = event_list.getJSONObject(i);
                if(General.getBooleanFromObject(event,"checked")){
                    selected = true;
                    break;
                }
            }

            if(!selected){
                Utilities.showAlert(getContext(),getString(R.string.no_records_selected),getString(R.string.select_record_to_unlock));
                return;
            }
            Utilities.customAlert(getContext(),getString(R.string.confirm_bulk_unlock)
                    ,getString(R.string.unlock_records_alert)
                    ,getString(R.string.yes)
                    ,getString(R.string.no),() -> bulkUnlock(), null);
        }catch (Exception e){
            Log.e(TAG,e.toString());
        }
    }

    private void bulkUnlock(){
        // Gathers the trans_id of each checked event into {"rec_list": [...]} and posts it to
        // "/reviewlevel/9"; for example, checked rows with trans_id 7 and 9 send
        // {"rec_list":[7,9]}.
        try{
            JSONObject jsonObject = new JSONObject();
            JSONArray array = new JSONArray();
            for(int i = 0; i < event_list.length(); i++){
                JSONObject event = event_list.getJSONObject(i);
                if(General.getBooleanFromObject(event,"checked")){
                    array.put(General.getIntFromObject(event_list.getJSONObject(i),"trans_id"));
                }
            }
            jsonObject.put("rec_list",array);
            String url = info.wsURL.concat("/reviewlevel/9");
            activityIndicator.show();
            new APIHelper(requireContext(), info).jsonObjectPostRequest(url,jsonObject,(response, success) -> {
                activityIndicator.dismiss();
                if(success){
                    processUnlockBatch(response);
                }
            });
        }catch (Exception e){
            Log.e(TAG,e.toString());
        }
    }

    private void processUnlockBatch(JSONObject response){
        // On success the highlight is cleared and the report is fetched again. The new list comes
        // from the server, so all local checked flags and images are dropped until the downloads
        // repeat.
        String errorMessage = General.getErrorFromObject(response);
        if(!errorMessage.isEmpty()){
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(),getString(R.string.unlock_batch_failed),errorMessage);
            return;
        }
        rowindex = -1;
        loadReport();
    }

    @OnClick(R.id.btnExport)
    public void exportTapped(){
        activityIndicator.show();
        String url = info.wsURL.concat("/report/6");
        JSONObject jsonObject = new JSONObject();
        new APIHelper(requireContext(), info).jsonObjectPostRequest(url,jsonObject,(response, success) -> {
            activityIndicator.dismiss();
            if(success){
                processExport(response);
            }
        });

    }

    private void processExport(JSONObject response){
        // The file name is built from the user id, so user 15 gets "15_EventReport.xlsx". The
        // progress dialog is handed to the export call.
        String errorMessage = General.getErrorFromObject(response);
        if(!errorMessage.isEmpty()){
            Utilities.showWsError(requireContext(),getString(R.string.export_query_report_failed),errorMessage);
            return;
        }
        String fileName = String.format(Locale.ENGLISH,"%s_EventReport.xlsx",info.userID);
        Bundle bundle = Common.exportBundle(info,-11,-1,fileName);
        Common.exportFile(requireActivity(),bundle,activityIndicator);
    }

    private void setEm(boolean checked){
        // Checking select-all sets "checked" to true only on rows with form_status from 10 to 30
        // and false on all others, so status 40 stays unticked. Unchecking clears every row. The
        // rebind then redraws the row checkboxes to match.
        try{
            for(int i = 0; i < event_list.length(); i++){
                JSONObject object = event_list.getJSONObject(i);
                // Only entries whose row shows a checkbox (form_status 10 to 30) are marked.
                int form_status = General.getIntFromObject(object,"form_status");
                object.put("checked",checked && form_status >= 10 && form_status <= 30);
            }
            reportAdapter.notifyDataSetChanged();
        }catch (Exception e){
            Log.e(TAG,e.toString());
        }
    }

    @OnClick(R.id.btnBack)
    public void back(){
        getParentFragmentManager().popBackStack();
    }

    private void rowSelected(int index) throws JSONException{
        // Reads the ids from the tapped event and opens its form through HomeActivity, passing
        // formType 3, level 3 and fkID -1 together with the event's ids.
        JSONObject details = event_list.getJSONObject(index);
        int transID = General.getIntFromObject(details,"trans_id");
        int formID = General.getIntFromObject(details,"form_id");
        int intID = General.getIntFromObject(details,"int_id");
        int siteID = General.getIntFromObject(details,"site_id");
        int subID = General.getIntFromObject(details,"sub_id");
        int verID = General.getIntFromObject(details,"ver_id");
        int veeID = General.getIntFromObject(details,"vee_id");

        Bundle args = new Bundle();
        args.putInt("intID",intID);
        args.putInt("siteID",siteID);
        args.putInt("formID",formID);
        args.putInt("fkID",-1);
        args.putInt("transID",transID);
        args.putInt("veeID",veeID);
        args.putInt("verID",verID);
        args.putInt("formType",3);
        args.putInt("subID",subID);
        args.putInt("level",3);
        args.putParcelable("Info",info);

        FormRenderFragment formRenderFragment = new FormRenderFragment();
        formRenderFragment.setArguments(args);
        ((HomeActivity)requireActivity()).goToFragment(formRenderFragment);
    }

    private void addRow(LinearLayout row, JSONObject details) throws JSONException{
        // Row views are recycled, so their old cells are cleared first. Cells follow the addHeader
        // order. The signature column shows the downloaded image when one has been stored, and
        // text otherwise. Rows outside form_status 10 to 30 get no checkbox cell, so they have ten
        // cells instead of eleven.
        row.removeAllViews();
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setOrientation(LinearLayout.HORIZONTAL);
        String sea_id = General.getStringFromObject(details,"sea_id");
        String sea_date_txt = General.getStringFromObject(details,"sea_date_txt");
        int form_status = General.getIntFromObject(details,"form_status");
        String sea_event_txt = General.getStringFromObject(details,"sea_event_txt");
        String site_name = General.getStringFromObject(details,"site_name");
        String user_name = General.getStringFromObject(details,"user_name");
        String trans_date_txt = General.getStringFromObject(details,"trans_date_txt");
        String sub_profile_id = General.getStringFromObject(details,"sub_profile_id");
        String form_name = General.getStringFromObject(details,"form_name");
        String visit_type = General.getStringFromObject(details,"visit_type");
        String form_status_txt = General.getStringFromObject(details,"form_status_txt");
        String sea_sign_type_txt = General.getStringFromObject(details,"sea_sign_type_txt");

        Common.makeLabel(row,sea_date_txt,Gravity.START,colWdith);
        Common.makeLabel(row,sea_event_txt,Gravity.START,colWdith);
        Common.makeLabel(row,site_name,Gravity.START,colWdith);
        Common.makeLabel(row,sub_profile_id,Gravity.START,colWdith);
        Common.makeLabel(row,form_name,Gravity.START,colWdith);
        Common.makeLabel(row,visit_type,Gravity.START,colWdith);
        Common.makeLabel(row,trans_date_txt,Gravity.START,colWdith);
        Common.makeLabel(row,user_name,Gravity.START,colWdith);
        Common.makeLabel(row,form_status_txt,Gravity.START,colWdith);
        if(details.has("review_sig")){
            Bitmap bitmap = (Bitmap) details.get("review_sig");
            makeDetailImage(row,bitmap);
        }else{
            Common.makeLabel(row,sea_sign_type_txt,Gravity.START,colWdith);
        }
        if(form_status >= 10 && form_status <= 30){
            makeDetailButton(row,sea_id,General.getBooleanFromObject(details,"checked"));
        }
    }

    private void makeLabel(LinearLayout row, String text, int gravity) {
        // The second setTextSize call decides the final size: 10 when getScreenWidth returns below
        // 600, and 12 otherwise.
        TextView lbl = new TextView(getContext());
        lbl.setText(text);
        lbl.setGravity(gravity);
        lbl.setTextColor(Color.WHITE);
        lbl.setTextSize(12);
        int screenSize = Utilities.getScreenWidth(requireActivity());
        float fontSize = screenSize < 600 ? 10.0F : 12.0F;
        lbl.setTextSize(fontSize);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(colWdith, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 5, 0, 5);
        row.addView(lbl,params);
    }

    private void makeDetailImage(LinearLayout row, Bitmap bitmap){
        // FIT_XY stretches the signature to exactly one column wide and 60 dp high, whatever its
        // aspect ratio.
        ImageView imageCell = new ImageView(getContext());
        imageCell.setScaleType(ImageView.ScaleType.FIT_XY);
        imageCell.setImageBitmap(bitmap);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(colWdith, Utilities.dpToPx(60));
        imageParams.setMargins(0, 5, 0, 5);
        row.addView(imageCell,imageParams);
    }

    private void makeDetailButton(LinearLayout row, String sea_id, boolean checked){
        // The sea_id string is kept as the tag. The callback flips "checked" on every event whose
        // sea_id matches the tag, for example tag "42" flips each entry with sea_id 42. It toggles
        // the stored flag rather than copying the box state, and it does not rebind the table.
        SvCheckBox button = new SvCheckBox(getContext());
        button.setChecked(checked);
        button.setTag(sea_id);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setGravity(Gravity.CENTER);
        button.setCallBack(v -> {
            try {
                for(int j = 0; j < event_list.length(); j++){
                    JSONObject details = event_list.getJSONObject(j);
                    if(General.getIntFromObject(details,"sea_id") == Utilities.convertStringToInt(String.valueOf(v.getTag()))){
                        details.put("checked", !General.getBooleanFromObject(details, "checked"));
                    }
                }
            } catch (JSONException e) {
                Log.e("makeDetail",e.toString());
            }
        });
        layout.addView(button);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(colWdith, ViewGroup.LayoutParams.WRAP_CONTENT);
        row.addView(layout,params);
    }

    /** Saves the table shown as Reports/<screen title>.pdf and opens it in the PDF viewer. */
    private void pdfTapped() {
        try {
            PdfForm pdfForm = new PdfForm();
            pdfForm.setupPDFPage(100, info, navTitle.getText().toString(), "");
            formatReport(pdfForm, event_list);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void formatReport(PdfForm pdf, JSONArray repData) throws Exception{
        // Each event becomes an eleven-cell row in the header's order. The signature column always
        // uses the text label, even when an image was downloaded. rptHeaders must already have
        // been built by setUpMenu, because it supplies the PDF column titles.
        JSONArray rows = new JSONArray();
        for(int i = 0; i < repData.length(); i++){
            JSONObject data = event_list.getJSONObject(i);
            String sea_date_txt = General.getStringFromObject(data,"sea_date_txt");
            String sea_event_txt = General.getStringFromObject(data,"sea_event_txt");
            String site_name = General.getStringFromObject(data,"site_name");
            String user_name = General.getStringFromObject(data,"user_name");
            String trans_date_txt = General.getStringFromObject(data,"trans_date_txt");
            String sub_profile_id = General.getStringFromObject(data,"sub_profile_id");
            String form_name = General.getStringFromObject(data,"form_name");
            String visit_type = General.getStringFromObject(data,"visit_type");
            String form_status_txt = General.getStringFromObject(data,"form_status_txt");
            String sea_sign_type_txt = General.getStringFromObject(data,"sea_sign_type_txt");

            JSONArray row = new JSONArray();
            // Same column order as addHeader, with an empty cell in the select column.
            row.put(General.makeColObject(sea_date_txt, Gravity.CENTER));
            row.put(General.makeColObject(sea_event_txt, Gravity.START));
            row.put(General.makeColObject(site_name, Gravity.START));
            row.put(General.makeColObject(sub_profile_id, Gravity.START));
            row.put(General.makeColObject(form_name, Gravity.START));
            row.put(General.makeColObject(visit_type, Gravity.START));
            row.put(General.makeColObject(trans_date_txt, Gravity.START));
            row.put(General.makeColObject(user_name, Gravity.START));
            row.put(General.makeColObject(form_status_txt, Gravity.START));
            row.put(General.makeColObject(sea_sign_type_txt, Gravity.START));
            row.put(General.makeColObject("", Gravity.START));
            rows.put(row);
        }
        pdf.makePdf(getContext(),rptHeaders,rows,requireActivity().getSupportFragmentManager());
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private class ReportAdapter extends RecyclerView.Adapter<EmptyViewHolder>{

        @NonNull
        @Override
        public EmptyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_query_report,parent,false);
            return new EmptyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull EmptyViewHolder holder, int position) {
            try{
                JSONObject details = event_list.getJSONObject(position);
                holder.layoutRow.setId(position);
                addRow(holder.layoutRow,details);

                holder.layoutRow.setOnClickListener(v -> {
                    rowindex = v.getId();
                    notifyDataSetChanged();
                    try{
                        rowSelected(v.getId());
                    }catch (JSONException e){
                        Log.e(TAG,e.toString());
                    }
                });
                holder.layoutRow.setBackgroundColor((position % 2 == 0) ? ContextCompat.getColor(requireContext(),R.color.bg_color) : ContextCompat.getColor(requireContext(),R.color.card_color));
                if(rowindex == position){
                    holder.layoutRow.setBackgroundColor(ContextCompat.getColor(requireContext(),R.color.hl_color));
                }
            }catch (Exception e){
                Log.e(TAG,e.toString());
            }
        }

        @Override
        public int getItemCount() {
            return event_list != null ? event_list.length() : 0;
        }
    }
}
