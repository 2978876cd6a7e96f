/*
 * Moves avatars between the native layer and the app: it uploads or deletes the user's avatar,
 * downloads user and buddy avatars, and announces changes through broadcast intents. Avatars
 * travel as Base64 text in native strings, which convertPjAvatarToBitmap decodes into a Bitmap;
 * the download and update paths store results in ImageCache and on the Buddy objects in
 * BuddyManager.buddies. updateBuddyAvatar replaces an avatar only when its update time is newer
 * than the one saved in the buddy's profile, while downloadBuddyAvatar replaces it whenever a
 * bitmap decodes. downloadUserAvatar and convertPjAvatarToBitmap are static synchronized, so they
 * share the class lock.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjcommon_buddy;
import org.pjsip.pjsua.pjcommon_user_profile;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;

public class ImActionNames
{
    private static final String logTag = AppConfig.appName;
    public static boolean avatarsEnabled;

    private static void logDebug(String tag, String msg)
    {
    }

    private static void logError(String tag, String msg, Throwable e)
    {
    }

    public static final String userAvatarDownloadedAction = AppConfig.appTitle + "_USER_AVATAR_DOWNLOADED_ACTION";

    public static final String buddyAvatarsDownloadedAction = AppConfig.appTitle + "_BUDDY_AVATARS_DOWNLOADED_ACTION";

    public static final String buddyAvatarUpdatedAction = AppConfig.appTitle + "_BUDDY_AVATAR_UPDATED_ACTION";

    /** A received IM; the same broadcast as ImManager.imReceivedAction. */
    public static final String imMessageAction = ImManager.imReceivedAction;

    /**
     * Reads the whole file into a buffer sized from file.length(), Base64-encodes it and passes
     * the text to native b(); returns true only when that call returns 0, and false when reading
     * or encoding throws.
     */
    public static boolean uploadAvatar(File file)
    {
        int status;
        String avatarStr = null;
        FileInputStream fis = null;

        logDebug("uploadAvatar", "file size: " + file.length());

        try
        {
            byte[] bytes = new byte[(int) file.length()];
            fis = new FileInputStream(file);
            fis.read(bytes);
            byte[] encodedBytes = Base64Utils.encode(bytes);
            avatarStr = new String(encodedBytes);
        }
        catch (Exception e)
        {
            logError(logTag, "Exception occurred while uploading user avatar!", e);
            return false;
        }
        finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        // This runs only when the file was read and encoded; the catch block returns false
        // otherwise.
        pj_str_t avatarPjStr = pjsua.pj_str_copy(avatarStr);
        status = pjsua.b(avatarPjStr);

        logDebug("uploadAvatar", "status: " + status);
        return (status == 0);
    }

    /**
     * Success means native h() returned pjsuaConstants.g.
     */
    public static boolean deleteAvatar()
    {
        logDebug("deleteAvatar", "entered");
        return pjsua.h() == pjsuaConstants.g;
    }

    /**
     * Replaces the avatar only when the new update time from profile n() and the previous one kept
     * in the buddy profile's proxy host field are both non-empty and the new one is larger; e.g.
     * "1700" against "1600" updates, while "1600" against "1600", or an empty previous value,
     * leaves the avatar alone.
     */
    public static void updateBuddyAvatar(pjcommon_buddy pjcb)
    {
        Buddy buddy = BuddyManager.getBuddy(pjcb);

        if (buddy != null)
        {
            logDebug("updateBuddyAvatar", "contactId: " + buddy.getName());

            pjcommon_user_profile profile = pjcb.i();

            if (profile != null)
            {
                String avatarUpdateTime = Utils.pjStrToString(profile.n());

                logDebug("updateBuddyAvatar", "avatarUpdateTime: " + avatarUpdateTime);

                ProfileSettings buddyProfile = buddy.getProfile();

                if (buddyProfile != null)
                {
                    String prevAvatarUpdateTime = buddyProfile.getProxyHost();

                    logDebug("updateBuddyAvatar", "prevAvatarUpdateTime: " + prevAvatarUpdateTime);

                    if (!TextUtils.isEmpty(avatarUpdateTime) && !TextUtils.isEmpty(prevAvatarUpdateTime))
                    {
                        // A value that is not a decimal long throws NumberFormatException out of
                        // this method.
                        long avatarUpdateTimeL = Long.parseLong(avatarUpdateTime);
                        long prevAvatarUpdateTimeL = Long.parseLong(prevAvatarUpdateTime);

                        if (avatarUpdateTimeL > prevAvatarUpdateTimeL)
                        {
                            logDebug("updateBuddyAvatar", "Updating avatar...");

                            final pj_str_t pjStrAvatar = pjcb.j();
                            final Bitmap avatar = convertPjAvatarToBitmap(pjStrAvatar);
                            buddy.setAvatar(avatar);

                            // Update local value
                            buddy.getProfile().setProxyHost(avatarUpdateTime);

                            // Update tracked buddy value
                            final String pjStrBuddyUri = buddy.getUri();
                            // Re-puts the buddy under its uri so the map entry points at this
                            // updated object.
                            BuddyManager.buddies.put(pjStrBuddyUri, buddy);

                            sendBroadcast(buddyAvatarUpdatedAction);
                        }
                        else
                        {
                            logDebug("updateBuddyAvatar", "No need to update avatar!");
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs only when BuddyManager.myProfile exists; a decoded avatar is stored and announced,
     * while an empty or undecodable one removes the cached entry with no broadcast.
     */
    public static synchronized void downloadUserAvatar()
    {
        logDebug("downloadUserAvatarViaPjCommon", "entered");
        final Buddy myProfile = BuddyManager.myProfile;

        if (myProfile != null)
        {
            final pj_str_t avatarPjStr = pjsua.g();
            logDebug("downloadUserAvatar", "avatarBuffer size: " + avatarPjStr.c());
            final Bitmap avatarBitmap = convertPjAvatarToBitmap(avatarPjStr);

            if (avatarBitmap != null)
            {
                logDebug("downloadUserAvatarViaPjCommon", "avatarBitmap not null");
                // setAvatar already stores the bitmap under this key, so the next line writes the
                // same slot again.
                myProfile.setAvatar(avatarBitmap);
                ImageCache.getInstance().put(ImageCache.keyFor(myProfile), avatarBitmap);
                sendBroadcast(userAvatarDownloadedAction);
            }
            else
            {
                ImageCache.getInstance().remove(ImageCache.keyFor(myProfile));
                logDebug("downloadUserAvatarViaPjCommon", "avatarBitmap null");
            }
        }
    }

    /**
     * Returns null when the native string converts to null, when Base64 decoding yields no bytes,
     * or when BitmapFactory cannot decode them; inScaled false and inSampleSize 1 keep the stored
     * pixel size.
     */
    public static synchronized Bitmap convertPjAvatarToBitmap(pj_str_t pjAvatarStr)
    {
        Bitmap avatarBitmap = null;

        if (Utils.pjStrToString(pjAvatarStr) != null)
        {
            byte[] strBytes = Utils.pjStrToString(pjAvatarStr).getBytes();
            strBytes = Base64Utils.decode(strBytes);

            if (strBytes.length != 0)
            {
                logDebug("convertPjAvatarToBitmap", "strBytes size: " + strBytes.length);
                InputStream bais = null;

                bais = new ByteArrayInputStream(strBytes);

                if (bais != null)
                {
                    InputStream is = new StopAtEofInputStream(bais);
                    if (is != null)
                    {
                        try
                        {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inScaled = false;
                            options.inSampleSize = 1;
                            avatarBitmap = BitmapFactory.decodeStream(is, null, options);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // The wrapper and then the byte stream are closed, each in its own try, so
                        // a failure closing one does not skip the other.
                        try
                        {
                            is.close();
                        }
                        catch (IOException e1)
                        {
                            logError(logTag, "Exception occurred while closing InputStream!", e1);
                        }
                    }
                    try
                    {
                        bais.close();
                    }
                    catch (IOException e)
                    {
                        logError(logTag, "Exception occurred while closing InputStream!", e);
                    }
                }
            }
        }

        return avatarBitmap;
    }

    /**
     * Walks native buddy indices 0 to i()-1 and sends buddyAvatarsDownloadedAction once at the
     * end, even when no avatar changed.
     */
    public static void refreshAllBuddyAvatars()
    {
        final int total = pjsua.i();

        for (int i = 0; i < total; i++)
        {
            final pjcommon_buddy pjcb = pjsua.a(i);
            if (pjcb != null)
            {
                downloadBuddyAvatar(pjcb);
            }
        }

        sendBroadcast(buddyAvatarsDownloadedAction);
    }

    /**
     * No update-time check here: any decodable avatar replaces the current one and is re-put with
     * its buddy under the uri, while a null bitmap leaves everything unchanged.
     */
    public static void downloadBuddyAvatar(pjcommon_buddy pjcb)
    {
        Buddy b = BuddyManager.getBuddy(pjcb);
        if (b != null)
        {
            Bitmap avatar = convertPjAvatarToBitmap(pjcb.j());
            if (avatar != null)
            {
                b.setAvatar(avatar);
                BuddyManager.buddies.put(b.getUri(), b);
                ImageCache.getInstance().put(ImageCache.keyFor(b), avatar);
            }
        }
    }

    /**
     * Sends through AppConfig.context, which must be set before any broadcast here.
     */
    private static void sendBroadcast(String action)
    {
        Intent i = new Intent(action);
        AppConfig.context.sendBroadcast(i);
    }
}
