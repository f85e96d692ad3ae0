/*
 * Shows one form field as a vertical slider with tick marks, value labels, a score readout and an
 * optional query icon. The layout is inflated when the view is built, but nothing is configured
 * until init(Field, Fragment) stores the field and its host fragment and runs loadView. loadView
 * then calls buildFieldDimensions, which sizes and places the view and calls createSliderView to
 * build the tick bar and labels. The host fragment chooses the behaviour: with a
 * FormRenderFragment, icon taps open queries and long presses toggle locking. With an FB_Fragment,
 * the icon is shown whenever its icons are on, and touches are captured while preview is off.
 */
package com.quadetec.datatrakdirect.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.VerticalSeekBar;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Field;

import org.json.JSONObject;

public class VsliderView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    @BindView(R.id.btnQuery)
    ImageButton btnQuery;

    @BindView(R.id.lblScoreTitle)
    TextView lblScoreTitle;

    @BindView(R.id.lblScore)
    TextView lblScore;

    @BindView(R.id.lblUpper)
    TextView lblUpper;

    @BindView(R.id.lblLower)
    TextView lblLower;

    @BindView(R.id.rl_progress)
    RelativeLayout rlProgress;

    @BindView(R.id.rl_vslider)
    RelativeLayout rlVslider;

    @BindView(R.id.rl_proParent)
    RelativeLayout rlProParent;

    @BindView(R.id.ll_parent)
    LinearLayout llParent;

    @BindView(R.id.ll_Bar)
    LinearLayout llBar;

    @BindView(R.id.ll_labels)
    LinearLayout llLabels;

    @BindView(R.id.seekBar)
    VerticalSeekBar seekBar;

    @BindView(R.id.rl_scoreBox)
    RelativeLayout rlScoreBox;

    /**
     * Set from the icon lookup in getIconStatus when the icon name is "RedFlag".
     */
    private boolean bReasonNeeded;
    private Field fld;
    private int fldId;

    /**
     * At most one of vsfb and vsfr is non-null after init(Field, Fragment), depending on the
     * fragment's type.
     */
    private FB_Fragment vsfb;
    private FormRenderFragment vsfr;

    /**
     * A value of -1 means the field is not in a table; getIconStatus turns tableRowPK -1 into 0
     * once a tableID is set.
     */
    private int tableID = -1, tableRowPK = -1, tableRow = -1;
    private String tableName;



    public VsliderView(Context context) {
        this(context, null);
    }

    public VsliderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors chain here, so every instance inflates and binds its layout
     * before any field is attached.
     */
    public VsliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Call this before init(Field, Fragment) so the icon lookup in buildFieldDimensions and the
     * query and lock calls use the table row rather than the defaults.
     */
    public void setTableDetails(int tableID, int tableRowPK, int tableRow, String tableName){
        this.tableID = tableID;
        this.tableRowPK = tableRowPK;
        this.tableRow = tableRow;
        this.tableName = tableName;
    }

    /**
     * Inflates tool_vslider with this view as parent, binds the annotated views and hides the
     * query icon until buildFieldDimensions decides.
     */
    private void init(Context context) {
        View rootView = View.inflate(context, R.layout.tool_vslider, this);
        ButterKnife.bind(this, rootView);
        btnQuery.setVisibility(GONE);
    }

    /**
     * Must run before setValue, getValue-driven logic or touch handling, because most methods read
     * fld and the fragment fields set here.
     */
    public void init(Field field, Fragment fragment){
        this.vsfr = (fragment instanceof FormRenderFragment) ? (FormRenderFragment) fragment : null;
        this.vsfb = (fragment instanceof FB_Fragment) ? (FB_Fragment) fragment : null;
        this.fld = field;
        fldId = field.fldID;

        loadView();
    }

    private void loadView(){
        // The field id becomes both the view id and its tag, so the view can be looked up by
        // field.
        setId(fldId);
        setTag(fldId);

        Common.addOnTouchListener(seekBar);
        seekBar.setOnSeekBarChangeListener(this);

        lblScoreTitle.setText(fld.fldScoreLabelTitle);
        // The seek bar range is steps times increment, e.g. 5 steps of 2 gives progress 0 to 10.
        int maxValue = fld.fldNumberSteps * fld.fldStepIncrement;
        seekBar.setMax(maxValue);
        lblUpper.setText(fld.fldUpperDescriptor);
        lblLower.setText(fld.fldLowerDescriptor);

        buildFieldDimensions();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The shown score is the start step plus the raw progress, e.g. start 1 and progress 4
        // displays 5.
        int intValue = fld.fldStartStep + progress;
        lblScore.setText(String.valueOf(intValue));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void buildFieldDimensions(){
        boolean hasIcon;

        // form builder and table fields get no extra margin/padding
        float mar = 0, paddingHeight = 0;
        // Outside the form builder and outside tables, the box grows by 4 on each side and 8 in
        // height.
        if (vsfb == null && !fld.tableField) {
            mar = 4;
            paddingHeight = 8;
        }

        hasIcon = getIconStatus();
        btnQuery.setVisibility(hasIcon ? VISIBLE : GONE);

        // With an icon, a 100-wide field gets 34+4+100+4 = 142. That width is used only when the
        // score box is hidden, where anything under 150 is raised to 150.
        float height = fld.fldHeight + paddingHeight;
        float xPos = fld.fldX - mar;
        // The origin moves back by mar, so the extra room extends up and to the left of the stored
        // position.
        float yPos = fld.fldY - mar;
        float width = (hasIcon ? 34 + mar : mar) + fld.fldWidth + mar;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                Utilities.dpToPx((int) height)
        );

        if (General.boolWithNumber(fld.fldHideScoreBox)) {
            rlScoreBox.setVisibility(GONE);
            width =  width < 150 ? 150 : (int) width;
            params = new RelativeLayout.LayoutParams(Utilities.dpToPx((int) width),
                    Utilities.dpToPx((int) height));
        } else rlScoreBox.setVisibility(VISIBLE);

        // Margins place the view at the field's x/y in dp; createSliderView later replaces this
        // height with one based on the tick bar.
        params.setMargins(
                Utilities.dpToPx((int) xPos),
                Utilities.dpToPx((int) yPos),
                0,
                0);
        setLayoutParams(params);

        if (hasIcon) {


            int iconWidth = 30;
            RelativeLayout.LayoutParams iParams = new RelativeLayout.LayoutParams(
                    Utilities.dpToPx(iconWidth),
                    Utilities.dpToPx(iconWidth));

            iParams.setMargins(0, 0, Utilities.dpToPx(2), 0);

            btnQuery.setLayoutParams(iParams);


            // The field keeps a reference to its icon button.
            fld.fldQueryIcon = btnQuery;
        }

        createSliderView();

        // A 0 spec is MeasureSpec.UNSPECIFIED, so this gives measured sizes without any parent
        // limit.
        measure(0,0);

        if (vsfr != null){
            // Long-press locking is added only during review of fields flagged fldFLSV, and only
            // for a reviewer or a user with the unlock right.
            if (General.boolWithNumber(vsfr.in_flsv_review) && General.boolWithNumber(fld.fldFLSV)) {
                if (vsfr.isReviewer || General.boolWithNumber(vsfr.fieldUnlockRight)) {
                    addLongClick(btnQuery);
                }
            }
        }
    }

    private boolean getIconStatus(){
        // Outside the form builder, an icon appears only with a FormRenderFragment and a non-null
        // image name from General.getIconImage.
        if (vsfb != null && vsfb.f.iconsOn) return true; // true for form builder
        else if (vsfr == null) return false;

        if (tableID != -1 && tableRowPK == -1) tableRowPK = 0;
        String imageName = General.getIconImage(vsfr, fld, tableRowPK);
        if (imageName == null) return false;

        bReasonNeeded = imageName.equals("RedFlag");
        // The drawable is looked up by the lower-cased image name.
        btnQuery.setBackground(Common.getDrawable(getContext(), imageName.toLowerCase()));
        return true;
    }

    @OnClick(R.id.btnQuery)
    public void queryTapped() {

        if (vsfr != null) {
            try {
                // Handoff or patient mode opens the query window first, RBM definition mode comes
                // next, and otherwise a query is navigated to.
                if (vsfr.info.bHandoff || vsfr.info.bPatient) {
                    vsfr.displayQueryWindow(fld.fldID);
                } else if (vsfr.bDefineRBMMode) {
                    General.processRBMTapped(getContext(), fld, btnQuery, vsfr.getRbmFLSV());
                } else {
                    boolean isLocked = vsfr.isFieldLocked(fld.fldID, tableRowPK);
                    int queryState = General.returnQueryState(fld);
                    // Query state 3 does nothing when the field is locked or when the fragment's
                    // createQuery flag is off.
                    if (isLocked && queryState == 3) return;

                    if (!General.boolWithNumber(vsfr.createQuery) && queryState == 3) return;

                    JSONObject altReplyData = new JSONObject();
                    // Table fields pass the current score as both value and decoded value, since
                    // the value is not read from the field model.
                    if (tableID > 0) {
                        altReplyData.put("fld_value", lblScore.getText().toString());
                        altReplyData.put("fld_value_decode", lblScore.getText().toString());
                    }

                    vsfr.navigateToQuery(fld, tableID, tableRowPK, tableRow, tableName, altReplyData, isLocked);
                }
            } catch (Exception e) {
                Log.e("VSlider", e.toString());
            }
        }
    }

    public String getValue(){
        return lblScore.getText().toString();
    }


    /**
     * Null or empty shows "0" and sets progress to 0 minus the start step. Setting progress is the
     * inverse of onProgressChanged: "5" with start 1 gives progress 4. SeekBar clamps progress to
     * 0..max, and any real change makes onProgressChanged rewrite the label.
     */
    public void setValue(String value){
        lblScore.setText(value == null || value.equals("") ? "0" : value);
        int intValue = value == null || value.equals("") ? 0 :  Utilities.convertStringNumber(value);
        // The thumb is rebuilt with a diameter of at least 20.
        int size = Math.max(fld.fldBallSize,  20);
        LayerDrawable drawable = General.createBall(getContext(), size);
        drawable.setBounds(0,0,0,0);
        seekBar.setThumb(drawable);
        seekBar.setProgress(intValue - fld.fldStartStep);
    }

    /**
     * Only direct children of llParent are toggled, and the whole group is dimmed to 30% when
     * disabled.
     */
    public void setDisabled(boolean bFlag){
        int childCount = llParent.getChildCount();
        for (int i=0; i<childCount; i++) {
            View child = llParent.getChildAt(i);
            if (child != null) child.setEnabled(!bFlag);
        }

        llParent.setAlpha(bFlag ? 0.3f : 1);
    }

    private void createSliderView() {
        // Clearing first lets a repeated build replace the bar and labels rather than add more.
        llLabels.removeAllViews();
        llBar.removeAllViews();

        int size = Math.max(fld.fldBallSize,  20);
        llBar.setGravity(Gravity.CENTER);
        LayerDrawable drawable = General.createBall(getContext(), size);
        drawable.setBounds(0,0,0,0);
        seekBar.setThumb(drawable);


        // Heights here follow the same sequence as SliderVu.onDraw. Each step adds one major tick
        // and fldNumberMinorTicks-1 minor ticks, each with its spacing, and one closing major tick
        // follows. E.g. 2 steps, major 2, minor 1, spacing 10 and 3 minor ticks: 2×(12+2×11)+12 =
        // 80, so linHeight is 85.
        int increment = 0;
        for (int i = 0; i< fld.fldNumberSteps; i++) {
            //Major height plus spaces between ticks
            increment += (fld.fldTickMajorHeight + fld.fldSpaceBetweenTicks);
            for (int n = 0; n< fld.fldNumberMinorTicks-1; n++)
                increment += (fld.fldTickMinorHeight + fld.fldSpaceBetweenTicks);
        }
        increment += (fld.fldTickMajorHeight + fld.fldSpaceBetweenTicks); // for last one
        int linHeight = (increment + 5);

        ViewGroup.LayoutParams layoutParams = llBar.getLayoutParams();
        layoutParams.height = (Utilities.dpToPx(linHeight));
        llBar.getLayoutParams().width = (int) Math.round(dpToPxDouble(fld.fldTickMajorWidth));

        // The tick bar reads its dimensions from this view's fld when drawn, so view must be set
        // before it draws.
        SliderVu view = new SliderVu(getContext());
        view.view = this;
        view.setEnabled(false);
        view.setClickable(false);
        view.setLayoutParams(llBar.getLayoutParams());
        llBar.addView(view);

        rlProgress.getLayoutParams().height = (Utilities.dpToPx(increment + 15));
        llLabels.getLayoutParams().height = (Utilities.dpToPx(linHeight));

        // There are fldNumberSteps+1 labels with weight 1 each under a weight sum of
        // fldNumberSteps.
        llLabels.setWeightSum(fld.fldNumberSteps);
        llLabels.setGravity(Gravity.END);

        for (int i = 0; i <= fld.fldNumberSteps; i++) {
            TextView textView = new TextView(getContext());
            // Labels count down from the top: 5 steps of 2 starting at 1 gives 11, 9, 7, 5, 3 and
            // 1.
            int intValue = ((fld.fldNumberSteps - i) * fld.fldStepIncrement) + fld.fldStartStep;
            textView.setMinimumWidth(30);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
            textView.setTextSize(10);
            textView.setText(String.valueOf(intValue));

            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.TOP);

            llLabels.addView(textView, params);
        }

        // The seek bar is taller than the ticks by one thumb size, with side padding of size/1.7
        // dp so the thumb fits at both ends.
        seekBar.getLayoutParams().height = (Utilities.dpToPx(increment + size));
        seekBar.setPadding(Utilities.dpToPx((int)(size / 1.7)), 0, Utilities.dpToPx((int)(size /1.7)), 0);

        getLayoutParams().height = (Utilities.dpToPx(increment + size + 100));
    }

    /**
     * Converts with the system display density and keeps the fraction before rounding.
     */
    private double dpToPxDouble(int dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    private void getReason() {
    }

    /**
     * Outside the form builder this always returns false, so children get touches normally.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // in the form builder, touches are taken by this view unless preview is on
        return vsfb != null && !vsfb.previewOn;
    }






    /**
     * Draws the tick column for the owning VsliderView; view must be assigned before onDraw runs.
     */
    private static class SliderVu extends View {
        private final Paint paint = new Paint();
        public int intWidth;
        private VsliderView view;

        public SliderVu(Context context) {
            super(context);
        }

        private float dpToPxDouble(int dp) {
            return dp * Resources.getSystem().getDisplayMetrics().density;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            paint.setAntiAlias(true);
            paint.setStrokeWidth(3);

            float position = 0;

            for (int i = 0; i < view.fld.fldNumberSteps; i++) {

                float hSpace = 3;
                float vSpace = (float) (view.fld.fldSpaceBetweenTicks);

                paint.setColor(ContextCompat.getColor(getContext(), R.color.seg_color));
                // Positions add up in dp and are cut to whole dp before conversion, following the
                // height sum in createSliderView.
                position = position + (view.fld.fldTickMajorHeight + vSpace);
                canvas.drawLine(0, dpToPxDouble((int) position), dpToPxDouble(view.fld.fldTickMajorWidth) , dpToPxDouble((int) position), paint);

                for (int n = 0; n < view.fld.fldNumberMinorTicks-1; n++) {
                    paint.setColor(ContextCompat.getColor(getContext(), R.color.text_color));

                    // Minor ticks are centred within the major width and then moved 3 px right.
                    float mMinorSpace = (dpToPxDouble(view.fld.fldTickMajorWidth - view.fld.fldTickMinorWidth) / 2) + hSpace;
                    position = position + (view.fld.fldTickMinorHeight + vSpace);

                    canvas.drawLine(mMinorSpace, dpToPxDouble((int) position), mMinorSpace + dpToPxDouble(view.fld.fldTickMinorWidth), dpToPxDouble((int) position), paint);

                }
            }

            paint.setColor(ContextCompat.getColor(getContext(), R.color.seg_color));
            // The closing major tick follows the last step's minor ticks.
            position += (float) (view.fld.fldTickMajorHeight + view.fld.fldSpaceBetweenTicks);
            canvas.drawLine(0, dpToPxDouble((int) position), dpToPxDouble(view.fld.fldTickMajorWidth), dpToPxDouble((int) position), paint);

        }
    }

    /**
     * When not selected, the background goes transparent and the border goes white.
     */
    public void setState(boolean selected, int color){
        rlVslider.setBackgroundColor(selected ? color : Color.TRANSPARENT);
        General.makeTableBorder(llParent, selected ? color : Color.WHITE, Color.BLACK);
    }

    private void addLongClick(View view) {
        // Returning true consumes the long press in every path. An unlocked field in query state 1
        // is left unchanged. Otherwise the lock is toggled, stored as fldDisabled and the icon
        // refreshed. The controls are disabled unless the fragment already lists the field as
        // disabled, and the new lock state is posted.
        view.setOnLongClickListener(v -> {

            int queryState = General.returnQueryState(fld);
            boolean locked = vsfr.isFieldLocked(fld.fldID, tableRowPK);

            if (!locked && queryState == 1){
                return true;
            }

            locked = vsfr.toggleLocked(fld.fldID, tableRowPK);
            fld.fldDisabled = General.numberWithBool(locked);
            getIconStatus();
            if (!vsfr.disabledFields.contains(fld.fldID)) setDisabled(locked);

            vsfr.postFieldLock(fld, locked, tableRowPK, tableName, tableRow);

            return true;
        });
    }
}
