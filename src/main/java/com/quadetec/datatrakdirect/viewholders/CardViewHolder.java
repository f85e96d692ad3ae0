package com.quadetec.datatrakdirect.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;

/**
 * Card row of a title, an optional detail line, an include switch (hidden until a screen shows it)
 * and a bottom separator line.
 */
public class CardViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.row) public CardView row;
    @BindView(R.id.lblTitle) public TextView lblTitle;
    @BindView(R.id.lblDetail) public TextView lblDetail;
    @BindView(R.id.line) public View line;
    @Nullable @BindView(R.id.swInclude) public CustomSwitch swInclude;

    public CardViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }
}
