/*
 * Gathers the drawable and layout ids the chat screens use in one place, so renaming a resource
 * file changes only the right-hand side here. The values are whatever aapt assigns, so they should
 * not be saved and compared across builds.
 */
package unnamed;

import tj.tcell.client.android.phone.chigap.R;

/**
 * Resources of the chat screens and a few shared icons: message row layouts and drawables,
 * one constant for each name that the code uses, pointing at aapt's R.
 */
public final class ChatResources {
	/**
	 * Drawable ids come first. ATTACH_ICON, despite its capitals, is a plain R.drawable id like
	 * the rest.
	 */
	public static final int ATTACH_ICON = R.drawable.attach_icon;
	/**
	 * The short names are kept exactly as the code calls them. Each one points at the resource of
	 * the same name in lower case.
	 */
	public static final int a = R.drawable.a;
	public static final int aE = R.drawable.ae;
	public static final int aj = R.drawable.aj;
	public static final int al = R.drawable.al;
	/**
	 * aapt needs file-based resource names in lower case, so a camel-case constant maps to a
	 * lower-cased file, e.g. appIcon to appicon.
	 */
	public static final int appIcon = R.drawable.appicon;
	public static final int at = R.drawable.at;
	public static final int clearIconRes = R.drawable.cleariconres;
	public static final int defaultAvatar = R.drawable.defaultavatar;
	public static final int defaultGroupAvatar = R.drawable.defaultgroupavatar;
	public static final int dialogIcon = R.drawable.dialogicon;
	public static final int ic_dialog = R.drawable.ic_dialog;
	public static final int ic_menu_delete = R.drawable.ic_menu_delete;
	public static final int ic_menu_history = R.drawable.ic_menu_history;
	public static final int ic_menu_secondary = R.drawable.ic_menu_secondary;
	/**
	 * From here to imSystemMessageView the ids are R.layout entries for inflating message rows,
	 * not drawables to set as images.
	 */
	public static final int imCustomViewImageIncoming = R.layout.imcustomviewimageincoming;
	public static final int imCustomViewImageRecievedFirst = R.layout.imcustomviewimagerecievedfirst;
	public static final int imCustomViewImageSendFirst = R.layout.imcustomviewimagesendfirst;
	public static final int imCustomViewLocationRecieved = R.layout.imcustomviewlocationrecieved;
	public static final int imCustomViewLocationSend = R.layout.imcustomviewlocationsend;
	public static final int imCustomViewLocationSendSingle = R.layout.imcustomviewlocationsendsingle;
	public static final int imCustomViewLocationSending = R.layout.imcustomviewlocationsending;
	public static final int imCustomViewMediaIncoming = R.layout.imcustomviewmediaincoming;
	public static final int imCustomViewMediaIncomingContinued = R.layout.imcustomviewmediaincomingcontinued;
	public static final int imCustomViewMediaOutgoing = R.layout.imcustomviewmediaoutgoing;
	public static final int imCustomViewMediaSending = R.layout.imcustomviewmediasending;
	public static final int imCustomViewPlain = R.layout.imcustomviewplain;
	public static final int imCustomViewPlainIncoming = R.layout.imcustomviewplainincoming;
	public static final int imCustomViewPlainSending = R.layout.imcustomviewplainsending;
	public static final int imCustomViewSendRecievedImage = R.layout.imcustomviewsendrecievedimage;
	public static final int imGroupSystemMessageView = R.layout.imgroupsystemmessageview;
	public static final int imGroupSystemMessageViewChange = R.layout.imgroupsystemmessageviewchange;
	public static final int imGroupSystemMessageViewSessionStart = R.layout.imgroupsystemmessageviewsessionstart;
	public static final int imGroupSystemMessageViewSessionStop = R.layout.imgroupsystemmessageviewsessionstop;
	public static final int imSystemMessageView = R.layout.imsystemmessageview;
	/**
	 * The last two ids are drawables again; they sit after the layouts only because the constants
	 * are in alphabetical order.
	 */
	public static final int searchIconRes = R.drawable.searchiconres;
	public static final int unreadBadgeBackground = R.drawable.unreadbadgebackground;
}
