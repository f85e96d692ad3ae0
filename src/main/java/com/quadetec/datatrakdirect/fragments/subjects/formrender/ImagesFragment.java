/*
 * Keeps two pieces of state, the picture list fldImages and a set of selected grid positions, and
 * the grid adapter reads both on every redraw. Grid taps toggle a position in the set;
 * deleteImages() rebuilds the list without the selected positions, clears the set, redraws, and
 * passes the new list to the callback registered with setDialogResult().
 */
package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.Utilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Bottom sheet with an image field's pictures in a grid. A tap selects or deselects a picture;
 * the delete button (or the selection label) removes the selected ones and hands the remaining
 * list to the OnMyDialogResult callback, which redraws the field.
 */
public class ImagesFragment extends BottomSheetDialogFragment {

    public interface OnMyDialogResult {
        void finish(ArrayList<Bitmap> result);
    }

    @BindView(R.id.gridView)
    GridView gridView;
    @BindView(R.id.btnDelete)
    ImageButton btnDelete;
    @BindView(R.id.lblSel)
    TextView lblSel;

    /**
     * Set by the caller before the sheet is shown; a null value becomes an empty list in
     * setupDialog().
     */
    public ArrayList<Bitmap> fldImages;
    /**
     * Positions index into fldImages, so the set must be cleared whenever the list is rebuilt, as
     * deleteImages() does.
     */
    private final Set<Integer> selected = new HashSet<>();
    private OnMyDialogResult dialogResult;
    private ImageAdapter adapter;

    public void setDialogResult(OnMyDialogResult dialogResult) {
        this.dialogResult = dialogResult;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View view = View.inflate(getContext(), R.layout.fragment_images, null);
        dialog.setContentView(view);
        ButterKnife.bind(this, view);
        if (fldImages == null) fldImages = new ArrayList<>();
        adapter = new ImageAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((parent, v, position, id) -> {
            // remove() returns false for a position not yet selected, which is then added, so each
            // tap toggles one picture.
            if (!selected.remove(position)) selected.add(position);
            adapter.notifyDataSetChanged();
            updateSelection();
        });
        updateSelection();
    }

    private void updateSelection() {
        // The label shows the delete text followed by the selection count in parentheses, for
        // example (2) with two pictures selected.
        lblSel.setText(String.format("%s (%s)", getString(R.string.delete), selected.size()));
        btnDelete.setEnabled(!selected.isEmpty());
        // With nothing selected the button is disabled and drawn faded at 30% opacity.
        btnDelete.setAlpha(selected.isEmpty() ? 0.3f : 1f);
    }

    void deleteImages() {
        // With nothing selected nothing changes and the callback is not called.
        if (selected.isEmpty()) return;
        ArrayList<Bitmap> remaining = new ArrayList<>();
        // Keeps the unselected pictures in their order: with four pictures and positions 1 and 3
        // selected, remaining holds pictures 0 and 2.
        for (int i = 0; i < fldImages.size(); i++) {
            if (!selected.contains(i)) remaining.add(fldImages.get(i));
        }
        fldImages = remaining;
        selected.clear();
        adapter.notifyDataSetChanged();
        updateSelection();
        // The callback receives the new list, the same object now held in fldImages.
        if (dialogResult != null) dialogResult.finish(fldImages);
    }

    @OnClick(R.id.btnClose)
    void close() {
        dismiss();
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fldImages.size();
        }

        @Override
        public Object getItem(int position) {
            return fldImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled cell when it is an ImageView, otherwise builds a new one.
            ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
            // Cells are squares of 100 dp, converted to pixels.
            int size = Utilities.dpToPx(100);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(fldImages.get(position));
            // Selected pictures are dimmed.
            imageView.setAlpha(selected.contains(position) ? 0.4f : 1f);
            return imageView;
        }
    }
}
