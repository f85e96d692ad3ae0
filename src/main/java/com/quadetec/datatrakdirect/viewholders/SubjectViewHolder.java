/*
 * Holds the views of one subject row: a container, four labels and a site status button, all
 * filled by id when the holder is built.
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

public class SubjectViewHolder extends RecyclerView.ViewHolder {

	@BindView(R.id.layoutRow) public LinearLayout layoutRow;
	@BindView(R.id.lblDate) public TextView lblDate;

	@BindView(R.id.lblSubjectId) public TextView lblSubjectId;
	/**
	 * The field name lblCrfs maps to the id spelled lblCRFs; renaming either side must keep this
	 * pairing.
	 */
	@BindView(R.id.lblCRFs) public TextView lblCrfs;
	@BindView(R.id.lblSiteName) public TextView lblSiteName;

	@BindView(R.id.imgSiteStatus) public ImageButton imgSiteStatus;


	public SubjectViewHolder(View itemLayoutView) {
		super(itemLayoutView);

		// After this call all six fields point at views inside itemLayoutView; a missing id makes
		// construction fail.
		ButterKnife.bind(this, itemLayoutView);
	}
}
