/*
 * Uploads a recorded audio file and later adds its playing length to the server's reply.
 * doInBackground reads the whole file and posts the bytes with HttpHelper.uploadFile, keeping the
 * status code and body text. Cancellation before the start or an unreadable file yields null.
 * onPostExecute passes the body to an UploadAudioResultRunnable on a new thread. That runnable
 * reads responseCode, item and viaSip from this task and calls addPlayingLength before sending.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class UploadAudioTask extends AsyncTask<Void, Integer, String> {
	private File file;
	private long fileSize;
	private Context context;
	AudioMessage item;
	/**
	 * Read by UploadAudioResultRunnable to choose between pjsua messaging and GroupInfoActions.
	 */
	boolean viaSip;

	int responseCode = -1;
	public int progressCount = 0;

	@Override
	protected void onPostExecute(String result) {
		onUploaded(result);
	}

	public UploadAudioTask(Context context, AudioMessage item, File file, boolean viaSip) {
		this.item = item;
		this.file = file;
		this.context = context;
		this.viaSip = viaSip;
		// The start time is reset to 0 when the task is built, before any upload happens.
		item.setStartTime(0L);
	}

	@Override
	protected String doInBackground(Void... params) {
		String responseText = null;

		// Checked once, before the file read. A cancel after this point does not stop the read or
		// the upload here.
		if(!isCancelled()) {
			// Read the file contents
			byte[] data = null;
			try {
					AppLog.i("Audio", "STEP audio reading file contents");
	                data = Utils.readFileBytes(this.file);
			} catch (Exception e) {
					e.printStackTrace();
			} catch(Error e) {
				e.printStackTrace();
			}				
			// A null result reaches UploadAudioResultRunnable, which marks the message FAIL.
			if (data == null) {
				return null;
			}

			fileSize = data.length;
			AppLog.i("Audio", "STEP audio file size: " + fileSize);
			String authName = MediaUtils.getFileName(item.getMessageId());
			String authPassword = MediaUtils.getFileName(item.getMessageId());

			// Auth name and password are the same value, derived from the message id. The port is
			// passed as the string "443".
			HttpResponse response = HttpHelper.uploadFile(AppConfig.ftHttpServerUrl, "443", authName, authPassword,
					data, AppConfig.context, this);
			if (response != null) {
				responseCode = response.getStatusCode();
				AppLog.i("Audio", "STEP audio http response code: " + responseCode);
				responseText = response.getBodyText();
			} else {
				AppLog.i("Audio", "STEP audio http response is null");
			}
		}
		return responseText;
	}	


	protected void onUploaded(String result) {
		super.onPostExecute(result);
		Thread thread = new Thread(new UploadAudioResultRunnable(this, result));
		thread.start();
	}


	/**
	 * Upload progress is stored through setReceivedBytes, then broadcast with the conversation id.
	 */
	public void updateProgress(int total) {
		this.progressCount++;
		item.setReceivedBytes(total);

		Utils.sendMessageIdBroadcast(ImManager.imProgressStatusReceivedAction, item.getConversationId());
	}
	
	
	/**
	 * Parses body as XML and appends a playing-length element holding duration to the first
	 * file-info element. It then serialises the whole document back to a string. For duration 12,
	 * file-info gains <am:playing-length>12</am:playing-length> as its last child. With no
	 * file-info, the document is written back without the new element.
	 */
	String addPlayingLength(String body, int duration) {
		String result = null;
		try {
			DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = docBuilder.parse(new InputSource(new StringReader(body)));

			Node imgNode = doc.getElementsByTagName("file-info").item(0);
			if(imgNode != null) {
				// createElement takes the prefixed name as a literal tag name and binds no
				// namespace.
				Element lengthElement = doc.createElement("am:playing-length");
				lengthElement.appendChild(doc.createTextNode(String.valueOf(duration)));
				imgNode.appendChild(lengthElement);
			}
			
			Transformer transformer = null;
			try {
				transformer = TransformerFactory.newInstance().newTransformer();
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			} catch (TransformerFactoryConfigurationError e) {
				e.printStackTrace();
			}
			StringWriter writer = new StringWriter();
			StreamResult outcome = new StreamResult(writer);
			try {
				transformer.transform(new DOMSource(doc), outcome);
			} catch (TransformerException e) {
				e.printStackTrace();
			}
			// The default Transformer output includes an XML declaration ahead of the document.
			result = writer.toString();

		} catch (ParserConfigurationException e) {
		} catch (SAXException e) {
		} catch (IOException e) {
		}
		return result;
	}
	
}
