/*
 * One page of the media viewer. It loads the image of the FileTransfer at its position into a
 * pinch-zoom view, rotated by EXIF data, and toggles the activity's bars on tap. The position and
 * id travel in the arguments Bundle. The media list is kept as a field, and is fetched from
 * ShowMediaActivity when the fragment is recreated without it.
 */
package unnamed;

import com.squareup.picasso.Picasso;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.messaging.im.ShowMediaActivity;
import tj.tcell.client.android.phone.common.ui.utils.MediaPinchImageView;

public class MediaFragment extends Fragment
{

    /**
     * Used when the fragment manager restores the page; the media list then comes from the
     * activity in onCreateView.
     */
    public MediaFragment()
    {
    }

    /**
     * Position and id go into the arguments so they survive recreation. The list is held only in a
     * field and is lost on recreation.
     */
    public MediaFragment(int i, String id, ArrayList list)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("someInt", i);
        bundle.putString("someId", id);
        setArguments(bundle);
        mediaList = list;
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Position defaults to 0 when the argument is missing.
        pos = getArguments().getInt("someInt", 0);
        mediaId = getArguments().getString("someId");
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(LayoutIds.mediaFragment, viewgroup, false);
        int i = pos;
        image = (MediaPinchImageView)view.findViewById(ViewIds.mediaImage);
        image.setOnClickListener(new MediaToggleListener(this));
        // After restoration the list is null, so it is taken from the hosting ShowMediaActivity.
        // This requires the host to be that activity.
        if(mediaList == null)
            mediaList = ShowMediaActivity.getMediaItems((ShowMediaActivity)getActivity());
        FileTransfer filetransfer = (FileTransfer)mediaList.get(i);
        // The rotation from the file's EXIF data is applied below so that the image displays
        // upright.
        float rotation = Utils.getExifRotationExcludingSdCard(filetransfer.getMessageId());
        // An image is loaded only when a stored file path exists for the conversation. Otherwise
        // the view stays blank.
        if(Utils.getFileStoragePreference(filetransfer.getConversationId()) != null)
        {
                // skipMemoryCache keeps full-size images out of Picasso's memory cache, and fit
                // with centerCrop scales the image to the view's bounds.
                Picasso.with(AppConfig.context)
                            .load(Utils.getFileStoragePreference(filetransfer.getConversationId()))
                            .rotate(rotation)
                            .centerCrop()
                            .fit()
                            .skipMemoryCache()
                            .into(image);
        }
        return view;
    }

    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
    }

    String mediaId;
    private MediaPinchImageView image;
    private ArrayList mediaList;
    private int pos;
}
