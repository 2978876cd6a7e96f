/*
 * Opens an attachment from a chat row. An image type shows the media viewer if the stored file
 * exists, and a playable or mp4 type starts the player. Neither path runs unless the activity's
 * videoPlayingFlag is true at click time.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import java.io.File;

class FileAttachClickListener2 implements View.OnClickListener {

    final MessageListAdapter adapter;

    final String mimeType;

    final FileTransfer attachment;

    FileAttachClickListener2(MessageListAdapter adapter, String mime, FileTransfer file) {
        this.adapter = adapter;
        mimeType = mime;
        attachment = file;
    }

    @Override
    public void onClick(View view) {
        boolean flag;
        if(MediaUtils.isImageType(mimeType)) {
            if(this.adapter.activity.videoPlayingFlag.get()) {
                try {
                    // Treats the message id as a file path. A missing file, or no storage
                    // preference for the conversation, produces the StringIds.fi toast and leaves
                    // the viewer closed.
                    if(Utils.getFileStoragePreference(attachment.getConversationId()) == null || !new File(attachment.getMessageId()).exists()) {
                        Toast.makeText(AppConfig.context, this.adapter.activity.getResources().getString(StringIds.fi), Toast.LENGTH_LONG).show();
                    } else {
                        this.adapter.activity.openMediaViewer(attachment);
                    }
                } catch(NullPointerException nullpointerexception) {
                    nullpointerexception.printStackTrace();
                }
            }
        } else {
            // The mp4 test is a substring match on the lower-cased type, so VIDEO/MP4 plays too. A
            // null type skips the match and relies on isPlayableType alone.
            if(this.mimeType != null && this.mimeType.toLowerCase().contains("mp4")) {
                flag = true;
            } else {
                flag = false;
            }
            if((MediaUtils.isPlayableType(this.mimeType) || flag) && this.adapter.activity.videoPlayingFlag.get()) {
                try {
                    this.adapter.activity.playVideo(attachment);
                } catch(NullPointerException nullpointerexception1) {
                    nullpointerexception1.printStackTrace();
                }
            }
        }
    }
}
