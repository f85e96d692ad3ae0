/*
 * Holds one process-wide locale. setLocale stores it and makes it the JVM default, and the
 * updateConfig overloads then apply it to an activity's override configuration or to the
 * application's resources. Both overloads do nothing until setLocale has been given a non-null
 * locale.
 */
package com.quadetec.datatrakdirect.helpers;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.quadetec.datatrakdirect.activities.RootActivity;

import java.util.Locale;

public class LocaleUtils {
    private static Locale sLocale;

    public static void setLocale(Locale locale) {
        sLocale = locale;
        if (sLocale != null) {
            Locale.setDefault(sLocale);
        }
    }

    /**
     * Applies the stored locale to the given activity as an override configuration.
     */
    public static void updateConfig(RootActivity activity) {
        if (sLocale != null) {
            Configuration configuration = new Configuration();
            configuration.setLocale(sLocale);
            // Font scale is fixed at 1.0, so the system font-size setting does not apply to this
            // activity.
            configuration.fontScale = 1.0F;
            // applyOverrideConfiguration must run before the activity first uses its resources, or
            // it throws.
            activity.applyOverrideConfiguration(configuration);
        }
    }

    public static void updateConfig(Application app, Configuration configuration) {
        if (sLocale != null) {
            // Work on a copy so the passed configuration stays unchanged
            Configuration config = new Configuration(configuration);
            config.locale = sLocale;

            Resources res = app.getBaseContext().getResources();
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }
}
