/*
 * A custom dialog anchored to the bottom of the screen, with a title, a message, an OK label and a
 * Cancel label. An optional read-only list can be added. The setters store values in fields, and
 * onCreate copies them into the views when the dialog is first shown. Because of this, the setters
 * and setListener must be called before show(). The view binding fills the annotated fields and
 * routes taps on both labels to btnTapped. btnTapped runs the matching listener and then dismisses
 * the dialog.
 */
package com.quadetec.datatrakdirect.helpers;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.listeners.NListener;
import com.quadetec.datatrakdirect.listeners.PListener;

import java.util.Objects;

public class CAlert extends Dialog {
    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.lblMsg)
    TextView lblMsg;
    @BindView(R.id.lblOk)
    TextView lblOk;
    @BindView(R.id.lblCancel)
    TextView lblCancel;
    @BindView(R.id.rlContent)
    RelativeLayout rlContent;
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.llList)
    LinearLayout llList;
    @BindView(R.id.scrlList)
    ScrollView scrlList;
    private String title;
    private String message;
    private String pTitle;
    private String nTitle;
    private PListener pListener;
    private NListener nListener;
    /**
     * bNoCancel hides the Cancel label. bRo turns on the read-only list, which is filled from
     * arrValues.
     */
    private boolean bNoCancel;
    private boolean bRo;
    private String[] arrValues;

    public CAlert(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_calert);
        ButterKnife.bind(this);

        rlContent.setBackground(Common.bgDrawable(ContextCompat.getColor(getContext(),R.color.bg_color)));
        lblTitle.setBackground(Common.bgDrawable(ContextCompat.getColor(getContext(),R.color.seg_color)));

        // Both labels start visible, with OK in the oval style. This is then adjusted by whether a
        // Cancel title was given.
        lblCancel.setVisibility(View.VISIBLE);
        lblOk.setVisibility(View.VISIBLE);
        toggle(true);

        lblOk.setText(pTitle);
        // With no Cancel label, the styles swap, so OK takes the builder style in seg_color.
        if (bNoCancel) {
            lblCancel.setVisibility(View.GONE);
            toggle(false);
        } else lblCancel.setText(nTitle);
        // A null title hides the title bar entirely.
        lblTitle.setVisibility(title != null ? View.VISIBLE : View.GONE);
        lblTitle.setText(title);
        lblMsg.setText(message);
        llList.setVisibility(bRo ? View.VISIBLE : View.GONE);
        scrlList.setVisibility(bRo ? View.VISIBLE : View.GONE);
        // Each value is added twice: as a TextView row in the scrollable llList, and through an
        // adapter on listView.
        if (bRo) {
            for (String s: arrValues) {
                TextView tv = new TextView(getContext());
                tv.setText(s);
                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
                llList.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.simple_spinner_item,arrValues );
            listView.setAdapter(adapter);
        }
    }

    /**
     * Gives one label the builder style in seg_color and the other the oval style. true puts the
     * oval on OK, and false puts it on Cancel.
     */
    private void toggle(boolean tf) {
        if (tf) {
            General.makeBuilderButton(lblCancel, ContextCompat.getColor(getContext(),R.color.seg_color));
            General.makeOvalButton(lblOk);
        } else {
            General.makeBuilderButton(lblOk, ContextCompat.getColor(getContext(),R.color.seg_color));
            General.makeOvalButton(lblCancel);
        }
    }

    /**
     * Changes only the text. The button titles and the cancel state stay as they were.
     */
    public void setAlert(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public void showAlert(String title, String message) {
        this.title = title;
        this.message = message;
        this.pTitle = getContext().getString(R.string.ok);
        this.bNoCancel = true;
    }

    public void setButtons(String pTitle, String nTitle) {
        this.pTitle = pTitle;
        this.nTitle = nTitle;
        // Passing null for the negative title hides Cancel. For example, setButtons("Yes", null)
        // shows only "Yes".
        this.bNoCancel = (nTitle == null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Places the dialog at the bottom, requests full width and wrapped height, and clears the
        // window background so the rounded content shows through.
        Objects.requireNonNull(getWindow()).setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * Read-only mode always has a single OK button. The message text is fixed and not taken from
     * resources.
     */
    public void showRoAlert(String[] values) {
        this.title = getContext().getString(R.string.this_is_read_only_form);
        this.message = String.format("%s","This form is read only. The following table lists the reasons why:");
        this.pTitle = getContext().getString(R.string.ok);
        this.bNoCancel = true;
        this.bRo = true;
        this.arrValues = values;
    }

    @OnClick({R.id.lblOk, R.id.lblCancel})
    void btnTapped(View v) {
        // With no listeners, either button just dismisses.
        if (pListener == null && nListener == null && v.getId() == R.id.lblOk) {
            dismiss();
            return;
        }
        if (pListener == null && nListener == null) { dismiss(); return; }
        // Each button runs only its own listener, if set.
        if (v.getId() == R.id.lblOk && pListener != null) pListener.onClick();
        else if (v.getId() == R.id.lblCancel && nListener != null) nListener.onClick();
        dismiss();
        // Runs after dismiss and restyles the labels so the tapped one gets the oval style. A
        // re-shown instance keeps that look, since onCreate does not run again.
        toggle(v.getId() == R.id.lblOk);
    }

    /**
     * Either listener may be null. A tap on a label whose listener is null just dismisses the
     * dialog.
     */
    public void setListener(PListener pListener, NListener nListener) {
        this.pListener = pListener;
        this.nListener = nListener;
    }
}
