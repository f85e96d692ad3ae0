/*
 * Runs one Robolectric test from a plain main method to show the app's first screen. The test
 * points the app's stored service URLs at the given address and starts the launcher. It then
 * builds the opening page from the intent the launcher queued, waits for the user choice and
 * prints the screen's texts. The exit status is 0 only when that test passes.
 */
package com.quadetec.datatrakdirect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.quadetec.datatrakdirect.activities.LauncherActivity;
import com.quadetec.datatrakdirect.activities.OpeningPageActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * start.sh's entry point: runs the app under Robolectric against the stand-in web service whose
 * base URL is in the "standin.url" system property, and prints what the first screen shows.
 */
public class StartApp {

    public static void main(String[] args) {
        // JUnitCore picks up the Robolectric runner from @RunWith, so main needs no Android setup
        // of its own.
        System.exit(new JUnitCore().run(FirstScreen.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class FirstScreen {
        @Test
        public void show() throws Exception {
            String url = System.getProperty("standin.url");
            // Both URLs get the same address; commit writes them before the launcher reads them.
            RuntimeEnvironment.getApplication().getSharedPreferences("UserCredentials", Context.MODE_PRIVATE).edit()
                    .putString("tocWSURL", url).putString("helpWSURL", url).commit();
            Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            // getNextStartedActivity consumes the launcher's queued intent, passing its extras to
            // the opening page.
            Activity screen = Robolectric.buildActivity(OpeningPageActivity.class,
                    shadowOf(launcher).getNextStartedActivity()).setup().get();
            View choice = screen.findViewById(R.id.ll_userSelection);
            // Up to 100 rounds of 100 ms virtual time plus 20 ms real sleep, about 2 s in all; the
            // texts are printed even if the choice never shows.
            for (int i = 0; i < 100 && choice.getVisibility() != View.VISIBLE; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            System.out.println("== " + screen.getClass().getSimpleName() + " (stand-in at " + url + ")");
            AppTestBase.printTexts(screen.getWindow().getDecorView());
        }
    }
}
