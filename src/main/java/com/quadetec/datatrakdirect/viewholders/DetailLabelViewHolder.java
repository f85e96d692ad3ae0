package com.quadetec.datatrakdirect.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.SvCheckBox;

/**
 * Card row with a title and a detail label. The image, check box and accessory button are only in
 * the layouts that hold them, and are null otherwise.
 */
public class DetailLabelViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.lblTitle) public TextView lblTitle;
    @BindView(R.id.lblDetail) public TextView lblDetail;
    @BindView(R.id.layoutRow) public CardView layoutRow;
    @Nullable @BindView(R.id.btnImage) public ImageButton btnImage;
    @Nullable @BindView(R.id.btnCheck) public SvCheckBox btnCheck;
    @Nullable @BindView(R.id.btnAccessory) public ImageButton btnAccessory;

    public DetailLabelViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }
}
