/*
 * Launches the app, checks that the first activity is the opening page, and checks that both
 * choice labels are visible once the user-selection layout shows.
 */
package com.quadetec.datatrakdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.quadetec.datatrakdirect.activities.OpeningPageActivity;

import org.junit.Test;

/** The app starts from its launcher and offers the participant/clinician choice. */
public class StartTest extends AppTestBase {

    @Test
    public void launcherOpensTheOpeningPageWithTheUserChoice() {
        launch();
        assertTrue(current instanceof OpeningPageActivity);
        // The selection layout can appear after launch, so the test waits for it before checking
        // the two labels.
        waitFor("the user choice", () -> view(R.id.ll_userSelection).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(R.id.lblParticipant).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.lblClinician).getVisibility());
    }
}
