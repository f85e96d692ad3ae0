/*
 * Shows a modal success or error message as a dialog fragment. showMessage stores the status and
 * text, and it must be called before the dialog is created because configure reads them once the
 * activity exists. The status picks the success or error color, the tick or cancel icon and the
 * title "Yay!" or "Oops!".
 */
package com.quadetec.datatrakdirect.cviews;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;

import java.util.Objects;

public class CustomAlert extends DialogFragment {
    @BindView(R.id.lblDone)
    TextView lblDone;
    @BindView(R.id.statusView)
    LinearLayout statusView;
    @BindView(R.id.btnStatus)
    ImageButton btnStatus;
    @BindView(R.id.llContent)
    LinearLayout llContent;
    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.lblDesc)
    TextView lblDesc;

    private boolean status;

    private String msg;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.custom_alert,container,false);
        ButterKnife.bind(this,v);
        return v;
    }

    /**
     * Makes the window background transparent so only the rounded drawables show, and turns off
     * cancelling so the Done label is the only way to close the dialog.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Objects.requireNonNull(getDialog()).getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        configure();
    }

    /**
     * Gives the content a 5dp rounded bg_color background, then tints the status strip, the title
     * and the Done button with the status color.
     */
    private void configure() {
        setBackground(ContextCompat.getColor(requireContext(),R.color.bg_color),llContent,5);
        int color = ContextCompat.getColor(requireContext(),status?R.color.successColor:R.color.errorColor);
        statusView.setBackgroundColor(color);
        btnStatus.setBackground(ContextCompat.getDrawable(requireContext(),status?R.drawable.tick:R.drawable.cancel));
        lblTitle.setTextColor(color);
        lblTitle.setText(String.format("%s",status?"Yay!":"Oops!"));
        lblDesc.setText(msg);
        General.makeRoundButton(lblDone,color);
        // The strip is measured first because it has no size yet; half its measured height is
        // passed as the radius, which setBackground treats as dp.
        statusView.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
        int r = statusView.getMeasuredHeight()/2;
        setBackground(color,statusView,r);
    }

    /**
     * Only stores the values, so calling it after the dialog is configured changes nothing on
     * screen.
     */
    public void showMessage(boolean status,String msg) {
        this.status = status;
        this.msg = msg;
    }

    @OnClick(R.id.lblDone)
    void doneTapped() {
        dismiss();
    }

    /**
     * Fills the view with the given color and a 2dp bg_color outline; the radius is taken in dp
     * and converted to pixels.
     */
    private void setBackground(int color, View v, int radius) {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(Utilities.dpToPx(radius));
        gd.setColor(color);
        gd.setStroke(Utilities.dpToPx(2), ContextCompat.getColor(requireContext(), R.color.bg_color));
        v.setBackground(gd);
    }
}
