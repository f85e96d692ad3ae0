/*
 * Property card for a label field in the form builder. Construction inflates the layout.
 * init(FB_Fragment) then loads the fragment's current field into the text box, the
 * associated-field dropdown and the wrap and as-is switches, and appends the shared PropertyMain
 * panel. Nothing is written back while editing. saveProperties runs when the card is detached: it
 * compares each control with the Field, copies changes back, flags the fragment for saving,
 * records an undo step and rebuilds the LabelView.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.properties;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.tools.LabelView;

import org.json.JSONArray;

public class LabelProperty extends CardView implements TextWatcher {
    @BindView(R.id.ll_Property)
    LinearLayout ll_Property;

    @BindView(R.id.lblProperties)
    TextView lblProperties;
    @BindView(R.id.lblText)
    TextView lblText;
    @BindView(R.id.lblAssField)
    TextView lblAssField;

    @BindView(R.id.txtText)
    EditText txtText;
    @BindView(R.id.ddAssField)
    CustomDD ddAssField;
    @BindView(R.id.swWrap)
    CustomSwitch swWrap;
    /**
     * Bound to the swRender switch in the layout, and saved into fldAsIs.
     */
    @BindView(R.id.swRender)
    CustomSwitch swAsIs;

    private FB_Fragment fb;
    private Info info;

    /**
     * Null when init found no current field, and saveProperties then returns at once.
     */
    private Field f;

    public LabelProperty(Context context) {
        this(context, null);
    }

    public LabelProperty(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelProperty(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View child = inflate(context, R.layout.prop_label, this);
        ButterKnife.bind(this, child);

        this.setClickable(true);
    }

    public void init(FB_Fragment fb) {
        this.fb = fb;
        this.info = fb.getInfo();

        if (fb.currField != null)
            setUpFields();

        addMainProperty();
    }

    private void addMainProperty() {
        PropertyMain p = new PropertyMain(getContext());
        p.init(fb);
        ll_Property.addView(p);
    }

    private void setUpFields() {
        f = fb.currField;

        // The dropdown choices come from the form's pages, shown by text and keyed by value, with
        // fldRelatedID preselected.
        JSONArray vals = General.makeFieldChoices(General.nonLabelFieldChoiceList(fb.f.pages), "text", "value");
        ddAssField.setFieldValue(vals, f.fldRelatedID);

        // The wrap and as-is flags are stored as numbers and turned into booleans for the
        // switches, and saving converts them back.
        swWrap.setChecked(General.boolWithNumber(f.fldLabelWrapText));
        swAsIs.setChecked(General.boolWithNumber(f.fldAsIs));

        lblProperties.setTextColor(ContextCompat.getColor(getContext(), R.color.title_color));
        lblText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        txtText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        lblAssField.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));

        // Line breaks are removed before display, so "A\nB" shows as "AB".
        String text = f.fldAttText.contains("\n") ? f.fldAttText.replaceAll("\n", "") : f.fldAttText;
        txtText.setText(text);
        // The watcher is added after setText, so loading the stored text does not fire
        // onTextChanged.
        txtText.addTextChangedListener(this);

        addListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        saveProperties();
    }

    public void saveProperties() {
        if (fb.bExiting || f == null) return;
        boolean changed = false;

        // A null stored text skips this comparison entirely.
        if (f.fldAttText != null && !f.fldAttText.equals(txtText.getText().toString())) {
            changed = true;
            f.fldText = txtText.getText().toString();
            fb.saveNeeded = true;
        }

        if (swWrap.isChecked() != General.boolWithNumber(f.fldLabelWrapText)) {
            changed = true;
            f.fldLabelWrapText = General.numberWithBool(swWrap.isChecked());
            fb.saveNeeded = true;
        }

        if (swAsIs.isChecked() != General.boolWithNumber(f.fldAsIs)) {
            changed = true;
            f.fldAsIs = General.numberWithBool(swAsIs.isChecked());
            fb.saveNeeded = true;
        }

        // Checked when a related field is already set or a choice is shown. The chosen entry is
        // matched by its display text against the master field list, and only a found field with a
        // different id replaces fldRelatedID. For example, if no field has that name, fldRelatedID
        // keeps its old value.
        if (f.fldRelatedID != -1 || !ddAssField.getCurrentText().equals("")) {
            Field chosenField = General.getFieldFromName(General.buildMasterFieldList2(fb.f.pages),
                    ddAssField.getCurrentText());

            if (chosenField != null && chosenField.fldID != f.fldRelatedID) {
                changed = true;
                f.fldRelatedID = chosenField.fldID;
                fb.saveNeeded = true;
            }
        }

        // Runs on every save, so the label's display text follows the box even when nothing was
        // marked as changed.
        this.fb.populateLabelField(f, txtText.getText().toString());

        // Here the undo step is recorded before the field is rebuilt.
        if (changed)
            fb.addUndo();

        rebuildField(f);
    }

    private void rebuildField(Field f) {
        LabelView lv = (LabelView) f.fldView;
        lv.buildFieldDimensions();

        if (!f.tableField)
            fb.highlightField(f);
    }

    private void addListener() {
        // While the box has focus its parent is told not to intercept touches, so drags reach the
        // text box. A scroll action hands control back to the parent and is consumed. Returning
        // false otherwise lets the EditText handle the touch as usual.
        txtText.setOnTouchListener((v, event) -> {
            if (txtText.hasFocus()) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_SCROLL:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        return true;
                }
            }
            return false;
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        txtText.setBackgroundColor(0xFFFF0000);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @OnClick(R.id.btnClose)
    public void dismiss() {
        // Does nothing if the card was never initialised with a fragment.
        if (fb != null)
            fb.removeExternalViews();
    }

}
