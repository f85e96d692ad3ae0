/*
 * Builds a floating card listing form-field tools, grouped under section headers, for the form
 * builder. Only the Context constructor runs init, which sizes the card, pins it to the end of a
 * RelativeLayout parent and calls buildTools to fill a vertical LinearLayout tagged "Content"
 * inside a ScrollView. Each tool is a RelativeLayout row tagged "Tool-" plus a lower-case name,
 * with its text at the start and a 24dp icon at the end. setTouchListener must run after that
 * build; it attaches the caller's listener to every row and skips headers tagged "lbl".
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.sublayouts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.Utilities;

import java.util.LinkedHashMap;
import java.util.Map;

public class ToolsView extends CardView {

    /**
     * Five dp in pixels, computed once and reused for header padding, row padding and the gap
     * below each entry.
     */
    private final int padding = Utilities.dpToPx(5);


    public ToolsView(Context context) {
        super(context);
        init();
    }

    public ToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init() {
        setCardElevation(Utilities.dpToPx(8));
        setRadius(Utilities.dpToPx(5));
        int dp = Utilities.isTablet(getContext()) ? 150 : 160;
        // Card width is 150dp on tablets and 160dp otherwise; RelativeLayout params mean the card
        // expects a RelativeLayout parent, and ALIGN_PARENT_END pins it to the end edge with 3dp
        // margins all round.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utilities.dpToPx(dp), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.setMargins(Utilities.dpToPx(3), Utilities.dpToPx(3), Utilities.dpToPx(3), Utilities.dpToPx(3));
        setLayoutParams(params);
        buildTools();
    }

    private void buildTools() {
        // Clickable so touches that miss the tool rows are consumed by the card and do not reach
        // views beneath it.
        setClickable(true);
        // "lbl" entries are section headers, "obj" entries are draggable tools
        Map<String, String> tools = new LinkedHashMap<>();
        // Keys must be unique, so the "Text " and "Number " headers carry a trailing space;
        // without it, put("Text", "obj") would overwrite the header's value in place and the
        // header row would become a tool. LinkedHashMap keeps insertion order, which is the
        // on-screen order.
        tools.put("Text ", "lbl");
        tools.put("Text", "obj");
        tools.put("Memo", "obj");
        tools.put("Email", "obj");
        tools.put("Barcode", "obj");
        tools.put("Number ", "lbl");
        tools.put("Number", "obj");
        tools.put("Slider", "obj");
        tools.put("Vslider", "obj");
        tools.put("Coded", "lbl");
        tools.put("Select", "obj");
        tools.put("Radio", "obj");
        tools.put("Datetime", "obj");
        tools.put("Checkbox", "obj");
        tools.put("Multi-Media", "lbl");
        tools.put("Audio", "obj");
        tools.put("Image", "obj");
        tools.put("Audio/Video", "obj");
        tools.put("Signature", "obj");
        tools.put("Sketchpad", "obj");
        tools.put("Table", "obj");
        tools.put("Helpbutton", "obj");
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        LinearLayout root = new LinearLayout(getContext());
        root.setTag("Content");
        root.setGravity(Gravity.CENTER);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams rootP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Headers and tools are added to root in map order; only the value, "lbl" or "obj",
        // decides which kind of view is built.
        for (Map.Entry<String, String> entry : tools.entrySet()) {
            String name = entry.getKey();
            if (entry.getValue().equals("lbl")) {
                TextView label = new TextView(getContext());
                label.setText(name);
                // This tag is what setTouchListener checks to skip headers.
                label.setTag("lbl");
                label.setTextColor(Color.WHITE);
                label.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.gradient_shape));
                label.setPadding(padding, padding, padding, padding);
                rootP.setMargins(0, 0, 0, padding);
                root.addView(label, rootP);
            } else {
                RelativeLayout layout = new RelativeLayout(getContext());
                TextView label = new TextView(getContext());
                label.setText(name);
                label.setTextColor(ContextCompat.getColor(getContext(), R.color.material_blue2));
                // The text and icon are disabled and not clickable so they never consume a touch,
                // leaving it to the row that setTouchListener wires up.
                label.setEnabled(false);
                label.setClickable(false);
                label.setFocusable(false);
                label.setPadding(padding + padding, padding, padding, padding);
                ImageView img = new ImageView(getContext());
                img.setEnabled(false);
                img.setClickable(false);
                img.setFocusable(false);
                img.setBackgroundColor(0x00000000);
                // Icon resource name from the tool name: "Datetime" gives ic_tool_datetime, while
                // "Audio/Video", whose slash cannot appear in a resource name, maps to ic_tool_av.
                String iconName = String.format("ic_tool_%s", name.equals("Audio/Video") ? "av" : name.toLowerCase());
                img.setBackgroundResource(getResources().getIdentifier(iconName.toLowerCase(), "drawable", getContext().getPackageName()));
                // Tags use short names for two tools: "Checkbox" becomes Tool-check and
                // "Audio/Video" becomes Tool-av; other names are just lower-cased, so "Vslider"
                // gives Tool-vslider.
                if (name.toLowerCase().equals("checkbox")) name = "check";
                if (name.toLowerCase().equals("audio/video")) name = "av";
                layout.setTag(String.format("Tool-%s", name.toLowerCase()));
                layout.setMinimumWidth(Utilities.dpToPx(120));
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_START);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                layout.addView(label, lp);
                lp = new RelativeLayout.LayoutParams(Utilities.dpToPx(24), Utilities.dpToPx(24));
                lp.addRule(RelativeLayout.ALIGN_PARENT_END);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.setMargins(padding, padding, padding, padding);
                layout.addView(img, lp);
                layout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_tool_bg));
                // Rows are 150dp wide inside the 160dp content column, with a 5dp gap below each.
                LinearLayout.LayoutParams toolP = new LinearLayout.LayoutParams(Utilities.dpToPx(150), ViewGroup.LayoutParams.WRAP_CONTENT);
                toolP.setMargins(0, 0, 0, padding);
                root.addView(layout, toolP);
            }
        }

        // The same params size both the ScrollView's content and the ScrollView inside the card.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(Utilities.dpToPx(160), ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollView.removeAllViews();
        scrollView.addView(root, p);
        addView(scrollView, p);
    }

    public void setTouchListener(View.OnTouchListener listener) {
        // With no children, buildTools has not run, as after the AttributeSet constructors, so the
        // call does nothing.
        if (getChildCount() > 0) {

            if (findViewWithTag("Content") != null) {
                LinearLayout layout = (LinearLayout) findViewWithTag("Content");
                for (int i = 0; i < layout.getChildCount(); i++) {
                    View view = layout.getChildAt(i);
                    // Every child of Content that is not a header carries a Tool- tag, so each
                    // tool row gets the listener.
                    if (view.getTag() != null && !String.valueOf(view.getTag()).equals("lbl")) {
                        view.setOnTouchListener(listener);
                    }
                }
            }
        }
    }
}
