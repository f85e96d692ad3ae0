/*
 * Binds the login screen's views to the activity's fields and routes taps to its handler methods,
 * then undoes all of it on unbind. The constructor looks up each view under the given root and
 * stores it on the target. For each clickable view it also keeps a private reference, so that
 * unbind can detach the listener again. Every click goes through DebouncingOnClickListener, which
 * ignores rapid repeat taps. Construct it once after the layout is set, and call unbind at most
 * once, because a second call throws.
 */
package com.quadetec.datatrakdirect.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CRelativeLayout;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.REdittext;
import com.quadetec.datatrakdirect.cviews.SvCheckBox;

public class LoginActivity_ViewBinding implements Unbinder {
    /**
     * The guard for unbind: it is non-null from construction until the first unbind and null
     * afterwards.
     */
    private LoginActivity target;
    /**
     * The six view fields below exist only so unbind can clear click listeners. layoutBack,
     * btnBack and btnHelp have no field on the activity, so these are the only references to them.
     */
    private View view7f090524;
    private View view7f090242;
    private View view7f0904cc;
    private View view7f09030f;
    private View view7f090072;
    private View view7f09009c;

    /**
     * Uses the window's decor view as the search root, so lookups cover the whole activity layout.
     * The activity must already have called setContentView, or every required lookup fails.
     */
    public LoginActivity_ViewBinding(LoginActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent or the view is not of the given class.
        // The quoted text names the binding in that error.
        target.rl_parent = Utils.findRequiredViewAsType(source, R.id.rl_parent, "field 'rl_parent'", CRelativeLayout.class);
        target.ll_Login = Utils.findRequiredViewAsType(source, R.id.ll_Login, "field 'll_Login'", LinearLayout.class);
        target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
        // The lookup and the cast are split so that the same view object can be stored on the
        // activity, kept here, and given a listener.
        view = Utils.findRequiredView(source, R.id.lblSignIn, "field 'lblSignIn' and method 'signInTapped'");
        target.lblSignIn = Utils.castView(view, R.id.lblSignIn, "field 'lblSignIn'", TextView.class);
        view7f090524 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.signInTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.img_fingerprint, "field 'img_fingerprint' and method 'fpTapped'");
        target.img_fingerprint = Utils.castView(view, R.id.img_fingerprint, "field 'img_fingerprint'", ImageView.class);
        view7f090242 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.fpTapped();
            }
        });
        target.cbRemember = Utils.findRequiredViewAsType(source, R.id.cbRemember, "field 'cbRemember'", SvCheckBox.class);
        target.lblForgotPwd = Utils.findRequiredViewAsType(source, R.id.lblForgotPwd, "field 'lblForgotPwd'", TextView.class);
        target.ddWS = Utils.findRequiredViewAsType(source, R.id.ddWS, "field 'ddWS'", CustomDD.class);
        target.rtxtEmail = Utils.findRequiredViewAsType(source, R.id.rtxtEmail, "field 'rtxtEmail'", REdittext.class);
        target.rtxtPassword = Utils.findRequiredViewAsType(source, R.id.rtxtPassword, "field 'rtxtPassword'", REdittext.class);
        target.rtxtPin = Utils.findRequiredViewAsType(source, R.id.rtxtPin, "field 'rtxtPin'", REdittext.class);
        target.llRegistry = Utils.findRequiredViewAsType(source, R.id.llRegistry, "field 'llRegistry'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.lblRegistry, "field 'lblRegistry' and method 'registryTapped'");
        target.lblRegistry = Utils.castView(view, R.id.lblRegistry, "field 'lblRegistry'", TextView.class);
        view7f0904cc = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.registryTapped();
            }
        });
        // layoutBack and btnBack both call back(), so tapping either one does the same thing.
        view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
        view7f09030f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnBack, "method 'back'");
        view7f090072 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnHelp, "method 'helpTapped'");
        view7f09009c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v0) {
                // Unlike the other handlers, helpTapped receives the tapped view, which the
                // activity can restyle.
                target.helpTapped(v0);
            }
        });
    }

    @Override
    public void unbind() {
        // The target is read and then nulled before any clearing happens, so a repeated call
        // reaches the guard and throws IllegalStateException.
        LoginActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this point, activity code that reads these fields sees null rather than the old
        // views.
        target.rl_parent = null;
        target.ll_Login = null;
        target.lblTitle = null;
        target.lblSignIn = null;
        target.img_fingerprint = null;
        target.cbRemember = null;
        target.lblForgotPwd = null;
        target.ddWS = null;
        target.rtxtEmail = null;
        target.rtxtPassword = null;
        target.rtxtPin = null;
        target.llRegistry = null;
        target.lblRegistry = null;

        // Removing the listeners drops the anonymous classes that capture target, so the views no
        // longer reference the activity.
        view7f090524.setOnClickListener(null);
        view7f090524 = null;
        view7f090242.setOnClickListener(null);
        view7f090242 = null;
        view7f0904cc.setOnClickListener(null);
        view7f0904cc = null;
        view7f09030f.setOnClickListener(null);
        view7f09030f = null;
        view7f090072.setOnClickListener(null);
        view7f090072 = null;
        view7f09009c.setOnClickListener(null);
        view7f09009c = null;
    }
}
