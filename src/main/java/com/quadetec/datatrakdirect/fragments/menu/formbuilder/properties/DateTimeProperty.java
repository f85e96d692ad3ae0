/*
 * A card panel in the form builder that edits the date/time type of a date field.
 * init(FB_Fragment) loads the current field into a dropdown of type codes and appends the shared
 * PropertyMain panel. On detach, saveProperties writes the chosen code back and redraws the field,
 * but it refuses partial date for the form's visit date field. A move to or from partial date
 * replaces the field's DateTimeView with a new one. Any other change only recomputes the existing
 * view's dimensions.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.properties;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.tools.DateTimeView;

import org.json.JSONArray;
import org.json.JSONObject;

public class DateTimeProperty extends CardView {

    @BindView(R.id.lblTitle) TextView lblTitle;
    @BindView(R.id.lblHead) TextView lblHead;
    @BindView(R.id.lblDtType) TextView lblDtType;
    @BindView(R.id.ddDtType) CustomDD ddDtType;
    @BindView(R.id.ll_Property) LinearLayout ll_Property;

    private FB_Fragment fb;
    private Field fld;
    private Info info;

    /** For changing date/time type **/
    private boolean bTypeChanged; // whether date/time type was changed

    public DateTimeProperty(Context context){
        this(context,null);
    }

    public DateTimeProperty(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public DateTimeProperty(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
        View v = View.inflate(context, R.layout.prop_datetime,this);
        ButterKnife.bind(this, v);
        setElevation(Utilities.dpToPx(8));
        setClickable(true);
    }

    public void init(FB_Fragment fb){
        this.fb = fb;
        this.info = fb.getInfo();
        if(this.fb.currField != null){
            setUpFields();
        }
        addMainProperty();
    }

    private void addMainProperty(){
        PropertyMain ls = new PropertyMain(getContext());
        ls.init(fb);
        ll_Property.addView(ls);
    }

    public void setUpFields(){
        fld = fb.currField;
        JSONArray choices = new JSONArray();
        // Choice codes are 0 for date only, 1 for date and time, 3 for time only and 5 for partial
        // date. The first entry carries value -1.
        JSONObject choice = General.makeChoice("",-1,false);
        choices.put(choice);
        choice = General.makeChoice( getContext().getString(R.string.date_only), 0, true);
        choices.put(choice);
        choice = General.makeChoice( getContext().getString(R.string.date_and_time), 1, true);
        choices.put(choice);
        choice = General.makeChoice( getContext().getString(R.string.time_only), 3, true);
        choices.put(choice);
        choice = General.makeChoice( getContext().getString(R.string.partial_date), 5, true);
        choices.put(choice);

        ddDtType.setFieldValue(choices, fld.fldTimeType);

        doColors();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        saveProperties();
    }

    public void saveProperties(){
        if(fb.bExiting || fld == null) return;

        int newVal = ddDtType.getCurrentValue();

        // The visit date field cannot be a partial date
        if(newVal == 5) {
            // On refusal the alert is shown and nothing is saved or rebuilt, so the field keeps
            // its old type.
            if(fb.f.formVDField == fld.fldID) {
                Utilities.showAlert(getContext(), getContext().getString(R.string.visit_partial_date),
                        getContext().getString(R.string.partial_date_type));
                return;
            }
        }

        bTypeChanged = false;
        // For example, changing from 1 to 3 updates the code without a rebuild. Changing from 1 to
        // 5, or from 5 to 0, also sets bTypeChanged, so a new view is built.
        if(fld.fldTimeType != newVal){
            if(newVal == 5) { // partial date
                bTypeChanged = true;
            } else if(fld.fldTimeType == 5){
                bTypeChanged = true;
            }
            fld.fldTimeType = newVal;
            fb.saveNeeded = true;
        }
        // The field is redrawn on every save. The undo step that follows fires whenever saveNeeded
        // is set, including when earlier edits set it.
        rebuildField(fld);

        // Adds an undo step when saveNeeded is flagged. A type change sets it.
        if(fb.saveNeeded) fb.addUndo();
    }

    /**
     * Rebuild the field
     */
    private void rebuildField(Field fld){

        // The old view is detached from its parent. A replacement DateTimeView is then created
        // from fb.currField and stored back in fld.fldView.
        if(bTypeChanged){ // rebuild the entire view
            if(fld.fldView != null) {
                if (fld.fldView.getParent() != null) {
                    ViewGroup parent = (ViewGroup) fld.fldView.getParent();
                    if (parent != null) {
                        parent.removeView(fld.fldView);
                    }
                }
            }
            DateTimeView dtv = new DateTimeView(fb.getContext());
            dtv.init(fb.currField, fb);
            dtv.buildFieldDimensions();
            fld.fldView = dtv;
        }

        // For a rebuilt view this recomputes the dimensions a second time; otherwise it is the
        // only recompute.
        DateTimeView dtv = (DateTimeView)fld.fldView;
        dtv.buildFieldDimensions();
        // Only a freshly built view needs the field gesture attached, and table fields never get
        // one here.
        if(bTypeChanged) {
            if (!fld.tableField) fb.addFieldGesture(fld);
        }

        if(!fld.tableField) {
            fb.highlightField(fld);
        }
    }

    /**
     * Set the color of this view
     */
    private void doColors(){
        Context context = getContext();
        lblHead.setTextColor(ContextCompat.getColor(context,R.color.title_color));
        lblDtType.setTextColor(ContextCompat.getColor(context, R.color.text_color));
    }

    @OnClick(R.id.btnClose)
    public void dismiss(){
        if(fb != null) fb.removeExternalViews();
    }
}
