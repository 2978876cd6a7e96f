/*
 * Decodes a picked image off the main thread into a small bitmap, then turns it into the signup
 * form's back-photo state on the main thread. doInBackground passes its first parameter as a path
 * to decodeThumbnail, which waits and asks the fragment's loadScaledBitmap for a 100 by 100
 * bitmap. onPostExecute hands that result to showThumbnail. showThumbnail recompresses the bitmap
 * into backPhotoBytes, copies metadata from the file named by the static backPhotoPath, shows a 32
 * dp preview and refreshes the submit button. On a null bitmap it resets every back-photo field
 * and shows a toast. The task writes both to the fragment it was built with and to static fields
 * of the fragment class.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

class AvatarThumbnailTask extends AsyncTask
{

    public AvatarThumbnailTask(NonTcellAccountStepOneFragment signupfragment, boolean scale)
    {
        super();
        signupFragment = signupfragment;
        avatarPath = "";
        scaleToFit = false;
        scaleToFit = scale;
    }

    protected Bitmap decodeThumbnail(String... paths)
    {
        try
        {
            // This runs on the worker thread, so the one-second pause delays only the result and
            // does not block the UI.
            Thread.sleep(1000L);
        }
        catch(InterruptedException interruptedexception)
        {
            interruptedexception.printStackTrace();
        }
        // Only the first path is read, and any extra arguments are ignored.
        avatarPath = paths[0];
        // The last argument is false here, while the front-photo task passes true. A null return
        // sends showThumbnail into its failure branch.
        return NonTcellAccountStepOneFragment.loadScaledBitmap(avatarPath, 100, 100, scaleToFit, false);
    }

    @Override
    protected Object doInBackground(Object params[])
    {
        // The first param is the image's path (a raw task's params come as an Object[]).
        return decodeThumbnail((String)params[0]);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        showThumbnail((Bitmap)result);
    }

    protected void showThumbnail(Bitmap bitmap)
    {
        // The progress dialog is a static field of the fragment class, so it may be absent or
        // already hidden. It is checked for both before it is dismissed.
        if(NonTcellAccountStepOneFragment.progressDialog != null && NonTcellAccountStepOneFragment.progressDialog.isShowing())
        {
            NonTcellAccountStepOneFragment.progressDialog.dismiss();
        }
        if(bitmap != null)
        {
            // The bytes are cleared first, so a failed or skipped compress leaves no stale bytes
            // from an earlier pick.
            signupFragment.backPhotoBytes = null;
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            // A recycled bitmap is skipped rather than compressed. JPEG quality is 80 on the 0 to
            // 100 scale.
            if(!bitmap.isRecycled() && bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, bytearrayoutputstream))
            {
                signupFragment.backPhotoBytes = bytearrayoutputstream.toByteArray();
                try
                {
                    // Copy the metadata of the original file into the recompressed JPEG
                    TiffOutputSet exifdata = NonTcellAccountStepOneFragment.loadImageMetadata(new File(NonTcellAccountStepOneFragment.backPhotoPath), 73);
                    // backPhotoPath must still name the picked file at this point. It is cleared
                    // only after this block, so resetting it earlier would lose the metadata.
                    if(exifdata != null)
                    {
                        bytearrayoutputstream.flush();
                        bytearrayoutputstream.close();
                        // The rewriter reads backPhotoBytes and writes into a fresh stream,
                        // because the old stream already holds the plain JPEG.
                        bytearrayoutputstream = new ByteArrayOutputStream();
                        (new ExifRewriter()).updateExifMetadataLossless(signupFragment.backPhotoBytes, bytearrayoutputstream, exifdata);
                        // On success the bytes carry the copied metadata. If anything in the try
                        // throws, the exception is only printed and backPhotoBytes keeps the plain
                        // recompressed JPEG.
                        signupFragment.backPhotoBytes = bytearrayoutputstream.toByteArray();
                    }
                    bytearrayoutputstream.flush();
                    bytearrayoutputstream.close();
                }
                catch(ImageReadException imagereadexception)
                {
                    imagereadexception.printStackTrace();
                }
                catch(ImageWriteException imagewriteexception)
                {
                    imagewriteexception.printStackTrace();
                }
                catch(NegativeArraySizeException negativearraysizeexception)
                {
                    negativearraysizeexception.printStackTrace();
                }
                catch(IOException ioexception)
                {
                    ioexception.printStackTrace();
                }
            }
            // Visibility 0 is View.VISIBLE, so the preview button and the remove button both
            // appear.
            signupFragment.clearBackButton.setVisibility(0);
            signupFragment.removeBackButton.setVisibility(0);
            signupFragment.clearBackButton.setImageBitmap(null);
            // The preview is a separate scaled copy, 32 dp per side converted to pixels by dpToPx
            // against hostActivity, with filtering off.
            signupFragment.clearBackButton.setImageBitmap(Bitmap.createScaledBitmap(bitmap, (int)NonTcellAccountStepOneFragment.dpToPx(32F, NonTcellAccountStepOneFragment.hostActivity), (int)NonTcellAccountStepOneFragment.dpToPx(32F, NonTcellAccountStepOneFragment.hostActivity), false));
            signupFragment.backPhotoField.setHint("");
            NonTcellAccountStepOneFragment.backPhotoPath = "";
            // The submit state is re-evaluated now that backPhotoBytes may be set.
            signupFragment.updateSubmitEnabled();
        } else
        {
            // Visibility 8 is View.GONE. This branch also clears the bytes, the path and the URI,
            // so the back-photo part of the form returns to empty.
            signupFragment.clearBackButton.setVisibility(8);
            signupFragment.removeBackButton.setVisibility(8);
            signupFragment.backPhotoField.setHint(signupFragment.getResources().getString(StringIds.backPhotoHint));
            signupFragment.clearBackButton.setImageBitmap(null);
            signupFragment.backPhotoBytes = null;
            NonTcellAccountStepOneFragment.backPhotoPath = "";
            signupFragment.backPhotoUri = null;
            Toast.makeText(signupFragment.getActivity(), signupFragment.getActivity().getResources().getString(StringIds.photoLoadFailed), Toast.LENGTH_SHORT).show();
        }
    }

    final NonTcellAccountStepOneFragment signupFragment;
    private String avatarPath;
    private boolean scaleToFit;
}
