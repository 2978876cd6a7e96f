/*
 * Gathers the layout resource ids as int constants read from the generated R class, so each screen
 * and adapter names a layout through one field here. Every value comes from R, so an id can change
 * whenever the resources are rebuilt. Pass these ids straight to setContentView or an inflater,
 * and never store them.
 */
package unnamed;

import tj.tcell.client.android.phone.chigap.R;

/**
 * Layout resources that the code inflates or shows.
 * One constant for each name that the code uses, pointing at aapt's R.
 */
public final class LayoutIds {
	/**
	 * Upper-case field names such as this one still point at a lowercase resource name, because
	 * Android resource file names allow only lowercase letters, digits and underscores.
	 */
	public static final int ADD_CONTACT = R.layout.add_contact;
	public static final int F = R.layout.f;
	public static final int FRIEND_REQUESTS_LAYOUT = R.layout.friend_requests_layout;
	public static final int M = R.layout.m;
	public static final int MEDIASTREAMER_LAYOUT = R.layout.mediastreamer_layout;
	public static final int VIEW_CONTACT = R.layout.view_contact;
	public static final int aA = R.layout.aa;
	public static final int about = R.layout.about;
	public static final int account_step_one_non_tcell = R.layout.account_step_one_non_tcell;
	/**
	 * camelCase fields lose their capitals in the resource name: activityImSettings maps to
	 * activityimsettings, so searching for the field name will not find the layout file.
	 */
	public static final int activityImSettings = R.layout.activityimsettings;
	/**
	 * snake_case fields match their layout file exactly, here activity_contact_list.
	 */
	public static final int activity_contact_list = R.layout.activity_contact_list;
	public static final int activity_first_launch = R.layout.activity_first_launch;
	public static final int activity_group_im_select_contact = R.layout.activity_group_im_select_contact;
	public static final int activity_im = R.layout.activity_im;
	public static final int activity_my_accounts = R.layout.activity_my_accounts;
	public static final int activity_splash_screen = R.layout.activity_splash_screen;
	public static final int activity_welcome = R.layout.activity_welcome;
	public static final int ay = R.layout.ay;
	public static final int az = R.layout.az;
	/**
	 * Renaming a field leaves the layout untouched. Renaming or removing the layout file instead
	 * breaks compilation here, since R.layout.balancerecharge would no longer exist.
	 */
	public static final int balanceRecharge = R.layout.balancerecharge;
	public static final int blackList = R.layout.blacklist;
	public static final int blacklist_count_item = R.layout.blacklist_count_item;
	public static final int blacklist_item = R.layout.blacklist_item;
	public static final int buddySearch = R.layout.buddysearch;
	public static final int bug_report_row = R.layout.bug_report_row;
	public static final int callForward = R.layout.callforward;
	public static final int call_card = R.layout.call_card;
	public static final int call_log_row = R.layout.call_log_row;
	/**
	 * This changeLanguage is a layout id and has nothing to do with
	 * UserProfileActivity.changeLanguage; the resource is changelanguage.
	 */
	public static final int changeLanguage = R.layout.changelanguage;
	public static final int changePassword = R.layout.changepassword;
	public static final int chatListItem = R.layout.chatlistitem;
	public static final int checked_list_item = R.layout.checked_list_item;
	public static final int client_main = R.layout.client_main;
	public static final int client_tab_indicator = R.layout.client_tab_indicator;
	public static final int contactFilter = R.layout.contactfilter;
	public static final int contactFragment = R.layout.contactfragment;
	public static final int contactRow = R.layout.contactrow;
	public static final int contactSearch = R.layout.contactsearch;
	public static final int contact_detailed_view = R.layout.contact_detailed_view;
	public static final int contact_list_empty = R.layout.contact_list_empty;
	public static final int credentialsFragment = R.layout.credentialsfragment;
	public static final int d = R.layout.d;
	public static final int dialogButton = R.layout.dialogbutton;
	public static final int dialogChoiceItem = R.layout.dialogchoiceitem;
	public static final int dialogList = R.layout.dialoglist;
	public static final int dialogListItem = R.layout.dialoglistitem;
	public static final int emoticonPopup = R.layout.emoticonpopup;
	public static final int emptyContacts = R.layout.emptycontacts;
	public static final int forwardContacts = R.layout.forwardcontacts;
	public static final int forwardImActivity = R.layout.forwardimactivity;
	public static final int forwardImFragment = R.layout.forwardimfragment;
	public static final int fragment_account_step_two = R.layout.fragment_account_step_two;
	/**
	 * These values are plain ints, so nothing stops one being passed to an API that expects
	 * another resource type; only the R.layout source marks them as layouts.
	 */
	public static final int fragment_first_launch_slides = R.layout.fragment_first_launch_slides;
	public static final int fragment_terms_of_service = R.layout.fragment_terms_of_service;
	public static final int group_set_name = R.layout.group_set_name;
	public static final int h = R.layout.h;
	public static final int imSessions = R.layout.imsessions;
	public static final int imageGridItem = R.layout.imagegriditem;
	public static final int inCallScreen = R.layout.incallscreen;
	/**
	 * The R reference, not the field name, decides which layout is used. Pointing
	 * inlineEditableSettingItem at another R.layout entry changes every screen that reads it.
	 */
	public static final int inlineEditableSettingItem = R.layout.inlineeditablesettingitem;
	public static final int interactionStateNotifier = R.layout.interactionstatenotifier;
	public static final int legalNoticesLayout = R.layout.legalnoticeslayout;
	public static final int loginAccountLayout = R.layout.loginaccountlayout;
	public static final int maxTrialDialog = R.layout.maxtrialdialog;
	public static final int mediaFragment = R.layout.mediafragment;
	public static final int mediaVideoPage = R.layout.mediavideopage;
	public static final int messageDialog = R.layout.messagedialog;
	public static final int newAddAccountLayout = R.layout.newaddaccountlayout;
	public static final int numberItemRow = R.layout.numberitemrow;
	public static final int pendingBuddyView = R.layout.pendingbuddyview;
	public static final int recentCallRow = R.layout.recentcallrow;
	public static final int recentCallsList = R.layout.recentcallslist;
	public static final int rechargeOptionItem = R.layout.rechargeoptionitem;
	public static final int resetPwStepOne = R.layout.resetpwstepone;
	public static final int resetPwStepTwo = R.layout.resetpwsteptwo;
	public static final int searchHeaderItem = R.layout.searchheaderitem;
	public static final int searchResultItem = R.layout.searchresultitem;
	public static final int sectionHeaderRow = R.layout.sectionheaderrow;
	public static final int select_geoloc = R.layout.select_geoloc;
	public static final int sessionListItem = R.layout.sessionlistitem;
	/**
	 * showProfilePicture and show_media follow different naming styles. Keep each field's spelling
	 * as it is, since callers refer to it by that name.
	 */
	public static final int showProfilePicture = R.layout.showprofilepicture;
	public static final int show_media = R.layout.show_media;
	public static final int simpleSettingItem = R.layout.simplesettingitem;
	public static final int titleMessageDialog = R.layout.titlemessagedialog;
	public static final int toastLayout = R.layout.toastlayout;
	public static final int toggleableSettingItem = R.layout.toggleablesettingitem;
	public static final int topDownToggleButton = R.layout.topdowntogglebutton;
	public static final int twelveKeyDialer = R.layout.twelvekeydialer;
	public static final int usageStatistics = R.layout.usagestatistics;
	public static final int usageStatisticsItem = R.layout.usagestatisticsitem;
	public static final int user_profile_activity = R.layout.user_profile_activity;
	public static final int videoCallActivity = R.layout.videocallactivity;
	/**
	 * No code depends on the order of these constants. A new layout can go anywhere as one more
	 * constant with its R.layout reference.
	 */
	public static final int viewPhoneContact = R.layout.viewphonecontact;

	/**
	 * Private, so the class only holds constants and is never instantiated.
	 */
	private LayoutIds() {
	}
}
