/*
 * A map screen for choosing a place. onCreate inflates the layout, wires the confirm button,
 * map-click and camera-change listeners, and builds a Google Play services client for the location
 * API, but only if the map fragment returned a map. The client connects in onStart and disconnects
 * in onStop. Fused location updates start on connect or resume and stop on pause. updatePlaces
 * reads the last known location, stores it and animates the camera there. Helper listener classes
 * reach the private fields and the geocoder through the static accessors at the end.
 */
package tj.tcell.client.android.phone.common.ui.messaging.im;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

import unnamed.GeolocCameraListener;
import unnamed.GeolocConfirmListener;
import unnamed.GeolocLocationListener;
import unnamed.LayoutIds;
import unnamed.AppLog;
import unnamed.ViewIds;

public class SelectGeoloc extends FragmentActivity implements
        LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMapClickListener {
    /**
     * Set by updatePlaces from the last known location; while it stays null, onLocationChanged
     * keeps retrying updatePlaces.
     */
    private Location myLocation;
    private LatLng lastLatLng;
    private Location currentLocation;
    /**
     * Written by onConnected, updatePlaces and setCurrentLatLng; lastLatLng and currentLocation
     * are only touched through the static accessors.
     */
    private LatLng currentLatLng;

    private GoogleMap map;
    private Button selectButton;
    private TextView addressView;
    private ImageView pinImage;


    /**
     * Stays null when onCreate finds no map, which is why every lifecycle method checks it before
     * use.
     */
    private GoogleApiClient googleApiClient = null;
    final int mapType = 1;
    /**
     * The same instance is passed to requestLocationUpdates and removeLocationUpdates, so the
     * removal in onPause matches the registration.
     */
    private final com.google.android.gms.location.LocationListener locationListener = new GeolocLocationListener(this);
    private GoogleMap.OnCameraChangeListener cameraChangeListener = new GeolocCameraListener(this);
    private View.OnClickListener buttonClickListener = new GeolocConfirmListener(this);


    /**
     * Joins the non-blank strings of a {@code List}, placing a separator
     * {@code String} between them.
     *
     * @param separator the text that should appear between list elements, for
     *                  example {@code "; "}
     * @param list      the {@code List} of strings to join
     * @return the non-blank strings of the list, separated by the separator
     *         string
     */
    public static String join(String separator, List list) {
        return joinNonBlank(separator, list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // If inflating the layout throws, the activity finishes and returns before any view
            // lookup, leaving every view field null.
            setContentView(LayoutIds.select_geoloc);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        selectButton = (Button) findViewById(ViewIds.select_button);
        selectButton.setOnClickListener(buttonClickListener);
        addressView = (TextView) findViewById(ViewIds.address_text);
        pinImage = (ImageView) findViewById(ViewIds.pin_image);

        // map is always null on a new instance, so this block runs once; if getMap returns null,
        // no client is built and the location work in onStart, onResume and onPause is skipped.
        if (map == null) {
            map = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(ViewIds.map_fragment)).getMap();

            if (map != null) {
                map.setMyLocationEnabled(true);
                map.setMapType(mapType);
                map.setOnMapClickListener(this);

                map.getUiSettings().setZoomControlsEnabled(true);

                map.setOnCameraChangeListener(cameraChangeListener);
                // The client is built here but only connected in onStart, so updatePlaces runs here
                // only if already connected, and onConnected calls it once a last location can be read.
                buildApiClient();
                if (googleApiClient.isConnected()) {
                    updatePlaces();
                }
            }

        }

    }

    /**
     * An element is skipped when it matches " *", that is, empty or only spaces; tabs count as
     * text. The first flag puts the separator only between kept elements: ", " with ["a", "  ",
     * "", "b"] gives "a, b". Each element is cast to String, so a non-String element throws
     * ClassCastException.
     */
    private static String joinNonBlank(String separator, List list) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (int i = 0; i < list.size(); i++) {
            if (list != null && !((String) list.get(i)).matches(" *")) {
                if (!first) {
                    sb.append(separator);
                } else {
                    first = false;
                }
                sb.append((String) list.get(i));
            }
        }
        return sb.toString();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (googleApiClient != null) {
            // The outcome arrives later through onConnected or onConnectionFailed.
            googleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (googleApiClient != null) {
            // Pairs with the connect in onStart, so the client only holds a connection while the
            // activity is visible.
            googleApiClient.disconnect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Updates are requested here only if the client is already connected at this moment;
        // onConnected starts them once a later connection completes.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,
                    createLocationRequest(), locationListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient,
                    locationListener);
        }
    }

    @Override
    public void onMapClick(LatLng point) {
        // Recentres on the tapped point at zoom 15 without animation; the camera move then reaches
        // cameraChangeListener.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
                point, 15);
        map.moveCamera(update);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        AppLog.i("SelectGeo", "STEP fused api connection failed!");
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Updates start here because onResume may have run before the connection finished. The
        // last known location can be null when no fix exists yet; then the camera is left as it
        // is.
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,
                createLocationRequest(), locationListener);
        Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (location != null) {

            currentLatLng = new LatLng(location.getLatitude(),
                    location.getLongitude());
            updatePlaces();


        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Updates are asked for about every 5000 ms and accepted as often as every 1000 ms when other
     * requests deliver them sooner.
     */
    protected LocationRequest createLocationRequest() {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(5000L);
        mLocationRequest
                .setFastestInterval(1000L);
        mLocationRequest
                .setPriority(102);
        return mLocationRequest;
    }

    @Override
    public void onLocationChanged(Location location) {
        AppLog.d("MyMapActivity", "location changed");

        // Recentres only until a location has been read once; after that, further callbacks only
        // log.
        if (myLocation == null) {
            updatePlaces();
        }

    }

    @Override
    public void onProviderDisabled(String provider) {
        AppLog.d("MyMapActivity", "provider disabled");
    }

    @Override
    public void onProviderEnabled(String provider) {
        AppLog.d("MyMapActivity", "provider enabled");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        AppLog.d("MyMapActivity", "status changed");
    }

    private void updatePlaces() {
        AppLog.d("SelectGeoLoc-updatePlaces", "entered");

        // Each call overwrites myLocation, so a later null read resets it and lets
        // onLocationChanged retry.
        myLocation = fetchLastLocation();
        if (myLocation == null) {
            AppLog.d("SelectGeoLoc-updatePlaces", "myLocation is null");

        } else {
            currentLatLng = new LatLng(myLocation.getLatitude(),
                    myLocation.getLongitude());
            // The camera flies to zoom 15 over 3000 ms with no completion callback.
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
                    currentLatLng, 15);

            map.animateCamera(update, 3000,
                    null);

        }

    }

    /**
     * Asks the Geocoder for at most one result and returns it. An empty or null list, or an
     * IOException, yields null, so callers must handle null. getFromLocation blocks the calling
     * thread while the lookup runs.
     */
    private Address geocode(Location loc) {
        Geocoder geocoder = new Geocoder(getApplicationContext());
        Address address = null;
        try {
            List<Address> addresses = geocoder.getFromLocation(
                    loc.getLatitude(), loc.getLongitude(), 1); // 1 num of
            // possible
            // locations
            // returned
            if (addresses != null && addresses.size() > 0) {
                address = addresses.get(0);

            }
        } catch (IOException e) {
            e.printStackTrace();
            address = null;
        }

        return address;
    }

    protected Location fetchLastLocation() {
        AppLog.d("SelectGeoLoc-setMyLocation", "entered");
        // May return null when the fused provider has no fix yet.
        return LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

    }


    /**
     * Registers this activity for both connection success and failure before build; connect is
     * left to onStart.
     */
    protected synchronized void buildApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addApi(LocationServices.API)
                .build();
    }

    // Accessors for the map, location and geocoding listeners of this screen.
    public static GoogleMap getMap(SelectGeoloc geoloc) {
        return geoloc.map;
    }

    public static Location getMyLocation(SelectGeoloc geoloc) {
        return geoloc.myLocation;
    }

    public static Location getCurrentLocation(SelectGeoloc geoloc) {
        return geoloc.currentLocation;
    }

    public static void setCurrentLocation(SelectGeoloc geoloc, Location location) {
        geoloc.currentLocation = location;
    }

    public static LatLng getLastLatLng(SelectGeoloc geoloc) {
        return geoloc.lastLatLng;
    }

    public static void setLastLatLng(SelectGeoloc geoloc, LatLng latLng) {
        geoloc.lastLatLng = latLng;
    }

    public static void setCurrentLatLng(SelectGeoloc geoloc, LatLng latLng) {
        geoloc.currentLatLng = latLng;
    }

    public static Address geocodeLocation(SelectGeoloc geoloc, Location loc) {
        // Gives the listener classes the private geocode; returns null when no address is found.
        return geoloc.geocode(loc);
    }

    public static TextView getAddressView(SelectGeoloc geoloc) {
        return geoloc.addressView;
    }
}
