package com.quadetec.datatrakdirect.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.SvCheckBox;

/**
 * Action item row: status icon, title, description, a selection check box and an unlock button
 * that stays hidden until a row needs unlocking.
 */
public class AAReportViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.layoutRow) public CardView layoutRow;
    @BindView(R.id.btnStatus) public ImageButton btnStatus;
    @BindView(R.id.lblTitle) public TextView lblTitle;
    @BindView(R.id.lblDesc1) public TextView lblDesc1;
    @BindView(R.id.checkbox) public SvCheckBox checkbox;
    @BindView(R.id.btnUnlock) public ImageButton btnUnlock;

    public AAReportViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }
}
