/*
 * AsyncTask that saves an image file to the gallery through ImManager.startSaveImageToGallery on a
 * background thread. On the UI thread it then broadcasts imMediaAddedToGalleryAction and shows a
 * toast. inAlbum chooses between the album and gallery success messages.
 */
package unnamed;

import android.os.AsyncTask;
import android.widget.Toast;

final class SaveImageToGalleryTask extends AsyncTask
{

    final String path;
    final boolean inAlbum;

    SaveImageToGalleryTask(String filePath, boolean flag)
    {
        super();
        path = filePath;
        inAlbum = flag;
    }

    protected Object doInBackground(Object params[])
    {
        return saveImage((Void[])params);
    }

    protected void onPostExecute(Object result)
    {
        showResult((Boolean)result);
    }

    protected Boolean saveImage(Void... params)
    {
        // Only a NullPointerException counts as failure; any other exception is not caught here.
        Boolean saved = Boolean.valueOf(true);
        try
        {
            ImManager.startSaveImageToGallery(path, AppConfig.context);
        }
        catch(NullPointerException nullpointerexception)
        {
            nullpointerexception.printStackTrace();
            saved = Boolean.valueOf(false);
        }
        return saved;
    }

    /**
     * Runs instead of onPostExecute when the task is cancelled, so only the session broadcast is
     * sent and no toast is shown.
     */
    protected void onCancelled()
    {
        Utils.sendBroadcastAction(ImManager.imSessionBgSetAction);
    }

    protected void showResult(Boolean saved)
    {
        // Sent whether or not the save succeeded.
        Utils.sendBroadcastAction(ImManager.imMediaAddedToGalleryAction);
        if(saved.booleanValue())
        {
            AppLog.i("IM", "STEP save to gallery file added");
            if(inAlbum)
                Toast.makeText(AppConfig.context, AppConfig.context.getResources().getString(StringIds.savedToAlbum), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(AppConfig.context, AppConfig.context.getResources().getString(StringIds.savedToGallery), Toast.LENGTH_SHORT).show();
        } else
        {
            Toast.makeText(AppConfig.context, AppConfig.context.getResources().getString(StringIds.saveToGalleryFailed), Toast.LENGTH_SHORT).show();
        }
    }
}
