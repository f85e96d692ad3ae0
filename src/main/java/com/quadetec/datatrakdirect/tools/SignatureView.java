/*
 * A form widget that shows a signature image in a bordered 200 by 60 dp box, with a placeholder
 * label, a clear button and an optional query icon beside it. Tapping the box opens a dialog with
 * a SignPad; saving copies the pad's bitmap into displayImage and records whether it changed on
 * both this view and the Field. Every constructor builds the child views, then init binds the
 * Field and the parent fragment and sizes and places the widget. A FormRenderFragment parent
 * enables query taps, icons and long-press locking, while an FB_Fragment parent controls icons and
 * touch interception. Table values from setTableDetails are read by init's icon lookup, so they
 * apply there only if set first.
 */
package com.quadetec.datatrakdirect.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.signpad.view.SignPad;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Field;

import org.json.JSONObject;

public class SignatureView extends LinearLayout {
    private ImageButton btnQuery;
    private ImageButton btnClear;
    private ImageView imgSig;
    private TextView lblSig;

    /**
     * Set by init from the parent fragment's type; a parent of neither type leaves both null, so
     * queryTapped does nothing and getIconStatus returns false.
     */
    private FormRenderFragment sifr;
    private FB_Fragment sifb;
    private Field fld;
    /**
     * A value of -1 means not set; getIconStatus turns a tableRowPK of -1 into 0 when a tableID is
     * set.
     */
    private int tableID = -1;
    private int tableRowPK = -1;
    private int tableRow = -1;
    private String tableName;

    /**
     * The bitmap currently shown; null means no signature, which shows the label and hides the
     * clear button.
     */
    private Bitmap displayImage;

    /**
     * Once a save alters the image this stays true for the life of the view, and each save copies
     * it into fld.bChanged.
     */
    private boolean bChanged;
    private boolean bReasonNeeded;
    private void getReason(){
    }

    public SignatureView(Context context) {
        super(context);
        // Child views are built in every constructor, so btnQuery and the others exist before init
        // or buildFieldDimensions use them.
        configure();
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    public SignatureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configure();
    }

    public void setTableDetails(int tableID, int tableRowPK, int tableRow, String tableName){
        this.tableID = tableID;
        this.tableRowPK = tableRowPK;
        this.tableRow = tableRow;
        this.tableName = tableName;
    }

    /**
     * Must run before buildFieldDimensions can work, since that reads fld. Long-press locking goes
     * on the query button only for a render parent in review, with the field's FLSV flag set, and
     * for a reviewer or a user with the unlock right.
     */
    public void init(Field fld, Fragment parent){
        sifr = parent instanceof FormRenderFragment ? (FormRenderFragment) parent : null;
        sifb = parent instanceof FB_Fragment ? (FB_Fragment) parent : null;
        this.fld = fld;
        if(sifr != null) {
            if (General.boolWithNumber(sifr.in_flsv_review) && General.boolWithNumber(fld.fldFLSV) && (sifr.isReviewer || General.boolWithNumber(sifr.fieldUnlockRight)))
                addLongClick(btnQuery);
        }
        buildFieldDimensions();
    }

    public void buildFieldDimensions() {
        boolean hasIcon = getIconStatus();
        btnQuery.setVisibility(hasIcon ? VISIBLE : GONE);
        btnQuery.setOnClickListener(l -> queryTapped());
        this.fld.fldQueryIcon = btnQuery;
        setId(this.fld.fldID);
        setTag(this.fld.fldID);

        // The extra 40 dp of width when the icon shows leaves room for the 24 dp icon and its 5 dp
        // margins; fldX and fldY become left and top margins, placing the widget absolutely in a
        // RelativeLayout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utilities.dpToPx(hasIcon ? 290: 250), Utilities.dpToPx(61));
        lp.setMargins(Utilities.dpToPx(fld.fldX), Utilities.dpToPx(fld.fldY), 0, 0);
        setLayoutParams(lp);
        // Zero specs are UNSPECIFIED, so a measured size is available before the first layout
        // pass.
        measure(0, 0);
    }

    /**
     * In the form builder with icons on, the icon always shows. Otherwise General.getIconImage
     * picks an icon name, a name of RedFlag marks a reason as needed, and the drawable is looked
     * up by the lower-cased name, so RedFlag loads redflag. This also changes tableRowPK, which
     * later query and lock calls use.
     */
    private boolean getIconStatus(){
        if(this.sifb != null && sifb.f.iconsOn){
            return sifb.f.iconsOn;
        }

        if(sifr == null){
            return false;
        } else {
            if (tableID != -1 && tableRowPK == -1)
                tableRowPK = 0;

            String icon = General.getIconImage(sifr, fld, tableRowPK);
            if(icon != null) {
                bReasonNeeded = icon.equals("RedFlag");
                btnQuery.setBackground(Common.getDrawable(getContext(), icon.toLowerCase()));
                return true;
            } else
                return false;
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.sifb != null && !sifb.previewOn;
    }

    /**
     * In handoff or patient mode the query window opens directly. In RBM define mode the tap goes
     * to General.processRBMTapped. Otherwise query state 3 stops here if the field is locked or
     * the user lacks the create-query right. Table rows seed the query with a Sketchpad value. Any
     * exception, including a JSON put failure, is logged and dropped.
     */
    public void queryTapped(){
        if(sifr != null) {
            try {
                if (sifr.info.bHandoff || sifr.info.bPatient)
                    sifr.displayQueryWindow(fld.fldID);
                else {
                    if (sifr.bDefineRBMMode) {
                        General.processRBMTapped(getContext(), fld, btnQuery, sifr.getRbmFLSV());
                        return;
                    }
                    boolean locked = sifr.isFieldLocked(fld.fldID, tableRowPK);
                    int queryState = General.returnQueryState(fld);

                    if (locked && queryState == 3)
                        return;
                    else if (!General.boolWithNumber(sifr.createQuery) && queryState == 3)
                        return;

                    JSONObject initvalues = new JSONObject();
                    if (tableID > 0 ){
                        initvalues.put("fld_value", "Sketchpad");
                        initvalues.put("fld_value_decode", "Sketchpad");
                    }
                    sifr.navigateToQuery(fld, tableID, tableRowPK, tableRow, tableName, initvalues, locked);
                }
            } catch (Exception e) {
                Log.e("SketchPad", e.toString());
            }
        }
    }

    /**
     * Returns to the placeholder look but leaves bChanged and fld.bChanged as they were.
     */
    public void clearField(){
        displayImage = null;
        imgSig.setImageBitmap(null);
        lblSig.setVisibility(VISIBLE);
        btnClear.setVisibility(GONE);
    }

    //<editor-fold desc="Get/Set View">
    public void setImage(Bitmap image){
        // Uses the same visibility rule as the save handler, but never touches bChanged.
        lblSig.setVisibility(image == null ? VISIBLE : GONE);
        btnClear.setVisibility(image == null ? GONE : VISIBLE);
        displayImage = image;
        imgSig.setImageBitmap(displayImage);
    }

    public Bitmap getImage(){
        return displayImage;
    }
    //</editor-fold>

    //<editor-fold desc="Methods Shared through SR and FB">
    private void addLongClick(View view){
        view.setOnLongClickListener(l->{
            int queryState = General.returnQueryState(fld);
            // The lock toggles when the field is already locked or its query state is anything but
            // 1; the icon is then refreshed and the change posted. Fields listed in
            // sifr.disabledFields keep their current enabled state.
            if(sifr.isFieldLocked(fld.fldID, tableRowPK) || queryState != 1) {
                boolean nowLocked = sifr.toggleLocked(fld.fldID, tableRowPK);
                fld.fldDisabled = General.numberWithBool(nowLocked);
                getIconStatus();
                if(!sifr.disabledFields.contains(fld.fldID))
                    setDisabled(nowLocked);
                sifr.postFieldLock(fld, nowLocked, tableRowPK, tableName, tableRow);
            }
            // Consuming the long press stops a normal click from following it.
            return true;
        });
    }

    public void setState(boolean on, int color){
        setBackgroundColor(on ? color : Color.TRANSPARENT);
        // When off, white is passed in place of the highlight colour.
        General.makeTableBorder(this, on ? color : Color.WHITE, Color.BLACK);
    }

    public void setDisabled(boolean disabled){
        // Only the children change; the container itself stays enabled.
        btnClear.setEnabled(!disabled);
        imgSig.setEnabled(!disabled);
        lblSig.setEnabled(!disabled);
        btnQuery.setEnabled(!disabled);
    }

    //</editor-fold>

    //<editor-fold desc="Private Methods">
    private void configure(){
        // Starts from an empty layout so the views added below are the only children.
        removeAllViews();
        setOrientation(HORIZONTAL);
        int pad = Utilities.dpToPx(5);

        btnQuery = new ImageButton(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utilities.dpToPx(24), Utilities.dpToPx(24));
        lp.setMargins(pad, pad, pad, pad);
        addView(btnQuery, lp);

        RelativeLayout rlMain = new RelativeLayout(getContext());
        addView(rlMain, new LinearLayout.LayoutParams(Utilities.dpToPx(200), Utilities.dpToPx(60)));

        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(Utilities.dpToPx(24), Utilities.dpToPx(24));
        lp1.setMargins(pad, pad, pad, pad);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_END);
        btnClear = new ImageButton(getContext());
        // The fixed id lets imgSig be placed START_OF this button; the two uses must match.
        btnClear.setId(101);
        btnClear.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_clear_val));
        rlMain.addView(btnClear, lp1);
        btnClear.setVisibility(GONE);
        btnClear.setOnClickListener(c->clearField());

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp2.addRule(RelativeLayout.START_OF, 101);
        imgSig = new ImageView(getContext());
        rlMain.addView(imgSig, lp2);

        lblSig = new TextView(getContext());
        lblSig.setGravity(Gravity.CENTER);
        lblSig.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        lblSig.setText(String.format("%s", "Signature Needed"));
        // Added after imgSig so it draws over the image area; it is hidden whenever an image is
        // shown.
        rlMain.addView(lblSig, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        rlMain.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.empty_box));
        rlMain.setPadding(Utilities.dpToPx(1), Utilities.dpToPx(1), Utilities.dpToPx(1), Utilities.dpToPx(1));

        // Either the image or the label is visible, so a tap on the box always opens the dialog.
        imgSig.setOnClickListener(l->showSignatureView());
        lblSig.setOnClickListener(l->showSignatureView());
    }

    private void showSignatureView(){
        int pad = Utilities.dpToPx(8);
        CardView cv = new CardView(getContext());
        cv.setRadius(Utilities.dpToPx(5));
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        cv.addView(ll);

        SignPad signPad = new SignPad(getContext(), null);
        // The pad starts from the current signature, so saving without drawing keeps it.
        signPad.setSignatureBitmap(displayImage);
        ll.addView(signPad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utilities.dpToPx(150)));

        View v = new View(getContext());
        v.setBackgroundColor(Color.LTGRAY);
        ll.addView(v, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, Utilities.dpToPx(1)));

        LinearLayout buttonLL = new LinearLayout(getContext());
        buttonLL.setOrientation(LinearLayout.HORIZONTAL);
        buttonLL.setGravity(Gravity.END);
        ll.addView(buttonLL, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams buttonLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLP.setMargins(pad, pad, pad, pad);

        TextView cancelButton = new TextView(getContext());
        cancelButton.setText(getContext().getString(R.string.cancel));
        cancelButton.setMinimumWidth(Utilities.dpToPx(70));
        buttonLL.addView(cancelButton, buttonLP);

        TextView saveButton = new TextView(getContext());
        saveButton.setText(getContext().getString(R.string.save));
        saveButton.setMinimumWidth(Utilities.dpToPx(70));
        buttonLL.addView(saveButton, buttonLP);
        General.makeBuilderButton(cancelButton, ContextCompat.getColor(getContext(), R.color.seg_color));
        General.makeBuilderButton(saveButton, ContextCompat.getColor(getContext(), R.color.seg_color));

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(cv);
        AlertDialog dialog = builder.create();
        // Not cancelable, so only the two buttons close the dialog.
        dialog.setCancelable(false);
        cancelButton.setOnClickListener(l->dialog.dismiss());
        saveButton.setOnClickListener(l->{
            // For example, null to a drawn bitmap gives true; a bitmap to null gives true because
            // sameAs(null) is false; identical pixels or null to null leave the old value.
            bChanged = bChanged || (displayImage == null && signPad.getSignatureBitmap() != null) || (displayImage != null && !displayImage.sameAs(signPad.getSignatureBitmap()));
            fld.bChanged = bChanged;
            displayImage = signPad.getSignatureBitmap();
            imgSig.setImageBitmap(displayImage);
            lblSig.setVisibility(displayImage == null ? VISIBLE : GONE);
            btnClear.setVisibility(displayImage == null ? GONE : VISIBLE);
            dialog.dismiss();
        });

        Window window = dialog.getWindow();
        if(window != null)
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


        dialog.show();
    }

    public boolean isbChanged() {
        return bChanged;
    }

    /**
     * Returns the same bitmap as getImage.
     */
    public Bitmap getDisplayImage() {
        return displayImage;
    }
    //</editor-fold>
}
