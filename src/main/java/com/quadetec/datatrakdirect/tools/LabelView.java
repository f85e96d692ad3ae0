/*
 * Renders a form field as an HTML label or, when its type is SEP, as a coloured separator bar,
 * placed inside a RelativeLayout by margins taken from the field's x and y. The constructors
 * inflate tool_label and bind lblText; callers then run init(Field, Fragment), which records
 * whether the host is a FormRenderFragment or an FB_Fragment and runs loadView. loadView sets the
 * id, widens separators to the host screen width, applies font size and HTML, and calls
 * buildFieldDimensions. That method picks separator layout, fitLabelField sizing, or the as-is
 * layout from fitAsIs. The Field is written back to: fldWidth, fldSize, fldLabelWrapText and
 * fldColor may change here.
 */
package com.quadetec.datatrakdirect.tools;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.FType;
import com.quadetec.datatrakdirect.models.Field;

import org.sufficientlysecure.htmltextview.HtmlAssetsImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class LabelView extends LinearLayout implements View.OnClickListener, View.OnTouchListener
{
    /**
     * Set by loadView when the field type is SEP; nothing in this class clears it, and while true
     * buildFieldDimensions draws the separator bar instead of sizing a label.
     */
    public boolean bIsSep;
    public Field fld;

    /**
     * At most one of fb and fr is non-null, depending on which host fragment was given to init;
     * both stay null before init or for any other fragment type.
     */
    private FB_Fragment fb;
    private FormRenderFragment fr;
    /**
     * Raw HTML for lblText, copied from fld.fldAttText; loadView turns null into an empty string
     * before rendering.
     */
    private String atText;

    @BindView(R.id.lblText) public HtmlTextView lblText;
    @BindView(R.id.rl_field) RelativeLayout rl_field;

    /**
     * All constructors funnel into the three-argument one, so the layout is inflated once
     * whichever is used.
     */
    public LabelView(Context context) { this(context, null); }
    public LabelView(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public LabelView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    // init the view
    private void init(Context ctx)
    {
        // Inflating with this as root attaches tool_label under the LinearLayout; binding must
        // follow so lblText is non-null before init(Field, Fragment) uses it.
        View mView = inflate(ctx, R.layout.tool_label, this);
        ButterKnife.bind(this, mView);
    }

    // init field data
    public void init (Field fld, Fragment f)
    {
        // instanceof is false for null, so a null fragment leaves both hosts null; fld must be
        // non-null because fldAttText is read right away.
        this.fr = (f instanceof FormRenderFragment) ? (FormRenderFragment) f : null;
        this.fb = (f instanceof FB_Fragment) ? (FB_Fragment) f : null;
        this.fld = fld;
        this.atText = fld.fldAttText;

        // loadView reads fr, fb and atText, so these assignments must come first.
        loadView();

        setOnClickListener(this);

        // Any night mode other than explicit NO, including follow-system, forces white text over
        // colours set during loadView.
        if(AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_NO)
            this.lblText.setTextColor(Color.WHITE);
    }

    // load the data
    private void loadView ()
    {
        // store the fld_id as the id of the labelView
        setId(fld.fldID);
        // The tag carries the same field id as the view id, so either can be used to look this
        // view up.
        setTag(fld.fldID);

        // if this is a seperator, set the width to the width of the screen
        if (fld.fType == FType.SEP) this.bIsSep = true;
        // In a render host the separator width is the larger of maxScreenWidth and screenWidth,
        // e.g. 800 and 600 give 800; it is stored back into the field so later layout passes use
        // it.
        if (fr != null && bIsSep)  // based on the screen width max-to-current
        {
            final float new_sep_width =
                Math.max(fr.maxScreenWidth, fr.screenWidth);

            // The int cast drops any fraction, e.g. 800.7 becomes 800.
            this.fld.fldWidth = (int) new_sep_width;
        }
        else if (fb != null && bIsSep) this.fld.fldWidth = fb.screenWidth;

        // if we have asis set size as it should be
        if (General.boolWithNumber(this.fld.fldAsIs)) fitAsIs();

        // default font size when none is set
        this.lblText.setTextSize((this.fld.fldFontSize == 0) ? 11 : this.fld.fldFontSize);

        // if we are using tags add them
        this.atText = (this.atText == null) ? "" : this.atText;
        // For separators this HTML is later overwritten with the separator title in
        // buildFieldDimensions, so only plain labels keep it.
        this.lblText.setHtml(this.atText, new HtmlAssetsImageGetter(getContext()));

        // build the field size/position
        buildFieldDimensions();

        setGravity(Gravity.CENTER_VERTICAL);
    }

    // reset the text
    public void setText(SpannableString spannableString)
    {
        // New text can change the measured width, so layout is rebuilt; for separators that
        // rebuild replaces this text with fldSepTitle.
        this.lblText.setText(spannableString);
        buildFieldDimensions();
    }

    // adj the view based on its current size
    public void buildFieldDimensions()
    {
        // get max size/width
        float new_X = this.fld.fldX;
        // Positions and sizes are in dp and are converted with Utilities.dpToPx only when layout
        // params are built.
        float new_Y = this.fld.fldY;
        float new_Size = this.fld.fldHeight;
        float new_Width = this.fld.fldWidth;

        RelativeLayout.LayoutParams rlp;

        // * ********* PROCESS FIELD SEG *********** *
        if (this.bIsSep)
        {
            // Separator height has a floor of 20 dp: a height of 12 gives 20, while 35 stays 35;
            // width comes from fldWidth as widened in loadView.
            rlp = new RelativeLayout.LayoutParams(
                Utilities.dpToPx((int) new_Width),Utilities.dpToPx((int) ((new_Size > 20) ? new_Size : 20))
            );
            rlp.setMargins(Utilities.dpToPx((int)new_X), Utilities.dpToPx((int)new_Y), 0, 0);
            setLayoutParams(rlp);
            setBackgroundColor(Color.TRANSPARENT);
            // leading space allows inset from left
            this.lblText.setText(String.format(" %s",this.fld.fldSepTitle));
            this.lblText.setTextColor(Color.WHITE);
            this.lblText.setGravity(Gravity.CENTER_VERTICAL);
            // The bar takes the form's segColor when rendered in a form and blue otherwise,
            // replacing the transparent background set just above.
            setBackgroundColor((fr != null) ? fr.info.segColor :
                                              Color.BLUE);
            // Measuring with UNSPECIFIED specs gives the view a measured size at once, before the
            // parent's next layout pass.
            measure(MeasureSpec.UNSPECIFIED,MeasureSpec.UNSPECIFIED);
        }
        // * ********* PROCESS LABEL WIDTH/HEIGHT *********** *
        else // all else only wrap when asis is disabled
            if ( ! General.boolWithNumber(this.fld.fldAsIs) )
                fitLabelField(General.boolWithNumber(this.fld.fldLabelWrapText));

        // Repeated after sizing because fitLabelField may have applied the field's own colour.
        if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_NO)
            this.lblText.setTextColor(Color.WHITE);
    }

    // this force wrapping/sizing of the label
    public void fitLabelField (boolean do_wrap)
    {
        // fldSize is the line size; whichever of font size or line size is known, the other is
        // derived from it through General helpers.
        float f_size = this.fld.fldSize;
        float new_Size;

        // An explicit font size, anything but -1 including 0, drives the line size; otherwise a
        // zero line size falls back to the builder's lineHeight or 20, and a stored line size
        // drives the font size.
        if (this.fld.fldFontSize != -1)
        {
            new_Size = this.fld.fldFontSize;
            this.fld.fldSize = (int) General.makeLabelLineSize(new_Size);
        }
        else if (f_size == 0)
        {
            f_size = (fb != null) ? fb.lineHeight : 0;

            // Render hosts have no lineHeight, so they, like a zero lineHeight, fall back to 20.
            if(f_size == 0) f_size = 20;

            this.fld.fldSize = (int) f_size;
            new_Size = General.makeLabelFontSiz(f_size);
        }
        else
        {
            this.fld.fldSize = (int) f_size;
            new_Size = General.makeLabelFontSiz(f_size);
        }

        // min size we can show
        if(new_Size < 12F) new_Size = 12F;

        // set font adj
        this.lblText.setTextSize(new_Size);
        //noinspection MagicConstant
        this.lblText.setTypeface(null,this.fld.fldStyle);

        // set color is avail
        if (this.fld.fldColor.equals("")) this.fld.fldColor = "#000000";
        // An empty colour becomes black, and the string "-1" leaves the current text colour alone.
        if(!this.fld.fldColor.equals("-1"))
            this.lblText.setTextColor(Color.parseColor(this.fld.fldColor));

        //Width Calculation

        RelativeLayout.LayoutParams rlp;

        // Wrapping applies only when the estimated text width at the chosen font size exceeds
        // fldWidth and wrapping is requested or already stored; then width is fixed at fldWidth
        // plus 20 dp and height wraps, otherwise both dimensions wrap the content.
        if (((General.getLabelWidth(this.fld.fldText, new_Size) > this.fld.fldWidth) && (do_wrap || General.boolWithNumber(this.fld.fldLabelWrapText))))
        {
            // Saving the flag keeps the label wrapping on later passes, even if do_wrap is false
            // then.
            if(do_wrap) this.fld.fldLabelWrapText = General.numberWithBool(true);
            rlp = new RelativeLayout.LayoutParams(
                Utilities.dpToPx(this.fld.fldWidth + 20), ViewGroup.LayoutParams.WRAP_CONTENT
            );
            rlp.setMargins(
                Utilities.dpToPx(this.fld.fldX), Utilities.dpToPx(this.fld.fldY), 0, 0
            );

            setLayoutParams(rlp);
            measure(MeasureSpec.UNSPECIFIED,MeasureSpec.UNSPECIFIED);
        }
        else
        {
            rlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            rlp.setMargins(
                Utilities.dpToPx(this.fld.fldX), Utilities.dpToPx(this.fld.fldY), 0, 0
            );
            setLayoutParams(rlp);
            measure(MeasureSpec.UNSPECIFIED,MeasureSpec.UNSPECIFIED);
        }
    }

    // this forces the as is size
    public void fitAsIs()
    {
        // As-is labels keep their natural wrapped size and only take the position margins;
        // buildFieldDimensions skips fitLabelField for them, so font and colour from the field are
        // not applied.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        rlp.setMargins(Utilities.dpToPx(this.fld.fldX), Utilities.dpToPx(this.fld.fldY), 0,0);
        setLayoutParams(rlp);
        measure(MeasureSpec.UNSPECIFIED,MeasureSpec.UNSPECIFIED);
    }

    // set the enabled/disabled state
    public void setDisabled(boolean is_disabled)
    {
        setEnabled(! is_disabled);
        // Disabled labels fade to 30% opacity.
        setAlpha((is_disabled) ? 0.3f : 1.0f);
    }

    // place the given background color when selected
    public void setState(boolean bSelect, int color)
    {
        // Unselected resets to transparent, which also removes a separator's bar colour.
        setBackgroundColor((! bSelect) ? Color.TRANSPARENT : color);
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // In the form builder with preview off, every touch is intercepted so children such as
        // lblText never receive it and it goes to this view's own onTouchEvent; in the renderer or
        // in preview, children get touches normally.
        return fb != null && ! fb.previewOn;
    }

    @Override public void onClick(View v)
    {

    }

    @Override public boolean onTouch(View v, MotionEvent event)
    {
        return false;
    }
}
