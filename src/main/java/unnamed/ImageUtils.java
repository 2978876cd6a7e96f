/*
 * Loads, scales, rotates, saves and deletes images held in Android's MediaStore. Content URIs are
 * turned into file paths with the content resolver of AppConfig.context. loadRotatedBitmap decodes
 * with options from decodeSampledOptions, then rotates using the media store orientation, or the
 * EXIF tag when that is 0. Other helpers write a bitmap to a JPEG file, shrink an avatar to
 * AppConfig.avatarFileDimension, copy an image into the media store, or delete one by the id at
 * the end of its path. Most exceptions are printed and end in a null result.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;

public class ImageUtils {

	public static Uri fileUri = null;
	public static Uri mediaUri = null;
	public static int imageCount = 0;
		
	private final static String logTag = AppConfig.appName;
	
    /**
     * The first decode reads only the bounds, so no pixel memory is used. The returned options
     * have inJustDecodeBounds reset, so the caller's decodeFile loads pixels at the chosen sample
     * size.
     */
    public static BitmapFactory.Options decodeSampledOptions(String filePath, int dstWidth, int dstHeight) {

	    BitmapFactory.Options bfOptions = new BitmapFactory.Options();
	    //obtain the size of the image, without loading it in memory 
	    bfOptions.inJustDecodeBounds = true;  
	    BitmapFactory.decodeFile(filePath, bfOptions);	    

	    // For a landscape image the target width and height are swapped so the box follows the
	    // image's shape, e.g. a 4000x3000 photo with a 300x500 target is compared against 500x300.
	    if (bfOptions.outWidth > bfOptions.outHeight) {
	    	int tmp = dstWidth;
	    	dstWidth = dstHeight;
	    	dstHeight = tmp;
	    } 
	    
	    // find the best fitting size 
	    bfOptions.inSampleSize = calculateInSampleSize(bfOptions.outWidth, bfOptions.outHeight, dstWidth, dstHeight);  	      

	  	//reset option
	  	bfOptions.inJustDecodeBounds = false;

	  	return bfOptions;
    }

    /*
     * Computes the sample size from the ratio of the smaller side
     * to its requested size; 1 if the image already fits.
     */
    public static int calculateInSampleSize(int origWidth, int origHeight, int dstWidth, int dstHeight) {
	    int inSampleSize = 1;

	    // Example: 3000x4000 to 500x500 uses the smaller side, 3000/500 = 6. Math.round means a
	    // ratio of 1.4 gives 1 and 1.6 gives 2. A ratio below 0.5 gives 0, which BitmapFactory
	    // treats as 1.
	    if (origWidth > dstWidth || origHeight > dstHeight) {

	        // Calculate ratios of height and width to requested height and width
	        if (origWidth < origHeight) {
	        	inSampleSize = Math.round((float)origWidth / (float)dstWidth);
	        } else{
		        inSampleSize = Math.round((float)origHeight / (float)dstHeight);
	        }
	    }
	    return inSampleSize;
    }

   	/**
   	 * Compresses at quality 100 into memory, then replaces any existing file at the path. Returns
   	 * null when the bitmap is null or the path can't form a file URI; otherwise it returns the
   	 * File even if creating or writing it failed.
   	 */
   	public static File saveBitmapAsJpeg(String filePath, Bitmap bitmap) {
   		log("saveBitmapAsJpeg", "filePath: " + filePath);
   		
   		FileOutputStream fos = null;
   		File targetFile = null;
   		ByteArrayOutputStream baos = null;
   		
   		if (bitmap != null) {
   			try {
   				baos = new ByteArrayOutputStream();
   				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

   				String fileUri = filePath.startsWith("file://") ? filePath : "file://" + filePath;
   				
   				File file = new File(new URI(fileUri));
				targetFile = file;
				if (file.exists()) 
					file.delete();
				if (file.createNewFile()) {
					fos = new FileOutputStream(file);
					fos.write(baos.toByteArray());
				}

   			} catch (Exception e) {
   				e.printStackTrace();
   			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
   			}
   		}
   		
		return targetFile; 
   	}

	/**
	 * Only shrinks. When either side exceeds the avatar dimension, the height becomes that
	 * dimension and the width keeps the aspect ratio, e.g. with 200 a 800x400 bitmap becomes
	 * 400x200. Smaller bitmaps come back as the same instance.
	 */
	public static Bitmap scaleToFit(Bitmap sourceBitmap) {
		int finalHeight = AppConfig.avatarFileDimension;
		int finalWidth = AppConfig.avatarFileDimension;
		
		Float actualWidth = new Float(sourceBitmap.getWidth());
		Float actualHeight = new Float(sourceBitmap.getHeight());
		
		if (actualWidth > finalWidth || actualHeight > finalHeight) {
			Float ratio = actualWidth / actualHeight;
			finalWidth = (int) (finalHeight * ratio);
			sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, finalWidth, finalHeight, false);
		}
		
		return sourceBitmap;
	}

	/**
	 * Returns -1 unless the query yields exactly one row; otherwise it returns the media store
	 * orientation in degrees.
	 */
	public static int queryMediaOrientation(Uri imgUri) {
		final String[] imageOrientationColumns = {
			    MediaStore.Images.Media.ORIENTATION
			};
		
		Cursor cur = AppConfig.context.getContentResolver().query(imgUri, imageOrientationColumns, null, null, null);
		
		int orientation = -1;
		
		if(cur.getCount() == 1){
			cur.moveToFirst();
			//Fetch img orientation
		    orientation = cur.getInt(0);
		}
		cur.close();
		
		return orientation;
	}

	/**
	 * When fullSize is true, null options make decodeFile load full resolution; otherwise the
	 * image is sampled toward the avatar box. Only a media store orientation of 0 falls back to
	 * EXIF, so -1 (no row) does not, and any value other than 90, 180 or 270 leaves the bitmap
	 * unrotated.
	 */
	public static Bitmap loadRotatedBitmap(Uri imgUri, boolean fullSize) {
		log("rotateMediaStoreImage", "entered");
		
        String filePath = getFilePath(imgUri);

	    BitmapFactory.Options options = fullSize ? null : decodeSampledOptions(filePath, AppConfig.avatarFileDimension, AppConfig.avatarFileDimension);
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
	    
        //Fetch img orientation
        int orientation = queryMediaOrientation(imgUri);
        log("rotateMediaStoreImage", "orientation: " + orientation);
	    
        int exifOrientation = getExifOrientation(imgUri);
		// fall back to the EXIF orientation when the media store reports none
		if (orientation == 0)
			orientation = exifOrientation;

		switch (orientation) {
		case 90:
		case 180:
		case 270:
		    bitmap = rotateBitmap(bitmap, orientation);
		    break;
		}

        return bitmap;
	}
	
	/**
	 * Maps the four EXIF codes for normal and 90/180/270 rotation to degrees. Any other code, such
	 * as a flip, is returned unmapped and is not 90, 180 or 270, so the caller leaves it
	 * unrotated. If the file can't be read, the result is 0.
	 */
	private static int getExifOrientation(Uri imqUri) {
		log("getExifOrientation", "entered");
        
        ExifInterface exif = null;
		
        try {
			exif = new ExifInterface(ImageUtils.getFilePath(imqUri));
		} catch (IOException e) {
			e.printStackTrace();
		}
        
		int orientation = ExifInterface.ORIENTATION_NORMAL;
		if (exif != null) {
			orientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
		}
		log("getExifOrientation", "orientation: " + orientation);
		
		switch (orientation) {
        case ExifInterface.ORIENTATION_NORMAL:
        	orientation = 0;
            break;
        case ExifInterface.ORIENTATION_ROTATE_90:
        	orientation = 90;
            break;
        case ExifInterface.ORIENTATION_ROTATE_180:
        	orientation = 180;
            break;
        case ExifInterface.ORIENTATION_ROTATE_270:
        	orientation = 270;
            break;
		}

        log("getExifOrientation", "mapped orientation: " + orientation);
		
		return orientation;
	}

	/**
	 * Reads the DATA column from the first row; getColumnIndexOrThrow throws if that column is
	 * absent.
	 */
	public static String getFilePath(Uri fileUri) {
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        
        Cursor cursor = AppConfig.context.getContentResolver().query(fileUri, filePathColumn, null, null, null);
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst(); 
        
        String filePath = cursor.getString(columnIndex);
        cursor.close();
        
        return filePath;
	}

	/**
	 * Filtering is on, and the new bitmap takes the rotated bounds, e.g. 400x300 turned 90 degrees
	 * gives 300x400; the source bitmap is left as is.
	 */
	public static Bitmap rotateBitmap(Bitmap src, int degrees) {	
		int w = src.getWidth(); 
		int h = src.getHeight(); 
			
		log("rotate", "w x h: " + w + " x " + h);
		    
	    Matrix matrix = new Matrix();
	    matrix.postRotate(degrees);

	    return Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
	}

	/**
	 * Treats the last path segment as the _ID, e.g. a path ending "/media/42" deletes image 42
	 * from external storage.
	 */
	public static void deleteMediaStoreImage(String path) {
        String[] imageIdArr = path.split("/");
        
        String id = imageIdArr[imageIdArr.length - 1];
        AppConfig.context.getContentResolver().delete(
        		MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        		MediaStore.Images.Media._ID + "=?",
        		new String[] { id });			
	}

	/**
	 * Decodes the whole image and inserts it as a new media store image, so the result is a new
	 * content URI. Returns null if decoding gives no bitmap or an exception is thrown; an
	 * OutOfMemoryError is caught on its own and shown as a toast instead.
	 */
	public static Uri copyFileFromUri(Context context, Uri oldFileUri) {
		Uri newFileUri = null;
		
        try {
        	String oldFilePath = ImageUtils.getFilePath(oldFileUri);
        	log("copyFileFromUri", "filePath: " + oldFilePath);

            String fileName = oldFilePath.substring(oldFilePath.lastIndexOf(File.separator) + 1);
            // Keeps only the text before the first dot, e.g. "photo.v2.jpg" gives "photo", which
            // is then titled "photo_cropped".
            String newFileName = fileName.split("\\.")[0];
        	
			Bitmap bitmap = BitmapFactory.decodeFile(oldFilePath);
			
			if (bitmap != null) {
				String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, newFileName + "_cropped", newFileName + "_cropped");
				
				log("copyFileFromUri", "path: " + path);
				        	
				newFileUri = Uri.parse(path);

			} else {
				log("copyFileFromUri", "bitmap is null");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} catch (OutOfMemoryError e2) {
			Toast.makeText(context, 
					context.getResources().getString(StringIds.out_of_memory_error), 
					Toast.LENGTH_LONG).show();
		}
       return newFileUri;
	}
	
	/**
	 * Has an empty body, so every log call in this class produces no output.
	 */
	private static void log(String methodName, String text) {
	}
}
