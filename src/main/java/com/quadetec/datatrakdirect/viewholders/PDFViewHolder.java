/*
 * Holds the image button, title and RelativeLayout row of one list item so an adapter can fill it;
 * ButterKnife.bind sets the three fields in the constructor.
 */
package com.quadetec.datatrakdirect.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quadetec.datatrakdirect.R;

public class PDFViewHolder extends RecyclerView.ViewHolder {


    @BindView(R.id.btnImage)
    public ImageButton btnImage;

    @BindView(R.id.lblTitle)
    public TextView lblTitle;

    @BindView(R.id.layoutRow)
    public RelativeLayout layoutRow;

    /* Constructor */

    public PDFViewHolder(View itemView) {
        super(itemView);

        // The fields stay null until this call returns.
        ButterKnife.bind(this, itemView);
    }
}
