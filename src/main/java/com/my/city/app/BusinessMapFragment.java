/*
 * Loads the category's businesses from the local database and finds the index of the requested one
 * before the map exists. The map is then built asynchronously. currID is the cursor they share:
 * onClick moves it, updateArrows hides an arrow at either end, and setData redraws the marker,
 * title and camera for the business at that index. setData does nothing until onMapReady has
 * stored googleMap and calls it for the first draw. The MapView has to be given the fragment's
 * lifecycle, which the overrides at the end forward.
 */
package com.my.city.app;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.my.city.app.beans.Business;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Map of one business, with arrows to step through the other businesses of its category.
 * Arguments: business_id, business_parent_id (category), business_name and from ("map" or
 * "direction"). In direction mode the user's position is shown as well; tapping the business's
 * info window opens directions in the maps app.
 */
public class BusinessMapFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Starts as an empty list, so the size checks still work when the database read throws before
     * assigning it.
     */
    private List<Business> businesses = new ArrayList<>();
    /**
     * Index into businesses of the business shown; stays 0 when the requested id is not found.
     */
    private int currID = 0;
    private boolean isDirection = false;
    private MapView mapView;
    private GoogleMap googleMap;
    private ImageView nextButton, prevButton;

    public BusinessMapFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_place_map, container, false);

        // Missing arguments become an empty bundle, so both ids default to "" and the mode to map.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String businessId = args.getString("business_id", "");
        String parentId = args.getString("business_parent_id", "");
        // Any value of "from" other than "direction", in any letter case, gives map mode.
        isDirection = "direction".equalsIgnoreCase(args.getString("from", "map"));

        try {
            DBParser parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
            businesses = parser.getBusiness(String.format(DBParser.getBusiness_Some, parentId), 0, 0);
            if (businesses == null || businesses.isEmpty()) {
                // The business may not belong to the given category (e.g. a local deal)
                businesses = parser.getBusiness(String.format(DBParser.getBusiness_Specific, businessId), 0, 0);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        // The first case-insensitive id match wins.
        for (int i = 0; i < businesses.size(); i++) {
            if (businesses.get(i).getBusiness_item_id().equalsIgnoreCase(businessId)) {
                currID = i;
                break;
            }
        }

        nextButton = v.findViewById(R.id.place_map_next);
        prevButton = v.findViewById(R.id.place_map_prev);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        // Runs before the map is ready, so the arrows are right from the start.
        updateArrows();

        MapsInitializer.initialize(getActivity());
        mapView = v.findViewById(R.id.map);
        // The MapView needs onCreate with the saved state before getMapAsync.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // Only the business marker is given a tag, so tapping the info window of
                        // the current-location marker does nothing.
                        if (marker.getTag() instanceof Business) {
                            showDirection((Business) marker.getTag());
                        }
                    }
                });
                // The businesses are already loaded at this point, so the first draw happens here.
                setData();
            }
        });
        return v;
    }

    private void setData() {
        // An arrow click before the map is ready only moves currID; the map callback later draws
        // whichever business currID then points to.
        if (googleMap == null || businesses.isEmpty()) {
            return;
        }
        try {
            Business business = businesses.get(currID);
            MainActivity.actionbar_tv_title.setText(business.getBusiness_name());
            // Clearing first leaves only the current business's marker after stepping.
            googleMap.clear();
            double latitude = Functions.getDouble(business.getBusiness_latitude());
            double longitude = Functions.getDouble(business.getBusiness_longitude());
            // Coordinates of exactly 0,0 count as no position: a toast is shown and the map stays
            // cleared.
            if (latitude == 0 && longitude == 0) {
                showToast("Unable to point on Map");
                return;
            }
            LatLng position = new LatLng(latitude, longitude);
            Marker marker = googleMap.addMarker(new MarkerOptions().position(position)
                    .title(business.getBusiness_name())
                    .snippet(business.getBusiness_address())
                    .icon(BitmapDescriptorFactory.fromResource(isDirection ? R.drawable.map_green : R.drawable.map_blue)));
            if (marker != null) {
                marker.setTag(business);
                // The info window is opened so the user can tap it for directions.
                marker.showInfoWindow();
            }
            if (isLocationPermissionEnable()) {
                googleMap.setMyLocationEnabled(true);
            }

            // The user's location is only read in direction mode.
            Location myLocation = isDirection ? UILApplication.getCurrentLocation(getContext()) : null;
            if (myLocation != null && UILApplication.isValid(myLocation)) {
                LatLng user = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                googleMap.addMarker(new MarkerOptions().position(user).title("Current location")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_blue)));
                LatLngBounds bounds = new LatLngBounds.Builder().include(position).include(user).build();
                // 60 dp of padding in pixels, e.g. 120 px at density 2.
                int padding = (int) (60 * getResources().getDisplayMetrics().density);
                // The bounds are fitted into the full screen width and half the screen height,
                // e.g. 1080 by 1000 px on a 1080 by 2000 px screen, so that both points are
                // framed.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                        getResources().getDisplayMetrics().widthPixels,
                        getResources().getDisplayMetrics().heightPixels / 2, padding));
            } else {
                // Without a usable user position the camera centres on the business at zoom 16.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void showDirection(Business business) {
        double latitude = Functions.getDouble(business.getBusiness_latitude());
        double longitude = Functions.getDouble(business.getBusiness_longitude());
        // Without coordinates, directions go by address and name.
        if (latitude == 0 && longitude == 0) {
            Functions.showDirection(getActivity(), business.getBusiness_address(), business.getBusiness_name());
        } else {
            Functions.showDirection(getActivity(), new LatLng(latitude, longitude), business.getBusiness_name());
        }
    }

    private void updateArrows() {
        // The previous arrow shows except on the first business, and the next arrow except on the
        // last; with one business both are hidden.
        prevButton.setVisibility(currID > 0 ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(currID < businesses.size() - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // A click past either end returns without redrawing.
        if (v == nextButton && currID < businesses.size() - 1) {
            currID++;
        } else if (v == prevButton && currID > 0) {
            currID--;
        } else {
            return;
        }
        updateArrows();
        setData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }
}
