/*
 * Variant of FileTransfer that redeclares private copies of the parsed fields and overrides the
 * accessors for them, so reads go to this class's copies. setBody first lets FileTransfer parse
 * the same body into its own hidden fields, then parses it again into these. getProgress returns a
 * ratio stored through setProgressRatio instead of computing one from bytes.
 */
package unnamed;

import android.util.Base64;

public class ThumbnailImageMessage extends FileTransfer {

    /**
     * These hide FileTransfer's private fields of the same names; the parent's copies are filled
     * by its setBody but read only by the parent's own methods.
     */
    private String messageId;
    private byte[]  data;
    private String mimeType;
    private String fileSizeText;
    private long fileSize;
    private long bytesSent;
    private int step;
   
    private String thumbnailName;
    private String thumbnailUrl;
    private float progressRatio;
    
    
    public ThumbnailImageMessage() {

    	this.data = null; 
		this.fileSize = 0;
		this.bytesSent = 0;
		this.step = 0; 
    	this.thumbnailName = "";
    	this.thumbnailUrl = "";
    	    	  	
    }

	@Override
    public void setBody(String body) {
    	// FileTransfer.setBody decodes the Base64 data too, so the data field is decoded twice,
    	// once for each class.
    	super.setBody(body);
    	String separator = "_WiroImageWiro_";
    	// Same six-field order as FileTransfer; missing trailing fields keep their current values.
    	String[] search = body.split(separator);
    
    	for(int i = 0; i < search.length; i++) {
    		String field = search[i];
    		switch(i) {
	    		case 0:
	    			messageId = field; 
	    		break; 
	    		case 1:
	    			data = Base64.decode(field, Base64.DEFAULT); 
	    		break;
	    		case 2:
	    			mimeType = field; 
	    		break;
	    		case 3: 
	    			fileSizeText = field;
	    			fileSize = Long.parseLong(fileSizeText);
				break;
	    		case 4: 
	    			thumbnailName = field;
	    		break;
	    		case 5:
	    			thumbnailUrl = field;
	    		break;
	    		default: 
    		}
    	}
    }
    
	/**
	 * Produces the same format as FileTransfer.buildBody.
	 */
	public static synchronized String buildThumbnailBody(String messageId, String data, String mimeType, long fileSize, String thumbnailName, String thumbnailUrl){
		String separator = "_WiroImageWiro_";
		return  messageId + separator + data + separator + mimeType + separator
				+ fileSize + separator + thumbnailName + separator + thumbnailUrl;
	} 
    

    @Override
    public float getProgress() {
        if (direction != Direction.INCOMING && direction != Direction.OUTGOING
        		&& direction != Direction.IC_WITH_TIMESTAMP && direction != Direction.OG_WITH_TIMESTAMP) {
        	return 0.0f;
        }
        // Returns whatever setProgressRatio stored, which is 0 until it is called; bytesSent is
        // not used here.
        return progressRatio;
    }
    
    public void setProgressRatio(float ratio) {
    	progressRatio = ratio;
    }
    
    @Override
    public float getProgressRatio() {
        if (direction != Direction.INCOMING && direction != Direction.OUTGOING
        		&& direction != Direction.IC_WITH_TIMESTAMP && direction != Direction.OG_WITH_TIMESTAMP) {
        	return 0.0f;
        }
        // For example, 250 of 1000 bytes gives 0.25; a size of 0 gives NaN or Infinity.
        return (float) bytesSent / getFileSize();
    }

    @Override
    public long getFileSize() {
    	return fileSize;
    }
    
    @Override
    public long getTotalSize() {
        // data is null until a body with a second field is parsed, and until then this throws
        // NullPointerException.
        return fileSize + data.length;
    }

    @Override
    public String getMessageId() {
		return messageId;
	}

    @Override
    public void setMessageId(String mid) {
		messageId = mid;
	}

    @Override
    public byte[] getData() {
        return data;
    }



    @Override
    public String getMimeType() {
        return mimeType;
    }



    @Override
    public long getBytesSent() {
     	return bytesSent;
    }

	@Override
	public void setBytesSent(long bytesSent) {
		this.bytesSent  = bytesSent;
	}
	
	@Override
	public void resetBytesSent() {
		this.bytesSent  = 0;
	}
	
	@Override
	public void setStep(int step) {
		this.step = step;
	}
	
	@Override
	public String getThumbnailName() {
		return this.thumbnailName;
	}
	
	@Override
	public String getThumbnailUrl() {
		return this.thumbnailUrl;
	}
}
