/*
 * Renders a spinner from a JSON array of objects with "text" and "value" keys and optional
 * "visible" and "isHeader" keys. getView builds the closed spinner's view and getDropDownView
 * builds the list entries, and both make a new view on every call instead of reusing the one
 * passed in. In the drop-down, entries marked not visible collapse to zero height and take no
 * space. So do "select" placeholders with a value of 0 or below.
 */
package com.quadetec.datatrakdirect.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySpinnerAdapter extends BaseAdapter {

    private final Context context;
    private final JSONArray content;
    private final String sText = "text", sVisible = "visible";

    public MySpinnerAdapter(Context context, JSONArray content) {
        this.context = context;
        this.content = content;
    }

    @Override
    public int getCount() {
        return content == null ? 0 : content.length();
    }

    @Override
    public Object getItem(int i) {
        // No item objects or ids are exposed. Instead, the view returned by getView carries the
        // value as its tag.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        try {
            JSONObject obj = content.getJSONObject(i);
            // A hidden entry still gets a zero-height view tagged with its value, so every
            // position has a view.
            if (obj.has(sVisible)) {
                if (!obj.getBoolean(sVisible)) {
                    TextView tv = new TextView(context);
                    tv.setTag(obj.getInt("value"));
                    tv.setHeight(0);
                    return tv;
                } else {
                    return configureView(context, obj.getString(sText), obj.getInt("value"));
                }
            } else {
                return configureView(context, obj.getString(sText), obj.getInt("value"));
            }
        } catch (Exception ignored) {

        }
        // Reached only when reading the entry throws, for example when the "text" or "value" key
        // is missing. In that case an empty view is shown.
        return new View(context);
    }

    private View configureView(Context mContext, String title, int tag) {
        // The match ignores case. For example, "Select Site" with value 0 is drawn light grey,
        // while the same title with value 3 is not.
        boolean isGrayed = title.toLowerCase().contains("select") && tag <= 0;
        TextView mView = (TextView) View.inflate(mContext, R.layout.simple_spinner_item, null);
        mView.setText(title);
        mView.setTextColor(isGrayed ? Color.LTGRAY : ContextCompat.getColor(mContext, R.color.text_color));
        mView.setTag(tag);
        return mView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position);
    }

    private View getCustomView(int pos) {
        TextView mView = (TextView) View.inflate(context, R.layout.simple_spinner_item, null);
        try {
            JSONObject obj = content.getJSONObject(pos);
            String title = General.getStringFromObject(obj, "text");
            int tag = General.getIntFromObject(obj, "value");
            mView.setText(General.getStringFromObject(obj, "text"));
            boolean isGrayed = title.toLowerCase().contains("select") && tag <= 0;
            int sz = Utilities.dpToPx(5);
            // Any "isHeader" key marks a header, whatever its value. Headers get bold text and
            // double left padding, 10dp instead of 5dp.
            boolean isHeader = obj.has("isHeader");
            int pad = isHeader ? (sz + sz) : sz;
            mView.setPadding(pad, sz, sz, sz);
            mView.setTypeface(null, isHeader ? Typeface.BOLD : Typeface.NORMAL);
            boolean hide = false;
            if (obj.has("visible")) {
                if (!obj.getBoolean("visible")) {
                    hide = true;
                }
            }
            // Zero height removes hidden entries and greyed placeholders from the drop-down, while
            // the closed spinner can still show a greyed placeholder.
            if (hide || isGrayed) {
                mView.setHeight(0);
            }
        } catch (Exception e) {
            Log.e("MySpin", e.toString());
        }
        return mView;
    }
}
