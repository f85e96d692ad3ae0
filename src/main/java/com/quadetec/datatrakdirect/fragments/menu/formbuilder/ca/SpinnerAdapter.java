/*
 * Feeds a Spinner from a JSONArray of choice objects, rendering each entry as a TextView inflated
 * from simple_spinner_item. The closed view shows the entry's text, or its name for sections,
 * greyed out when the entry is marked not visible. Dropdown rows also bold sections on a grey
 * background and shrink hidden entries to zero height. getItem returns null and getItemId returns
 * 0, so callers can track selection only by position.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.ca;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpinnerAdapter extends BaseAdapter {
    private final JSONArray arrChs;
    private final Context mContext;
    private final String sType = "type";
    private final String sText = "text";
    private final String sVisible = "visible";

    public SpinnerAdapter(Context mContext, JSONArray arrChs) {
        this.mContext = mContext;
        this.arrChs = arrChs;
    }

    @Override
    public int getCount() {
        // A null array yields an empty spinner.
        return this.arrChs == null ? 0 : this.arrChs.length();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on each call; the passed-in convertView is never reused.
        convertView = View.inflate(mContext, R.layout.simple_spinner_item, null);

        TextView textView = (TextView) convertView;
        try {
            JSONObject objCh = this.arrChs.getJSONObject(position);
            String childText = objCh.has(sText) ? objCh.getString(sText) : "";
            // Sections show "name" instead of "text"; if "name" is missing, getString throws and
            // the view is returned without text.
            if (objCh.has(sType) && objCh.getString(sType).equals("section")) {
                childText = objCh.getString("name");
            }

            // Only an explicit false dims the entry; a missing key counts as visible.
            if (objCh.has(sVisible) && !objCh.getBoolean(sVisible)) {
                textView.setTextColor(Color.LTGRAY);
            }

            textView.setText(childText);

        } catch (Exception e) {
            // Errors are logged and the view is returned as far as it was filled.
            Log.e("SpinnerAdapter", e.toString());
        }

        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return this.getCustomView(position);
    }

    private View getCustomView(int position) {
        TextView textView = (TextView) View.inflate(mContext, R.layout.simple_spinner_item, null);
        try {
            JSONObject objCh = this.arrChs.getJSONObject(position);
            int padding = Utilities.dpToPx(5);

            String childText = objCh.has(sText) ? objCh.getString(sText) : "";

            boolean bSection = objCh.has(sType) && objCh.getString(sType).equals("section");
            if (bSection) {
                childText = objCh.getString("name");
            }

            if (bSection) {
                textView.setBackgroundColor(Color.LTGRAY);
                // A clickable row consumes the tap itself, so the dropdown list does not receive
                // it as an item selection.
                textView.setClickable(true);
                textView.setFocusable(true);
            }

            textView.setText(childText);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextColor(Color.BLACK);
            textView.setTypeface(null, bSection ? Typeface.BOLD : Typeface.NORMAL);

            if (objCh.has(sVisible) && !objCh.getBoolean(sVisible)) {
                // Hidden entries keep their slot so positions stay aligned with arrChs, but they
                // take no height in the list.
                textView.setHeight(0);
            }

        } catch (Exception e) {
            Log.e("SpinnerAdapter", e.toString());
        }

        return textView;
    }

}
