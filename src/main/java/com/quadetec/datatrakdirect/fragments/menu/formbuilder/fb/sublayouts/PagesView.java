/*
 * Shows a floating card that lists the pages of the form held by an FB_Fragment and lets the user
 * add, rename, delete and switch pages. After construction, init must be called, since the
 * adapter, swipe buttons and button colours all read the fragment and its Info. Deletions, renames
 * and successful adds change fb.f.pages and the form itself. Renames and deletions also mark the
 * form as needing a save and record an undo step before the list is refreshed. Tapping a page
 * hands its index to the fragment and removes this card from its parent.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.sublayouts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.SwipeHelper;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.models.Page;
import com.quadetec.datatrakdirect.viewholders.CardViewHolder;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

public class PagesView extends CardView {
    private TableAdapter adapter;
    private final int padding = Utilities.dpToPx(5);

    @BindView(R.id.cardPages)
    CardView cardPages;
    @BindView(R.id.errPageName)
    TextInputLayout errPageName;
    @BindView(R.id.txtPageName)
    EditText txtPageName;
    @BindView(R.id.lblAddPage)
    TextView lblAddPage;
    @BindView(R.id.lblDeletePage)
    TextView lblDeletePage;
    @BindView(R.id.tablePages)
    RecyclerView tablePages;
    @BindView(R.id.lblError)
    TextView lblError;
    private LinearLayout.LayoutParams params;
    private FB_Fragment fb;
    private Info info;
    /**
     * True while the add button acts as Save for selPage after an Edit swipe.
     */
    private boolean isEdit;
    private Page selPage;

    /**
     * Inflates layout_add_page into this card and binds its views. The card is 250dp wide, or
     * 350dp on tablets, with RelativeLayout params aligned to the parent's end.
     */
    public PagesView(Context context) {
        super(context);
        View view = inflate(context, R.layout.layout_add_page, this);
        ButterKnife.bind(this, view);

        int w = 250;
        if (Utilities.isTablet(getContext())) w = 350;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utilities.dpToPx(w), ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        lp.setMargins(padding, padding, padding, padding);
        setLayoutParams(lp);
        setCardElevation(Utilities.dpToPx(10));

        lblError.setVisibility(GONE);
    }

    /**
     * Must run before the card is used: it stores the fragment whose pages the table reads, then
     * builds the table and swipe actions.
     */
    public void init(FB_Fragment fb) {
        this.fb = fb;
        info = this.fb.getInfo();
        addPages();

        General.makeBuilderButton(lblAddPage, info.segColor);
        General.makeBuilderButton(lblDeletePage, info.segColor);
    }

    /*
     * Add Pages
     * */
    private void addPages() {
        cardPages.setClickable(true);
        // One params instance with 1dp margins is shared by every row title.
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int pad = Utilities.dpToPx(1);
        params.setMargins(pad, pad, pad, pad);

        adapter = new TableAdapter();
        // The adapter reads fb.f.pages directly, so it is notified after a page is added.
        CommonFunctions.decorateTable(getContext(), 0, tablePages, adapter);

        // Each swiped row offers two buttons: X deletes the page at the swiped position, and Edit
        // loads it into the name field for renaming.
        new SwipeHelper(getContext(), tablePages) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> list) {
                list.add(new UnderlayButton(
                        "X",
                        ContextCompat.getColor(PagesView.this.getContext(), R.color.deleteColor),
                        PagesView.this::deletePage
                ));
                list.add(new UnderlayButton(
                        PagesView.this.getString(R.string.edit),
                        Color.parseColor("#72AF25"),
                        pos -> {
                            isEdit = true;
                            editTapped(pos);
                        }
                ));
            }
        };

        txtPageName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Typing hides any earlier validation message.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lblError.setVisibility(GONE);
            }
        });
    }

    /**
     * Loads the page into the text box and relabels the add button as Save; addPageTapped then
     * writes the new title into this same Page object.
     */
    private void editTapped(int pos) {
        selPage = fb.f.pages.get(pos);
        lblAddPage.setText(getContext().getString(R.string.save));
        txtPageName.setText(selPage.pageTitle);
    }

    private void deletePage(int index) {
        // A form keeps at least one page.
        if (fb.f.pages.size() <= 1) {
            // Rebinds the rows without removing anything, leaving the last page in place.
            adapter.notifyDataSetChanged();
            return;
        }
        // fb.f.pages is shared with the fragment, so removal changes the form itself. Deleting the
        // page on screen shows the first page instead.
        boolean bCurrent = fb.currPage == index;
        fb.f.pages.remove(index);
        if (bCurrent) {
            fb.currPage = -1;
            fb.pageTapped(0);
        } else if (fb.currPage > index) {
            fb.currPage--;
        }
        fb.saveNeeded = true;
        fb.addUndo();
        adapter.notifyDataSetChanged();
    }

    private class TableAdapter extends RecyclerView.Adapter<CardViewHolder> {
        @NonNull
        @Override
        public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_text_detail, parent, false);
            return new CardViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CardViewHolder viewHolder, int position) {
            Page page = fb.f.pages.get(position);
            viewHolder.lblTitle.setText(page.pageTitle);
            viewHolder.lblTitle.setGravity(Gravity.CENTER);
            viewHolder.lblTitle.setPadding(padding, padding + padding, padding, padding + padding);
            viewHolder.lblTitle.setLayoutParams(params);

            viewHolder.lblTitle.setTextColor(Color.WHITE);
            // The row id carries its position, so the click listener below can pass it to
            // pageTapped.
            viewHolder.row.setId(position);
            viewHolder.line.setVisibility(GONE);

            viewHolder.row.setOnClickListener(v -> pageTapped(v.getId()));

            // The page currently shown in the fragment is drawn dark blue, the others light blue.
            int aColor = fb.currPage == position ? R.color.dk_blue : R.color.lt_blue;
            viewHolder.lblTitle.setBackground(background(ContextCompat.getColor(getContext(), aColor)));
        }

        @Override
        public int getItemCount() {
            return fb.f.pages != null ? fb.f.pages.size() : 0;
        }
    }

    private GradientDrawable background(int color) {
        GradientDrawable gDrawable = new GradientDrawable();
        gDrawable.setColor(color);
        gDrawable.setCornerRadius(Utilities.dpToPx(4));
        return gDrawable;
    }

    private String getString(int resId) {
        return getContext().getString(resId);
    }

    @OnClick(R.id.lblAddPage)
    public void addPageTapped() {
        // Casts the context to Activity, so this card must be created with an Activity context.
        Common.hideKeyboard((Activity) getContext());
        // In edit mode the title is saved onto selPage and the card returns to add mode.
        if (isEdit) {
            selPage.pageTitle = txtPageName.getText().toString();
            fb.saveNeeded = true;
            fb.addUndo();
            adapter.notifyDataSetChanged();
            lblAddPage.setText(getString(R.string.add));
            txtPageName.setText(null);
            isEdit = false;
        } else {
            String title = txtPageName.getText().toString();
            // New titles must be non-blank and must not match an existing title. Matching ignores
            // case and outer spaces, so " Intro " clashes with "intro".
            if (title.trim().isEmpty()) {
                lblError.setVisibility(VISIBLE);
                lblError.setText(String.format("* %s", "Page name required."));
                return;
            }
            if (isPageTitleExist(title)) {
                lblError.setVisibility(VISIBLE);
                lblError.setText(String.format("* %s", "Page title is already exist."));
                return;
            }

            // The fragment decides whether the page is added; only on success is the list
            // refreshed and scrolled to the new last row.
            if (fb.addNewPage(title)) {
                adapter.notifyDataSetChanged();
                tablePages.scrollToPosition(fb.f.pages.size() - 1);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the fragment and Info once the card leaves the window, so the detached card
        // keeps no reference to them.
        fb = null;
        info = null;
    }

    private void pageTapped(int index) {
        fb.pageTapped(index);
        // Closes the card after switching pages by removing it from whatever parent holds it.
        ViewGroup view = (ViewGroup) getParent();
        if (view != null)
            view.removeView(this);
    }

    private boolean isPageTitleExist(String newTitle) {
        for (Page page : fb.f.pages) {
            if (page.pageTitle.toLowerCase().trim().equals(newTitle.toLowerCase().trim())) {
                return true;
            }
        }
        return false;
    }
}
