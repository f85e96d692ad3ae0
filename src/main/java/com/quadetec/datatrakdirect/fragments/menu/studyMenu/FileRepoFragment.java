/*
 * onCreateView reads Info, sets up the title bar, sizes four equal columns from the screen width,
 * draws the header and starts loadFiles. The header and every row are built with the same
 * colWidth, so the columns line up. A successful load replaces fileList and attaches a new
 * FileAdapter, which reads fileList by position. The export button and back link reach their
 * methods through @OnClick.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.EmptyViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The study's file repository: every file stored for the study (/filerepo/1 gives file_list), one
 * row each, and an export of the list as a spreadsheet through Common.exportFile.
 */
public class FileRepoFragment extends Fragment {

    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.btnInfo)
    ImageButton btnInfo;
    @BindView(R.id.tableView)
    RecyclerView tableView;
    @BindView(R.id.ll_header)
    LinearLayout ll_header;
    @BindView(R.id.btnExport)
    FloatingActionButton btnExport;

    private Info info;
    /**
     * Starts empty so getItemCount is 0 until a load succeeds.
     */
    private JSONArray fileList = new JSONArray();
    private AlertDialog activityIndicator;
    /**
     * A quarter of the screen width in pixels; for example, 1080 gives 270 per column.
     */
    private int colWidth;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_repo, container, false);
        ButterKnife.bind(this, view);
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
        }
        activityIndicator = Utilities.progressDialog(getContext());
        btnBack.setVisibility(View.VISIBLE);
        btnInfo.setVisibility(View.GONE);
        navTitle.setText(getString(R.string.file_repository));
        // Must be set before buildHeader and before any row binds, since both read it.
        colWidth = Utilities.getScreenWidth(requireActivity()) / 4;
        buildHeader();
        loadFiles();
        return view;
    }

    private void buildHeader() {
        // Old labels are cleared so calling buildHeader again does not add a second set of
        // columns.
        ll_header.removeAllViews();
        ll_header.setGravity(Gravity.CENTER_VERTICAL);
        ll_header.setMinimumHeight(Utilities.dpToPx(50));
        // The header colour comes from info.segColor, so info has to be set before this runs.
        ll_header.setBackgroundColor(info.segColor);
        ll_header.setOrientation(LinearLayout.HORIZONTAL);
        Common.makeLabel(ll_header, "File", colWidth);
        Common.makeLabel(ll_header, "Type", colWidth);
        Common.makeLabel(ll_header, "Date", colWidth);
        Common.makeLabel(ll_header, "User", colWidth);
    }

    private void loadFiles() {
        activityIndicator.show();
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(info.wsURL.concat("/filerepo/1"), (response, success) -> {
            activityIndicator.dismiss();
            // On a failed request the dialog closes and the table keeps what it had.
            if (!success) return;
            String error = General.getErrorFromObject(response);
            if (!error.isEmpty()) {
                Utilities.showWsError(requireContext(), getString(R.string.error_getting_data), error);
                return;
            }
            fileList = General.getJsonArrayFormObject(response, "file_list");
            // Each successful load attaches a fresh adapter instead of notifying the old one.
            CommonFunctions.decorateTable(getContext(), 0, tableView, new FileAdapter());
        });
    }

    @OnClick(R.id.btnExport)
    void exportTapped() {
        // The export bundle is built from info with the file name FileRepository.xlsx, and the
        // same progress dialog is handed to Common.exportFile.
        Bundle bundle = Common.exportBundle(info, -14, -1, "FileRepository.xlsx");
        Common.exportFile(requireActivity(), bundle, activityIndicator);
    }

    @OnClick(R.id.layoutBack)
    void back() {
        getParentFragmentManager().popBackStack();
    }

    private class FileAdapter extends RecyclerView.Adapter<EmptyViewHolder> {
        @NonNull
        @Override
        public EmptyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_query_report, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull EmptyViewHolder holder, int position) {
            // optJSONObject returns null instead of throwing when the entry is missing or is not
            // an object.
            JSONObject dict = fileList.optJSONObject(position);
            LinearLayout layout = holder.layoutRow;
            // Rows are recycled, so the old labels are removed before the four new ones are added.
            layout.removeAllViews();
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            // The column order matches the header: name, type, date text, user.
            Common.makeLabel(layout, General.getStringFromObject(dict, "file_name"), Gravity.START, colWidth);
            Common.makeLabel(layout, General.getStringFromObject(dict, "file_type"), Gravity.START, colWidth);
            Common.makeLabel(layout, General.getStringFromObject(dict, "file_date_txt"), Gravity.START, colWidth);
            Common.makeLabel(layout, General.getStringFromObject(dict, "user_name"), Gravity.START, colWidth);
            // Rows alternate colours: even positions (0, 2, …) get hl_color and odd ones
            // card_color.
            layout.setBackgroundColor(ContextCompat.getColor(requireContext(), position % 2 == 0 ? R.color.hl_color : R.color.card_color));
        }

        @Override
        public int getItemCount() {
            return fileList.length();
        }
    }
}
