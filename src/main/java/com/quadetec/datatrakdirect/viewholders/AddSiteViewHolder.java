package com.quadetec.datatrakdirect.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;

/**
 * Row of a title, a detail line and an include switch, used to pick studies, sites and areas.
 */
public class AddSiteViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.layoutRow) public CardView layoutRow;
    @BindView(R.id.lblTitle) public TextView lblTitle;
    @BindView(R.id.lblDetail) public TextView lblDetail;
    @BindView(R.id.swInclude) public CustomSwitch swInclude;

    public AddSiteViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }
}
