/*
 * Gives the rest of the package one place to get drawable resource ids: each field copies the id
 * that aapt generated in R.drawable for the matching resource. The class only holds constants, so
 * adding a drawable to the code means adding its field here.
 */
package unnamed;

import tj.tcell.client.android.phone.chigap.R;

/**
 * Drawable resources (avatars, menu icons, backgrounds).
 * One constant for each name that the code uses, pointing at aapt's R.
 */
public final class DrawableIds {
	public static final int B = R.drawable.b;
	/**
	 * Resource file names must be lowercase, so a camelCase constant such as this one points at an
	 * all-lowercase resource name (alerticon).
	 */
	public static final int alertIcon = R.drawable.alerticon;
	public static final int avatar = R.drawable.avatar;
	public static final int call_state_audio_call_duration = R.drawable.call_state_audio_call_duration;
	public static final int call_state_missed = R.drawable.call_state_missed;
	public static final int call_state_missed_video = R.drawable.call_state_missed_video;
	public static final int call_state_video_call_duration = R.drawable.call_state_video_call_duration;
	public static final int create_group_icon = R.drawable.create_group_icon;
	public static final int defaultAvatar = R.drawable.defaultavatar;
	public static final int delete_contact_icon = R.drawable.delete_contact_icon;
	public static final int edit_contact_icon = R.drawable.edit_contact_icon;
	public static final int emptyBackground = R.drawable.emptybackground;
	public static final int filledBackground = R.drawable.filledbackground;
	public static final int ic_popup_reminder = R.drawable.ic_popup_reminder;
	public static final int ic_sendervatar_empty = R.drawable.ic_sendervatar_empty;
	public static final int placeholderImage = R.drawable.placeholderimage;
	/**
	 * This field and ringtone_icon point at two distinct resources (ringtoneicon and
	 * ringtone_icon), so changing one image leaves the other as it is.
	 */
	public static final int ringtoneIcon = R.drawable.ringtoneicon;
	public static final int ringtone_icon = R.drawable.ringtone_icon;
	public static final int statusMessageBackground = R.drawable.statusmessagebackground;
	public static final int switch_account_icon = R.drawable.switch_account_icon;
	public static final int titleBackground = R.drawable.titlebackground;
	public static final int widget_userprofile_send_message_layout_bg = R.drawable.widget_userprofile_send_message_layout_bg;

	/**
	 * Private so the holder is never instantiated; callers read the fields statically.
	 */
	private DrawableIds() {
	}
}
