package com.quadetec.datatrakdirect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.activities.LauncherActivity;
import com.quadetec.datatrakdirect.fragments.MenuFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.WebService;

/**
 * Starts the stand-in web service in-process, points the app at it through the "UserCredentials"
 * preferences the launcher restores, and drives screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected WebService ws;
    protected Activity current;

    @Before
    public void startService() throws Exception {
        // ButterKnife's click guard is static: a click left pending by an earlier test must not swallow this test's.
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        // FileProvider caches its roots statically, under the files directory of the first test that shared a file.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        ws = WebService.start(0, WebService.defaultDataFile());
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("UserCredentials", Context.MODE_PRIVATE).edit()
                .putString("tocWSURL", ws.baseUrl()).putString("helpWSURL", ws.baseUrl()).commit();
    }

    @After
    public void stopService() {
        // Lets every reply still on its way reach its screen in this test, not in the next one, and
        // ButterKnife's click guard reset even when a test failed mid-click.
        waitForReplies();
        idle();
        if (ws != null) ws.stop();
    }

    /** Idles the main looper until the app's request queue holds no request (10 s at most). */
    protected void waitForReplies() {
        Object volley = ReflectionHelpers.getStaticField(com.quadetec.datatrakdirect.helpers.Volley.class, "mInstance");
        if (volley == null) return;
        Set<?> inFlight = ReflectionHelpers.getField(ReflectionHelpers.getField(volley, "mRequestQueue"), "mCurrentRequests");
        idleUntil(() -> {
            synchronized (inFlight) {
                return inFlight.isEmpty();
            }
        }, 10000);
    }

    /** Starts the launcher and follows it to the screen it opens; what the screens before it started is dropped first. */
    protected Activity launch() {
        if (current != null) while (shadowOf(current).getNextStartedActivity() != null) ;
        current = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        return next();
    }

    /** Follows the activity the current one started, making it current. */
    protected Activity next() {
        Intent intent = shadowOf(current).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no activity was started from " + current);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        current = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return current;
    }

    /** Waits until Home's bottom menu shows the named tab (Home's own load builds the tabs), and returns it. */
    protected View waitForTab(int name) {
        String tag = current.getString(name);
        waitFor("the " + tag + " tab", () -> view(R.id.bottomMenu).findViewWithTag(tag) != null);
        return view(R.id.bottomMenu).findViewWithTag(tag);
    }

    /** Signs in as a clinician from the launcher and waits for the Home tab. */
    protected HomeActivity signIn(String email, String password) {
        launch();
        waitFor("the user choice", () -> view(R.id.ll_userSelection).getVisibility() == View.VISIBLE);
        click(R.id.lblClinician);
        next();
        type(R.id.rtxtEmail, email);
        type(R.id.rtxtPassword, password);
        click(R.id.lblSignIn);
        return home();
    }

    /** Signs in as the participant with the PIN and waits for the Home tab. */
    protected HomeActivity signInParticipant() {
        launch();
        waitFor("the user choice", () -> view(R.id.ll_userSelection).getVisibility() == View.VISIBLE);
        click(R.id.lblParticipant);
        next();
        type(R.id.rtxtPin, "482913");
        click(R.id.lblSignIn);
        return home();
    }

    private HomeActivity home() {
        waitFor("the home screen to start", () -> shadowOf(current).peekNextStartedActivity() != null);
        HomeActivity home = (HomeActivity) next();
        waitFor("the Home tab", () -> home.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof MenuFragment
                && view(R.id.lblFunc) != null && !((TextView) view(R.id.lblFunc)).getText().toString().isEmpty());
        return home;
    }

    /** Turns the phone: the activity and its screens are made anew, and the old ones are gone. */
    protected void turnThePhone() {
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(current), "controller");
        current.recreate();
        idle();
        current = controller.get();
    }

    /** How many times the stand-in has answered this request ("METHOD /path", case aside). */
    protected int served(String request) {
        int n = 0;
        synchronized (ws.log) {
            for (String s : ws.log) if (s.equalsIgnoreCase(request)) n++;
        }
        return n;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper while the stand-in answers, until the condition holds (20 s at most). */
    protected void waitFor(String what, BooleanSupplier cond) {
        if (idleUntil(cond, 20000)) {
            settle();
            return;
        }
        List<String> log = new ArrayList<>(ws.log);
        throw new AssertionError("timed out waiting for " + what + "; last requests: "
                + log.subList(Math.max(0, log.size() - 5), log.size()));
    }

    /** Held requests that have reached the stand-in ("METHOD pattern"). */
    private final Set<String> waiting = ConcurrentHashMap.newKeySet();

    /**
     * From now on the stand-in answers this request with reply, but only once the returned latch is released
     * (every other request waits with it, so hold no second request meanwhile).
     */
    protected CountDownLatch hold(String method, String path, Object reply) {
        CountDownLatch release = new CountDownLatch(1);
        ws.on(method, path, r -> {
            waiting.add(method + " " + path);
            release.await(20, TimeUnit.SECONDS);
            return reply;
        });
        return release;
    }

    /** Waits until the held request has reached the stand-in, so the replies before it have reached the app. */
    protected void waitHeld(String request) {
        waitFor(request + " on its way", () -> waiting.contains(request));
    }

    /** Lets the held reply go and waits until it has reached the app (the request answered n times at least). */
    protected void letGo(CountDownLatch held, String request, int n) {
        held.countDown();
        waitFor("the reply to " + request, () -> served(request) >= n);
    }

    /**
     * Taps the view that opens a home screen of this type, goes back before its reply can come, then
     * waits for the reply to close the screen's progress indicator.
     */
    protected void tapThenLeave(View tapped, Class<? extends Fragment> type) {
        FragmentManager fm = ((HomeActivity) current).getSupportFragmentManager();
        tapped.performClick();
        fm.executePendingTransactions();
        Fragment left = fm.findFragmentById(R.id.home_container);
        assertTrue(type.isInstance(left));
        Dialog indicator = ReflectionHelpers.getField(left, "activityIndicator");
        current.onBackPressed();
        fm.executePendingTransactions();
        assertFalse(left.isAdded());
        waitFor("the reply to " + type.getSimpleName() + " and its indicator to close", () -> !indicator.isShowing());
    }

    /** Idles the main looper until the condition holds or the time is up; whether it held. */
    private boolean idleUntil(BooleanSupplier cond, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (cond.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets a reply that the stand-in has just sent reach the screen. */
    private void settle() {
        try {
            Thread.sleep(40);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the latest bottom alert (CAlert) while it shows, or null. */
    protected String alertMessage() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TextView msg = d == null || !d.isShowing() ? null : d.findViewById(R.id.lblMsg);
        return msg == null ? null : msg.getText().toString();
    }

    protected <T extends View> T view(int id) {
        return current.findViewById(id);
    }

    protected void click(int id) {
        View v = view(id);
        if (v == null) throw new AssertionError("no view " + current.getResources().getResourceEntryName(id));
        v.performClick();
        idle();
    }

    protected void type(int id, String text) {
        View v = view(id);
        EditText e = v instanceof EditText ? (EditText) v : first(v, EditText.class);
        e.setText(text);
        idle();
    }

    /** The texts of every visible TextView on the current screen. */
    protected List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(current.getWindow().getDecorView(), out);
        return out;
    }

    /** Prints the text of every visible TextView under v, one a line. */
    static void printTexts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        for (String s : out) if (!s.trim().isEmpty()) System.out.println(s);
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The first visible TextView under v showing exactly the text, or null. */
    protected static TextView find(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    /** The first TextView under v showing exactly the text, shown or not, or null. */
    protected static TextView findAny(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findAny(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    /** The first visible TextView under v whose text starts with the prefix, or null. */
    protected static TextView findStarting(View v, String prefix) {
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findStarting(((ViewGroup) v).getChildAt(i), prefix);
                if (t != null) return t;
            }
        return null;
    }

    protected static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = first(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }
}
