/*
 * Stand-in for HtmlAssetsImageGetter of the html-textview library (org.sufficientlysecure), which
 * no registry serves any more. Loads the image of an <img src="..."> from the app's assets.
 */
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;

import java.io.InputStream;

public class HtmlAssetsImageGetter implements Html.ImageGetter {

    private final Context context;

    public HtmlAssetsImageGetter(Context context) {
        this.context = context;
    }

    /**
     * source is a path inside the assets; an image that is not there is left out.
     */
    @Override
    public Drawable getDrawable(String source) {
        try (InputStream inputStream = context.getAssets().open(source)) {
            Drawable d = Drawable.createFromStream(inputStream, null);
            if (d == null) return null;
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        } catch (Exception e) {
            Log.e("HtmlAssetsImageGetter", "source could not be found: " + source);
            return null;
        }
    }
}
