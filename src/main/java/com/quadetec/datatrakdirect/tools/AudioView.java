/*
 * Shows one form field as an audio recorder and player, laid out from the field's position and
 * size, with a query-icon button for queries and field locks. init(Field, Fragment) must run
 * first: it stores the field and the host fragment, then sizes the view and fixes the .m4a path.
 * Record, play and stop share one MediaRecorder, one MediaPlayer and one on-screen elapsed-time
 * counter. Each handler releases whichever of these is live before it starts its own, so only one
 * of recording or playback runs at a time.
 */
package com.quadetec.datatrakdirect.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Field;

import java.io.File;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONObject;

public class AudioView extends LinearLayout {
    @BindView(R.id.btnQuery)
    ImageButton btnQuery;
    @BindView(R.id.btnCaptureAudio)
    ImageButton btnCaptureAudio;
    @BindView(R.id.btnStopAudio)
    ImageButton btnStopAudio;
    @BindView(R.id.btnPlayAudio)
    ImageButton btnPlayAudio;
    @BindView(R.id.audioProgressLbl)
    TextView audioProgressLbl;
    @BindView(R.id.lblAudioState)
    TextView lblAudioState;
    @BindView(R.id.rl_audio)
    RelativeLayout rlAudio;
    @BindView(R.id.llMike)
    LinearLayout llMike;
    /**
     * Non-null only while recording. Every path that ends a recording releases it and sets it back
     * to null, and the start branch checks for that null.
     */
    private MediaRecorder recorder = null;
    /**
     * Non-null only during playback. A press of play while this is set does not start a second
     * player.
     */
    private MediaPlayer mediaPlayer = null;
    private Field fld;
    /**
     * tableRowPK is the row key passed to the lock, icon and query calls; nothing in this class
     * moves it off -1.
     */
    private int id, tableID = -1, tableRowPK = -1,  tableRow = -1;
    private FormRenderFragment afr;
    private FB_Fragment afb;
    /**
     * Set by getIconStatus when the icon resource is "RedFlag".
     */
    private boolean bReasonNeeded;
    private String audioURL, tableName;
    CountDownTimer countDownTimer;
    private final Timer timer = null;
    /**
     * Elapsed-time counters: showTimer resets them, onTick bumps seconds, and recorderTime carries
     * overflow into minutes and hours.
     */
    int minute = 0, seconds = 0, hour = 0;

    public AudioView(Context context) {
        this(context, null);
    }

    public AudioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflates the layout into this view itself, so ButterKnife binds with this as both target
        // and source.
        View.inflate(context, R.layout.tool_audio, this);
        ButterKnife.bind(this);
        btnQuery.setVisibility( GONE );
        // The capture button's tag holds the toggle state that captureAudio reads: "1" means the
        // next press records, "2" means it pauses.
        btnCaptureAudio.setTag( "1");
    }

    public void init(Field field, Fragment fragment) {
        // The host is either a form renderer (afr) or a form builder (afb), or neither; the other
        // reference stays null, and the code uses these nulls to pick its behaviour.
        afr = fragment instanceof FormRenderFragment ? (FormRenderFragment) fragment : null;
        afb = fragment instanceof FB_Fragment ? (FB_Fragment) fragment : null;
        this.fld = field;
        this.id = field.fldID;
        loadView();
    }

    private void loadView() {
        // The field id becomes both the tag and the view id, so the host can find this view by
        // field id.
        setTag(fld.fldID);
        if( fld.fldID == -100 ) btnQuery.setVisibility(GONE);
        buildFieldDimensions();
        setId( fld.fldID );
        // Builds the file name from the field id: field 42 gives "CDS_Audio_42.m4a", while -100
        // goes through "%s" and gives "-100.m4a". Common.getPath then turns that name into a full
        // path.
        audioURL = Common.getPath( getContext(), String.format((fld.fldID == -100) ? "%s.m4a" : "CDS_Audio_%d.m4a", fld.fldID));
        llMike.setBackground(bg());
    }

    public void buildFieldDimensions() {
        float xOS = 0f, yOS = 0f;
        // Outside the form builder, a non-table field gets a 4dp horizontal and 8dp vertical pad.
        if( afb == null && !fld.tableField ) {
            xOS = 4f;
            yOS = 8f;
        }

        boolean iconOn = getIconStatus();
        btnQuery.setVisibility( iconOn ? VISIBLE : GONE );
        float h = fld.fldHeight + yOS;
        float w = fld.fldWidth;
        float x = fld.fldX - xOS;
        float y = fld.fldY - xOS;
        // Example: width 200 with the pad and the icon on gives 200 + 4 + 34 + 4 = 242dp, and
        // height 40 becomes 48dp.
        float newWidth = w + xOS + (iconOn?34:0) + xOS;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( Utilities.dpToPx( (int)newWidth ), Utilities.dpToPx( (int)h ) );
        lp.setMargins( Utilities.dpToPx( (int)x), Utilities.dpToPx( (int)y ), 0, 0 );
        setLayoutParams( lp );
        if( iconOn ) {
            int s = (int) 30.0f;
            lp = new RelativeLayout.LayoutParams(Utilities.dpToPx(s),  Utilities.dpToPx(s) );
            lp.setMargins( 0, 0, Utilities.dpToPx( 2 ), 0 );
            btnQuery.setLayoutParams( lp );
            // The icon's 34dp is added to the offset, so the width set below is xOS + w: 38 + 200
            // = 238dp with the icon and 4 + 200 = 204dp without it.
            xOS += 34;
            fld.fldQueryIcon = btnQuery;
        }
        getLayoutParams().width = Utilities.dpToPx((int) (xOS + w));
        // The long-press lock toggle goes on the icon only in a renderer in review mode, on a
        // field with fldFLSV set, for a reviewer or a user with the unlock right.
        if( afr != null && General.boolWithNumber( afr.in_flsv_review) && General.boolWithNumber(fld.fldFLSV) )
            if( afr.isReviewer || General.boolWithNumber( afr.fieldUnlockRight ) )
                addLongClick( btnQuery );
    }

    public void setDisabled( final boolean disabled ) {
        btnCaptureAudio.setEnabled( !disabled );
        btnPlayAudio.setEnabled( !disabled );
        btnStopAudio.setEnabled( !disabled );
    }

    private boolean getIconStatus() {
        // In the form builder, icons show whenever the form has them on, and no per-field state is
        // consulted.
        if( afb != null && afb.f.iconsOn ) {
            return true;
        }

        if( afr == null ) return false;

        String resName = General.getIconImage( afr, this.fld, tableRowPK );
        if( resName == null ) return false;
        bReasonNeeded = resName.equals( "RedFlag" );
        // The icon name is lowercased to find the drawable, so "RedFlag" loads "redflag".
        btnQuery.setBackground( Common.getDrawable( getContext(), resName.toLowerCase() ) );
        return true;
    }

    private void getReason() {}

    @OnClick( R.id.btnCaptureAudio )
    public void captureAudio( final View view ) {
        btnStopAudio.setAlpha( 0.99f );
        btnStopAudio.setEnabled( true );
        btnCaptureAudio.setEnabled( false );
        if( timer != null ) timer.cancel();

        // Reads the toggle state from the tag. The first press records and swaps in the pause
        // icon; the next press sends false with the record icon and tag back in place.
        final boolean isCapture = view.getTag().equals( "1" );
        btnCaptureAudio.setBackgroundResource( isCapture ? R.drawable.pause : R.drawable.record  );
        btnCaptureAudio.setTag( isCapture ? "2" : "1" );
        lblAudioState.setText( String.format( "%s", isCapture ? "Recording..." : "Recording paused" ) );

        configureCaptureAudio( isCapture );
    }

    /**
     * The record and play buttons are switched before the recorder starts. Any exception is
     * logged and the view is returned to idle.
     */
    private void configureCaptureAudio( boolean isRecording ) {
        try {
            if( !isRecording && recorder != null && timer != null) { // stop
                recorder.stop();
                recorder.release();
                recorder = null;
                timer.cancel();
            }

            btnPlayAudio.setBackgroundResource( R.drawable.play );
            btnPlayAudio.setAlpha( 0.5f );
            btnPlayAudio.setEnabled(false);
            btnStopAudio.setBackgroundResource( R.drawable.stop );

            if( mediaPlayer != null ) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;

                if( countDownTimer != null) countDownTimer.cancel();
            }

            // A new recorder is built only when none exists, so a press while one is live opens no
            // second recorder on the same file.
            if (recorder == null) { // start
                final File file = new File(audioURL);
                if (file.exists()) file.createNewFile();

                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setOutputFile(audioURL);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.prepare();
                recorder.start();
                // Starts the elapsed counter only after start() succeeds; a prepare or start
                // failure goes to the catch instead.
                showTimer();
            }
        } catch (Exception e) {
            Log.e( AudioView.class.getSimpleName(), e.toString() );
            if( recorder != null ) {
                recorder.release();
                recorder = null;
            }
            // Also resets the buttons and labels to idle, cancels the counter and releases any
            // player.
            stopAudio();
        }
    }

    @OnClick( R.id.btnPlayAudio )
    public void playAudio() {

        if( timer != null ) timer.cancel();
        if( countDownTimer != null ) countDownTimer.cancel();
        btnStopAudio.setAlpha( 0.99f );
        btnStopAudio.setEnabled( true );
        // Puts the capture toggle back to "1", so the next capture press starts a fresh recording
        // and does not resume one.
        btnCaptureAudio.setBackgroundResource( R.drawable.record );
        btnCaptureAudio.setTag( "1" );
        btnPlayAudio.setBackgroundResource( R.drawable.play );
        btnStopAudio.setBackgroundResource( R.drawable.stop );
        btnCaptureAudio.setEnabled( true );

        try {
            // An active recording is stopped and released first, so the file is closed before the
            // player opens it.
            if( recorder != null ) { // stop
                recorder.stop();
                recorder.release();
                recorder = null;

                if( timer != null ) timer.cancel();
            }

            if( mediaPlayer == null ) {
                lblAudioState.setText( String.format( "%s", "Playing..." ) );
                mediaPlayer = new MediaPlayer();
                File file = new File( audioURL );
                // With no file, the player just made is released and nulled again, so the next
                // play press begins from a clean state.
                if( !file.exists() ) {
                    String title = "Oops!";
                    String msg = "No Audio file to Play";
                    Utilities.showAlert( getContext(), title, msg );
                    mediaPlayer.release();
                    mediaPlayer = null;
                    return;
                }

                mediaPlayer.setDataSource(audioURL);
                mediaPlayer.prepare();
                mediaPlayer.start();
                int audioMax = mediaPlayer.getDuration() / 1000;
                showTimer();
                // At the end of playback the player is released and the counter cancelled; the
                // guard stops a second release if stop was pressed first.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        btnStopAudio.setAlpha(0.5f);
                        lblAudioState.setText(String.format("%s", "idle"));
                        audioProgressLbl.setText(String.format("%s", "00:00"));

                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                            btnPlayAudio.setAlpha(0.99f);
                            if (countDownTimer != null) countDownTimer.cancel();
                        }
                    }
                });
            }
        } catch( Exception e ) {
            Log.e( AudioView.class.getSimpleName(), e.toString() );
        }
    }

    @OnClick( R.id.btnStopAudio )
    public void stopAudio() {
        // Runs from the stop button and from the capture error path, so every control ends up back
        // in its idle state.
        if( countDownTimer != null ) countDownTimer.cancel();
        btnPlayAudio.setEnabled( true );
        btnCaptureAudio.setBackgroundResource( R.drawable.record );
        btnCaptureAudio.setTag( "1" );
        btnCaptureAudio.setEnabled( true );
        btnPlayAudio.setAlpha( 0.99f );
        btnPlayAudio.setBackgroundResource( R.drawable.play );

        btnStopAudio.setBackgroundResource( R.drawable.stop );
        btnStopAudio.setAlpha( 0.5f );
        btnStopAudio.setEnabled( false );
        lblAudioState.setText( String.format( "%s", "Idle" ) );

        if( timer != null ) timer.cancel();

        try {
            if( recorder != null ) {
                // MediaRecorder.stop() throws a RuntimeException when no valid audio was captured,
                // for example on a stop right after start. Catching it here lets release() still
                // run.
                try {
                    recorder.stop();
                } catch (RuntimeException stopException) {
                    Log.e( AudioView.class.getSimpleName(), stopException.toString() );
                }
                recorder.release();
                recorder = null;
            }

            if( mediaPlayer != null ) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (RuntimeException stopException) {
            Log.e( AudioView.class.getSimpleName(), stopException.toString() );
        }
    }

    public void clearField() {
    }

    @OnClick( R.id.btnQuery )
    public void queryTapped() {
        // Does nothing unless the host is a form renderer.
        if( afr == null ) return;
        try {
            // Checks run in order: handoff or patient mode opens the query window, RBM define mode
            // hands the tap to RBM, and only after that are the lock and query-creation checks
            // applied.
            if( afr.info.bHandoff || afr.info.bPatient ) {
                afr.displayQueryWindow( fld.fldID );
                return;
            }

            if( afr.bDefineRBMMode ) {
                General.processRBMTapped(  getContext(), fld, btnQuery, afr.getRbmFLSV() );
                return;
            }

            boolean bIsLocked = afr.isFieldLocked( fld.fldID, tableRowPK );
            int iconState = General.returnQueryState( fld );
            // When the query state is 3, the tap is dropped if the field is locked or the user has
            // no create-query right.
            if( bIsLocked && iconState == 3 ) return;
            if( !General.boolWithNumber( afr.createQuery ) && iconState == 3 ) return;

            JSONObject jResponse = new JSONObject();
            afr.navigateToQuery( fld, -1, tableRowPK, -1, tableName, jResponse, bIsLocked );
        } catch( Exception e ) { Log.e( AudioView.class.getSimpleName(), e.toString() ); }
    }

    /**
     * A transparent oval with a 1px outline in the text colour, used behind the mike area.
     */
    private Drawable bg() {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape( GradientDrawable.OVAL );
        gd.setColor( Color.TRANSPARENT );
        gd.setStroke( 1, ContextCompat.getColor( getContext(), R.color.text_color ) );
        return gd;
    }

    public void showTimer () {
        seconds = 0; minute = 0; hour = 0;
        // Long.MAX_VALUE makes this count up in effect without end, once a second, until
        // cancelled. Each call replaces the reference, so only the latest timer can be cancelled.
        countDownTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                seconds++;
                audioProgressLbl.setText(recorderTime());
            }

            @Override
            public void onFinish() {
            }
        };
        countDownTimer.start();
    }

    public String recorderTime () {
        // Rollover happens only here, right after the increment, so seconds reaches exactly 60.
        // Example: 0:59:60 becomes minute 60, which then carries to "01:00:00".
        if (seconds == 60) {
            minute ++;
            seconds = 0;
        }

        if (minute == 60) {
            hour ++;
            minute = 0;
        }

        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, seconds);
    }

    public String getAudioURL() {
        return audioURL;
    }

    public void setAudioURL(String audioURL) {
        this.audioURL = audioURL;
    }

    @Override
    public boolean onInterceptTouchEvent( MotionEvent ev ) {
        // In the form builder with preview off, the layout takes every touch for itself, so the
        // buttons get none. In a renderer, or in preview, touches pass through to them.
        return afb != null && !afb.previewOn;
    }

    private void addLongClick( View view ) {
        view.setOnLongClickListener( view1 -> {
            int iconState = General.returnQueryState( fld );
            // An unlocked field with query state 1 takes the long press but changes nothing.
            if( !afr.isFieldLocked( fld.fldID, tableRowPK ) && iconState == 1 ) return true;
            boolean bLock = afr.toggleLocked( fld.fldID, tableRowPK );
            // Stores the new lock as the field's disabled flag, and then redraws the icon for that
            // state.
            fld.fldDisabled = General.numberWithBool( bLock );
            getIconStatus();
            // Fields the renderer already lists as disabled keep their controls as they are,
            // whatever the lock.
            if( !afr.disabledFields.contains( fld.fldID) ) setDisabled( bLock );
            afr.postFieldLock( fld, bLock, tableRowPK, tableName, -1 );
            return true;
        });
    }
    /**
     * Uses colour c when on and transparent when off.
     */
    public void setState( boolean bOn, int c ) { rlAudio.setBackgroundColor( !bOn ? Color.TRANSPARENT : c ); }
}
