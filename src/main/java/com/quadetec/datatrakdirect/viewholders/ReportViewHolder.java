/*
 * Holds the views of one report row: a container, four text lines and a status button, kept so a
 * RecyclerView adapter can reuse them.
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

public class ReportViewHolder extends RecyclerView.ViewHolder {

	/**
	 * Each field is filled by id from the item layout when the constructor calls bind, so the
	 * layout must define all six ids.
	 */
	@BindView(R.id.layoutRow) public LinearLayout layoutRow;
	@BindView(R.id.lblRow1) public TextView lblRow1;
	@BindView(R.id.lblRow2) public TextView lblRow2;
	@BindView(R.id.lblRow3) public TextView lblRow3;
	@BindView(R.id.lblRow4) public TextView lblRow4;
	@BindView(R.id.btnStatus) public ImageButton btnStatus;


	public ReportViewHolder(View itemLayoutView) {
		super(itemLayoutView);

		// Binding runs after super so the item view is already stored; until this returns, every
		// annotated field is still null.
		ButterKnife.bind(this, itemLayoutView);
	}
}
