/*
 * One pager page for a non-image media message. It shows a thumbnail decoded from the message
 * bytes, uses a tap on the image to toggle the activity's bars, and uses the play button to open
 * the media in another activity. The index and contact id travel in the arguments, while the item
 * list is passed directly. When the framework recreates the page, the list is missing and is
 * fetched again from ShowMediaActivity.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.messaging.im.ShowMediaActivity;

public class MediaFragment2 extends Fragment {

	/**
	 * Position of this page's message in items; it is read back from the arguments in onCreate.
	 */
	private int index;
	private ArrayList<ChatMessage> items;
	String contactId;
	private ImageView imageView;
	private ImageView playButton;

	/**
	 * Used when the fragment manager restores the page; the items then come from the activity in
	 * onCreateView.
	 */
	public MediaFragment2() {
	}

	/**
	 * @param index Indicates the fragment position.
	 * @param id Contact id stored in the arguments.
	 * @param messages Items shown by the pager.
	 * */
	public MediaFragment2(int index, String id, ArrayList<ChatMessage> messages) {
		// Index and id go into the arguments so that they survive recreation through the
		// no-argument constructor.
		final Bundle bundle = new Bundle();       
		bundle.putInt("someInt", index);
		bundle.putString("someId", id);
		this.setArguments(bundle);
		// The list is kept only in this field, not in the bundle.
		items = messages;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		index = getArguments().getInt("someInt", 0);
		contactId = getArguments().getString("someId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View topLayout = inflater.inflate(LayoutIds.mediaVideoPage, container,false);
		if (items == null)
			items = ShowMediaActivity.getMediaItems((ShowMediaActivity) getActivity());
		// The cast requires the item at this index to be a ThumbnailImageMessage.
		final ThumbnailImageMessage message = (ThumbnailImageMessage) items.get(index);
		imageView = (ImageView) topLayout.findViewById(ViewIds.mediaPreview);
		playButton = (ImageView) topLayout.findViewById(ViewIds.mediaPlayButton);
		imageView.setOnClickListener(new ToggleControlsClickListener(this));
		playButton.setOnClickListener(new OpenMediaClickListener(this, message));
		Bitmap bitmap;
		// Null or zero-length data leaves the preview empty; otherwise the bytes are decoded and
		// downsampled toward 200 by 200 pixels.
		if ((message.getData() != null) && (message.getData().length != 0))
			bitmap = Utils.decodeSampledBitmap(message.getData(), 200, 200);
		else bitmap = null;
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageBitmap(bitmap);
		return topLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	public void openMedia(FileTransfer message){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String fileName = Utils.getFileStoragePreference(message.getConversationId());
		if (fileName != null) {
			Uri uri = Uri.parse(fileName);
			String mimeType = URLConnection.guessContentTypeFromName(fileName.toString());
			intent.setDataAndType(uri, mimeType);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// If no app can handle the intent, the trace is printed and nothing opens.
				e.printStackTrace();
			}
		} else {
			File file = new File(message.getMessageId());   	
			intent.setDataAndType(Uri.fromFile(file), "video/*");
			startActivityForResult(intent, 27);
		}
	}
}
