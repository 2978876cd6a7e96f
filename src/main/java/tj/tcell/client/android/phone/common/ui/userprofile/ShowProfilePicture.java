/*
 * Displays a profile bitmap held in a static field, with a back control that closes the screen and
 * a save control that writes the bitmap to a JPEG file. Saving compresses the image in memory on
 * the calling thread and asks ImManager for a target folder, passing the byte count. The file
 * write itself is left to a background FileWriteTask.
 */
package tj.tcell.client.android.phone.common.ui.userprofile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import unnamed.Utils;
import unnamed.ImManager;
import unnamed.FileWriteTask;
import unnamed.LayoutIds;
import unnamed.ViewIds;

public class ShowProfilePicture extends FragmentActivity implements View.OnClickListener {
    /**
     * Read, never cleared, by this class. When it is null no picture is shown and save does
     * nothing.
     */
    public static Bitmap profileBitmap = null;
    TextView backButton;
    ImageView saveButton;
    ImageView pictureView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView in initView, because the platform rejects window
        // features requested after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == backButton.getId()) {
            finish();
        } else if (id == saveButton.getId()) {
            Bitmap bitmapPicture = null;
            if (profileBitmap != null) {
                bitmapPicture = profileBitmap;
                saveProfilePicture(bitmapPicture);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        setContentView(LayoutIds.showProfilePicture);
        backButton = (TextView) findViewById(ViewIds.texttBackBtn);
        backButton.setOnClickListener(this);
        saveButton = (ImageView) findViewById(ViewIds.imViewSave);
        saveButton.setOnClickListener(this);
        pictureView = (ImageView) findViewById(ViewIds.imViewProfilePicture);
        if (profileBitmap != null) {
            pictureView.setImageBitmap(profileBitmap);
        }
    }


    public static void saveProfilePicture(Bitmap bmp) {
        ByteArrayOutputStream outstr = new ByteArrayOutputStream();
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        // Quality 100 is the highest JPEG setting. The byte count is taken before the folder is
        // chosen so that it can be passed to getImageDirectory.
        bmp.compress(compressFormat, 100, outstr);
        byte[] byteArray = outstr.toByteArray();

        boolean hasExternalStorage = Utils.isExternalStorageMounted();

        String folderFullName = ImManager.getImageDirectory(hasExternalStorage, byteArray.length);
        // A null folder means no location was provided, and the method returns without writing
        // anything.
        if (folderFullName != null) {
            StringBuilder sbFileName = new StringBuilder();
            sbFileName.append("Profile_Image_");
            // The name takes the form Profile_Image_<current millis>.jpg, for example
            // Profile_Image_12345.jpg, so saves made a millisecond apart get distinct names.
            sbFileName.append(System.currentTimeMillis());
            sbFileName.append(".jpg");
            String imgName = sbFileName.toString();

            ImManager.ensureDirectoryExists(folderFullName);

            File folderFile = new File(folderFullName, imgName);

            Void[] params = {};
            // The write runs asynchronously, so this method returns before the file exists and
            // reports no result.
            new FileWriteTask(folderFile, byteArray).execute(params);

        }
    }
}
