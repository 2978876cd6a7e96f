/*
 * Confirm button handler for SelectGeoloc. It settles which location to use and returns its
 * coordinates to the caller as an activity result. If no location is available, it shows a toast
 * and closes the screen without a result.
 */
package unnamed;

import android.content.Intent;
import android.location.Address;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.messaging.im.SelectGeoloc;

public class GeolocConfirmListener
        implements android.view.View.OnClickListener
{

    public GeolocConfirmListener(SelectGeoloc selectgeoloc)
    {
        super();
        geoloc = selectgeoloc;
    }

    public void onClick(View view)
    {
        // Falls back to the device's own location when no map point has been chosen. If neither
        // exists, a toast is shown and finish is called, and the check below then skips the
        // result.
        if(SelectGeoloc.getCurrentLocation(geoloc) == null)
            if(SelectGeoloc.getMyLocation(geoloc) != null)
                SelectGeoloc.setCurrentLocation(geoloc, SelectGeoloc.getMyLocation(geoloc));
            else
            {
                Toast.makeText(geoloc.getApplicationContext(), geoloc.getString(StringIds.locationUnavailable), Toast.LENGTH_SHORT).show();
                geoloc.finish();
            }
        if(SelectGeoloc.getCurrentLocation(geoloc) != null)
        {
            // The extra is a list of strings in this fixed order: latitude, longitude, accuracy
            // and altitude. Readers depend on the order.
            ArrayList arraylist = new ArrayList();
            arraylist.add(String.valueOf(SelectGeoloc.getCurrentLocation(geoloc).getLatitude()));
            arraylist.add(String.valueOf(SelectGeoloc.getCurrentLocation(geoloc).getLongitude()));
            arraylist.add(String.valueOf(SelectGeoloc.getCurrentLocation(geoloc).getAccuracy()));
            arraylist.add(String.valueOf(SelectGeoloc.getCurrentLocation(geoloc).getAltitude()));
            Address address = SelectGeoloc.geocodeLocation(geoloc, SelectGeoloc.getCurrentLocation(geoloc));
            // the looked-up address is not passed on
            if(address != null && address.getAddressLine(0) == null)
                address.getThoroughfare();
            Intent intent = new Intent();
            intent.putExtra("geoloc", arraylist);
            // -1 is Activity.RESULT_OK.
            geoloc.setResult(-1, intent);
            geoloc.finish();
            return;
        } else
        {
            return;
        }
    }

    final SelectGeoloc geoloc;
}
