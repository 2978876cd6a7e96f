/*
 * Records each location fix from the location service on SelectGeoloc as a LatLng with the fix's
 * latitude and longitude.
 */
package unnamed;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import tj.tcell.client.android.phone.common.ui.messaging.im.SelectGeoloc;

public class GeolocLocationListener
        implements com.google.android.gms.location.LocationListener

{

    public GeolocLocationListener(SelectGeoloc selectgeoloc)
    {
        super();
        geoloc = selectgeoloc;
    }

    public void onLocationChanged(Location location)
    {
        SelectGeoloc.setCurrentLatLng(geoloc, new LatLng(location.getLatitude(), location.getLongitude()));
    }

    final SelectGeoloc geoloc;
}
