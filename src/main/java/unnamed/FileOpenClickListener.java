/*
 * Opens a media attachment in the activity's viewer when clicked, but only if the storage
 * preference keyed by its conversation id is set. A file must also exist at the path given by its
 * message id. Otherwise it shows a long file-missing toast. Attachments whose type is not media do
 * nothing here.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import java.io.File;

class FileOpenClickListener implements View.OnClickListener {
    final MessageListAdapter adapter;
    final String mediaType;
    final FileTransfer attachment;

    FileOpenClickListener(MessageListAdapter adapter, String mediaType, FileTransfer attachment) {
        this.adapter = adapter;
        this.mediaType = mediaType;
        this.attachment = attachment;
    }

    @Override
    public void onClick(View v) {
        // check for File storage
        // send to file viewer if stored
        // otherwise display message
        if(MediaUtils.isMediaType(attachment.getMimeType())) {
            try {
                String storeKey = attachment.getConversationId();
                String path = Utils.getFileStoragePreference(storeKey);
                // Both conditions are required; a stored preference alone does not open the viewer
                // if the file is gone.
                if (path != null && new File(attachment.getMessageId()).exists()) {
                    adapter.activity.openMediaViewer(attachment);
                } else {
                    Toast.makeText(AppConfig.context, adapter.activity.getResources().getString(StringIds.errorFileMissing), Toast.LENGTH_LONG).show();
                }

            } catch (NullPointerException npe) {
                // A NullPointerException from any lookup is printed, and the click has no other
                // effect.
                npe.printStackTrace();
            }
        }
        else if(MediaUtils.isDocumentType(mediaType)) {
            // documents are not handled here
        }
    }
}
