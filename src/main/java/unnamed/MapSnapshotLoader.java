/*
 * Runnable that builds a static map image for a location message and stores it in that message. It
 * builds a Google Static Maps request centered and marked on the message's latitude and longitude,
 * and decodes the reply. The image is re-encoded as JPEG and then as Base64, and is packed with
 * the coordinates, altitude, accuracy and label into a new message body. The message is saved
 * through ImHistoryStore, under the given conversation id for the location item. An
 * imStatusReceivedAction broadcast then carries the message id.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

final class MapSnapshotLoader
    implements Runnable
{

    final String conversationId;
    final LocationMessage location;

    MapSnapshotLoader(LocationMessage locationmessage, String conversation)
    {
        location = locationmessage;
        conversationId = conversation;
    }

    public void run()
    {
        InputStream inputstream = null;
        try
        {
            // With no location nothing is fetched; the finally block still runs, with no stream to
            // close.
            if (location == null)
                return;
            // Builds "lat,lng", for example "48.1,11.5", used both as the map center and as the
            // marker position.
            String center = (new StringBuilder()).append(location.getLatitude()).append(",").append(location.getLongitude()).toString();
            // "%7C" is the URL-encoded "|" that separates the marker style from its position;
            // scale=2 doubles the 150x150 pixel size.
            String mapUrl = (new StringBuilder()).append("http://maps.googleapis.com/maps/api/staticmap?center=").append(center).append("&zoom=10&size=150x150&scale=2&markers=color:red%7C").append(center).append("&sensor=false").toString();
            try
            {
                inputstream = (new URL(mapUrl)).openStream();
            }
            catch(MalformedURLException malformedurlexception)
            {
                malformedurlexception.printStackTrace();
                inputstream = null;
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
                inputstream = null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(inputstream);
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, bytearrayoutputstream);
            // Flag 0 is Base64.DEFAULT. The image travels inside the message body, next to the
            // other location fields.
            String body = LocationMessage.buildBody(Base64.encodeToString(bytearrayoutputstream.toByteArray(), 0), location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getAccuracy(), location.getLabel());
            location.setBody(body);
            ImHistoryStore.updateMessage(location);
            ImHistoryStore.updateLocationItem(location, conversationId);
            // Tells receivers which item changed, by its id, so they can refresh it.
            Intent intent = new Intent(ImManager.imStatusReceivedAction);
            intent.putExtra("imItemId", location.getConversationId());
            AppConfig.context.sendBroadcast(intent);
        }
        catch(Exception exception)
        {
            AppLog.e("Error", exception.getMessage());
            exception.printStackTrace();
        }
        finally
        {
            // Closes the stream on every path; close errors are only printed.
            if (inputstream != null)
                try
                {
                    inputstream.close();
                }
                catch(IOException ioexception)
                {
                    ioexception.printStackTrace();
                }
        }
    }
}
