/*
 * Shows a multi-select field as two vertical RecyclerView lists, rvOne for unselected choices and
 * rvTwo for selected ones, each with a ListAdapter whose drag listener is attached to its list.
 * init(Field, Fragment) records the host fragment, copies fld.fldChoices into the original and
 * unselected arrays and builds both lists. displaySelected splits a comma-separated value string
 * into selected and unselected sets and reloads the lists, and getSelectedValues joins the
 * selected values back. buildFieldDimensions sizes and positions the view and, through
 * getIconStatus, decides whether the query icon shows; in FLSV review a long click on that icon
 * toggles the field lock through the render fragment.
 */
package com.quadetec.datatrakdirect.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.recyclerview_swap.ListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class MultiSelectView extends LinearLayout {

    public Field fld;
    /**
     * oChoiceList keeps every choice in the field's order; displaySelected rebuilds sChoiceList
     * and nChoiceList from it.
     */
    public JSONArray sChoiceList;   // selected
    public JSONArray nChoiceList;   // not selected
    public JSONArray oChoiceList;   // original

    public boolean bReasonNeeded; // populated by getIconStatus

    private static final int margin = Utilities.dpToPx( 3 );
    private FB_Fragment fb;
    private FormRenderFragment fr;

    @BindView(R.id.rvOne) RecyclerView rvOne;
    @BindView(R.id.rvTwo) RecyclerView rvTwo;
    @BindView(R.id.btnQuery) ImageButton btnQuery;
    @BindView(R.id.btnItem) ImageButton btnItem;

    private int fldId;
    private int height;

    /**
     * -1 means the field is not in a table; setTableDetails fills these for grid rows, and
     * getIconStatus turns a missing row key into 0 for table fields.
     */
    private int tableID = -1;
    private int tableRowPK = -1; // table row pk
    private int tableRow = -1; // active row on grid
    private String tableName = null;

    /**
     * All constructors end here, so the layout is inflated and bound once.
     */
    public MultiSelectView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MultiSelectView(Context context) { this(context, null); }
    public MultiSelectView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public void setTableDetails(int tableID, int recordID, int record_row, String table_name)
    {
        this.tableID = tableID;
        this.tableRowPK =  recordID;
        this.tableRow = record_row;
        this.tableName =table_name;
    }

    // init the view
    private void init(Context ctx)
    {
        View mView = inflate(ctx, R.layout.tool_multiselect, this);
        ButterKnife.bind(this, mView);
        // The query icon starts hidden until buildFieldDimensions decides whether to show it.
        btnQuery.setVisibility(GONE);
    }

    // init field data
    public void init(Field fld, Fragment f)
    {
        this.fr = (f instanceof FormRenderFragment) ? (FormRenderFragment) f : null;
        this.fb = (f instanceof FB_Fragment) ? (FB_Fragment) f : null;
        this.fld = fld;
        this.fldId = fld.fldID;
        // The inventory item button is collapsed to zero size until buildFieldDimensions sees a
        // special code above 1000.
        hideBtnItem(true);
        buildArrayFromChoiceList();
        setId(this.fldId);
    }

    private void buildArrayFromChoiceList()
    {
        sChoiceList = new JSONArray();
        nChoiceList = new JSONArray();
        oChoiceList = new JSONArray();

        try {
            // Each choice object goes into both arrays as the same instance; if getJSONObject
            // throws partway, the arrays keep the choices copied so far and addChoices does not
            // run.
            for (int i = 0; i < this.fld.fldChoices.length(); i++) {
                nChoiceList.put(this.fld.fldChoices.getJSONObject(i));
                oChoiceList.put(this.fld.fldChoices.getJSONObject(i));
            }
            addChoices();
        }
        catch (Exception e)
        {
            Log.e("MultiSelectView", e.toString());
        }
    }

    public void setDisabled(boolean b) {
    }

    // place the selected items
    public void displaySelected(String values)
    {
        // values are a comma delimited list
    	try {
            // Null or blank input leaves the current lists untouched.
            if (values != null && !values.trim().isEmpty()) {

                // Whitespace around commas is removed, so "1 , 3,7" yields "1", "3" and "7".
                String[] list = values.split("\\s*,\\s*"); // id,id,id

                sChoiceList = new JSONArray();

                // Selected order follows the order of the listed values, not the original choice
                // order; a value matching no choice is dropped.
                for (String s : list) {
                    for (int j = 0; j < oChoiceList.length(); j++) {
                        JSONObject jsonObj = oChoiceList.getJSONObject(j);
                        String value = General.getStringFromObject(jsonObj, "value");

                        if (value.equals(s))
                            sChoiceList.put(jsonObj);
                    }
                }

                // reset nonSelected, leaving out any selected
                nChoiceList = new JSONArray();
                List<String> selected = Arrays.asList(list);

                // Unselected keeps the original order and leaves out every choice whose value was
                // listed.
                for (int i = 0; i < oChoiceList.length(); i++) {
                    JSONObject jsonObj = oChoiceList.getJSONObject(i);
                    if (!selected.contains(General.getStringFromObject(jsonObj, "value")))
                        nChoiceList.put(jsonObj);
                }

                // reload the adapter
                addChoices();
            }
    	}
    	catch (Exception e) {
    		Log.e("",e.toString());
    	}
    }

    public void buildFieldDimensions() {

        float inset = 0,new_X, new_Y, new_Width, new_Height;

        // Outside the builder and outside tables the view is inset 4 dp on each side and gains 8
        // dp of height.
        if (this.fb == null && !this.fld.tableField) inset = 4;

        if (this.fb == null && !this.fld.tableField) new_Height =  8;
        else new_Height = 0;

        // Besides the visibility decision, getIconStatus sets the icon drawable and bReasonNeeded.
        boolean bQueryIcon = getIconStatus();
        btnQuery.setVisibility(bQueryIcon ? VISIBLE : GONE);

        new_Height += this.fld.fldHeight;
        new_Width = this.fld.fldWidth;
        // X and Y move left and up by the inset, and the width grows by it on both sides, so the
        // field's own area stays in place.
        new_X = this.fld.fldX - inset;
        new_Y = this.fld.fldY - inset;

        // * ********* PROCESS QUERY ICON *********** *
        if (bQueryIcon) new_Width += 34; // width of the image
        new_Width += inset + inset;

        // scalable buttons/fields
        if (new_Width < 100) new_Width = 100;
        // Together these floors keep width at least 300 dp and height at least 200 dp; e.g. a
        // 250-wide field with icon and inset gives 250 + 34 + 8 = 292, raised to 300.
        if (new_Width < 300) new_Width = 300;

        if (new_Height < 100) new_Height = 100;
        if (new_Height < 200) new_Height = 200;

        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(
                Utilities.dpToPx((int) new_Width), Utilities.dpToPx((int) new_Height));
        mlp.setMargins(Utilities.dpToPx((int) new_X), Utilities.dpToPx((int) new_Y), 0, 0);
        setLayoutParams(mlp);

        // get the height of the image used for icons
        if (bQueryIcon) {
            int _size = 30;
            mlp = new LinearLayout.LayoutParams(
                    Utilities.dpToPx(_size),Utilities.dpToPx(_size));
            mlp.setMargins(0, 0, Utilities.dpToPx(2), 0);
            btnQuery.setLayoutParams(mlp);

            this.fld.fldQueryIcon = btnQuery;
        }

        // Special codes above 1000 reveal the 24 dp inventory button; nothing here hides it again.
        if (this.fld.fldSpecial > 1000) {
            hideBtnItem(false);
        }

        // long click toggles the field lock for reviewers or users with the unlock right
        if (fr != null && General.boolWithNumber(fr.in_flsv_review)) {
            if (General.boolWithNumber(this.fld.fldFLSV)) {
                if (fr.isReviewer || General.boolWithNumber(fr.fieldUnlockRight))
                    addLongClick(btnQuery);
            }
        }
    }

    //long click
    private void addLongClick(final View v)
    {
        // The listener uses fr without a null check; it is attached only when fr is non-null.
        v.setOnLongClickListener(new OnLongClickListener() {
            @Override public boolean onLongClick(View v2)
            {
                int iField = General.returnQueryState(fld);

                // nothing to toggle when unlocked with query state 1
                if (! fr.isFieldLocked(fld.fldID,tableRowPK) && iField == 1)
                {
                    return true;
                }

                // The returned flag becomes fldDisabled and, unless the field is in
                // fr.disabledFields, goes to setDisabled; the change is then posted with the table
                // row details.
                boolean do_disable = fr.toggleLocked(fld.fldID,tableRowPK);
                fld.fldDisabled = General.numberWithBool(do_disable);

                // Re-evaluates the icon after the toggle; the return value is not needed here.
                getIconStatus();

                if (! fr.disabledFields.contains(fld.fldID)) setDisabled(do_disable);
                fr.postFieldLock(fld, do_disable, tableRowPK, tableName, tableRow);

                return true;
            }
        });
    }

    // sets the look of the field flag that is displayed
    private boolean getIconStatus()
    {
        // With icons on in the builder the icon always shows, without a drawable change; outside a
        // renderer there is none.
        if (fb != null && fb.f.iconsOn) return true;

        if (fr == null) return false;

        // table grid fields without a row pk use 0
        if (tableID != -1 && tableRowPK == -1) tableRowPK = 0;

        // A null name means no flag; otherwise the lowercased name picks the drawable, and
        // "RedFlag" marks that a reason is needed.
        String icon = General.getIconImage(fr, fld, tableRowPK);
        if (icon == null) return false;

        bReasonNeeded = icon.equals("RedFlag");
		btnQuery.setBackground(Common.getDrawable(getContext(),icon.toLowerCase()));
        return true;
    }

    // returns a comma delimited string of selected values
    public String getSelectedValues() {

        // Values are joined with commas and no spaces, e.g. selected values 1 and 3 give "1,3"; no
        // selection gives an empty string, and an exception returns the values joined so far.
        String result = "";
        boolean bFirst = true;
        JSONObject jsonObj;

        try {
            for (int i = 0; i < this.sChoiceList.length(); i++) {

                jsonObj = this.sChoiceList.getJSONObject(i);
                if (! bFirst) result += ',';
                else bFirst = false;

                result += General.getStringFromObject(jsonObj,"value");
            }
        }
        catch (Exception e) {
            Log.e("MultiSelectView",e.toString() );
        }

        return result;
    }

    public void addChoices() {

        // Each call builds new layout managers and adapters, dropping any earlier adapter state;
        // the arrays themselves are handed to the adapters.
        rvOne.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        ListAdapter listAdapter = new ListAdapter(nChoiceList, null);
        rvOne.setAdapter(listAdapter);
        rvOne.setOnDragListener(listAdapter.getDragInstance());

        rvTwo.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        listAdapter = new ListAdapter(sChoiceList,null);
        rvTwo.setAdapter(listAdapter);
        rvTwo.setOnDragListener(listAdapter.getDragInstance());

    }

    @OnClick(R.id.btnItem)
    void itemTapped() {
        // Only the renderer shows inventory items; in the builder the tap does nothing.
        if (fr != null) fr.displayInventoryItems(fld);
    }

    private void hideBtnItem(boolean hideBtn) {
        // Hidden uses INVISIBLE plus zero width and height so the button takes no space;
        // requestLayout applies the new size.
        btnItem.setVisibility(hideBtn ? INVISIBLE : VISIBLE);
        btnItem.getLayoutParams().width = hideBtn ? 0 : Utilities.dpToPx(24);
        btnItem.getLayoutParams().height = hideBtn ? 0 : Utilities.dpToPx(24);
        btnItem.requestLayout();
    }
}
