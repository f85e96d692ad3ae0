/*
 * Keeps a form list row's labels, status and map buttons, and row container, all bound by
 * ButterKnife in the constructor.
 */
package com.quadetec.datatrakdirect.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quadetec.datatrakdirect.R;

public class FormViewHolder extends RecyclerView.ViewHolder {

    /**
     * Fields here take ids with other names: lblVisitName reads the view with id lblVisit, and
     * lblFormName below reads the one with id lblVisitName.
     */
    @BindView(R.id.lblVisit)
    public TextView lblVisitName;

    @BindView(R.id.lblVisitDate)
    public TextView lblVisitDate;

    @BindView(R.id.lblVisitName)
    public TextView lblFormName;

    @BindView(R.id.imgVisitStatus)
    public ImageButton imgVisitStatus;

    @BindView(R.id.imgMap)
    public ImageButton imgMap;

    @BindView(R.id.layoutRow)
    public LinearLayout layoutRow;

    public FormViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);

    }
}
