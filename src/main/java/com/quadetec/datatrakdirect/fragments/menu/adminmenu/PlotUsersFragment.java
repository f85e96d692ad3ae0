/*
 * Shows on a Google map where users were located, using a coordinate list fetched from the web
 * service, and lets the user switch map type, open a filter screen or open a report sheet from a
 * marker's info window. The network reply and the map's readiness can arrive in either order:
 * processIpList and onMapReady both call setUpMarkers, which rebuilds the role list every time but
 * draws only once map is set, so whichever event comes second draws the markers. Each marker
 * carries its list index as its tag, which the info-window adapter uses to fill one shared view
 * from coor_list. Each pin image is chosen by the position of the marker's role among the roles
 * seen in the list.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.MapWrapperLayout;
import com.quadetec.datatrakdirect.helpers.OnInfoWindowElemTouchListener;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that getMapAsync in onCreateView delivers the map to
 * onMapReady.
 */
public class PlotUsersFragment extends Fragment implements OnMapReadyCallback, IOnBackPressed {

    private final String TAG = "PlotUsersFrag";

    @BindView(R.id.map_relative_layout)MapWrapperLayout mapWrapperLayout;
    @BindView(R.id.radioGrp)RadioGroup maptype;
    @BindView(R.id.radNormal)RadioButton radNormal;
    @BindView(R.id.radSattelite)RadioButton radSattelite;
    @BindView(R.id.radHybrid)RadioButton radHybrid;

    /**
     * One view, inflated once and reused for every marker; getInfoContents overwrites its labels
     * each time an info window opens.
     */
    private ViewGroup infoWindow;
    /**
     * info comes from the arguments and supplies the service base URL and the button colour, and
     * is handed on to the report and filter screens; activityIndicator is created only when
     * arguments are present.
     */
    private Info info; private AlertDialog activityIndicator;
    private GoogleMap map;
    private boolean bAdminMode;
    private OnInfoWindowElemTouchListener infoButtonListener;
    /**
     * Stays null until a successful reply; each element is an object read for sic_lat, sic_long,
     * user_name, role_name, sic_date, from_ip, sic_ip and more.
     */
    private JSONArray coor_list;
    /**
     * role_list holds distinct role names in first-seen order; pinArray holds pin drawable names,
     * and a role's position in role_list picks its pin.
     */
    private ArrayList<String> role_list, pinArray;

    /**
     * The binding must come before the radio buttons are touched, and the info window and its
     * listener are set up before loadForm starts the request that leads to drawing markers.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_plot_users, container, false);
        ButterKnife.bind(this, rootView);

        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
            bAdminMode = getArguments().getBoolean("bAdminMode");
            activityIndicator = Utilities.progressDialog(getContext());
        }

        radNormal.setChecked(true);
        radNormal.setTextColor(Color.WHITE);

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment);
        mapFragment.getMapAsync(this);

        // Inflated with attachToRoot false, so the layout parameters come from container but the
        // view is never added to it; the map shows it through the adapter.
        infoWindow = (ViewGroup) inflater.inflate(R.layout.marker_info_window, container, false);
        final TextView tvMore = infoWindow.findViewById(R.id.lblMore);
        General.makeBuilderButton(tvMore, info.segColor);
        // A touch on the "more" label inside an open info window opens PlotUserReporFragment as a
        // bottom sheet with the same Info and admin flag.
        infoButtonListener = new OnInfoWindowElemTouchListener(tvMore) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {
                Bundle args = new Bundle();
                args.putParcelable("Info", info);
                args.putBoolean("bAdminMode", bAdminMode);

                PlotUserReporFragment bottomSheetDialogFragment = new PlotUserReporFragment();
                bottomSheetDialogFragment.setArguments(args);
                bottomSheetDialogFragment.show(getParentFragmentManager(), null);
            }
        };
        addTouchListener(tvMore);

        // pinArray must be filled before setUpMarkers runs, since getRolePin reads from it for
        // every marker.
        setColors();
        loadForm();

        return rootView;
    }

    private void setColors() {
        pinArray = new ArrayList<>();
        pinArray.addAll(Arrays.asList(CommonFunctions.getPINArray()));
    }

    /**
     * When the list arrived first, coor_list is already set and the markers are drawn here;
     * otherwise setUpMarkers draws them later from processIpList.
     */
    @Override public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        if (coor_list != null) {
            try {
                setUpMarkers();
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }

        // The second argument is 59 dp in pixels, computed by getPixelsFromDp.
        mapWrapperLayout.init(map, getPixelsFromDp(getContext()));

        // Without either location permission this returns early: the map keeps its defaults and
        // has no my-location layer.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        map.setMyLocationEnabled(true);
        map.setTrafficEnabled(true);
        map.setIndoorEnabled(true);
        map.setBuildingsEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.animateCamera(CameraUpdateFactory.zoomTo(4.0f));
    }

    private void loadForm() {
        // Admin mode requests the "/user/7" path and other modes the "/user/6" path, both appended
        // to the service base URL.
        String final_url = info.wsURL.concat(bAdminMode ?"/user/7":"/user/6");
        activityIndicator.show();
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(final_url, (response, success) -> {
            // The indicator is dismissed before the isAdded check so that it also closes when the
            // fragment has left its activity; the check stops requireContext and getString from
            // running on a detached fragment.
            activityIndicator.dismiss();
            if (!isAdded()) return;

            if (success) {
                try {
                    processIpList(response);
                } catch (JSONException e) {
                    Log.e(TAG,e.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    private void processIpList(JSONObject jResponse) throws JSONException {
        String err = General.getErrorFromObject(jResponse);
        // A non-empty error string in the reply is shown in a dialog, and coor_list keeps its
        // previous value.
        if (!err.isEmpty()) { Utilities.showWsError(requireContext(), getString(R.string.error_getting_coordinate_list), err); return; }

        // If the reply lacks "ip_list", getJSONArray throws and the loadForm callback logs the
        // exception.
        coor_list = jResponse.getJSONArray("ip_list");
        setUpMarkers();
    }

    private void setUpMarkers() throws JSONException {
        // Rebuilt on every call, so calling this twice, from processIpList and from onMapReady,
        // gives the same role order.
        role_list = new ArrayList<>();
        for (int i=0; i< coor_list.length(); i++) {
            JSONObject obj = coor_list.getJSONObject(i);
            addToRoleList(General.getStringFromObject(obj, "role_name"));
        }

        // The markers wait for the map; onMapReady draws them when the list came first.
        if (map == null) return;

        // The camera centres on the first entry; with an empty list getJSONObject(0) throws
        // JSONException, which each caller catches and logs.
        JSONObject obj = coor_list.getJSONObject(0);
        float lo1 = General.getFloatFromObject(obj,"sic_long");
        float la1 = General.getFloatFromObject(obj,"sic_lat");
        LatLng pLoc = new LatLng(la1,lo1);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(pLoc, 4.0f));

        for (int i=0; i< coor_list.length(); i++) {
            obj = coor_list.getJSONObject(i);
            float lo = General.getFloatFromObject(obj,"sic_long");
            float la = General.getFloatFromObject(obj,"sic_lat");
            String uname = General.getStringFromObject(obj, "user_name");
            String role_name = General.getStringFromObject(obj, "role_name");
            String sic_date = General.getStringFromObject(obj, "sic_date");

            // Locale.ENGLISH keeps a dot as the decimal mark on any device; for example 12.3456789
            // formats as "12.34568".
            String strlong = String.format(Locale.ENGLISH, "%.05f", lo);
            String strlat = String.format(Locale.ENGLISH, "%.05f", la);

            boolean from_ip = General.getBooleanFromObject(obj, "from_ip");
            String sic_ip = General.getStringFromObject(obj, "sic_ip");
            // When from_ip is false the middle part is empty, so a user "u1" with role "Tech"
            // gives the title "u1  (Tech)".
            String userString = String.format("%s %s (%s)", uname, from_ip ? String.format(" %s", sic_ip):"", role_name);
            String description = String.format("%s (%s, %s)", sic_date, strlong, strlat);
            String role_pin = getRolePin(role_name);
            // The pin name is lowercased and resolved as a drawable of this app's package by name.
            String resource = role_pin.toLowerCase();
            int imageResource = getResources().getIdentifier(resource, "drawable", getContext().getPackageName());

            // The tag is the entry's index in coor_list, which getInfoContents uses to find the
            // entry again.
            map.addMarker(new MarkerOptions().title(userString).snippet(description)
                    .position(new LatLng(la, lo)).icon(BitmapDescriptorFactory.fromResource(imageResource))).setTag(i);
        }

        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override public View getInfoWindow(Marker marker) {
                // Returning null keeps the map's default window frame and uses getInfoContents for
                // its body.
                return null;
            }

            @Override public View getInfoContents(Marker marker) {
                // The Integer tag goes through its string form to become an int index.
                int tag = Utilities.convertStringNumber(String.valueOf(marker.getTag()));

                try {
                    JSONObject obj = coor_list.getJSONObject(tag);

                    TextView lblDate = infoWindow.findViewById(R.id.lblDate);
                    TextView lblUser = infoWindow.findViewById(R.id.lblUser);
                    TextView lblUserEmail = infoWindow.findViewById(R.id.lblUserEmail);
                    TextView lblRole = infoWindow.findViewById(R.id.lblRole);
                    TextView lblSite = infoWindow.findViewById(R.id.lblSite);
                    TextView lblLong = infoWindow.findViewById(R.id.lblLong);
                    TextView lblLat = infoWindow.findViewById(R.id.lblLat);
                    TextView lblIPAddress = infoWindow.findViewById(R.id.lblIPAddress);

                    float lo = General.getFloatFromObject(obj, "sic_long");
                    float la = General.getFloatFromObject(obj, "sic_lat");
                    String uname = General.getStringFromObject(obj, "user_name");
                    String uemail = General.getStringFromObject(obj, "user_email");
                    String role_name = General.getStringFromObject(obj, "role_name");
                    String site_name = General.getStringFromObject(obj, "site_name");
                    String sic_date = General.getStringFromObject(obj, "sic_date");

                    String strlong = String.format(Locale.ENGLISH, "%.05f", lo);
                    String strlat = String.format(Locale.ENGLISH, "%.05f", la);

                    boolean from_ip = General.getBooleanFromObject(obj, "from_ip");
                    String sic_ip = General.getStringFromObject(obj, "sic_ip");

                    lblDate.setText(sic_date);
                    lblUser.setText(uname);
                    lblUserEmail.setText(uemail);
                    lblRole.setText(role_name);
                    lblSite.setText(site_name);
                    lblLong.setText(strlong);
                    lblLat.setText(strlat);
                    lblIPAddress.setText(!from_ip?getString(R.string.gps_locater):sic_ip);
                } catch (JSONException e) {
                    Log.e(TAG,e.toString());
                }

                // The touch listener and the wrapper layout are told which marker and view are
                // showing, so a touch on the label can be matched to this marker.
                infoButtonListener.setMarker(marker);
                mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);

                return infoWindow;
            }
        });
    }

    /**
     * Returns the pin at the role's index in role_list, or the first pin when the role is absent;
     * with role_list ["Admin", "Tech"], "Tech" yields pinArray.get(1).
     */
    private String getRolePin(String role_name) {
        int index = 0;
        boolean bFound = false;
        for (String u: role_list) {
            if (u.equals(role_name)) {
                bFound = true;
                break;
            }

            index++;
        }

        if (!bFound) {
            index = 0;
        }

        return pinArray.get(index);
    }

    /**
     * Appends role_name only if no equal string is already present, keeping role_list free of
     * duplicates and in first-seen order.
     */
    private void addToRoleList(String role_name) {
        boolean bFound = false;
        for (String u: role_list) {
            if (u.equals(role_name)) {
                bFound = true;
                break;
            }
        }

        if (bFound) {return;}

        role_list.add(role_name);
    }

    /**
     * Converts 59 dp to pixels with rounding; at density 2.0 this gives (int)(118 + 0.5) = 118.
     */
    private static int getPixelsFromDp(Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (59 * scale + 0.5f);
    }

    private void addTouchListener(View view) {
        view.setOnTouchListener(infoButtonListener);
    }

    /**
     * Pops the parent fragment manager's back stack, returning to the previous screen.
     */
    @OnClick(R.id.btnBack) public void back() {
        getParentFragmentManager().popBackStack();
    }

    /**
     * Each map-type handler shows the chosen button in white, the other two in the hint colour,
     * and sets the matching map type.
     */
    @OnClick(R.id.radNormal)void showNormalMap() {
        radNormal.setTextColor(Color.WHITE);
        radSattelite.setTextColor(ContextCompat.getColor(requireContext(), R.color.hint_color));
        radHybrid.setTextColor(ContextCompat.getColor(requireContext(), R.color.hint_color));
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    @OnClick(R.id.radSattelite)void showSatteliteMap() {
        radSattelite.setTextColor(Color.WHITE);
        radHybrid.setTextColor(ContextCompat.getColor(requireContext(), R.color.hint_color));
        radNormal.setTextColor(ContextCompat.getColor(requireContext(), R.color.hint_color));
        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
    }

    @OnClick(R.id.radHybrid) void showHybridMap() {
        radHybrid.setTextColor(Color.WHITE);
        radSattelite.setTextColor(ContextCompat.getColor(requireContext(), R.color.hint_color));
        radNormal.setTextColor(ContextCompat.getColor(requireContext(), R.color.hint_color));
        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
    }

    /**
     * Opens MapFilterFragment with the admin flag, Info, and both lists.
     */
    @OnClick(R.id.btnSearch)
    public void filterTapped() {
        MapFilterFragment fragment = new MapFilterFragment();
        Bundle args = new Bundle();
        args.putBoolean("bAdminMode", bAdminMode);
        args.putParcelable("Info", info);
        // Both lists are passed as JSON strings, which MapFilterFragment parses back; before a list
        // has loaded the coordinates go as an empty array.
        args.putString("coor_list", (coor_list == null ? new JSONArray() : coor_list).toString());
        args.putString("role_list", new JSONArray(role_list).toString());
        fragment.setArguments(args);

        // The host activity must be a HomeActivity, whose goToFragment performs the navigation.
        if (requireActivity() != null) {
            ((HomeActivity)requireActivity()).goToFragment(fragment);
        }
    }

    /**
     * Returns false for every back press.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
