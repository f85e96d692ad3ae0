/*
 * Shows a flexion/extension screen with two panels, chosen from the fragment arguments: a results
 * panel filled from a JSON string, or a test panel with a begin button. onCreateView binds the
 * views and picks the panel from the "Type" argument. It then registers a linear-acceleration
 * listener and calls setColorsResult, which styles the result labels and hands off to loadSystem
 * to copy JSON values into them. Sensor events feed a smoothed change-of-magnitude value that is
 * averaged over fixed windows of samples. The listener registered when the view is created is
 * removed in onDestroyView, guarded by sensorRegistered.
 */
package com.quadetec.datatrakdirect.fragments.subjects;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own sensor listener, so the SensorManager holds this instance from
 * registration in onCreateView until onDestroyView.
 */
public class ExtFlexFragment extends Fragment implements SensorEventListener, IOnBackPressed {

    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.lblDone)
    TextView lblDone;

    @BindView(R.id.labTestDate)
    TextView labTestDate;
    @BindView(R.id.lblTestDate)
    TextView lblTestDate;
    @BindView(R.id.labMaxFlexion)
    TextView labMaxFlexion;
    @BindView(R.id.lblMaxFlexion)
    TextView lblMaxFlexion;
    @BindView(R.id.labMaxExt)
    TextView labMaxExt;
    @BindView(R.id.lblMaxExt)
    TextView lblMaxExt;
    @BindView(R.id.labRange)
    TextView labRange;
    @BindView(R.id.lblRange)
    TextView lblRange;
    @BindView(R.id.labActDuration)
    TextView labActDuration;
    @BindView(R.id.lblActDuration)
    TextView lblActDuration;
    @BindView(R.id.labFlexDuration)
    TextView labFlexDuration;
    @BindView(R.id.lblFlexDuration)
    TextView lblFlexDuration;
    @BindView(R.id.labExtDuration)
    TextView labExtDuration;
    @BindView(R.id.lblExtDuration)
    TextView lblExtDuration;
    @BindView(R.id.lblReTest)
    TextView lblReTest;

    @BindView(R.id.scrollContent)
    ScrollView scrollContent;
    @BindView(R.id.ll_Result)
    LinearLayout ll_Result;

    @BindView(R.id.ll_Test)
    LinearLayout ll_Test;
    @BindView(R.id.lblFlexDesc1)
    TextView lblFlexDesc1;
    @BindView(R.id.lblFlexDesc2)
    TextView lblFlexDesc2;
    @BindView(R.id.lblBeginTest)
    TextView lblBeginTest;
    @BindView(R.id.lblStatusTest)
    TextView lblStatusTest;

    /**
     * Supplies bgColor for the scroll background and segColor for button styling; both setColors
     * methods dereference it, so they rely on the "Info" argument being present.
     */
    Info info;
    int intId;

    int subId;
    int stId;
    /**
     * Only the exact string "Result" selects the results panel; any other value selects the test
     * panel.
     */
    String Type;

    /**
     * Parsed from the "dicResult" argument; it stays null unless the Result branch runs, and
     * becomes an empty object when parsing fails.
     */
    JSONObject results;
    /**
     * Set only in loadSystem from results and used only to fill the value labels there.
     */
    float extMax;
    float flexMax;
    float rom;
    float extDuration;
    float flexDuration;
    float actDuration;
    String actDate;



    private static final String TAG = "ExtFlexFrag";


    public ExtFlexFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_ext_flex, container, false);
        // Binding must come before any view access below; it fills every @BindView field and wires
        // the two @OnClick handlers.
        ButterKnife.bind(this, view);
        navTitle.setText(String.format("%s", "flexion/Extension Results"));
        lblDone.setVisibility(View.VISIBLE);
        lblDone.setText(getString(R.string.done));

        Bundle arg = getArguments();
        if(arg != null) {
            info = arg.getParcelable("Info");
            intId = arg.getInt("intId");

            subId = arg.getInt("subId");
            stId = arg.getInt("stId");
            Type = arg.getString("Type");

            if (Type.equals("Result")) {
                ll_Result.setVisibility(View.VISIBLE);
                ll_Test.setVisibility(View.GONE);

                try {
                    // setColorsResult is called only after this parse succeeds, so in this branch
                    // loadSystem reads a parsed object.
                    results = new JSONObject(arg.getString("dicResult", ""));
                    setColorsResult();


                }catch (JSONException e){
                    // If parsing fails, the error is logged, results is left empty and
                    // setColorsResult is not reached inside this block.
                    Log.e(TAG,e.toString());
                    results = new JSONObject();
                }

            } else {

                ll_Result.setVisibility(View.GONE);
                ll_Test.setVisibility(View.VISIBLE);
                setColorsTest();



            }

        }


        sensorMan = (SensorManager)getContext().getSystemService(Context.SENSOR_SERVICE);


        // TYPE_LINEAR_ACCELERATION reports acceleration with gravity removed, so readings at rest
        // are near zero; the sensor is set up in both panel modes.
        accelerometer = sensorMan.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);

        // Starting both magnitudes at GRAVITY_EARTH makes the first event's delta its magnitude
        // minus about 9.81: a first reading of magnitude 0.3 gives delta about -9.51, and mAccel
        // starts there.
        mAccel = 0.0;
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;
        // The flag set next lets onDestroyView unregister once for this registration.
        sensorMan.registerListener(this, accelerometer,
                SensorManager.SENSOR_DELAY_NORMAL);
        sensorRegistered = true;




        // Runs in every mode after the sensor is registered, restyling the result labels and
        // reloading values from results even when the test panel is showing; after a parse failure
        // it reads the empty object.
        setColorsResult();

        return view;
    }


    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in onCreateView, and clearing the flag
        // makes any later call skip the unregister.
        if (sensorRegistered) {
            sensorMan.unregisterListener(this);
            sensorRegistered = false;
        }
        super.onDestroyView();
    }

    /**
     * Colors the caption labels and the value labels from shared color resources, styles the
     * retest button with info.segColor, then calls loadSystem, so each call also refreshes the
     * displayed values; requireContext throws if the fragment is not attached.
     */
    private void setColorsResult() {
        scrollContent.setBackgroundColor(info.bgColor);
        labTestDate.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        labExtDuration.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        labFlexDuration.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        labMaxExt.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        labMaxFlexion.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        labRange.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        labActDuration.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblActDuration.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblExtDuration.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

        lblFlexDuration.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

        lblMaxExt.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblMaxFlexion.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblRange.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblTestDate.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        General.makeBuilderButton(lblReTest, info.segColor);
        loadSystem();

    }



    /**
     * Reads six numeric fields and one date string from results through the General helpers and
     * writes each to its label with String.valueOf, so 45.5f shows as "45.5" and 45f as "45.0".
     */
    private void loadSystem(){

        extMax = General.getFloatFromObject(results,"fe_max_ext");
        flexMax = General.getFloatFromObject(results,"fe_max_flex");
        rom = General.getFloatFromObject(results,"fe_rom");
        extDuration = General.getFloatFromObject(results,"fe_ext_duration");
        flexDuration = General.getFloatFromObject(results,"fe_flex_duration");
        actDuration = General.getFloatFromObject(results,"fe_act_duration");
        actDate = General.getStringFromObject(results,"act_date_txt");

        lblTestDate.setText(actDate);
        lblRange.setText(String.valueOf(rom));
        lblMaxFlexion.setText(String.valueOf(flexMax));
        lblMaxExt.setText(String.valueOf(extMax));
        lblFlexDuration.setText(String.valueOf(flexDuration));
        lblExtDuration.setText(String.valueOf(extDuration));
        lblActDuration.setText(String.valueOf(actDuration));


    }

    /**
     * Only swaps which panel is visible; results, the labels and the sensor state are left
     * unchanged.
     */
    @OnClick(R.id.lblReTest)
    void retestTapped() {
        ll_Result.setVisibility(View.GONE);
        ll_Test.setVisibility(View.VISIBLE);
    }

    /**
     * Styles the description and status texts and makes lblBeginTest a button in info.segColor; it
     * is called only when the test panel is chosen at view creation.
     */
    private void setColorsTest(){

        lblFlexDesc1.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblFlexDesc2.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

        lblStatusTest.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        General.makeBuilderButton(lblBeginTest, info.segColor);
    }

    /**
     * Popping reverses the most recent transaction on the parent fragment manager's back stack.
     */
    @OnClick(R.id.layoutBack)
    public void back(){
        FragmentManager fman = getParentFragmentManager();
        if(fman!=null)
            fman.popBackStack();
    }

//    SENSOR
    private Sensor accelerometer;
    private SensorManager sensorMan;

    private boolean sensorRegistered = false;

    /**
     * Holds a copy of the latest event values; the clone matters because the framework may reuse a
     * SensorEvent's values array for later events.
     */
    private float[] mGravity;
    /**
     * Smoothed change in acceleration magnitude; it can be negative, which is why the window sum
     * adds its absolute value.
     */
    private double mAccel;
    private double mAccelCurrent;
    private double mAccelLast;
    /**
     * Window state: hitCount counts samples added, hitSum accumulates |mAccel|, and hitResult
     * holds the latest window average.
     */
    private int hitCount = 0;
    private double hitSum = 0;
    private double hitResult = 0;

    /**
     * Window length in events; the average divides by this constant.
     */
    private final int SAMPLE_SIZE = 50;
    private final double THRESHOLD = 0.2;

    @Override
    public void onSensorChanged(SensorEvent se) {
        // Events from any other sensor type are ignored, so only the registered
        // linear-acceleration sensor updates state.
        if (se.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
            mGravity = se.values.clone();
            double x = mGravity[0];
            double y = mGravity[1];
            double z = mGravity[2];
            mAccelLast = mAccelCurrent;
            // Length of the three-axis vector: values (3, 4, 0) give 5.
            mAccelCurrent = Math.sqrt((x * x + y * y + z * z));
            double delta = mAccelCurrent - mAccelLast;
            // Decays the previous value by about 0.9 and adds the new change: mAccel 2.0 followed
            // by a delta of 0.5 gives about 2.3.
            mAccel = mAccel * 0.9f + delta;

            // This branch runs SAMPLE_SIZE times per window (hitCount 0 through 49). The next
            // event takes the else branch and starts a new window without adding its own reading.
            if (hitCount < SAMPLE_SIZE) {
                hitCount++;
                hitSum += Math.abs(mAccel);
            } else {
                // A window sum of 25.0 over 50 samples gives an average of 0.5.
                hitResult = hitSum / SAMPLE_SIZE;

                hitCount = 0;
                hitSum = 0;
            }


        }

    }

    /**
     * Accuracy changes are ignored; the method exists because SensorEventListener requires it.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    /**
     * Takes no action of its own on back and reports false to the caller.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
