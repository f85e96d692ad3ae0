/*
 * A WebView whose every constructor passes the incoming context through getFixedContext before
 * reaching the superclass.
 */
package com.quadetec.datatrakdirect.cviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustomWebView extends WebView {

    public CustomWebView(final Context context) {

        super(getFixedContext(context));

    }

    public CustomWebView(final Context context, final AttributeSet attrs) {

        super(getFixedContext(context), attrs);

    }

    public CustomWebView(final Context context, final AttributeSet attrs, final int defStyleAttr) {

        super(getFixedContext(context), attrs, defStyleAttr);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomWebView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {

        super(getFixedContext(context), attrs, defStyleAttr, defStyleRes);

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static Context getFixedContext(final Context context) {

        // Only on API levels 21 and 22 is the WebView given a new context built from an empty
        // Configuration; all other levels get the caller's context unchanged.
        if (

                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.M

        ) {

            return context.createConfigurationContext(new Configuration());

        }

        return context;

    }
}
