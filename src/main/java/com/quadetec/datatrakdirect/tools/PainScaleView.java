/*
 * Draws an eleven-point (0 to 10) rating scale as tappable round bubbles joined by lines, with
 * category labels placed above groups of bubbles, and records which bubble is selected. Callers
 * construct it, optionally pass table details, call init(Field, Fragment) to pick up the hosting
 * form fragment and its Info, then buildFieldDimensions to lay out and create the bubbles, and may
 * then restore a value with setBubble. The selection lives in bubbleArray, one JSONObject per
 * bubble holding a "checked" flag and its TextView, and is read back by getBubble. In a
 * form-render fragment a query icon can open query screens, and a long press on it toggles the
 * field's lock.
 */
package com.quadetec.datatrakdirect.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Info;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class PainScaleView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "PainScaleView";

    /**
     * One entry per bubble, index equal to the bubble number, each with "checked" and "bubble_lbl"
     * keys; stays null until buildFieldDimensions runs, which getBubble, setBubble and
     * clearBubbles each check for.
     */
    public ArrayList<JSONObject> bubbleArray;
    /**
     * Set by getIconStatus to whether the icon name returned for this field is exactly "RedFlag".
     */
    public boolean bReasonNeeded;

    @BindView(R.id.rl_content)
    RelativeLayout rlContent;
    @BindView(R.id.lblNotAtAll)
    TextView lblNotAtAll;
    @BindView(R.id.lblMildly)
    TextView lblMildly;
    @BindView(R.id.lblModerately)
    TextView lblModerately;
    @BindView(R.id.lblMarkedly)
    TextView lblMarkedly;
    @BindView(R.id.lblExtremely)
    TextView lblExtremely;
    @BindView(R.id.btnQuery)
    ImageButton btnQuery;

    /**
     * At most one of pfb and pfr is non-null; together they select form-builder versus form-render
     * behaviour throughout.
     */
    private Field fld;
    private FB_Fragment pfb;
    private FormRenderFragment pfr;
    private Info info;
    private int fldId;
    /**
     * Stays -1 until setTableDetails is called; getIconStatus may rewrite tableRowPK from -1 to 0
     * when a table is set.
     */
    private int tableID = -1;
    private int tableRowPK = -1;
    private int tableRow = -1;
    private String tableName;

    public PainScaleView(Context context) {
        this(context, null);
    }

    public PainScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PainScaleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // LinearLayout skips drawing by default, so this flag must be cleared for the framework to
        // call onDraw on this view.
        setWillNotDraw(false);
        init(context);
    }

    /**
     * Must run before buildFieldDimensions so getIconStatus and the query and lock calls see the
     * table row rather than the -1 defaults.
     */
    public void setTableDetails(int tableID, int tableRowPK, int tableRow, String tableName){
        this.tableID = tableID;
        this.tableRowPK = tableRowPK;
        this.tableRow = tableRow;
        this.tableName = tableName;
    }

    /**
     * Inflates the layout into this view itself (it becomes the root) and binds the annotated
     * fields; the query button starts hidden until buildFieldDimensions decides whether icons
     * show.
     */
    private void init(Context context) {
        View v = View.inflate(context, R.layout.tool_pain_scale, this);
        ButterKnife.bind(this, v);
        btnQuery.setVisibility(GONE);
    }

    /**
     * When the fragment is neither kind, or supplies no Info, this returns early and the view
     * keeps no id and no focus settings.
     */
    public void init(Field obj, Fragment frag) {
        pfr = frag instanceof FormRenderFragment ? (FormRenderFragment) frag : null;
        pfb = frag instanceof FB_Fragment ? (FB_Fragment) frag : null;

        fld = obj;
        fldId = fld.fldID;
        info = pfr != null ? pfr.info : pfb != null ? pfb.getInfo() : null;

        if (info == null) {
            return;
        }

        loadView();
        // The field id becomes the view id, so the form can look the view up by field.
        setId(fldId);
        setFocusableInTouchMode(true);
        setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    }

    private void loadView(){
        lblMarkedly.setTextColor(ContextCompat.getColor(getContext(),R.color.text_color));
        lblMildly.setTextColor(ContextCompat.getColor(getContext(),R.color.text_color));
        lblModerately.setTextColor(ContextCompat.getColor(getContext(),R.color.text_color));
        lblNotAtAll.setTextColor(ContextCompat.getColor(getContext(),R.color.text_color));
        lblExtremely.setTextColor(ContextCompat.getColor(getContext(),R.color.text_color));
    }

    /**
     * Sizes the view from the field's dp geometry and builds the eleven bubbles inside rlContent;
     * any exception, including JSON errors, is logged and ends layout part-way.
     */
    public void buildFieldDimensions() {
        ViewGroup.MarginLayoutParams marginParams;
        int left;
        int top;
        try {
            boolean iconsOn;
            PainScaleVu vu;

            // A 4 dp offset on x and y plus 8 dp extra height apply only to non-table fields in
            // the renderer; in the form builder or for table fields both are zero.
            float adjustBy = 8 / 2F;
            float altAdjustBy = 8F;

            if (pfb != null || fld.tableField) {
                adjustBy = 0;
                altAdjustBy = 0;
            }

            iconsOn = getIconStatus();

            btnQuery.setVisibility(iconsOn ? VISIBLE : GONE);

            float fldHt = fld.fldHeight;
            float fldWt = fld.fldWidth;
            float fldX = fld.fldX - adjustBy;
            float fldY = fld.fldY - adjustBy;

            float labelHt = 30F;
            float labelRMarg = 2F;
            // Bubbles sit in the bottom 30 dp of the field; for fldHt 100 they start at y 70 dp,
            // leaving the space above for the tick marks and labels.
            float itemY = fldHt - labelHt;

            // Height is fldHt plus altAdjustBy in dp, so 100 becomes 108 dp in the renderer; width
            // wraps its content.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Utilities.dpToPx((int)(fldHt+altAdjustBy)));

            params.setMargins(Utilities.dpToPx((int)fldX),Utilities.dpToPx((int)fldY),0,0);

            int minDim = Utilities.dpToPx(2);
            setPadding(minDim,minDim,minDim,minDim);
            setLayoutParams(params);

            if(iconsOn) {
                LinearLayout.LayoutParams queryParams = new LinearLayout.LayoutParams(
                        Utilities.dpToPx((int) labelHt),
                        Utilities.dpToPx((int) labelHt));

                queryParams.setMargins(0, 0,
                        Utilities.dpToPx((int) labelRMarg), 0);

                btnQuery.setLayoutParams(queryParams);
                fld.fldQueryIcon = btnQuery;
            }

            // Each call builds a fresh list and adds eleven new bubbles without removing earlier
            // ones from rlContent.
            bubbleArray = new ArrayList<>();

            // horizontal step between the 11 bubbles (0..10)
            int rwPerc = (int)((fldWt - 40F) / 11F);

            // With rwPerc from the line above, fldWt 370 gives (370 - 40) / 11 = 30, so bubble
            // lefts run 10, 40, ... 310 dp.
            left = 10;
            top = (int) itemY;

            for(int i = 0; i<11; i++){
                JSONObject objBubble = new JSONObject();
                objBubble.put("checked", false);

                Context context = getContext();
                TextView bubbleLabel = new TextView(context);
                bubbleLabel.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                bubbleLabel.setOnClickListener(this);
                bubbleLabel.setTag("bubble");
                // The view id is the bubble index, which onClick uses to find the matching
                // bubbleArray entry.
                bubbleLabel.setId(i);
                bubbleLabel.setBackground(bgDrawable(false, bubbleLabel));

                marginParams = new RelativeLayout.LayoutParams(Utilities.dpToPx((int)labelHt), Utilities.dpToPx((int)labelHt));
                marginParams.setMargins(Utilities.dpToPx(left), Utilities.dpToPx(top), 0, 0);
                bubbleLabel.setText(String.format("%s", i));
                bubbleLabel.setLayoutParams(marginParams);

                // Inserting at index 0 puts each bubble beneath the inflated labels in rlContent's
                // drawing order.
                rlContent.addView(bubbleLabel,0);

                objBubble.put("bubble_lbl", bubbleLabel);

                bubbleArray.add(objBubble);

                left +=  rwPerc;
            }

            // The overlay reuses rlContent's layout params to cover the same area, is added last
            // so it draws over the bubbles, and has clicks turned off so taps reach them.
            vu = new PainScaleVu(getContext());
            vu.psView = this;
            vu.setEnabled(false);
            vu.setClickable(false);
            vu.intWidth = rwPerc;
            vu.setLayoutParams(rlContent.getLayoutParams());
            rlContent.addView(vu);
            // Moves rlContent to the end of this LinearLayout's children.
            bringChildToFront(rlContent);

            // Zero is an UNSPECIFIED measure spec, which gives the category labels measured widths
            // that the overlay's onDraw reads.
            measure(0,0);

            // The lock long-press is attached only during a review in which this field takes part,
            // and only for reviewers or users with the unlock right.
            if(pfr != null) {
                if (General.boolWithNumber(pfr.in_flsv_review) && General.boolWithNumber(fld.fldFLSV)) {
                    if (pfr.isReviewer || General.boolWithNumber(pfr.fieldUnlockRight)) {
                        addLongClick(btnQuery);
                    }
                }
            }


        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * In the form builder the builder's iconsOn flag decides; in the renderer an icon shows only
     * when General.getIconImage returns a name, which also becomes the button background
     * (lower-cased) and sets bReasonNeeded.
     */
    private boolean getIconStatus(){
        boolean iconsOn = pfb != null && pfb.f.iconsOn;

        if (!iconsOn) {
            if(pfr == null){
                return false;
            }

            // A table field with no row key uses 0; the change persists in tableRowPK for later
            // query and lock calls.
            tableRowPK = tableID != -1 && tableRowPK == -1 ? 0 : tableRowPK;
            String iconImage = General.getIconImage(pfr, fld, tableRowPK);

            if (iconImage != null) {
                bReasonNeeded = iconImage.equals("RedFlag");
                btnQuery.setBackground(Common.getDrawable(getContext(), iconImage.toLowerCase()));
                iconsOn = true;
            }
            else{
                return false;
            }
        }

        return iconsOn;
    }

    private void getReason(){
    }

    /**
     * The listener returns true on every path, consuming the long press.
     */
    private void addLongClick(View view){
        view.setOnLongClickListener(v -> {
            int qryState = General.returnQueryState(fld);

            // An unlocked field whose query state is 1 is left as it is.
            if (!pfr.isFieldLocked(fld.fldID, tableRowPK) && qryState == 1) {
                return true;
            }

            // The new lock state is stored on the field as a number, the icon is refreshed, and
            // the children follow the lock only when the field is not in the fragment's own
            // disabled list.
            boolean bLocked = pfr.toggleLocked(fld.fldID, tableRowPK);
            fld.fldDisabled = General.numberWithBool(bLocked);
            getIconStatus();

            if(!pfr.disabledFields.contains(fld.fldID)) {
                setDisabled(bLocked);
            }

            // The renderer is told of the change after the local state is updated.
            pfr.postFieldLock(fld, bLocked, tableRowPK, tableName, tableRow);

            return true;
        });
    }

    /**
     * Disables every child, or re-enables the bubbles when passed false. The overlay and the
     * labels are left unclickable.
     */
    public void setDisabled(boolean bDisable){
        for (int i = 0; i < rlContent.getChildCount(); i++) {
            View child = rlContent.getChildAt(i);
            // Enabling reaches only children tagged "bubble", so labels and the overlay stay
            // disabled once any disable has run.
            if (child != null && (bDisable || "bubble".equals(child.getTag()))) {
                child.setEnabled(!bDisable);
                child.setClickable(!bDisable);
            }
        }
    }

    /**
     * Returns the index of the first checked bubble, or -1 when none is checked or the bubbles are
     * not built.
     */
    public int getBubble(){
        int bubbleChosen = -1;
        if(bubbleArray != null){
            int i = 0;
            for(JSONObject objBubble : bubbleArray){
                if(General.getBooleanFromObject(objBubble,"checked")){
                    bubbleChosen = i;
                    break;
                }
                i++;
            }
        }

        return bubbleChosen;
    }

    /**
     * Marks bubble def (0 to 10) without unchecking others; -1 means no value and does nothing,
     * and def outside the list throws IndexOutOfBoundsException, which is not caught.
     */
    public void setBubble(int def) {
        if (def != -1) {
            if (bubbleArray != null) {
                JSONObject objBubble = bubbleArray.get(def);
                try {
                    TextView lbl = ((TextView) objBubble.get("bubble_lbl"));

                    if (lbl != null) {
                        lbl.setBackground(bgDrawable(true, lbl));
                    }
                    objBubble.put("checked", true);

                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
    }

    public void clearField() {
        clearBubbles();
    }

    private void clearBubbles(){
        if(bubbleArray == null){
            return;
        }

        // Bubbles are found by their "bubble" tag, skipping the category labels and the overlay.
        for (int i = 0; i < rlContent.getChildCount(); i++) {
            View child = rlContent.getChildAt(i);
            if (child instanceof TextView) {
                if (child.getTag() != null) {
                    if (child.getTag().equals("bubble")) {
                        ((TextView) child).setBackground(bgDrawable(false, (TextView) child));
                    }
                }
            }
        }

        // Each flag is reset separately, so the stored state matches the repainted bubbles.
        for(JSONObject objBubble : bubbleArray){
            try {
                objBubble.put("checked", false);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only bubbles register this view as their click listener.
        if(v instanceof TextView) {
            TextView lbl = (TextView) v;

            // Clearing first makes selection single-choice; as every flag is then false, checked
            // becomes true and the tapped bubble is always selected, even if it was selected
            // before.
            clearBubbles();

            int bubble = v.getId();
            JSONObject objBubble = bubbleArray.get(bubble);
            boolean checked = !General.getBooleanFromObject(objBubble,"checked");

            try {
                objBubble.put("checked", checked);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }

            if(!checked) {
                lbl.setBackground(bgDrawable(false,lbl));
            }
            else{
                lbl.setBackground(bgDrawable(true,lbl));
            }
        }
    }

    /**
     * Builds a fresh oval with a 5 px outline in the text colour: white fill when unchecked, the
     * Info segColor when checked (blue if Info is null).
     */
    private GradientDrawable bgDrawable(boolean bChecked, TextView text){
        GradientDrawable shape = new GradientDrawable();
        int color = Color.WHITE;

        if(bChecked){
            int defColor = Color.BLUE;
            color = info != null ? info.segColor : defColor;
        }

        shape.setColor(color);
        shape.setShape(GradientDrawable.OVAL);
        shape.setStroke(5,
                ContextCompat.getColor(getContext(),
                        R.color.text_color));

        // It also sets the label's text colour, white on the filled oval and black on white, so
        // callers get both from one call.
        text.setTextColor(bChecked ? Color.WHITE : Color.BLACK);

        return shape;
    }

    /**
     * Query taps do anything only in the renderer; any exception is logged and ignored.
     */
    @OnClick(R.id.btnQuery)
    void queryTapped(){
        if (pfr != null) {
            try {
                // Handoff and patient sessions open the query window directly; defining RBM
                // instead runs the RBM handler for this field's icon.
                if (pfr.info.bHandoff || pfr.info.bPatient) {
                    pfr.displayQueryWindow(fld.fldID);
                } else {
                    if (pfr.bDefineRBMMode) {
                        General.processRBMTapped(getContext(), fld, btnQuery, pfr.getRbmFLSV());
                    } else {
                        boolean locked = pfr.isFieldLocked(fld.fldID, tableRowPK);
                        int queryState = General.returnQueryState(fld);

                        // A locked field in query state 3 ignores the tap; otherwise state 3 needs
                        // the createQuery right, and any other state always navigates.
                        if(locked && queryState == 3){
                            return;
                        }

                        if(General.boolWithNumber(pfr.createQuery) || queryState != 3) {
                            JSONObject obj = new JSONObject();
                            // For table fields the payload carries fld_value and fld_value_decode
                            // both set to "0"; otherwise it is empty.
                            if (tableID > 0) {
                                obj.put("fld_value", "0");
                                obj.put("fld_value_decode", "0");
                            }

                            pfr.navigateToQuery(fld, tableID, tableRowPK, tableRow, tableName, obj, locked);
                        }
                    }
                }
            }
            catch(Exception e) {
                Log.e("SketchPad", e.toString());
            }
        }
    }

    /**
     * Overlay that draws the joining lines and ticks between bubbles and, while drawing, moves the
     * category labels to line up with them.
     */
    private static class PainScaleVu extends View {
        private PainScaleView psView;
        private final Paint paint = new Paint();
        /**
         * The step between bubbles in dp, copied from rwPerc; it is converted to pixels wherever
         * it is used.
         */
        public int intWidth;

        public PainScaleVu(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Draws nothing until buildFieldDimensions has filled bubbleArray; errors while
            // drawing are logged and stop the pass.
            if(psView.bubbleArray != null) {
                try {
                    paint.setAntiAlias(true);
                    paint.setStrokeWidth(3F);
                    paint.setColor(ContextCompat.getColor(getContext(), R.color.text_color));

                    for (int i = 0; i < 11; i++) {
                        RelativeLayout.LayoutParams params;

                        TextView lbl = (TextView) psView.bubbleArray.get(i).get("bubble_lbl");
                        // Positions come from the laid-out bubbles in pixels, so before layout
                        // they are zero.
                        int diameter = lbl.getWidth();
                        float y = lbl.getY() + diameter / 2F;
                        float x = lbl.getX() + diameter;

                        // Joins the right edge of bubble i to the left edge of bubble i + 1 at
                        // mid-height; bubble 10 has no neighbour.
                        if (i < 10) {
                            float x2 = ((TextView) psView.bubbleArray.get(i + 1).get("bubble_lbl")).getX();
                            canvas.drawLine(x, y, x + (x2 - x), y, paint);
                        }

                        float x3 = lbl.getX() + diameter / 2F;

                        // Inner bubbles 1 to 9 get a 20 px tick upward from their top; the end
                        // bubbles have none.
                        if (i > 0 && i < 10) {
                            canvas.drawLine(x3, lbl.getY(), x3, lbl.getY() - 20F, paint);
                        }

                        if (i == 0) {
                            params = (RelativeLayout.LayoutParams) psView.lblNotAtAll.getLayoutParams();
                            params.setMargins(0, 0, 0, 0);
                            psView.lblNotAtAll.setLayoutParams(params);
                        }

                        // The last label starts half a step left of bubble 10's centre.
                        if (i == 10) {
                            params = (RelativeLayout.LayoutParams) psView.lblExtremely.getLayoutParams();
                            params.setMargins((int) (x3 - (Utilities.dpToPx(intWidth) / 2)),
                                    0, 0, 0);
                            psView.lblExtremely.setLayoutParams(params);
                        }

                        // Bubbles 1, 4 and 7 start a bar two steps wide at tick height, and the
                        // matching label is centred over it.
                        if (i == 1 || i == 4 || i == 7) {
                            canvas.drawLine(lbl.getX() + diameter / 2F, lbl.getY() - 20F,
                                    lbl.getX() + diameter / 2F + Utilities.dpToPx(intWidth) * 2F, lbl.getY() - 20F, paint);

                            float labelWidth = Utilities.dpToPx(intWidth) * 2F;

                            switch (i) {
                                case 1:
                                    params = (RelativeLayout.LayoutParams) psView.lblMildly.getLayoutParams();

                                    // A label narrower than the bar is shifted right by half the
                                    // leftover space, then moved by half a bubble so it starts at
                                    // the bubble's centre.
                                    x = psView.lblMildly.getMeasuredWidth() < labelWidth ? lbl.getX() + (labelWidth - psView.lblMildly.getMeasuredWidth()) / 2F : lbl.getX();
                                    x = x + (diameter / 2F);
                                    params.setMargins((int) x, 0, 0, 0);
                                    psView.lblMildly.setLayoutParams(params);
                                    break;
                                case 4:
                                    params = (RelativeLayout.LayoutParams) psView.lblModerately.getLayoutParams();

                                    x = psView.lblModerately.getMeasuredWidth() < labelWidth ? lbl.getX() + (labelWidth - psView.lblModerately.getMeasuredWidth()) / 2F : lbl.getX();
                                    x = x + (diameter / 2F);
                                    params.setMargins((int) x, 0, 0, 0);
                                    psView.lblModerately.setLayoutParams(params);
                                    break;
                                case 7:
                                    params = (RelativeLayout.LayoutParams) psView.lblMarkedly.getLayoutParams();

                                    x = psView.lblMarkedly.getMeasuredWidth() < labelWidth ? lbl.getX() + (labelWidth - psView.lblMarkedly.getMeasuredWidth()) / 2F : lbl.getX();
                                    x = x + (diameter / 2F);
                                    params.setMargins((int) x, 0, 0, 0);
                                    psView.lblMarkedly.setLayoutParams(params);
                                    break;
                            }
                        }
                    }
                }
                catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
    }
}
