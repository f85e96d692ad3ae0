/*
 * Shows a bottom-sheet dialog for editing the columns of a table row. Each column is a JSON object
 * whose "field" entry holds a Field, listed in a RecyclerView with its type (read-only), name and
 * header. Callers pass the columns with setRowObject or setArrColoumns and a completion callback
 * with setCallBack. onCreateView builds the view tree in code, and onViewCreated then wires the
 * adapter and ItemTouchHelper to it. Typing writes straight into each column's Field, a swipe
 * deletes a column, long-press drags reorder columns into rowObject, and the tick button runs the
 * callback and closes the sheet.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.sublayouts;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.listeners.OnSuccess;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.moverowcallbacks.ItemMoveCallback;
import com.quadetec.datatrakdirect.moverowcallbacks.StartDragListener;
import com.quadetec.datatrakdirect.viewholders.CardViewHolder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own StartDragListener, so adapter rows can ask the fragment's ItemTouchHelper to
 * start a drag.
 */
public class NormTableEdit extends BottomSheetDialogFragment implements StartDragListener {
    /**
     * Shared 5dp spacing converted to pixels once, used for padding, margins, card radius and
     * elevation.
     */
    private static final int P = Utilities.dpToPx(5);
    private ChoicesAdapter mAdapter;
    private ItemTouchHelper touchHelper;
    /**
     * Column entries, each holding a Field under "field"; edits change those Field instances in
     * place.
     */
    private JSONArray arrColoumns;
    /**
     * Row whose "colArray" receives the reordered columns after a drag; set only through
     * setRowObject.
     */
    private JSONObject rowObject;
    private OnSuccess callBack;

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return configureView();
    }

    /**
     * Builds the sheet entirely in code: a card holding a gradient title bar with a tick button, a
     * three-column header row and the RecyclerView. The RecyclerView's host is fixed at 350dp
     * tall, so long column lists scroll inside it.
     */
    private View configureView() {
        TextView lblTitle;
        CardView card = new CardView(getContext());
        card.setRadius(P);
        card.setCardElevation(P);

        LinearLayout lyt = new LinearLayout(getContext());
        lyt.setOrientation(LinearLayout.VERTICAL);

        //HEAD
        RelativeLayout head = new RelativeLayout(getContext());
        head.setMinimumHeight(Utilities.dpToPx(40));
        head.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.gradient_shape));

        RelativeLayout.LayoutParams headParam = new RelativeLayout.LayoutParams(Utilities.dpToPx(24), Utilities.dpToPx(24));
        headParam.addRule(RelativeLayout.ALIGN_PARENT_END);
        headParam.addRule(RelativeLayout.CENTER_VERTICAL);
        headParam.setMargins(0, 0, P, 0);

        ImageButton imgTick = new ImageButton(getContext());
        // Fixed id 101 is referenced by the title's START_OF rule below, so both must change
        // together.
        imgTick.setId(101);
        // Edits are already written into the Field objects as the user types, so the tick only
        // signals completion and closes the sheet.
        imgTick.setOnClickListener(v -> {
            if (callBack != null) callBack.onSuccess();
            dismiss();
        });
        imgTick.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.white));
        imgTick.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.tick));
        head.addView(imgTick, headParam);

        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParam.addRule(RelativeLayout.START_OF, 101);
        titleParam.addRule(RelativeLayout.ALIGN_PARENT_START);
        titleParam.addRule(RelativeLayout.CENTER_VERTICAL);
        titleParam.setMargins(P, 0, 0, 0);

        lblTitle = new TextView(getContext());
        lblTitle.setTextColor(Color.WHITE);
        lblTitle.setTypeface(null, Typeface.BOLD);
        lblTitle.setText(String.format("%s", "Edit Table"));
        head.addView(lblTitle, titleParam);
        lyt.addView(head, new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //HEAD

        LinearLayout headerRow = new LinearLayout(getContext());
        // Three children of weight 1 over a weight sum of 3 give the Field Type, Name and Header
        // labels equal thirds, matching the weight-1 columns of each row.
        headerRow.setWeightSum(3.0f);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        headerRow.addView(getHeader(String.format("%s", "Field Type")), lp);
        headerRow.addView(getHeader(String.format("%s", "Name")), lp);
        headerRow.addView(getHeader(String.format("%s", "Header")), lp);

        LinearLayout lytHost = new LinearLayout(getContext());
        lytHost.setOrientation(LinearLayout.VERTICAL);
        lytHost.setBackgroundColor(Color.WHITE);
        lytHost.setPadding(P, P, P, P);

        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lytHost.addView(headerRow, rootParams);
        // Stored in a field so configureTable, which runs later from onViewCreated, can attach the
        // adapter and touch helper to it.
        table = new RecyclerView(getContext());
        lytHost.addView(table, rootParams);
        lyt.addView(lytHost, new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utilities.dpToPx(350)));

        card.addView(lyt, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardParams.setMargins(P, P, P, P);
        card.setLayoutParams(cardParams);
        return card;
    }

    private RecyclerView table;

    private TextView getHeader(String text) {
        TextView lbl = new TextView(getContext());
        lbl.setTextColor(Color.WHITE);
        lbl.setPadding(P, P, P, P);
        lbl.setText(text);
        lbl.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.gradient_shape));
        return lbl;
    }

    /**
     * Sets only the columns; rowObject is left as it was, and onRowMoved writes the reordered
     * array into rowObject.
     */
    public void setArrColoumns(JSONArray colArray) {
        arrColoumns = colArray;
    }

    /**
     * Keeps the row and takes its "colArray" as the column list. If the key is missing or is not
     * an array, the error is only logged and arrColoumns keeps its previous value, though
     * rowObject is already replaced.
     */
    public void setRowObject(JSONObject rowObject) {
        try {
            this.rowObject = rowObject;
            arrColoumns = this.rowObject.getJSONArray("colArray");
        } catch (JSONException ex) {
            Log.e("setRowObject", ex.toString());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        configureTable();
    }

    /**
     * Rebuilds the adapter and touch handling from arrColoumns. It runs once the view exists and
     * again after each swipe delete, so row positions are re-read from the shortened array.
     */
    private void configureTable() {
        mAdapter = null;
        mAdapter = new ChoicesAdapter(NormTableEdit.this);
        ItemMoveCallback callback = new ItemMoveCallback(mAdapter, true, true, table, getContext()) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underLayButtons) {
                // The delete button removes the column at the swiped index and rebuilds the table.
                // For example, removing index 1 of three columns leaves two rows, whose position
                // tags are renumbered 0 and 1 on the next bind.
                underLayButtons.add(new UnderlayButton(index -> {
                    try {
                        arrColoumns.remove(index);
                        configureTable();
                    } catch (Exception ex) {
                        Log.e("delChoice", ex.toString());
                    }
                }));
            }
        };
        // Detaches the helper from the previous build first, so only one helper handles swipes and
        // drags on the table.
        if (touchHelper != null) touchHelper.attachToRecyclerView(null);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(table);
        table.setLayoutManager(new LinearLayoutManager(getContext()));
        table.setAdapter(mAdapter);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
            FrameLayout bottomSheet = (FrameLayout) d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            // The sheet opens fully expanded with a peek height of 0, so there is no half-open
            // state; dragging it down to collapsed dismisses the fragment in the callback below.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setPeekHeight(0);
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        dismiss();
                    }
                }

                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            });
        });
        return dialog;
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        // Relies on the touchHelper set by configureTable; rows call this from their long-press
        // listener.
        touchHelper.startDrag(viewHolder);
    }

    public void setCallBack(OnSuccess callBack) {
        this.callBack = callBack;
    }

    /**
     * Binds each column entry to a row and reports drag and swipe events from ItemMoveCallback.
     * sel_Index marks the tapped row, and isMoved gates the highlight while a row is held.
     */
    public class ChoicesAdapter extends RecyclerView.Adapter<CHViewHolder> implements ItemMoveCallback.ItemTouchHelperContract {
        private final StartDragListener mStartDragListener;
        private int sel_Index = -1;
        private boolean isMoved;

        ChoicesAdapter(StartDragListener startDragListener) {
            mStartDragListener = startDragListener;
        }

        @NonNull
        @Override
        public CHViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View itemView = layoutInflater.inflate(R.layout.row_choices, parent, false);
            return new CHViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final CHViewHolder holder, final int position) {
            try {
                int clr = Color.TRANSPARENT;
                holder.txtFldType.setEnabled(false);
                holder.txtFldType.setFocusable(false);
                holder.txtFldType.setBackground(Common.boxBg());
                holder.txtFldName.setBackground(Common.boxBg());
                holder.txtFldHeader.setBackground(Common.boxBg());

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utilities.dpToPx(30));
                lp.weight = 1;
                holder.txtFldType.setLayoutParams(lp);
                holder.txtFldName.setLayoutParams(lp);
                holder.txtFldHeader.setLayoutParams(lp);
                // Tags carry the row position for the text watchers: the name field gets "N" plus
                // the position, e.g. "N2", and the header field the bare position 2. One watcher
                // can then tell which Field property and which column to update.
                holder.txtFldName.setTag(String.format("N%s", position));
                holder.txtFldHeader.setTag(position);

                addTextChangeListeners(holder.txtFldName);
                addTextChangeListeners(holder.txtFldHeader);

                // The entry holds a Field object itself, not nested JSON, so get() plus a cast
                // returns the live instance the watchers modify. The watchers are attached above
                // before this text is set, so setText fires them and stores the upper-cased name
                // back into fld.fldName.
                Field fld = (Field) arrColoumns.getJSONObject(position).get("field");
                holder.txtFldType.setText(fld.fType.toString());
                holder.txtFldName.setText(fld.fldName.toUpperCase());
                holder.txtFldHeader.setText(fld.fldTableColHeader);

                // Long-press starts a drag through the fragment's ItemTouchHelper; returning false
                // leaves the long-click unconsumed.
                holder.itemView.setOnLongClickListener(v -> {
                    mStartDragListener.requestDrag(holder);
                    return false;
                });

                holder.itemView.setOnClickListener(v -> {
                    // Records the adapter position at tap time and rebinds every row, so only the
                    // row matching sel_Index is drawn light grey.
                    sel_Index = holder.getAdapterPosition();
                    notifyDataSetChanged();
                });

                if (position == sel_Index) {
                    clr = Color.LTGRAY;
                }
                holder.itemView.setBackgroundColor(clr);
            } catch (Exception ex) {
                Log.e("Cls_Bind", ex.toString());
            }
        }

        /**
         * Writes each edit back to the column's Field on every change, reading the tag at change
         * time. A tag containing "N" selects fldName, with the "N" stripped to get the index; any
         * other tag selects fldTableColHeader. For tag "N4", the string "4" is converted and
         * column 4's fldName gets the text; a null tag skips the update.
         */
        private void addTextChangeListeners(EditText edt) {
            edt.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable et) {
                    if (edt.getTag() != null) {
                        try {
                            String strTag = String.valueOf(edt.getTag());
                            boolean isName = strTag.contains("N");
                            int index = Utilities.convertStringNumber(strTag.contains("N") ? strTag.replace("N", "") : strTag);

                            JSONObject colObject = arrColoumns.getJSONObject(index);
                            Field fld = (Field) colObject.get("field");
                            if (isName) fld.fldName = edt.getText().toString();
                            else fld.fldTableColHeader = edt.getText().toString();
                        } catch (Exception ex) {
                            Log.e("NormEdit", ex.toString());
                        }
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null column array shows an empty table rather than failing.
            return arrColoumns != null ? arrColoumns.length() : 0;
        }

        @Override
        public void onRowMoved(int fromPosition, int toPosition) {
            try {
                if (fromPosition == toPosition) {
                    isMoved = false;
                }
                rowObject.put("colArray", Common.swapJsonArray(arrColoumns, fromPosition, toPosition));
                notifyItemMoved(fromPosition, toPosition);
            } catch (JSONException ex) {
                Log.e("onRowMoved", ex.toString());
            }
        }

        @Override
        public void onSwipe() {
            // A swipe clears the tapped-row highlight index.
            sel_Index = -1;
        }

        @Override
        public void onRowSelected(CardViewHolder myViewHolder) {
            // Highlights the held row only when isMoved is set; onRowClear resets the colour and
            // the flag when the gesture ends.
            if (isMoved) {
                myViewHolder.row.setBackgroundColor(Color.LTGRAY);
            }
        }

        @Override
        public void onRowClear(CardViewHolder myViewHolder) {
            myViewHolder.row.setBackgroundColor(Color.TRANSPARENT);
            isMoved = false;
        }
    }

    /**
     * Holds a row_choices row's three EditTexts: type, name and header, found by the txtChText,
     * txtChValue and txtHeader ids.
     */
    private class CHViewHolder extends RecyclerView.ViewHolder {
        private final EditText txtFldType;
        private final EditText txtFldName;
        private final EditText txtFldHeader;

        CHViewHolder(View view) {
            super(view);
            txtFldType = view.findViewById(R.id.txtChText);
            txtFldName = view.findViewById(R.id.txtChValue);
            txtFldHeader = view.findViewById(R.id.txtHeader);
            // The header field is forced visible here, whatever the layout sets.
            txtFldHeader.setVisibility(View.VISIBLE);
        }
    }
}
