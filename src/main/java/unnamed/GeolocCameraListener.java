/*
 * Keeps SelectGeoloc's chosen point at the map centre. On every camera change, the new target
 * becomes the last LatLng and the current Location. Any earlier reverse-geocode run is cancelled
 * and a new one is started for that point.
 */
package unnamed;

import android.location.Location;
import android.os.AsyncTask;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import tj.tcell.client.android.phone.common.ui.messaging.im.SelectGeoloc;

public class GeolocCameraListener
        implements GoogleMap.OnCameraChangeListener

{

    public GeolocCameraListener(SelectGeoloc selectgeoloc)
    {
        super();
        geoloc = selectgeoloc;
    }

    public void onCameraChange(CameraPosition cameraposition)
    {
        SelectGeoloc.setLastLatLng(geoloc, SelectGeoloc.getMap(geoloc).getCameraPosition().target);
        // Removes all overlays from the map on each move.
        SelectGeoloc.getMap(geoloc).clear();
        if(geocodeTask != null)
            geocodeTask.cancel(true);
        try
        {
            // A synthetic Location with provider "network" is built from the camera target, so the
            // confirm button can use it as the chosen point.
            SelectGeoloc.setCurrentLocation(geoloc, new Location("network"));
            SelectGeoloc.getCurrentLocation(geoloc).setLatitude(SelectGeoloc.getLastLatLng(geoloc).latitude);
            SelectGeoloc.getCurrentLocation(geoloc).setLongitude(SelectGeoloc.getLastLatLng(geoloc).longitude);
            geocodeTask = (new ReverseGeocodeTask(geoloc, SelectGeoloc.getLastLatLng(geoloc).latitude, SelectGeoloc.getLastLatLng(geoloc).longitude)).execute(new String[0]);
            return;
        }
        catch(Exception exception)
        {
            // Any failure while building the location or starting the task is swallowed, which
            // leaves the previous address text in place.
            return;
        }
    }

    private AsyncTask geocodeTask;
    final SelectGeoloc geoloc;
}
