package com.quadetec.datatrakdirect.fragments.reports.aamenu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Filter and paging bar shared by the action-item lists: site, subject and group drop-downs, rows
 * per page and page number with previous and next arrows, and Go. The lists read the drop-downs
 * and fields when they post their filter, and are told about taps through CallBack.
 */
public class AAToolBar extends LinearLayout {
    private static final String TAG = "AAToolBar";

    @BindView(R.id.ddSite) public CustomDD ddSite;
    @BindView(R.id.ddSubject) public CustomDD ddSubject;
    @BindView(R.id.ddGroup) public CustomDD ddGroup;
    @BindView(R.id.llPaging) LinearLayout llPaging;
    @BindView(R.id.txtRows) public EditText txtRows;
    @BindView(R.id.txtPage) public EditText txtPage;
    @BindView(R.id.btnLeft) public ImageButton btnLeft;
    @BindView(R.id.btnRight) public ImageButton btnRight;
    @BindView(R.id.lblGo) public TextView lblGo;

    /**
     * Set by lists that load every record at once (the review list), which hides the rows and
     * page fields and the arrows.
     */
    public boolean bExcludePaging;

    private Info info;
    private CallBack callBack;

    public interface CallBack {
        /**
         * 1 = Go (re-send the filter as shown), 2 = previous page, 3 = next page.
         */
        void advancePage(int direction);

        void rebuildTapped();
    }

    public AAToolBar(Context context) {
        this(context, null);
    }

    public AAToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AAToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View view = inflate(context, R.layout.tool_aa_toolbar, this);
        ButterKnife.bind(this, view);
    }

    public void setInfo(Info info) {
        this.info = info;
        General.makeBuilderButton(lblGo, info.segColor);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Site choices: all sites (0) first, then each site of site_list.
     */
    public void createSiteDD(JSONArray site_list, int curr_site_id) {
        JSONArray choices = new JSONArray();
        choices.put(General.makeChoice(getContext().getString(R.string.all_sites), 0, true));
        addChoices(choices, site_list, "site_name", "site_id");
        ddSite.setFieldValue(choices, curr_site_id);
        // The subject list belongs to one site, so picking another site clears the subject
        // until Go brings that site's subjects.
        ddSite.setEventListener((view, id, text) -> {
            ddSubject.setSelection(0);
            adjustControls(id);
        });
    }

    /**
     * Subject choices: all subjects (0) first, then each subject of sub_list.
     */
    public void createSubjectDD(JSONArray sub_list, int curr_sub_id) {
        JSONArray choices = new JSONArray();
        choices.put(General.makeChoice(getContext().getString(R.string.all_subjects), 0, true));
        addChoices(choices, sub_list, "sub_profile_id", "sub_id");
        ddSubject.setFieldValue(choices, curr_sub_id);
    }

    /**
     * Group choices: all groups (0) first, then each group of group_list.
     */
    public void createGroupDD(JSONArray group_list, int curr_grp_id) {
        JSONArray choices = new JSONArray();
        choices.put(General.makeChoice(getContext().getString(R.string.all_groups), 0, true));
        addChoices(choices, group_list, "group_name", "group_id");
        ddGroup.setFieldValue(choices, curr_grp_id);
    }

    private void addChoices(JSONArray choices, JSONArray list, String textKey, String valueKey) {
        if (list == null) return;
        try {
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.getJSONObject(i);
                choices.put(General.makeChoice(General.getStringFromObject(obj, textKey),
                        General.getIntFromObject(obj, valueKey), true));
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Subjects can be picked only once a single site is chosen. The paging controls show unless
     * bExcludePaging is set.
     */
    public void adjustControls(int currSiteId) {
        ddSubject.setEnabled(currSiteId > 0);
        llPaging.setVisibility(bExcludePaging ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.lblGo)
    void goTapped() {
        if (callBack != null) callBack.advancePage(1);
    }

    @OnClick(R.id.btnLeft)
    void leftTapped() {
        if (callBack != null) callBack.advancePage(2);
    }

    @OnClick(R.id.btnRight)
    void rightTapped() {
        if (callBack != null) callBack.advancePage(3);
    }
}
