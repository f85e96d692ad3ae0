/*
 * Feeds a two-level navigation list from MenuModel headers and a map from each header to its child
 * items. Group and child rows share one layout. getGroupView shows a bold title with an optional
 * disclosure arrow, and getChildView shows an indented title, a detail line and a status icon.
 * Children are found by looking up the header at a group position in the map. This means the map's
 * keys must match the headers in the list under MenuModel's equals and hashCode.
 */
package com.quadetec.datatrakdirect.adapters;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.MenuModel;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private final List<MenuModel> listDataHeader;
    private final HashMap<MenuModel, List<MenuModel>> listDataChild;

    public ExpandableListAdapter(List<MenuModel> listDataHeader, HashMap<MenuModel, List<MenuModel>> listChildData) {
        this.listDataHeader = listDataHeader;
        this.listDataChild = listChildData;
    }

    @Override
    public MenuModel getChild(int groupPosition, int childPosititon) {
        // The child list is found through the group's header. A header with no entry in the map
        // gets a count of 0 from getChildrenCount, so the list has no children to ask for.
        return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        View row;
        // A recycled row keeps whatever its last bind set, so each view method below resets the
        // fields its row type relies on.
        if (convertView != null) {
            row = convertView;
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            row = inflater.inflate(R.layout.nav_exp_list_row, parent, false);
        }
        View main = row.findViewById(R.id.row);
        // The 20dp left padding indents children under their header.
        main.setPadding(Utilities.dpToPx(20), 0, 0, 0);
        TextView lblTitle = row.findViewById(R.id.lblTitle);
        TextView lblDetail = row.findViewById(R.id.lblDetail);
        ImageButton btnStatus = row.findViewById(R.id.btnStatus);
        View btnDisclosure = row.findViewById(R.id.btnDisclosure);
        // Child rows never show the disclosure arrow.
        btnDisclosure.setVisibility(View.GONE);
        MenuModel nav = this.getChild(groupPosition, childPosition);
        lblTitle.setText(nav.menuName);
        lblDetail.setText(nav.detailName);
        btnStatus.setBackground(ContextCompat.getDrawable(btnStatus.getContext(), nav.drawable));
        return row;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A header missing from the map counts as having no children.
        if (listDataChild.get(listDataHeader.get(groupPosition)) == null) {
            return 0;
        } else {
            return listDataChild.get(listDataHeader.get(groupPosition)).size();
        }
    }

    @Override
    public MenuModel getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        View row;
        if (convertView != null) {
            row = convertView;
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            row = inflater.inflate(R.layout.nav_exp_list_row, parent, false);
        }
        TextView lblTitle = row.findViewById(R.id.lblTitle);
        // Headers get a bold title and no detail line.
        lblTitle.setTypeface(null, Typeface.BOLD);
        View lblDetail = row.findViewById(R.id.lblDetail);
        lblDetail.setVisibility(View.GONE);
        ImageButton btnStatus = row.findViewById(R.id.btnStatus);
        ImageButton btnDisclosure = row.findViewById(R.id.btnDisclosure);
        MenuModel menu = this.getGroup(groupPosition);
        // The arrow appears only for a header that is marked as a group and also has children.
        btnDisclosure.setVisibility(menu.isGroup && menu.hasChildren ? View.VISIBLE : View.GONE);
        lblTitle.setText(menu.menuName);
        // A header whose id is 108 gets a centred 15sp title and no status icon. Every other
        // header is left-aligned at 14sp with its icon.
        boolean isKIOSK = menu.id == 108;
        int gravity = isKIOSK ? Gravity.CENTER : Gravity.START;
        lblTitle.setGravity(gravity);
        float size = isKIOSK ? 15 : 14;
        lblTitle.setTextSize(size);
        btnStatus.setBackground(ContextCompat.getDrawable(btnStatus.getContext(), menu.drawable));
        btnStatus.setVisibility(isKIOSK ? View.GONE : View.VISIBLE);
        return row;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are only positions, so they change whenever the lists change.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
