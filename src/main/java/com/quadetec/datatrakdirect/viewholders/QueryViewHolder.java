/*
 * Holds the views of one query row in a RecyclerView list: selection checkbox, query button,
 * status view, identifying labels and date and age labels. The constructor binds them and sets a
 * starting state once per holder: the expand button hidden, the query button, checkbox and status
 * view shown, and the description at least 30 dp tall.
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
import com.quadetec.datatrakdirect.cviews.SvCheckBox;
import com.quadetec.datatrakdirect.helpers.Utilities;

public class QueryViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.row)
    public RelativeLayout row;

    @BindView(R.id.btnExpand)
    public ImageButton btnExpand;
    @BindView(R.id.cbSelect)
    public SvCheckBox cbSelect;
    @BindView(R.id.btnQuery)
    public ImageButton btnQuery;

    @BindView(R.id.lblID)
    public TextView lblID;
    @BindView(R.id.lblType)
    public TextView lblType;
    @BindView(R.id.lblField)
    public TextView lblField;
    @BindView(R.id.lblDescription)
    public TextView lblDescription;

    @BindView(R.id.vuStatus)
    public View vuStatus;

    @BindView(R.id.lblParticipant)
    public TextView lblParticipant;
    @BindView(R.id.lblSite)
    public TextView lblSite;
    @BindView(R.id.lblVisit)
    public TextView lblVisit;
    @BindView(R.id.lblForm)
    public TextView lblForm;

    @BindView(R.id.lblDate)
    public TextView lblDate;
    @BindView(R.id.lblAge)
    public TextView lblAge;

    /* Constructor */

    public QueryViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        // Initialise
        btnExpand.setVisibility(View.GONE);
        // Since this runs once per holder, not per row, an adapter that changes these visibilities
        // for one row must set them again for each recycled row.
        btnQuery.setVisibility(View.VISIBLE);
        cbSelect.setVisibility(View.VISIBLE);
        lblDescription.setMinimumHeight(Utilities.dpToPx(30));
        vuStatus.setVisibility(View.VISIBLE);
    }
}
