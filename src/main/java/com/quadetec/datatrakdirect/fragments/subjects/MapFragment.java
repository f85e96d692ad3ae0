/*
 * Shows one recorded location on a map and labels it with an address. The latitude and longitude
 * come from the fragment arguments. Both the embedded SupportMapFragment and the bound MapView
 * request a map with this fragment as callback, so onMapReady runs for each map that becomes
 * ready. It centres the camera at zoom 15 and looks up the address on a background thread, adding
 * a marker on the main thread. The lifecycle methods forward each stage to the MapView so it can
 * create, start, pause and release its map.
 */
package com.quadetec.datatrakdirect.fragments.subjects;

import android.annotation.SuppressLint;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.quadetec.datatrakdirect.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.Locale;

public class MapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Stays 0 when no arguments were given, which puts the map at latitude 0, longitude 0.
     */
    private double latitude = 0;
    private double longitude = 0;

    private SupportMapFragment mMapFragment;
    private Unbinder unbinder;
    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.mapView)
    MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_map, container, false);
        unbinder = ButterKnife.bind(this, view);
        configure();
        return view;
    }

    @SuppressLint("RestrictedApi")
    private void configure() {
        btnBack.setVisibility(View.VISIBLE);
        navTitle.setText(getString(R.string.long_subject_records));
        if (getArguments() != null) {
            latitude = getArguments().getDouble("lat");
            longitude = getArguments().getDouble("long");
        }

        // The layout must contain map_fragment as a SupportMapFragment; otherwise the cast or the
        // next call fails.
        mMapFragment = (SupportMapFragment) getChildFragmentManager().
                findFragmentById(R.id.map_fragment);
        mMapFragment.getMapAsync(this);
        mapView.getMapAsync(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Forwards the saved state to the map view after the view exists.
        mapView.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * Pause, stop and destroy are forwarded to the MapView before super, while start and resume
     * are forwarded after super.
     */
    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The MapView is destroyed before unbind releases the bound view fields, including
        // mapView.
        mapView.onDestroy();
        unbinder.unbind();
        super.onDestroyView();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        LatLng latLng = new LatLng(latitude, longitude);
        final Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
        // The geocoder lookup runs off the main thread, and the marker is posted back to the main
        // looper because the map must be changed there. If no address is found, get(0) throws, and
        // the exception is caught and logged without a marker.
        new Thread(() -> {
            try {
                List<Address> addresses = geocoder.getFromLocation(
                        latitude,
                        longitude,
                        1);
                String address = String.format("%s", addresses.get(0).getAddressLine(0));
                new Handler(Looper.getMainLooper()).post(() -> googleMap.addMarker(
                        new MarkerOptions().position(latLng).title(address)));
            } catch (Exception ex) {
                Log.e("Map", ex.toString());
            }
        }).start();

        // The camera moves at once without waiting for the geocoder; zoom 15 is applied both
        // directly and again by the animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f));
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(15f));
    }

    /**
     * Bound to btnBack; it pops back to the records list.
     */
    @OnClick(R.id.btnBack)
    void backToLong() {
        getParentFragmentManager().popBackStack();
    }

}
