/*
 * Groups static helpers used by the chat screens. They rebuild a cached conversation's message
 * list, blur and rotate bitmaps, check whether device location is on, and decide whether a URI is
 * the local user's. They also choose a display name for a group inviter and read a file path from
 * a media content URI. The class holds no mutable state; the helpers read and write ImManager's
 * session cache and BuddyManager's profile and buddy map. getGroupInviterName calls isCurrentUser
 * first and then one of two private name resolvers.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ImDraftStore {

    /**
     * Built from AppConfig.appTitle at class load, so code reading this extra must use the
     * constant, not a literal string.
     */
    public static final String SELECTED_ATTACH_ITEM_KEY = AppConfig.appTitle + "_SELECTED_ATTACH_ITEM_INTENT_KEY";



    /**
     * Synchronized on the class, so two refreshes cannot interleave their read, rebuild and store
     * steps. An unknown session key does nothing.
     */
    public static synchronized void refreshMediaCache(String sessionKey) {
        // rebuild the message list of a cached session and store it again
        Conversation conversation = ImManager.getSession(sessionKey);
        if(conversation != null) {
            ArrayList messages = conversation.getMessages();
            messages = ImManager.prepareItemList(messages);
            conversation.setMessages(messages);
            // Storing the conversation back under the same key keeps the cache entry pointing at
            // the object that now holds the rebuilt list.
            ImManager.sessions.put(sessionKey, conversation);
        }

    }

    /**
     * Runs the RenderScript intrinsic blur on the image. An allocation is built from the input, an
     * output allocation of the same type receives the blurred pixels, and they are copied into the
     * bitmap created from the image. A missing RenderScript class is caught separately from other
     * exceptions, and both are only printed.
     */
    @SuppressLint("InlinedApi")
    public static Bitmap blurBitmap(Context context, Bitmap image) {

        Bitmap blurredBitmap = null;
        try {
            blurredBitmap = image.createBitmap(image);
            final RenderScript renderScript = RenderScript.create(context);
            Allocation inputAllocation = Allocation.createFromBitmap(renderScript, image, Allocation.MipmapControl.MIPMAP_FULL, 1);
            Allocation outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            theIntrinsic.setInput(inputAllocation);
            theIntrinsic.forEach(outputAllocation);
            outputAllocation.copyTo(blurredBitmap);
            // The allocations, the script and the RenderScript context are destroyed only after
            // the pixels have been copied out.
            inputAllocation.destroy();
            outputAllocation.destroy();
            theIntrinsic.destroy();
            renderScript.destroy();
            // Reached only when every step above succeeded, so only then is the blurred bitmap the
            // one returned.
            image = blurredBitmap;
        } catch (NoClassDefFoundError ncf) {
            ncf.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // the original image is returned when blurring fails
        return image;
    }


    /**
     * Draws the source turned by angle degrees about its centre onto a new ARGB_8888 bitmap of the
     * same size, and returns null for a null source. The canvas is not resized. For a 200 by 100
     * source turned 90 degrees, the pivot is (100, 50), the rotated image spans 100 by 200 and is
     * clipped top and bottom, with empty strips left and right.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Bitmap rotatedBitmap = null;
        try {
            if(source != null) {
                rotatedBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(rotatedBitmap);
                Matrix matrix = new Matrix();
                // The pivot uses integer halves, so an odd width such as 201 pivots at 100.
                matrix.setRotate(angle, source.getWidth() / 2, source.getHeight() / 2);
                canvas.drawBitmap(source, matrix, new Paint());
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        return rotatedBitmap;
    }

    /**
     * On KitKat and later the device-wide location mode decides. Earlier releases count location
     * as on when the allowed-providers setting is non-empty.
     */
    public static boolean isLocationEnabled(Context context) {
        boolean enabled = true;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            // A missing mode setting leaves locationMode at 0, the value of LOCATION_MODE_OFF, so
            // location is reported as disabled.
            enabled = locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            enabled = !TextUtils.isEmpty(locationProviders);
        }
        return enabled;
    }



    /**
     * True only when a local profile is loaded, the local user URI is non-empty and it equals uri
     * exactly. A null uri gives false, because equals is called on the local URI.
     */
    public static boolean isCurrentUser(String uri) {
        boolean currentUser = false;
        String currentUri = "";
        if(BuddyManager.myProfile != null) {
            currentUri = Utils.getLocalUserUri();
        }
        if(currentUri != null && !TextUtils.isEmpty(currentUri)) {
            currentUser = currentUri.equals(uri);
        }
        return currentUser;
    }

    /**
     * localUri stays empty unless uri is the local user's, in which case it is read again. A null
     * result sends the lookup to resolveDisplayName. Any non-null value, including the empty
     * default, goes to resolveDisplayNameOrSelf, which compares uri against it.
     */
    public static String getGroupInviterName(String uri) {
        String displayName = "";
        String localUri = "";

        if(isCurrentUser(uri)) {
            localUri = Utils.getLocalUserUri();
        }
        if(localUri==null) {
            // get from contacts
            displayName = resolveDisplayName(uri, localUri);
        } else {
            // get from self
            displayName = resolveDisplayNameOrSelf(uri, localUri);
        }
        AppLog.i("Group", "STEP group chat inviter 4" + displayName);
        return displayName;
    }

    /**
     * Prefers the buddy's contact display name, then the buddy's contact id. For a URI with no
     * buddy entry, the part before @ is used if there is one; otherwise
     * BuddyManager.getBuddyDisplayName supplies the name.
     */
    private static String resolveDisplayName(String uri, String currentUri) {
        String displayName = "";
        Buddy buddy = (Buddy) BuddyManager.buddies.get(uri);
        if(buddy != null) {
            Contact group = buddy.getContact();
            if(group != null) {
                displayName = group.getDisplayName();
            } else {
                String username = "";
                if(buddy.getProfile() != null) {
                    username = buddy.getProfile().getUsername();
                }
                displayName = buddy.getContactId();
            }
        }
        else {
            if(uri.contains("@")) {
                String[] parts = uri.split("@");
                // For example "<sip:user1@host" splits to "<sip:user1", and removing the prefix
                // leaves "user1".
                displayName = parts[0].replaceAll("<sip:", "");
            } else {
                displayName = BuddyManager.getBuddyDisplayName(uri);
            }
        }
        return displayName;
    }

    /**
     * For the local user's own URI, the name is the part before @ when no profile is loaded, or
     * else the profile username. An empty username makes the method return uri unchanged. Any
     * other URI follows the buddy-then-URI order of resolveDisplayName, except that a buddy
     * without a contact shows its profile username when it has a profile.
     */
    private static String resolveDisplayNameOrSelf(String uri, String currentUri) {
        String displayName = "";
        if(uri.equals(currentUri)) {
            String username = "";
            try {
                if(BuddyManager.myProfile == null) {
                    username = currentUri.split("@")[0];
                } else if(BuddyManager.myProfile.getProfile() != null ) {
                    username = BuddyManager.myProfile.getProfile().getUsername();
                }
                if(TextUtils.isEmpty(username)) {
                    return uri;
                } else {
                    displayName = username;
                }
            } catch (NullPointerException e) {
                // A NullPointerException here leaves displayName empty, and that empty name is
                // returned.
                e.printStackTrace();
            }

        }
        else {
            Buddy buddy = (Buddy) BuddyManager.buddies.get(uri);
            if(buddy != null) {
                Contact group = buddy.getContact();
                if(group != null) {
                    displayName = group.getDisplayName();
                }  else {
                    // The contact id is used only when the buddy has no profile.
                    displayName = buddy.getProfile() != null ? buddy.getProfile().getUsername() : buddy.getContactId();
                }

            }
            else {
                if(uri.contains("@")) {
                    String[] parts = uri.split("@");
                    displayName = parts[0].replaceAll("<sip:", "");
                } else {
                    displayName = BuddyManager.getBuddyDisplayName(uri);
                }
            }
        }
        return displayName;
    }

    /**
     * Queries the content URI for its DATA column and returns the first row's value. It returns
     * null when the query gives no cursor or no rows. The cursor is closed in finally even if the
     * column lookup throws, and that exception still reaches the caller.
     */
    public synchronized static String getDataPath(Context context, Uri uri) {
        String result = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        if(cursor != null){
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if(cursor.moveToFirst()) {
                    result = cursor.getString(column_index);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }


        /**
         * Runs the same query and first-row read as getDataPath, with the same null results and
         * the same cursor closing.
         */
        public synchronized static String getDataFilePath(Context context, Uri uri) {
            String result = null;
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
            if(cursor != null){
                try {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if(cursor.moveToFirst()) {
                        result = cursor.getString(column_index);
                    }
                } finally {
                    cursor.close();
                }
            }
            return result;
        }
}
