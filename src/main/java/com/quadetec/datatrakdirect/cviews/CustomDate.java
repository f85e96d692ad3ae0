/*
 * A form field for picking a date or time: it shows a non-editable text box with a clear button
 * and a calendar button, and fills the box from system picker dialogs. The views are either built
 * in code, when the cdType attribute is set, or inflated from the tool_date layout. The
 * four-argument init must run before the first tap, because it supplies the dialog context, the
 * date and time patterns and the timeType that onClick switches on. The text written by a dialog
 * is read back on the next tap, so that the dialog opens at the value already shown.
 */
package com.quadetec.datatrakdirect.cviews;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.ikovac.timepickerwithseconds.MyTimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CustomDate extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    /**
     * Selects the dialog in onClick: 1 or 2 open a date dialog then a time dialog, 3 opens hour
     * and minute, 4 adds seconds, and any other value, including the unset 0, opens a date dialog
     * only.
     */
    private int timeType;
    private String dateFmtX, timeFmtX;

    // Declare components
    private EditText txtDate;
    private RelativeLayout rl_field;
    /**
     * Read only inside the four-argument init, so setNoErase has an effect only when it is called
     * before that init.
     */
    private boolean bNoErase;

    /**
     * type stays -1 when cdType is absent, which selects the inflated layout; any other value
     * selects the built-in-code design and makes setError do nothing. textSize is in sp, defaults
     * to 13, and is applied only by the built-in-code design.
     */
    private final int type, textColor, textSize;
    private final String title;

    private ImageButton btnEraser;

    public CustomDate(Context context) {
        this(context, null);
    }

    public CustomDate(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomDate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Every attribute must be read before the recycle call below, because the TypedArray may
        // not be used after it is recycled.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomDate);

        type = a.getInteger(R.styleable.CustomDate_cdType, -1);
        textColor = a.getInteger(R.styleable.CustomDate_cdTextColor, Color.WHITE);
        textSize = a.getInteger(R.styleable.CustomDate_cdTextSize, 13);
        title = a.getString(R.styleable.CustomDate_cdTitle);

        a.recycle();

        if (type != -1) {
            customDesign();
        } else {
            init(context);
        }
    }

    private void customDesign() {
        GradientDrawable outline = new GradientDrawable();
        outline.setCornerRadius(Utilities.dpToPx(2));
        outline.setColor(ContextCompat.getColor(getContext(), R.color.card_color));
        outline.setStroke(Utilities.dpToPx(1), ContextCompat.getColor(getContext(), R.color.text_color));

        // In the built-in-code design the whole view stands in as the field container, so rl_field
        // is set on both construction paths.
        this.rl_field = this;

        LinearLayout mLinearLayout = new LinearLayout(getContext());

        mLinearLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout relativeLayout = new RelativeLayout(getContext());

        LayoutParams relBtnP = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageButton mImageButton = new ImageButton(getContext());

        // Because this icon is not clickable, a tap on it reaches the buttons row, whose listener
        // opens the picker.
        mImageButton.setClickable(false);
        mImageButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.calendar));
        mImageButton.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.title_color));

        int padding = Utilities.dpToPx(2);

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setMinimumHeight(Utilities.dpToPx(25));
        buttons.setMinimumWidth(Utilities.dpToPx(25));
        buttons.setGravity(Gravity.CENTER_VERTICAL);
        // The id is what START_OF refers to when the text box is placed to its left, so the two
        // values must stay equal.
        buttons.setId(101);

        LinearLayout.LayoutParams eraserLp = new LinearLayout.LayoutParams(Utilities.dpToPx(14), Utilities.dpToPx(14));

        ImageButton eraser = new ImageButton(getContext());
        btnEraser = eraser;

        // setOnClickListener, set further down, turns clicking back on for the eraser, so a tap on
        // it clears the text and does not reach the row.
        eraser.setClickable(false);
        eraser.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_clear_val));
        eraser.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.title_color));

        buttons.addView(eraser, eraserLp);

        View view = new View(getContext());

        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.darkGray));

        LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(Utilities.dpToPx(1), Utilities.dpToPx(24));
        dividerLp.setMargins(Utilities.dpToPx(3), 0, Utilities.dpToPx(3), 0);

        buttons.addView(view, dividerLp);

        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(Utilities.dpToPx(18), Utilities.dpToPx(18));
        buttonLayoutParams.setMargins(0, 0, Utilities.dpToPx(2), 0);

        buttons.addView(mImageButton, buttonLayoutParams);

        relBtnP.addRule(ALIGN_PARENT_END);

        relativeLayout.addView(buttons, relBtnP);

        // Taps anywhere on the row open the picker, apart from taps on the eraser, which has its
        // own listener.
        buttons.setOnClickListener(this);

        if (title != null) {
            TextView titleTv = new TextView(getContext());
            titleTv.setText(title);
            titleTv.setTextSize(13);
            titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
            titleTv.setPadding(0, 0, 0, Utilities.dpToPx(1));
            mLinearLayout.addView(titleTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        txtDate = new EditText(getContext());

        txtDate.setBackgroundColor(Color.TRANSPARENT);
        txtDate.setPadding(padding, padding, padding, padding);

        txtDate.setTextSize(textSize);
        // Not focusable, so no keyboard opens and the text changes only through the dialogs, the
        // eraser or setText.
        txtDate.setFocusable(false);
        txtDate.setMinimumHeight(Utilities.dpToPx(25));

        LayoutParams edLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utilities.dpToPx(25));
        edLp.addRule(START_OF, 101);
        relativeLayout.setMinimumWidth(Utilities.dpToPx(110));
        relativeLayout.addView(txtDate, edLp);
        relativeLayout.setPadding(padding, padding, padding, padding);
        relativeLayout.setBackground(outline);

        eraser.setOnClickListener(view1 -> txtDate.setText(null));

        mLinearLayout.addView(relativeLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utilities.dpToPx(25)));

        addView(mLinearLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void init(Context context) {
        // Inflating with this view as the root attaches the layout's children directly to it, so
        // findViewById below searches inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.tool_date, this);

        btnEraser = view.findViewById(R.id.btnClear);
        ImageButton btnDate = view.findViewById(R.id.btnChoose);
        txtDate = view.findViewById(R.id.txtDate);
        rl_field = view.findViewById(R.id.rl_field);

        btnDate.setOnClickListener(this);

        btnDate.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.title_color));
        btnEraser.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.title_color));

        btnEraser.setOnClickListener(view1 -> txtDate.setText(null));
    }

    /**
     * mContext, the patterns and timeType are used only when a dialog opens; with no call here,
     * onClick falls to the date-only case with null values.
     */
    public void init(Context mContext, String dateFmtX, String timeFmtX, int timeType) {
        this.mContext = mContext;
        this.dateFmtX = dateFmtX;
        this.timeType = timeType;
        this.timeFmtX = timeFmtX;

        if (this.bNoErase) {
            btnEraser.setVisibility(GONE);
        }
    }


    public void setText(String value) {
        txtDate.setText(value);
    }

    public String getText() {
        // After the eraser runs, this returns an empty string, because setText(null) on an
        // EditText shows empty text.
        return txtDate.getText().toString();
    }

    public void setTint(int color) {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Locale.US keeps month and day names, and the digits, in one fixed form, so that the same
     * pattern can parse the text back on the next tap.
     */
    private void showDatePicker(final String dateFmtX) {
        Calendar calDate = Calendar.getInstance();
        final SimpleDateFormat sdf = new SimpleDateFormat(dateFmtX, Locale.US);

        // Blank text, or a null result from the parse, leaves the dialog opening on today's date.
        Date date = txtDate.getText().toString().trim().isEmpty() ? null : CommonFunctions.dateFromStirng(txtDate.getText().toString(), dateFmtX);

        if (date != null)
            calDate.setTime(date);

        // The month index is zero-based, as in Calendar, so index 2 formats as 03 under the
        // pattern MM. Only the date fields are set; the time of day stays at the current time.
        new DatePickerDialog(mContext, (datePicker, i, i1, i2) -> {
            Calendar calendar = Calendar.getInstance();
            calendar.set(i, i1, i2);

            txtDate.setText(sdf.format(calendar.getTime()));
            setError(false);
        },
                calDate.get(Calendar.YEAR), calDate.get(Calendar.MONTH), calDate.get(Calendar.DAY_OF_MONTH))
                .show();
    }

    private void showTimePicker(final String timeFmtX) {
        // incoming only seeds the dialog's start time. calTime starts at now, so any date part in
        // the pattern prints today's date.
        Calendar incoming = Calendar.getInstance();
        Calendar calTime = Calendar.getInstance();

        final SimpleDateFormat sdf = new SimpleDateFormat(timeFmtX, Locale.US);

        Date date = txtDate.getText().toString().trim().isEmpty() ? null : CommonFunctions.dateFromStirng(txtDate.getText().toString(), timeFmtX);
        if (date != null)
            incoming.setTime(date);

        TimePickerDialog.OnTimeSetListener listener = (timePicker, i, i1) -> {
            calTime.set(Calendar.HOUR_OF_DAY, i);
            calTime.set(Calendar.MINUTE, i1);
            // An unset seconds field is computed as 0, so a pattern containing ss prints 00.
            calTime.clear(Calendar.SECOND);

            txtDate.setText(sdf.format(calTime.getTime()));

            setError(false);
        };

        // The last argument false shows the dialog in 12-hour form with AM/PM, while the pattern
        // alone decides how the text is written.
        new TimePickerDialog(mContext, listener, incoming.get(Calendar.HOUR_OF_DAY), incoming.get(Calendar.MINUTE), false).show();
    }

    private void showTimeSecondsPicker(final String timeFmtX) {
        Calendar cal2Use = Calendar.getInstance();
        Calendar cal2Set = Calendar.getInstance();

        final SimpleDateFormat sdf = new SimpleDateFormat(timeFmtX, Locale.US);

        // As in the other pickers, blank or unparseable text leaves the dialog starting at the
        // current time.
        Date date = txtDate.getText().toString().trim().isEmpty() ? null : CommonFunctions.dateFromStirng(txtDate.getText().toString(), timeFmtX);
        if (date != null)
            cal2Use.setTime(date);

        MyTimePickerDialog.OnTimeSetListener listener = (timePicker, hours, minutes, seconds) -> {
            cal2Set.set(Calendar.HOUR_OF_DAY, hours);
            cal2Set.set(Calendar.MINUTE, minutes);
            cal2Set.set(Calendar.SECOND, seconds);

            txtDate.setText(sdf.format(cal2Set.getTime()));

            setError(false);
        };

        new MyTimePickerDialog(mContext, listener, cal2Use.get(Calendar.HOUR_OF_DAY), cal2Use.get(Calendar.MINUTE), cal2Use.get(Calendar.SECOND), true).show();
    }

    private void showCustomDatePicker(final String dateFmt, final String timeFmt) {
        Calendar calIncoming = Calendar.getInstance();
        Calendar calSettable = Calendar.getInstance();

        // Patterns dd/MM/yyyy and HH:mm join as dd/MM/yyyy HH:mm, which both parses the current
        // text and formats the result.
        final String format = String.format("%s %s", dateFmt, timeFmt);

        Date date = txtDate.getText().toString().trim().isEmpty() ? null : CommonFunctions.dateFromStirng(txtDate.getText().toString(), format);
        if (date != null)
            calIncoming.setTime(date);

        new DatePickerDialog(mContext, (datePicker, i, i1, i2) -> {
            // The chosen date is kept in calSettable, and the text is written only once the time
            // dialog is confirmed, so cancelling the time dialog leaves the text as it was.
            calSettable.set(i, i1, i2);

            TimePickerDialog.OnTimeSetListener listener = (timePicker, i3, i4) -> {
                calSettable.set(Calendar.HOUR_OF_DAY, i3);
                calSettable.set(Calendar.MINUTE, i4);

                String val = new SimpleDateFormat(format, Locale.US).format(calSettable.getTime());

                txtDate.setText(val);

                setError(false);
            };

            // The time dialog opens at the time parsed from the existing text, or at the current
            // time when there is none.
            new TimePickerDialog(mContext, listener, calIncoming.get(Calendar.HOUR_OF_DAY), calIncoming.get(Calendar.MINUTE), false).show();

        },
                calIncoming.get(Calendar.YEAR), calIncoming.get(Calendar.MONTH), calIncoming.get(Calendar.DAY_OF_MONTH))
                .show();

    }

    public void setError(boolean error) {
        int drawable;

        // The built-in-code design has its own outline drawable, so error marking applies only to
        // the inflated layout.
        if (type != -1)
            return;

        if (error) {
            drawable = R.drawable.error_box_white;
        } else {
            drawable = R.drawable.empty_box;
        }

        rl_field.setBackground(ContextCompat.getDrawable(getContext(), drawable));
    }

    @Override
    public void onClick(View v) {
        try {
            // Cases 1 and 2 both lead to the combined date-and-time picker.
            switch (timeType) {

                case 1:
                    showCustomDatePicker(dateFmtX, timeFmtX);
                    break;
                case 3:
                    showTimePicker(timeFmtX);
                    break;
                case 4:
                    showTimeSecondsPicker(timeFmtX);
                    break;
                case 2:
                    showCustomDatePicker(dateFmtX, timeFmtX);
                    break;
                default:
                    showDatePicker(dateFmtX);
                    break;
            }
        } catch (Exception con) {
            // A failure while opening a dialog is only logged, so the tap has no visible effect.
            Log.e("CustomDate", con.toString());
        }
    }

    /**
     * Must come before the four-argument init to hide the eraser, since that init is the only
     * place the flag is read.
     */
    public void setNoErase(boolean noErase) {
        this.bNoErase = noErase;
    }
}
