/*
 * Holds the single layoutRow container of an empty-list row; ButterKnife sets it during
 * construction, so it is usable once the constructor returns.
 */
package com.quadetec.datatrakdirect.viewholders;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quadetec.datatrakdirect.R;

public class EmptyViewHolder extends RecyclerView.ViewHolder
{

    @BindView(R.id.layoutRow) public LinearLayout layoutRow;

    public EmptyViewHolder(View view)
    {
        super(view);
        ButterKnife.bind(this, view);
    }

}
