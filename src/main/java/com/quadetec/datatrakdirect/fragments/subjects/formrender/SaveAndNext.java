/*
 * Draws a bar under a rendered form page. Its label saves the form and moves on, while the left
 * and right arrows only change page. On construction it inflates save_next, binds its views and
 * finds the form fragment by tag in the hosting activity's fragment manager. Every later action
 * reads or sets that fragment's flags, pages and toolbar. The label's text depends on phone or
 * tablet, and the label shows only when the form is editable and may be saved as a draft.
 */
package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Page;

public class SaveAndNext extends RelativeLayout {

    /**
     * Stays null when no fragment carries the tag; adjustControls and both tap handlers then do
     * nothing.
     */
    private FormRenderFragment formFragment;
    @BindView(R.id.lblSaveNext) TextView lblSaveNext;

    public SaveAndNext(Context context) {
        this(context, null);
    }

    public SaveAndNext(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SaveAndNext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View view = inflate(context, R.layout.save_next, this);
        ButterKnife.bind(this, view);

        // The context must be a HomeActivity; any other context makes this cast throw.
        FragmentManager fragmentManager = ((HomeActivity) context).getSupportFragmentManager();
        formFragment = (FormRenderFragment) fragmentManager.findFragmentByTag("FormRenderFragment");
        adjustControls();
    }

    public void adjustControls() {
        if (formFragment != null) {
            if (!Utilities.isTablet(getContext())) {
                String listText = String.format("%s", "Save Draft and Next Page");
                lblSaveNext.setText(listText);
                General.makeBuilderButton(lblSaveNext, 0);
            } else {
                String listText = String.format("%s", "Save and Exit");
                lblSaveNext.setText(listText);
            }

            // Runs for both phone and tablet, so on a phone it restyles the label after the
            // branch's own makeBuilderButton call.
            General.makeBuilderButton(lblSaveNext, ContextCompat.getColor(getContext(), R.color.seg_color));
            if (!formFragment.bReadOnly && formFragment.bFormDraftEligible) {
                lblSaveNext.setVisibility(View.VISIBLE);
            } else {
                lblSaveNext.setVisibility(View.GONE);
            }
        }
    }

    @OnClick(R.id.lblSaveNext) public void saveAndNextTappped() {
        if (formFragment != null) {
            // The current page counts as last when it is the same object as the final entry of the
            // page list; an empty page list makes get(noPages - 1) throw.
            int noPages = formFragment.f.pages.size();
            Page lastPage = formFragment.f.pages.get(noPages - 1);

            if (lastPage == formFragment.p) {
                formFragment.saveForm();

                // Leave once the save is complete
                formFragment.bLeaveAfterSave = true;
            } else {
                // Save as a draft
                formFragment.bSaveAsDraft = true;
                // The draft flag is raised only around this save and cleared right after it, so
                // later saves are not drafts unless set again.
                formFragment.saveForm();
                formFragment.bSaveAsDraft = false;

                // Move to the next page
                formFragment.toolBar.navigateToNextPage();

                // Checked again after navigation, so the label becomes Save and Exit once
                // formFragment.p points at the last page.
                if (lastPage == formFragment.p) {
                    String listText = String.format("%s", "Save and Exit");
                    lblSaveNext.setText(listText);
                    General.makeBuilderButton(lblSaveNext, 0);
                }
            }
        }
    }

    @OnClick({R.id.btnLeftArrow, R.id.btnRightArrow}) void moveTapped(View view) {
        if (formFragment != null) {
            if (view.getId() == R.id.btnRightArrow) {
                formFragment.toolBar.navigateToNextPage();
            } else {
                formFragment.toolBar.navigateToPreviousPage();
            }
        }
    }

}
