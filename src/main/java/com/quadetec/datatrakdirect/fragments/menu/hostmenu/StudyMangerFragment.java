/*
 * Fetches the current host's studies and shows them with the same search-and-table flow as the
 * site manager. onCreateView reads Info and bAdminMode, setColors shows the add button only when
 * both the mode and a host right allow it, and loadForm's GET feeds processStudies. filter and
 * processStudies both refresh the count and rebuild the table. Rows open AddStudyFragment together
 * with the full study list, and the info button opens the study's forms. Unlike the site manager,
 * rows have no swipe action.
 */
package com.quadetec.datatrakdirect.fragments.menu.hostmenu;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.fragments.menu.UserFormsFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Host study manager. Lists the studies of the current host and opens one in AddStudyFragment to
 * edit or archive it; the add button creates a study, and the info button opens its study forms.
 * bAdminMode shows the add button; without it the screen only lists the studies.
 */
public class StudyMangerFragment extends Fragment implements IOnBackPressed {
    /**
     * Tag for the Log.e calls in each catch block below.
     */
    private final String TAG = "StudyMangerFragment";
    @BindView(R.id.lblCount)    TextView lblStudyCount;
    @BindView(R.id.navTitle)    TextView navTitle;
    @BindView(R.id.btnBack)     ImageButton btnBack;
    @BindView(R.id.lblAddNew)   TextView lblAddNewStudy;
    @BindView(R.id.tableView)   RecyclerView tableStudies;
    @BindView(R.id.btnAddNew)   FloatingActionButton btnAddNewStudy;
    @BindView(R.id.rl_content)  RelativeLayout rl_content;
    @BindView(R.id.searchBar)   SearchView searchBar;

    /**
     * arrStudies is the full server list and filteredStudies is what the adapter indexes; both are
     * null until processStudies runs.
     */
    private JSONArray arrStudies, filteredStudies;
    private AlertDialog activityIndicator;
    private Info info;
    /**
     * False when the argument is absent, since Bundle.getBoolean defaults to false.
     */
    private boolean bAdminMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_com_managers, parent, false);
        ButterKnife.bind(this, v);

        Bundle arguments = getArguments();
        if (arguments != null) {
            info = arguments.getParcelable("Info");
            bAdminMode = arguments.getBoolean("bAdminMode");
            // The progress dialog exists only when arguments were passed.
            activityIndicator = Utilities.progressDialog(this.getContext());
        }
        setColors();
        loadForm();

        return v;
    } //onCreateView

    private void setColors() {
        try {
            // Creating a study needs the host study manager right.
            if (bAdminMode && info.rightGranted(13, 1, info.host_rights_list)) {
                btnAddNewStudy.show();
            } else {
                // Without admin mode or the right, the add button is hidden.
                btnAddNewStudy.hide();
            }
            btnBack.setVisibility(View.VISIBLE);
            navTitle.setText(getString(R.string.study_manager));

            searchBar.setVisibility(View.VISIBLE);
            General.makeBorder(searchBar);
            searchBar.setQueryHint("search study");
            searchBar.clearFocus();
            // Each change to the query text re-filters and rebuilds the table; returning false
            // keeps the SearchView's default handling.
            searchBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) { return false; }
                @Override
                public boolean onQueryTextChange(String s) {
                    filter(s);
                    return false;
                }
            });

            rl_content.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
            lblStudyCount.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
            // The add-new label takes the accent color from Info.
            lblAddNewStudy.setTextColor(info.segColor);
            // Hidden until loadTable shows the first list.
            rl_content.setVisibility(View.GONE);
        } catch (Exception ex) { Log.e(TAG, ex.toString()); }
    } //setColors

    /**
     * E.g. 8 studies with 2 matching the query give "<studies text>:  2", and the table is rebuilt
     * from the narrowed list.
     */
    private void filter(String s) {
        filteredStudies = General.filterJSONArray(arrStudies, s);
        lblStudyCount.setText(String.format("%s:  %s", getString(R.string.studies), filteredStudies.length()));
        loadTable();
    }

    /*
     * Load the host's study list
     * */
    private void loadForm() {
        // Study list endpoint under the service base URL.
        String address = info.wsURL + "/study/1";

        // The dialog is dismissed in the callback whatever the result.
        activityIndicator.show();
        new APIHelper(requireContext(), info).jsonObjectGetRequest(address, (object, isSuccess) -> {
            activityIndicator.dismiss();
            // The response can arrive after the fragment has left its activity, where
            // requireContext and getString would throw.
            if (!isAdded()) return;
            if (isSuccess) {
                processStudies(object);
            }
        });
    }

    private void processStudies(JSONObject object) {
        String errorCode = General.getErrorFromObject(object);
        // A non-empty error code shows the error and keeps any earlier list.
        if (!errorCode.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_studies), errorCode);
            return;
        }

        // Resetting filteredStudies to the full list drops any earlier narrowing.
        arrStudies = General.getJsonArrayFormObject(object, "study_list");
        filteredStudies = arrStudies;
        lblStudyCount.setText(String.format("%s:  %s", getString(R.string.studies), filteredStudies.length()));
        loadTable();
    }

    @OnClick(R.id.btnAddNew)
    void addNewStudy() {
        // Passing null leaves out the studyInfo key, which marks a new study.
        openStudy(null);
    }

    /**
     * Opens AddStudyFragment; a null study is a new one. The host's studies go along as the
     * studies a new study can be copied from.
     */
    private void openStudy(JSONObject studyInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        bundle.putBoolean("origin", false);
        // Always the full, unfiltered list, or "[]" when no list has loaded yet.
        bundle.putString("studies_list", (arrStudies == null ? new JSONArray() : arrStudies).toString());
        // studyInfo is added only when an existing study is opened.
        if (studyInfo != null) {
            bundle.putString("studyInfo", studyInfo.toString());
        }

        AddStudyFragment fragment = new AddStudyFragment();
        fragment.setArguments(bundle);
        ((HomeActivity) requireActivity()).goToFragment(fragment);
    }

    private void loadTable() {
        rl_content.setVisibility(View.VISIBLE);
        // A new adapter is built on each call; no swipe helper is attached, so rows cannot be
        // deleted here.
        CommonFunctions.decorateTable(requireContext(), 0, tableStudies, new StudyManagerAdapter());
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        getParentFragmentManager().popBackStack();
    } //back

    private class StudyManagerAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {
        @Override
        public SubjectsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_subjects, viewGroup, false);
            return new SubjectsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SubjectsViewHolder customViewHolder, int i) {
            try {
                // Position i indexes filteredStudies, the list the count label reports.
                JSONObject study = filteredStudies.getJSONObject(i);
                customViewHolder.btnStatus.setVisibility(View.GONE);
                customViewHolder.lblDetail.setVisibility(View.VISIBLE);

                String studyName = General.getStringFromObject(study, "st_name");
                String protocol = General.getStringFromObject(study, "st_protocol_id");
                String studyType = General.getStringFromObject(study, "st_type_txt");
                // st_active false shows the literal "Archived" instead of a string resource.
                String status = (General.getBooleanFromObject(study, "st_active") ? getString(R.string.active) : "Archived");

                // e.g. "PRT-01: Sample Study" and "Testing/Training - Active".
                customViewHolder.lblTitle.setText(String.format("%s: %s", protocol, studyName));
                customViewHolder.lblDetail.setText(String.format("%s - %s", studyType, status));

                // btnMap is reused as the info button, with the ic_info image tinted in the title
                // color.
                customViewHolder.btnMap.setVisibility(View.VISIBLE);
                Drawable drawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_info);
                customViewHolder.btnMap.setBackground(drawable);
                customViewHolder.btnMap.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.title_color));

                customViewHolder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                customViewHolder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                customViewHolder.lblTitle.setTextSize(15);
                customViewHolder.lblDetail.setTextSize(11);

                // The row id holds the position, which the click listener reads back.
                customViewHolder.row.setId(i);
                customViewHolder.row.setOnClickListener(view -> {
                    try {
                        openStudy(filteredStudies.getJSONObject(view.getId()));
                    } catch (Exception ex) { Log.e(TAG, ex.toString()); }
                });

                // The tag holds the position as an Integer; it is read back through its text form.
                customViewHolder.btnMap.setTag(i);
                customViewHolder.btnMap.setOnClickListener(view -> {
                    try {
                        int position = Utilities.convertStringNumber(String.valueOf(view.getTag()));

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("Info", info);
                        bundle.putInt("Level", 2);
                        // formType 5 here, where the site manager passes 2.
                        bundle.putInt("formType", 5);
                        bundle.putString("userInfo", filteredStudies.getJSONObject(position).toString());

                        UserFormsFragment fragment = new UserFormsFragment();
                        fragment.setArguments(bundle);
                        ((HomeActivity) requireActivity()).goToFragment(fragment);
                    } catch (Exception ex) { Log.e(TAG, ex.toString()); }
                });

            } catch (Exception ex) { Log.e(TAG, ex.toString()); }
        }

        @Override
        public int getItemCount() { return (filteredStudies != null ? filteredStudies.length() : 0); }
    }

    /**
     * Always false, and this fragment does nothing of its own on back.
     */
    @Override
    public boolean onBackPressed() { return false; }
}
