/*
 * Binds AudioView's views by resource id and attaches click listeners that call its handlers, so
 * the annotations in AudioView take effect. The constructor fills the target's fields and keeps
 * each clickable view, and unbind() clears both. That is what lets unbind remove the listeners
 * later.
 */
package com.quadetec.datatrakdirect.tools;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class AudioView_ViewBinding implements Unbinder {
    private AudioView target;

    /**
     * Kept only so unbind can detach the click listeners.
     */
    private View btnQueryView;
    private View btnCaptureAudioView;
    private View btnStopAudioView;
    private View btnPlayAudioView;

    public AudioView_ViewBinding(AudioView target) {
        // AudioView inflates its layout into itself, so it is both the target and the root to
        // search.
        this( target, target );
    }

    public AudioView_ViewBinding(AudioView target, View source) {
        this.target = target;
        View view;

        // findRequiredView throws if the id is absent, and the description names the field and
        // method in that error.
        view = Utils.findRequiredView(source, R.id.btnQuery, "field 'btnQuery' and method 'queryTapped'" );
        // castView checks that the found view is an ImageButton before the field is assigned.
        target.btnQuery = Utils.castView( view, R.id.btnQuery, "field 'btnQuery'", ImageButton.class );
        btnQueryView = view;
        // DebouncingOnClickListener drops clicks that come too quickly after one another, so a
        // fast double tap does not run a handler twice.
        view.setOnClickListener( new DebouncingOnClickListener() {
            @Override
            public void doClick( View p0 ) {
                target.queryTapped();
            }
        } );

        view = Utils.findRequiredView( source, R.id.btnCaptureAudio, "field 'btnCaptureAudio' and method 'captureAudio'" );
        target.btnCaptureAudio = Utils.castView( view, R.id.btnCaptureAudio, "field 'btnCaptureAudio'", ImageButton.class );
        btnCaptureAudioView = view;
        view.setOnClickListener( new DebouncingOnClickListener() {
            @Override
            public void doClick( View p0 ) {
                // Passes the clicked button through, because captureAudio reads its tag.
                target.captureAudio( p0 );
            }
        } );

        view = Utils.findRequiredView( source, R.id.btnStopAudio, "field 'btnStopAudio' and method 'stopAudio'" );
        target.btnStopAudio = Utils.castView( view, R.id.btnStopAudio, "field 'btnStopAudio'", ImageButton.class );
        btnStopAudioView = view;
        view.setOnClickListener( new DebouncingOnClickListener() {
            @Override
            public void doClick( View p0 ) {
               target.stopAudio();
            }
        } );

        view = Utils.findRequiredView( source, R.id.btnPlayAudio, "field 'btnPlayAudio' and method 'playAudio'" );
        target.btnPlayAudio = Utils.castView( view, R.id.btnPlayAudio, "field 'btnPlayAudio'", ImageButton.class );
        btnPlayAudioView = view;
        view.setOnClickListener( new DebouncingOnClickListener() {
            @Override
            public void doClick( View p0 ) {
               target.playAudio();
            }
        } );

        target.audioProgressLbl = Utils.findRequiredViewAsType( source, R.id.audioProgressLbl, "field 'audioProgressLbl'", TextView.class );
        target.lblAudioState = Utils.findRequiredViewAsType( source, R.id.lblAudioState, "field 'lblAudioState'", TextView.class );
        target.rlAudio = Utils.findRequiredViewAsType( source, R.id.rl_audio, "field 'rlAudio'", RelativeLayout.class );
        target.llMike = Utils.findRequiredViewAsType( source, R.id.llMike, "field 'llMike'", LinearLayout.class );
    }

    @Override
    public void unbind() {
        AudioView target = this.target;
        // A second call fails rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnQuery = null;
        target.btnCaptureAudio = null;
        target.btnStopAudio = null;
        target.btnPlayAudio = null;
        target.audioProgressLbl = null;
        target.lblAudioState = null;
        target.rlAudio = null;
        target.llMike = null;

        // Listeners are removed so the buttons no longer call into a target whose fields are now
        // null.
        btnQueryView.setOnClickListener(null);
        btnQueryView = null;
        btnCaptureAudioView.setOnClickListener(null);
        btnCaptureAudioView = null;
        btnStopAudioView.setOnClickListener(null);
        btnStopAudioView = null;
        btnPlayAudioView.setOnClickListener(null);
        btnPlayAudioView = null;
    }
}
