/*
 * Reverse-geocodes one coordinate pair and shows the address text on SelectGeoloc's address view.
 * doInBackground runs the lookup and always returns null. The real results are passed to
 * onPostExecute through the addresses and addressText fields, which showAddress reads on the UI
 * thread. For that reason each instance must run once and cannot be shared between points.
 */
package unnamed;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tj.tcell.client.android.phone.common.ui.messaging.im.SelectGeoloc;

public class ReverseGeocodeTask extends AsyncTask
{

    protected String geocode(String... as)
    {
        try
        {
            geocoder = new Geocoder(geoloc.getApplicationContext());
            // At most one result is requested for the coordinates given at construction.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            List list1 = new ArrayList();
            if(Geocoder.isPresent() && addresses != null && addresses.size() > 0)
            {
                // Only the first address is used. Its non-null parts are collected from smallest
                // to largest: sub-locality, street, number, postal code, sub-admin area, admin
                // area and country.
                Address address = (Address)addresses.get(0);
                if(address.getSubLocality() != null)
                    list1.add(address.getSubLocality());
                if(address.getThoroughfare() != null)
                    list1.add(address.getThoroughfare());
                if(address.getSubThoroughfare() != null)
                    list1.add(address.getSubThoroughfare());
                if(address.getPostalCode() != null)
                    list1.add(address.getPostalCode());
                if(address.getSubAdminArea() != null)
                    list1.add(address.getSubAdminArea());
                if(address.getAdminArea() != null)
                    list1.add(address.getAdminArea());
                if(address.getCountryName() != null)
                    list1.add(address.getCountryName());
                // addressText is set only when a result was found. An address with no usable parts
                // clears it to null.
                if(!list1.isEmpty())
                    addressText = SelectGeoloc.join(", ", list1);
                else
                    addressText = null;
            }
        }
        catch(IOException ioexception)
        {
            // On an I/O failure the fields keep their earlier values, which are null on a fresh
            // task, so showAddress falls back to the unavailable message.
            AppLog.e("tag", ioexception.getMessage());
        }
        return null;
    }

    protected Object doInBackground(Object aobj[])
    {
        return geocode((String[])aobj);
    }

    protected void onPostExecute(Object obj)
    {
        showAddress((String) obj);
    }

    protected void onProgressUpdate(Object aobj[])
    {
        updateProgress((Void[])aobj);
    }

    public ReverseGeocodeTask(SelectGeoloc selectgeoloc, double d, double d1)
    {
        super();
        geoloc = selectgeoloc;
        latitude = d;
        longitude = d1;
    }

    protected void showAddress(String s)
    {
        if(!Geocoder.isPresent() || addresses == null || addresses.isEmpty() || addressText == null)
        {
            // Passes a string resource id, so the view shows the localized unavailable text.
            SelectGeoloc.getAddressView(geoloc).setText(StringIds.addressUnavailable);
            return;
        }
        try
        {
            SelectGeoloc.getAddressView(geoloc).setText(addressText);
            return;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return;
    }

    protected void updateProgress(Void... avoid)
    {
    }

    private List addresses;
    private String addressText;
    private Geocoder geocoder;
    final SelectGeoloc geoloc;
    double latitude;
    double longitude;
}
