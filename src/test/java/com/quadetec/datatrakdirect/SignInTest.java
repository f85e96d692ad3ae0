/*
 * Drives the app's sign-in flows end to end under Robolectric against the test web service ws.
 * Each test seeds ws tables or the saved UserCredentials preferences, then walks screens through
 * the AppTestBase helpers. Each ends by checking the Info extra handed to HomeActivity, the saved
 * preferences, dialogs and alerts, or rows and mail kept by ws. Screens are followed through
 * current, which next() moves to the newly started activity, while started() only peeks at the
 * queued intent. Codes, temporary passwords, links and PINs are read from the latest mail to an
 * address, so the step that sends it must run first.
 */
package com.quadetec.datatrakdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.activities.LoginActivity;
import com.quadetec.datatrakdirect.activities.RegistryEnrollActivity;
import com.quadetec.datatrakdirect.activities.RegistryMsgActivity;
import com.quadetec.datatrakdirect.activities.SignUpActivity;
import com.quadetec.datatrakdirect.cviews.CustomAlert;
import com.quadetec.datatrakdirect.cviews.ForgotDialog;
import com.quadetec.datatrakdirect.cviews.TwoFactorFragment;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Sign-in jobs C1-C8: automatic sign-in, clinician, participant, fingerprint, recovery, registry, sign-up, account steps. */
public class SignInTest extends AppTestBase {

    /**
     * Credentials the clinician tests sign in with; c2 checks that they lead to user 1.
     */
    private static final String EMAIL = "clinician@standin.test", PWD = "Clinic#2026";

    /** A failed step can leave ButterKnife's click re-enabling queued; run it so later tests can click. */
    @After
    public void drainMainLooper() {
        try {
            // idle can rethrow work queued by the failed test; swallowing it keeps the teardown
            // from hiding the test's own failure.
            idle();
        } catch (RuntimeException ignored) {
            // the failure itself is already reported
        }
    }

    private SharedPreferences prefs() {
        // Same preference file the app keeps its saved sign-in in; tests seed it before launch and
        // inspect it after sign-in or sign-out.
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserCredentials", Context.MODE_PRIVATE);
    }

    /** Launcher → opening page → Participant or Clinician → the sign-in screen. */
    private void openLogin(int choice) {
        launch();
        // The choice row is not visible at first, so clicking before this wait could miss its
        // buttons.
        waitFor("the user choice", () -> view(R.id.ll_userSelection).getVisibility() == View.VISIBLE);
        click(choice);
        // next() makes the started activity current, which must be the sign-in screen.
        next();
        assertTrue(current instanceof LoginActivity);
    }

    private void submitSignIn(String email, String pwd) {
        type(R.id.rtxtEmail, email);
        type(R.id.rtxtPassword, pwd);
        click(R.id.lblSignIn);
    }

    /** Waits until the current screen opens Home and returns the Info it hands over. */
    private Info homeInfo() {
        // Polls because sign-in replies come back asynchronously; the intent is only peeked, so a
        // later next() can still open Home.
        waitFor("Home", () -> started(HomeActivity.class) != null);
        return started(HomeActivity.class).getParcelableExtra("Info");
    }

    private Intent started(Class<? extends Activity> cls) {
        // Peeks rather than pops, so repeated calls, or a following next(), still see the same
        // intent; a different target class gives null.
        Intent i = shadowOf(current).peekNextStartedActivity();
        return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()) ? i : null;
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T fragment(Class<T> cls) {
        // First attached fragment of the class, or null, so tests can poll for a dialog appearing
        // or check that it was dismissed; current must be an AppCompatActivity.
        for (Fragment f : ((AppCompatActivity) current).getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return (T) f;
        return null;
    }

    private static void typeIn(View root, int id, String text) {
        // The id may name a wrapper rather than the field itself, in which case first() reaches
        // the EditText beneath it.
        View v = root.findViewById(id);
        (v instanceof EditText ? (EditText) v : first(v, EditText.class)).setText(text);
    }

    private static String dialogText(DialogFragment f, int id) {
        // requireDialog throws while the fragment has no dialog, so callers wait for the fragment
        // first.
        return ((TextView) f.requireDialog().findViewById(id)).getText().toString();
    }

    /** The message of the latest bottom alert (CAlert). */
    @Override
    protected String alertMessage() {
        // Only the latest dialog is read; no dialog, or one without lblMsg, gives null, which the
        // tests treat as "no alert yet".
        Dialog d = ShadowDialog.getLatestDialog();
        TextView msg = d == null ? null : d.findViewById(R.id.lblMsg);
        return msg == null ? null : msg.getText().toString();
    }

    private String lastMailTo(String to) throws Exception {
        // The newest mail wins, so a later mail to the same address replaces an earlier code; null
        // when nothing was sent.
        List<JSONObject> mails = ws.findAll("mail_outbox", "to", to);
        return mails.isEmpty() ? null : mails.get(mails.size() - 1).getString("body");
    }

    private static String lastWord(String s) {
        // Takes the last run of non-space characters of the trimmed text; "Your code is 123456"
        // gives "123456", and blank text gives "".
        Matcher m = Pattern.compile("(\\S+)$").matcher(s.trim());
        return m.find() ? m.group(1) : "";
    }

    private void rememberClinician(boolean withDevice) throws Exception {
        // Saves id 1, the credentials, this run's service URL and the remember flag; commit writes
        // at once, so the values are in place before launch.
        prefs().edit().putInt("id", 1).putString("email", EMAIL).putString("pwd", PWD)
                .putString("wsURL", ws.baseUrl()).putBoolean("bRemember", true).putInt("userType", 3).commit();
        // Registers this device's access key as a verified device of user 1; the failure test
        // below leaves it out so the automatic sign-in is refused.
        if (withDevice)
            ws.insert("devices", "dev_id", new JSONObject().put("access_key", General.getAccessKey()).put("user_id", 1).put("verified", true));
    }

    // ---------------------------------------------------------------- C1

    @Test
    public void c1_rememberedUserIsSignedInAutomatically() throws Exception {
        // Needs both the saved credentials and the device row; the log must then show the
        // automatic sign-in call and the user lookup.
        rememberClinician(true);
        launch();
        Info info = homeInfo();
        assertEquals(ws.baseUrl(), info.wsURL);
        assertEquals(1, info.userID);
        assertTrue(ws.log.contains("POST /toc/23") && ws.log.contains("GET /user/11"));
    }

    @Test
    public void c1_failedAutomaticSignInShowsTheUserChoice() throws Exception {
        rememberClinician(false);   // this device was never signed in: /toc/23 answers an error
        launch();
        waitFor("the user choice", () -> view(R.id.ll_userSelection).getVisibility() == View.VISIBLE);
        // The user lookup is never reached once the sign-in call itself fails.
        assertFalse(ws.log.contains("GET /user/11"));
        assertNull(started(HomeActivity.class));
    }

    @Test
    public void c1_aServerErrorOnTheUserLookupShowsTheUserChoice() throws Exception {
        rememberClinician(true);
        // Overrides only the user lookup route, so the sign-in call succeeds but the follow-up
        // answers 500.
        ws.on("GET", "/user/11", r -> standin.WebService.reply(500, standin.WebService.error("500 Server Error")));
        launch();
        waitFor("the user choice", () -> view(R.id.ll_userSelection).getVisibility() == View.VISIBLE);
        assertNull(started(HomeActivity.class));
    }

    @Test
    public void c1_deactivatedAccountLosesItsSavedCredentials() throws Exception {
        rememberClinician(true);
        // Deactivates the stored user after seeding, so the saved sign-in reaches the account
        // check and is refused there.
        ws.find("users", "user_id", 1).put("active", false);
        launch();
        waitFor("the user choice", () -> view(R.id.ll_userSelection).getVisibility() == View.VISIBLE);
        assertFalse(prefs().contains("id"));
        // Drains remaining main-thread work before checking that no Home launch was queued.
        idle();
        assertNull(started(HomeActivity.class));
    }

    // ---------------------------------------------------------------- C2

    // Fault: Common.savePref kept the password in plain text after every sign-in. It is kept only
    // while "remember" is on (the automatic sign-in sends it), and signing out drops it.
    @Test
    public void c2_thePasswordIsKeptOnlyForTheRememberedSignIn() {
        openLogin(R.id.lblClinician);
        submitSignIn(EMAIL, PWD);
        homeInfo();
        assertEquals(EMAIL, prefs().getString("email", null));
        // Without remember ticked, the email is still saved but the password is not.
        assertFalse(prefs().contains("pwd"));

        openLogin(R.id.lblClinician);
        // Ticks remember on this second pass, after which the password must be stored.
        click(R.id.cbRemember);
        submitSignIn(EMAIL, PWD);
        homeInfo();
        assertEquals(PWD, prefs().getString("pwd", null));
        // Opening Home through next() is needed to reach the profile menu and sign out.
        HomeActivity home = (HomeActivity) next();
        waitFor("the Home tab", () -> home.getSupportFragmentManager().findFragmentById(R.id.home_container) != null);
        click(R.id.btnUserProfile);
        // The sign-out entry is found by its text anywhere in Home's window.
        findAny(home.getWindow().getDecorView(), home.getString(R.string.sign_out)).performClick();
        idle();
        // The default true makes this fail if the flag was removed rather than set to false.
        assertFalse(prefs().getBoolean("bRemember", true));
        assertFalse(prefs().contains("pwd"));
    }

    @Test
    public void c2_clinicianSignsInWithEmailAndPassword() {
        openLogin(R.id.lblClinician);
        submitSignIn(EMAIL, PWD);
        Info info = homeInfo();
        assertEquals(1, info.userID);
        assertEquals("Casey", info.userFirst);
        assertEquals(ws.baseUrl(), info.wsURL);
        assertEquals(EMAIL, prefs().getString("email", null));
    }

    @Test
    public void c2_wrongPasswordShowsTheSignInFailure() {
        openLogin(R.id.lblClinician);
        submitSignIn(EMAIL, "not-it");
        // A wrong password shows a CustomAlert, not the bottom alert that alertMessage reads.
        waitFor("the failure alert", () -> fragment(CustomAlert.class) != null);
        assertEquals(current.getString(R.string.sign_in_fp), dialogText(fragment(CustomAlert.class), R.id.lblDesc));
        assertNull(started(HomeActivity.class));
        // The button must be enabled again after the failure so the user can retry.
        assertTrue(view(R.id.lblSignIn).isEnabled());
    }

    @Test
    public void c2_suspendedAccountIsToldSo() {
        openLogin(R.id.lblClinician);
        submitSignIn("suspended@standin.test", "Susp#2026");
        waitFor("the failure alert", () -> fragment(CustomAlert.class) != null);
        assertEquals(current.getString(R.string.account_susp_desc), dialogText(fragment(CustomAlert.class), R.id.lblDesc));
    }

    @Test
    public void c2_emptyFieldsAreRefusedBeforeAnyCall() {
        openLogin(R.id.lblClinician);
        // Nothing typed, so validation must stop before any sign-in request.
        click(R.id.lblSignIn);
        // A single toast names both missing fields.
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast.contains(current.getString(R.string.email_required)));
        assertTrue(toast.contains(current.getString(R.string.password_required)));
        assertFalse(ws.log.contains("POST /toc/11"));
        assertTrue(view(R.id.lblSignIn).isEnabled());
    }

    @Test
    public void c2_twoFactorCodeCompletesTheSignIn() throws Exception {
        openLogin(R.id.lblClinician);
        submitSignIn("secure@standin.test", "Secure#2026");
        waitFor("the code dialog", () -> fragment(TwoFactorFragment.class) != null);
        TwoFactorFragment tf = fragment(TwoFactorFragment.class);
        View root = tf.requireDialog().getWindow().getDecorView();
        // A code that cannot match is refused first; the dialog stays open, so the same root takes
        // the real code next.
        typeIn(root, R.id.rtxtCode, "000000x");
        root.findViewById(R.id.btnSubmit).performClick();
        waitFor("the refusal", () -> alertMessage() != null);
        // The real code is the last word of the latest mail to that address.
        typeIn(root, R.id.rtxtCode, lastWord(lastMailTo("secure@standin.test")));
        root.findViewById(R.id.btnSubmit).performClick();
        // User 5 is the account behind this address in ws.
        assertEquals(5, homeInfo().userID);
    }

    // ---------------------------------------------------------------- C3

    @Test
    public void c3_participantSignsInWithPin() {
        openLogin(R.id.lblParticipant);
        // Participant mode hides the email field, so the sign-in uses the PIN alone.
        assertEquals(View.GONE, view(R.id.rtxtEmail).getVisibility());
        type(R.id.rtxtPin, "482913");
        click(R.id.lblSignIn);
        Info info = homeInfo();
        assertEquals(4, info.userID);
        // The email and password in the participant's Info come from the service, not from
        // anything typed.
        assertEquals(1, info.epro_id);
        assertEquals("participant@standin.test", info.userEmail);
        assertEquals("Pt-7f3k9q", info.userPassword);
    }

    // ---------------------------------------------------------------- C4

    @Test
    public void c4_fingerprintSignsInOnADeviceUsedBefore() throws Exception {
        // The device must be known to ws, and the biometric manager must report that it can
        // authenticate, before the fingerprint path can sign anyone in.
        ws.insert("devices", "dev_id", new JSONObject().put("access_key", General.getAccessKey()).put("user_id", 1).put("verified", true));
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(true);
        openLogin(R.id.lblClinician);
        click(R.id.img_fingerprint);
        waitFor("the fingerprint prompt", () -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        // Ends the prompt as if a finger matched, which lets the app sign in with the device key.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Info info = homeInfo();
        assertEquals(1, info.userID);
        // After a fingerprint sign-in, Info's email field holds the device access key.
        assertEquals(General.getAccessKey(), info.userEmail);
    }

    // ---------------------------------------------------------------- C5

    @Test
    public void c5_forgottenPasswordIsReplacedByAMailedOne() throws Exception {
        openLogin(R.id.lblClinician);
        click(R.id.lblForgotPwd);
        // The forgot dialog is found right after the click, without waiting.
        ForgotDialog fd = fragment(ForgotDialog.class);
        assertNotNull(fd);
        View root = fd.requireDialog().getWindow().getDecorView();
        typeIn(root, R.id.rtxtEmail, EMAIL);
        root.findViewById(R.id.lblSubmit).performClick();
        // Success is the bottom alert carrying the emailed-password text.
        waitFor("the success alert", () -> current.getString(R.string.emailed_new_password).equals(alertMessage()));
        // Dismissing the alert and idling lets it close before signing in on the screen beneath.
        ShadowDialog.getLatestDialog().findViewById(R.id.lblOk).performClick();
        idle();
        // The temporary password is the mail's last word; signing in with it must flag the
        // password for change.
        String temp = lastWord(lastMailTo(EMAIL));
        submitSignIn(EMAIL, temp);
        assertTrue(homeInfo().userChangePassword);
    }

    // ---------------------------------------------------------------- C6

    @Test
    public void c6_participantEnrolsInARegistry() throws Exception {
        openLogin(R.id.lblParticipant);
        click(R.id.lblRegistry);
        next();
        assertTrue(current instanceof RegistryEnrollActivity);
        RecyclerView table = view(R.id.tableView);
        // The adapter check keeps the row count from being read before data is bound; ws offers
        // two registries.
        waitFor("the registries", () -> table.getAdapter() != null && table.getChildCount() == 2);
        table.getChildAt(1).findViewById(1).performClick();   // the row's id is its position
        idle();
        // Choosing that registry reveals the code field.
        assertEquals(View.VISIBLE, view(R.id.txtCode).getVisibility());
        type(R.id.txtEmail, "new.patient@standin.test");
        type(R.id.txtCode, "INV-2026");
        click(R.id.lblSubmit);
        // Waits for any queued intent, then checks the class after next().
        waitFor("the waiting screen", () -> shadowOf(current).peekNextStartedActivity() != null);
        next();
        assertTrue(current instanceof RegistryMsgActivity);
        // the person opens the mailed link
        String link = lastMailTo("new.patient@standin.test").replaceAll("^Open (\\S+).*$", "$1");
        // The link is the token after the leading "Open" of the latest mail; requesting it over
        // real HTTP confirms the address outside the app.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(link).openConnection();
        assertEquals(200, c.getResponseCode());
        // Advances 21 seconds of virtual time so the waiting screen's timed work runs after the
        // confirmation.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        waitFor("the confirmation", () -> view(R.id.lblNavigate).getVisibility() == View.VISIBLE);
        click(R.id.lblNavigate);
        // The navigate button closes the waiting screen.
        assertTrue(current.isFinishing());
        // the confirmed participant has been mailed a PIN to sign in with
        assertTrue(lastMailTo("new.patient@standin.test").endsWith(ws.find("users", "email", "new.patient@standin.test").getString("epro_pin")));
    }

    /** Opens the registries, picks the second and submits the new patient's address with this code. */
    private void submitToTheRegistry(String code) {
        openLogin(R.id.lblParticipant);
        click(R.id.lblRegistry);
        next();
        RecyclerView table = view(R.id.tableView);
        // Unlike the full enrolment test, this types straight after choosing the row without
        // checking the code field.
        waitFor("the registries", () -> table.getChildCount() == 2);
        table.getChildAt(1).findViewById(1).performClick();
        type(R.id.txtEmail, "new.patient@standin.test");
        type(R.id.txtCode, code);
        click(R.id.lblSubmit);
    }

    @Test
    public void c6_theWaitingScreenCountsTheTimeRemainingDown() throws Exception {
        submitToTheRegistry("INV-2026");
        waitFor("the waiting screen", () -> shadowOf(current).peekNextStartedActivity() != null);
        next();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A countdown from an hour shows 59:55 after five seconds; matching the prefix 59:5 allows
        // a few seconds of drift.
        assertTrue(((TextView) view(R.id.lblEnrTime)).getText().toString().contains("59:5"));
    }

    @Test
    public void c6_wrongRegistryCodeIsRefused() throws Exception {
        submitToTheRegistry("WRONG");
        waitFor("the refusal", () -> alertMessage() != null);
        assertTrue(alertMessage().contains("The registry code is not valid"));
        assertNull(started(RegistryMsgActivity.class));
        // A refused code must leave no verification row in ws.
        assertTrue(ws.all("registry_verifications").isEmpty());
    }

    // ---------------------------------------------------------------- C7

    @Test
    public void c7_newUserSignsUpForATrialHost() throws Exception {
        openLogin(R.id.lblClinician);
        click(R.id.lblCreateAccount);
        next();
        assertTrue(current instanceof SignUpActivity);
        // The server spinner sits inside the rtxtServer view and is filled with two entries from
        // ws.
        waitFor("the server list", () -> first(view(R.id.rtxtServer), Spinner.class).getCount() == 2);
        type(R.id.rtxtFirstName, "Robin");
        type(R.id.rtxtLastName, "Reyes");
        type(R.id.rtxtCompany, "Reyes Research");
        type(R.id.rtxtTelephone, "5551234567");
        type(R.id.rtxtEmail, "robin@standin.test");
        // Position 1 is the second entry, the host that the checks below expect on the trial plan.
        first(view(R.id.rtxtServer), Spinner.class).setSelection(1);
        click(R.id.lblSignUp);
        // The first press only shows the disclosure prompt and leaves the button enabled.
        assertEquals(View.VISIBLE, view(R.id.lblAgree).getVisibility());   // the disclosure is not ticked yet
        assertTrue(view(R.id.lblSignUp).isEnabled());
        ((android.widget.CheckBox) view(R.id.chekDisclosure)).setChecked(true);
        click(R.id.lblSignUp);
        // Completion is detected by the title of the latest dialog.
        waitFor("the registration", () -> current.getString(R.string.registration_successful).equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.lblTitle)).getText().toString()));
        JSONObject user = ws.find("users", "email", "robin@standin.test");
        // The new user must change the password, and a new host is created unpaid on the trial
        // plan.
        assertTrue(user.getBoolean("change_password"));
        JSONObject host = ws.find("hosts", "host_name", "Reyes Research");
        assertEquals("30-Day Trial", host.getString("plan_type"));
        assertFalse(host.getBoolean("paid"));
        ShadowDialog.getLatestDialog().findViewById(R.id.lblOk).performClick();
        // OK on the success dialog closes the sign-up screen.
        assertTrue(current.isFinishing());
    }

    @Test
    public void c7_aDigitTypedNearTheStartOfTheTelephoneIsTaken() {
        openLogin(R.id.lblClinician);
        click(R.id.lblCreateAccount);
        next();
        type(R.id.rtxtTelephone, "15551234567");
        EditText phone = first(view(R.id.rtxtTelephone), EditText.class);
        // Eleven digits starting with 1 are shown with a leading country digit and grouped.
        assertEquals("1 (555) 123-4567", phone.getText().toString());
        phone.setSelection(1);
        phone.getText().insert(1, "2");
        // The inserted digit is kept and the text falls back to the plain twelve digits.
        assertEquals("125551234567", phone.getText().toString());
    }

    // ---------------------------------------------------------------- C8

    /** Signs in the user who must change the password, and fills in the dialog that Home opens; returns its view. */
    private View filledPasswordDialog() {
        openLogin(R.id.lblClinician);
        submitSignIn("newuser@standin.test", "Temp#2026");
        homeInfo();
        // next() opens Home, which shows the change-password dialog for this user.
        next();
        waitFor("the password dialog", () -> fragment(com.quadetec.datatrakdirect.fragments.ChangePasswordFragment.class) != null);
        View root = fragment(com.quadetec.datatrakdirect.fragments.ChangePasswordFragment.class).requireDialog().getWindow().getDecorView();
        // Current is the temporary password, and new and confirm match so validation passes.
        typeIn(root, R.id.rtxtCurrent, "Temp#2026");
        typeIn(root, R.id.rtxtNew, "Fresh#2026");
        typeIn(root, R.id.rtxtConfirm, "Fresh#2026");
        return root;
    }

    @Test
    public void c8_passwordChangeTermsAndTimeZoneAreAskedOnHome() throws Exception {
        View root = filledPasswordDialog();
        root.findViewById(R.id.btnSubmit).performClick();
        // The success alert is taken to be a showing dialog that has an OK button.
        waitFor("the success alert", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.lblOk) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.lblOk).performClick();
        idle();
        // After OK, ws holds the new password for user 6.
        assertEquals("Fresh#2026", ws.find("users", "user_id", 6).getString("password"));
        waitFor("the terms sheet", () -> fragment(com.quadetec.datatrakdirect.fragments.AgreeTimeZoneFragment.class) != null);
        DialogFragment agree = fragment(com.quadetec.datatrakdirect.fragments.AgreeTimeZoneFragment.class);
        View sheet = agree.requireDialog().getWindow().getDecorView();
        ((android.widget.CheckBox) sheet.findViewById(R.id.cbDisclosure)).setChecked(true);
        sheet.findViewById(R.id.lblSubmit).performClick();
        // optBoolean gives false until ws has stored the agreement.
        waitFor("the terms saved", () -> ws.find("users", "user_id", 6).optBoolean("agreed"));
        // then the time zone (the user has none yet)
        waitFor("the time zone sheet", () -> fragment(com.quadetec.datatrakdirect.fragments.AgreeTimeZoneFragment.class) != null
                && fragment(com.quadetec.datatrakdirect.fragments.AgreeTimeZoneFragment.class) != agree);
        // Reads the newer AgreeTimeZoneFragment found by the wait above; it is told apart from the
        // terms sheet by identity.
        View tz = fragment(com.quadetec.datatrakdirect.fragments.AgreeTimeZoneFragment.class).requireDialog().getWindow().getDecorView();
        assertEquals(View.VISIBLE, tz.findViewById(R.id.ll_tzContent).getVisibility());
        first(tz.findViewById(R.id.ddTimeZone), Spinner.class).setSelection(3);   // after the "- select -" row: tz 3
        tz.findViewById(R.id.lblSubmit).performClick();
        waitFor("the time zone saved", () -> ws.find("users", "user_id", 6).optInt("tz_id") == 3);
    }

    // Fault: ChangePasswordFragment, a reply that came after the dialog was closed ran on the
    // detached dialog and crashed the app.
    @Test
    public void c8_closingThePasswordDialogBeforeItsReply() throws Exception {
        View root = filledPasswordDialog();
        synchronized (ws) {   // the stand-in answers once the dialog is closed
            root.findViewById(R.id.btnSubmit).performClick();
            idle();
            // Closing while ws is locked holds the reply back until after the dialog is gone.
            root.findViewById(R.id.llClose).performClick();
            idle();
        }
        // Exactly one change-password request must have been answered after the close.
        waitFor("the reply", () -> served("POST /tocreg/3") == 1);
        // The dialog is gone, yet the change still reached ws.
        assertNull(fragment(com.quadetec.datatrakdirect.fragments.ChangePasswordFragment.class));
        assertEquals("Fresh#2026", ws.find("users", "user_id", 6).getString("password"));
    }
}
