/*
 * List adapter for the contact screen. It binds buddies, phone contacts and a single count row to
 * recycled row views, draws letter or fixed section headers, and handles check-mark selection.
 * getView picks a ContactViewHolder or a fresh count row, fills it by item kind, then chooses the
 * section header by looking at the item before it. Selection lives in the shared
 * ContactListManager.cachedList (contact list activity) or tempList (forwarding activity):
 * updateSelection shows it on bind, toggleSelection changes it on tap, and from API 12 the icons
 * flip with ObjectAnimator. The contact count is cached until the data set is reported changed or
 * invalidated.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;
import tj.tcell.client.android.phone.common.ui.messaging.im.forwarding.ForwardIMActivity;

public class ContactAdapter extends ArrayAdapter implements OnClickListener, SectionIndexer {

	private static final String TAG = AppConfig.appName;

	/**
	 * Hosting activity; its concrete type picks the branch in updateSelection and toggleSelection
	 * and the dialog shown by CheckClickListener.
	 */
	Activity activity;
	public ArrayList items;
	/**
	 * Filled from the constructor's selectedItems; in the ContactListActivity branch,
	 * toggleSelection returns early for any entry here, so those rows cannot be toggled.
	 */
	public HashSet excludedItems;

	private boolean selectMode = false;
	/**
	 * -1 means not yet counted; countContacts fills it and both notify methods reset it.
	 */
	private int cachedContactCount = -1;

	private SortKeyFactory sortKeyFactory = new SortKeyFactory();

	public int lastPosition;

	/**
	 * The same items list goes to ArrayAdapter and is kept here, so getItem and items.size() read
	 * one list; a null selectedItems leaves excludedItems empty.
	 */
	public ContactAdapter(Activity activity, ArrayList items, ArrayList selectedItems, boolean selectMode) {
		super(activity, LayoutIds.contactRow, items);
		this.activity = activity;
		this.items = items;
		this.selectMode = selectMode;
		this.excludedItems = new HashSet();
		if (selectedItems != null) {
			for (int i = 0; i < selectedItems.size(); i++) {
				excludedItems.add(selectedItems.get(i));
			}
		}
	}

	/**
	 * The count row is inflated fresh on every call and never gets a holder or tag. Other rows
	 * reuse convertView when its tag is a ContactViewHolder, and otherwise inflate a new contact
	 * row. The count row returns itemView; every other kind returns convertView.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		ContactViewHolder holder = null;
		View itemView = null;
		ContactItem item = getItemAt(position);
		if (convertView == null) {
			if (item.getKind() == ContactType.NUMBER_ITEM_CONTACT) {
				itemView = activity.getLayoutInflater().inflate(
						LayoutIds.numberItemRow, parent, false);
			} else {
				convertView = activity.getLayoutInflater().inflate(
						LayoutIds.contactRow, parent, false);
				holder = new ContactViewHolder(this, convertView);
				convertView.setTag(holder);
			}

		} else {
			if (item.getKind() == ContactType.NUMBER_ITEM_CONTACT) {
				itemView = activity.getLayoutInflater().inflate(
						LayoutIds.numberItemRow, parent, false);
			} else {
				// A recycled view without a holder tag, such as an old count row, cannot be reused
				// for a contact, so a new contact row is inflated in its place.
				if (convertView.getTag() instanceof ContactViewHolder) {
					holder = (ContactViewHolder) convertView.getTag();
				} else {
					convertView = activity.getLayoutInflater().inflate(
							LayoutIds.contactRow, parent, false);
					holder = new ContactViewHolder(this, convertView);
					convertView.setTag(holder);
				}
			}
		}

		switch (item.getKind()) {

		case BUDDY:

			Buddy buddy = (Buddy) item;

			holder.getNameView().setText(ContactListManager.getDisplayName(buddy));

			TextView presence = holder.getPresenceView();
			presence.setText(BuddyManager
					.presenceToText(BuddyStatus.OFFLINE));
			presence.setVisibility(View.GONE);

			ImageView icon = holder.getIconView();
			icon.setImageDrawable(getItemDrawable(buddy));

			icon.setVisibility(View.VISIBLE);

			ImageView avatar = holder.getAvatarView();

			// The default avatar is set first so a recycled row drops the previous item's picture;
			// the real bitmap below replaces it only when one exists.
			avatar.setImageResource(DrawableRes.defaultAvatar);

			TextView status = holder.getStatusView();
			avatar.setImageResource(DrawableRes.defaultAvatar);
			status.setVisibility(View.GONE);
			presence.setVisibility(View.GONE);

			if (selectMode) {
				ImageView optionalIcon = holder.getOptionalView();
				if (optionalIcon != null) {
					optionalIcon.setVisibility(View.GONE);
				}
			}

			View selectionView = holder.getSelectionView();
			ImageView uncheckedIconView = holder.getUncheckedIconView();
			ImageView checkedIconView = holder.getCheckedIconView();
			// Draws the check state from the shared selection lists and installs a new click
			// listener bound to this buddy and these icons, replacing the listener left by the
			// row's previous item.
			updateSelection(selectionView, uncheckedIconView, checkedIconView, buddy.getName());

			selectionView.setOnClickListener(new CheckClickListener(this,
					buddy, uncheckedIconView, checkedIconView));

			Bitmap bitmap = buddy.getAvatar();
			if (bitmap != null) {
				avatar.setImageBitmap(bitmap);
			}

			break;

		case PHONE_CONTACT:

			Contact contact = (Contact) item;			

			boolean isPrimary = contact.isPrimary();

			holder.getNameView().setText(ContactListManager.getDisplayName(contact));

			presence = holder.getPresenceView();
			presence.setText(BuddyManager
					.presenceToText(BuddyStatus.OFFLINE));
			presence.setVisibility(View.GONE);

			icon = holder.getIconView();
			icon.setImageDrawable(getItemDrawable(contact));

			// The icon shows only when the number type is known or the contact is primary;
			// INVISIBLE keeps the icon's space so rows stay aligned.
			if (contact.hasKnownNumberType() || isPrimary) {
				icon.setVisibility(View.VISIBLE);
			} else
				icon.setVisibility(View.INVISIBLE);

			avatar = holder.getAvatarView();

			avatar.setImageResource(DrawableRes.defaultAvatar);

			status = holder.getStatusView();
			avatar.setImageResource(DrawableRes.defaultAvatar);
			status.setVisibility(View.GONE);
			presence.setVisibility(View.GONE);

			bitmap = Utils.getContactBitmap(contact);
			if (bitmap != null) {
				avatar.setImageBitmap(bitmap);
			}

			break;

		case NUMBER_ITEM_CONTACT:

			RelativeLayout numberLayout = (RelativeLayout) itemView
					.findViewById(ViewIds.numberItemLayout);
			numberLayout.setPadding(0, 20, 0, 20);

			// The count row shows only when the list holds more than one item; for example,
			// items.size() of 1 gives realCount 0 and hides the row.
			int realCount = items.size() - 1;

			if (realCount > 0) {
				numberLayout.setVisibility(View.VISIBLE);

				TextView count = (TextView) itemView
						.findViewById(ViewIds.numberItemCount);
				// The number comes from countContacts, which leaves out the count row and primary
				// phone contacts; a result of exactly 1 picks the singular label.
				int count2 = countContacts();

				String contactsLabel;

				if (count2 == 1) {
					contactsLabel = activity.getResources().getString(
							StringIds.countLabelSingular);
				} else {
					contactsLabel = activity.getResources().getString(
							StringIds.countLabelPlural);
				}

				count
						.setText(String.valueOf(count2) + " "
								+ contactsLabel.toString());
			} else {
				numberLayout.setVisibility(View.GONE);
			}

			break;

		default:
			break;
		}

		SearchSorter searchSorter = SearchSorter.getInstance();
		String displayName;

		// Only contact rows get section headers, and they always went through the holder path
		// above, so holder is set here.
		if (item != null && item.getKind() != ContactType.NUMBER_ITEM_CONTACT) {

			displayName = ContactListManager.getDisplayName(item);
			displayName = displayName.trim();
			// A name that is blank after trimming leaves the section layout untouched, so it keeps
			// whatever state the recycled row had.
			if (!TextUtils.isEmpty(displayName)) {
				String sortKey = displayName.substring(0, 1);

				LinearLayout sectionLayout = holder.getSectionLayout();
				// The layout is hidden first so that only the branches below can show a header;
				// otherwise a recycled row would keep its old one.
				sectionLayout.setVisibility(View.GONE);

				ContactItem itemO = null;

				if (position > 0) {
					itemO = getItemAt(position - 1);
				}

				boolean isPrimaryContact = false;
				if (item.getKind() == ContactType.PHONE_CONTACT
						&& ((Contact) item).isPrimary()) {
					isPrimaryContact = true;
				}

				boolean isPrimaryContactO = false;
				if (itemO != null
						&& itemO.getKind() == ContactType.PHONE_CONTACT
						&& ((Contact) itemO).isPrimary()) {
					isPrimaryContactO = true;
				}

				// list mode 2 shows one fixed header, list mode 3 shows letter sections
				if (ContactListManager.badgeDirty && !selectMode) {

					// In the badge case outside select mode, the first row gets the placeholder
					// header only if there are recently joined contacts and it is primary; primary
					// rows elsewhere get no header.
					if (position == 0 && ContactListManager.getRecentlyJoinedCount() > 0
							&& isPrimaryContact) {

						showPlaceholder(sectionLayout);

					} else if (!isPrimaryContact && isPrimaryContactO) {
						// At a primary-to-non-primary boundary, list mode 2 shows the fixed header
						// text and mode 3 a letter header; any other mode shows none.
						switch (ContactListManager.listMode) {
						case 2:
							showHeader(sectionLayout);
							break;
						case 3:
							updateSectionHeader(searchSorter, displayName,
									sortKey, sectionLayout, itemO, position,
									isPrimaryContact, isPrimaryContactO);
							break;
						default:
							break;
						}
					} else if (!isPrimaryContact && ContactListManager.listMode == 3) {

						updateSectionHeader(searchSorter, displayName,
								sortKey, sectionLayout, itemO, position,
								isPrimaryContact, isPrimaryContactO);
					}

				} else if (ContactListManager.listMode == 3) {
					// Outside the badge case, or in select mode, letter headers are drawn only in
					// list mode 3.
					updateSectionHeader(searchSorter, displayName,
							sortKey, sectionLayout, itemO, position,
							isPrimaryContact, isPrimaryContactO);
				}
			}

		}

		if (item.getKind() == ContactType.NUMBER_ITEM_CONTACT) {
			return itemView;
		} else {
			return convertView;
		}
	}

	/**
	 * Any data change can add or drop counted rows, so the cache is cleared and countContacts
	 * recomputes it on the next bind of the count row.
	 */
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		cachedContactCount = -1;
	}

	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
		cachedContactCount = -1;
	}

	/**
	 * Counts entries that are neither the count row nor primary phone contacts, skipping nulls.
	 * For example, [count row, primary contact, buddy, other contact] gives 2. An empty or null
	 * list returns 0 without touching the cache.
	 */
	private int countContacts() {
		if (items == null || items.isEmpty()) {
			return 0;
		}

		if (cachedContactCount != -1) {
			return cachedContactCount;
		}

		int count = 0;
		for (int i = 0; i < items.size(); i++) {
			ContactItem item = (ContactItem) items.get(i);
			if (item != null) {
				ContactType type = item.getKind();
				if ((type != ContactType.NUMBER_ITEM_CONTACT && ((type != ContactType.PHONE_CONTACT) || !((Contact) item)
						.isPrimary())))
					count++;
			}
		}
		cachedContactCount = count;
		return count;
	}

	private void showHeader(LinearLayout sectionLayout) {
		String sectionName = activity.getResources().getString(StringIds.headerLabel);

		setPlainHeader(sectionLayout, sectionName);
		sectionLayout.setVisibility(View.VISIBLE);
	}

	private void showPlaceholder(LinearLayout sectionLayout) {
		String text = activity.getResources().getString(StringIds.placeholderLabel);

		sectionLayout.removeAllViews();

		LayoutInflater inflater = activity.getLayoutInflater();

		TextView header = (TextView) inflater.inflate(LayoutIds.sectionHeaderRow,
				null);
		header.setText(text);
		sectionLayout.addView(header);

		sectionLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows a letter header at position 0, or at the first non-primary row after a primary one.
	 * Otherwise it compares this row's first character with the previous row's through
	 * SearchSorter.isSameSection and shows a header only when they differ. If the previous name is
	 * blank, the layout is left as the caller set it.
	 */
	private void updateSectionHeader(SearchSorter searchSorter,
			String displayName, String sortKey, LinearLayout sectionLayout,
			ContactItem itemO, int position, boolean isPrimaryContact,
			boolean isPrimaryContactO) {

		// Position 0 is tested first, which keeps the null itemO at that position from reaching
		// getDisplayName below.
		if (position == 0 || (!isPrimaryContact && isPrimaryContactO)) {

			setSectionHeader(sectionLayout, displayName);
			sectionLayout.setVisibility(View.VISIBLE);	

		} else {

			String prevName = ContactListManager.getDisplayName(itemO);
			prevName = prevName.trim();
			if (!TextUtils.isEmpty(prevName)) {

				final String prevKey = prevName.substring(0, 1);

				if (!searchSorter.isSameSection(sortKey, prevKey)) {

					setSectionHeader(sectionLayout, displayName);
					sectionLayout.setVisibility(View.VISIBLE);

				} else {
					sectionLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Clears the layout's earlier children so only one header shows. The header text is the label
	 * of the section key that SearchSorter derives from the name's first character with this
	 * adapter's SortKeyFactory.
	 */
	private void setSectionHeader(LinearLayout sectionLayout, String displayName) {

		sectionLayout.removeAllViews();

		LayoutInflater inflater = activity.getLayoutInflater();

		TextView header = (TextView) inflater.inflate(LayoutIds.sectionHeaderRow,
				null);

		SearchSorter searchSorter = SearchSorter.getInstance();
		String headerText = searchSorter.getSectionKey(displayName
				.substring(0, 1), sortKeyFactory).getLabel();

		header.setText(headerText);
		sectionLayout.addView(header);
	}

	private void setPlainHeader(LinearLayout sectionLayout, String displayName) {

		sectionLayout.removeAllViews();

		LayoutInflater inflater = activity.getLayoutInflater();

		TextView header = (TextView) inflater.inflate(LayoutIds.sectionHeaderRow,
				null);

		header.setText(displayName);
		sectionLayout.addView(header);
	}

	/**
	 * Buddies, and phone contacts that are primary or have a known number type, get the buddy
	 * icon; other phone contacts get the phone icon; any other kind returns null.
	 */
	private Drawable getItemDrawable(ContactItem contactInfo) {
		Drawable drawable = null;
		switch (contactInfo.getKind()) {

		case BUDDY:

			drawable = AppConfig.resources
					.getDrawable(DrawableRes.buddyAvatar);
			break;

		case PHONE_CONTACT:

			if (contactInfo instanceof Contact) {
				Contact con = (Contact) contactInfo;
				if (con.hasKnownNumberType() || con.isPrimary()) {
					drawable = AppConfig.resources
							.getDrawable(DrawableRes.buddyAvatar);
				} else {
					drawable = AppConfig.resources
							.getDrawable(DrawableRes.phoneAvatar);
				}
			} else
				drawable = AppConfig.resources
						.getDrawable(DrawableRes.phoneAvatar);

			break;

		default:
			break;
		}
		return drawable;
	}

	private ContactItem getItemAt(int position) {
		return (ContactItem) getItem(position);
	}

	public void onClick(View view) {

	}

	/**
	 * Section 35 maps to the top row. Any other section is compared as a character code with the
	 * uppercased first character of each non-count row's name, and the first match or -1 is
	 * returned. For example, section 66 ('B') finds the first name starting with b or B.
	 */
	public int getPositionForSection(int section) {

		if (section == 35) {
			return 0;
		}

		for (int i = 0; i < items.size(); i++) {
			ContactItem item = getItemAt(i);
			if (item != null) {
				if (item.getKind() != ContactType.NUMBER_ITEM_CONTACT) {
					String name = ContactListManager.getDisplayName(item);
					char c = name.toUpperCase().charAt(0);
					if (c == section) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	public int getSectionForPosition(int position) {
		return 0;
	}

	public Object[] getSections() {
		return null;
	}

	/**
	 * Runs on every bind of a buddy row. It shows uri's check state from the list that belongs to
	 * the hosting activity type, then asks that activity to refresh its selection display. In the
	 * contact list the selection area appears only in pick mode; in forwarding it always appears.
	 */
	public void updateSelection(View selectionView, View uncheckedIconView,
			View checkedIconView, String uri) {

		// contact list in pick mode or IM forwarding
		if (activity instanceof ContactListActivity) {

			ContactListActivity mActivity = (ContactListActivity) activity;

			// the selection area is shown only in pick mode
			if (mActivity.pickMode) {
				selectionView.setVisibility(View.VISIBLE);

				// A uri in cachedList shows uncheckedIconView, which holds the tick (contactrow.xml):
				// the view that toggleSelection leaves shown once its flip has ended.
				if (ContactListManager.cachedList.contains(uri)) {
					uncheckedIconView.setVisibility(View.VISIBLE);
					checkedIconView.setVisibility(View.GONE);
				} else {
					uncheckedIconView.setVisibility(View.GONE);
					checkedIconView.setVisibility(View.VISIBLE);
				}

			} else {
				selectionView.setVisibility(View.GONE);
			}

			mActivity.updateSelectedGrid();

		} else if (activity instanceof ForwardIMActivity) {

			ForwardIMActivity mActivity = (ForwardIMActivity) activity;

			selectionView.setVisibility(View.VISIBLE);

			if (ContactListManager.tempList.contains(uri)) {
				uncheckedIconView.setVisibility(View.VISIBLE);
				checkedIconView.setVisibility(View.GONE);
			} else {
				uncheckedIconView.setVisibility(View.GONE);
				checkedIconView.setVisibility(View.VISIBLE);
			}

			mActivity.refreshFragment();
		}
	}

	/**
	 * Adds uri to, or removes it from, the hosting activity's shared list, sets the icons, then
	 * asks the activity to refresh. On API 12 and later, adding starts the flip, which ends with
	 * the unchecked icon shown, and removing ends with the checked icon shown through showFlipped.
	 * Below API 12 only visibilities are set.
	 */
	public void toggleSelection(ImageView uncheckedIconView,
			ImageView checkedIconView, String uri) {

		// contact list in pick mode or IM forwarding
		if (activity instanceof ContactListActivity) {

			ContactListActivity mActivity = (ContactListActivity) activity;

			// An entry passed in as selectedItems is locked here: the tap changes nothing and the
			// activity is not refreshed.
			if (excludedItems.contains(uri)) {
				return;
			}

			if (ContactListManager.cachedList.contains(uri)) {
				ContactListManager.cachedList.remove(uri);

				if (Build.VERSION.SDK_INT < 12) {
					checkedIconView.setVisibility(View.VISIBLE);
					uncheckedIconView.setVisibility(View.GONE);
				} else {
					uncheckedIconView.setVisibility(View.VISIBLE);
					checkedIconView.setVisibility(View.GONE);
					showFlipped(uncheckedIconView, checkedIconView);
				}

			} else {
				ContactListManager.cachedList.add(uri);

				if (Build.VERSION.SDK_INT < 12) {
					checkedIconView.setVisibility(View.GONE);
					uncheckedIconView.setVisibility(View.VISIBLE);
				} else {
					checkedIconView.setVisibility(View.VISIBLE);
					uncheckedIconView.setVisibility(View.GONE);
					animateFlip(uncheckedIconView, checkedIconView);
				}
			}

			mActivity.updateSelectedGrid();

		} else if (activity instanceof ForwardIMActivity) {

			ForwardIMActivity mActivity = (ForwardIMActivity) activity;

			if (ContactListManager.tempList.contains(uri)) {
				ContactListManager.tempList.remove(uri);

				if (Build.VERSION.SDK_INT < 12) {
					checkedIconView.setVisibility(View.VISIBLE);
					uncheckedIconView.setVisibility(View.GONE);
				} else {
					uncheckedIconView.setVisibility(View.VISIBLE);
					checkedIconView.setVisibility(View.GONE);
					showFlipped(uncheckedIconView, checkedIconView);
				}

			} else {
				ContactListManager.tempList.add(uri);

				if (Build.VERSION.SDK_INT < 12) {
					checkedIconView.setVisibility(View.GONE);
					uncheckedIconView.setVisibility(View.VISIBLE);
				} else {
					checkedIconView.setVisibility(View.VISIBLE);
					uncheckedIconView.setVisibility(View.GONE);
					animateFlip(uncheckedIconView, checkedIconView);
				}
			}

			mActivity.refreshFragment();
		}
	}

	/**
	 * Rotates the checked icon 180 degrees about Y over 300 ms. FlipAnimationListener then hides
	 * the checked icon and shows the unchecked one. Callers reach this only when SDK_INT is 12 or
	 * more, which the lint suppression relies on.
	 */
	@SuppressLint("NewApi")
	public void animateFlip(ImageView uncheckedIconview,
			ImageView checkedIconView) {
		ObjectAnimator flipAnimation = ObjectAnimator.ofFloat(checkedIconView,
				"rotationY", 0f, 180f);
		flipAnimation.setDuration(300);
		flipAnimation.addListener(new FlipAnimationListener(this,
				checkedIconView, uncheckedIconview));
		flipAnimation.start();
	}

	@SuppressLint("NewApi")
	public void showFlipped(ImageView uncheckedIconView,
			ImageView checkedIconView) {
		uncheckedIconView.setVisibility(View.GONE);
		checkedIconView.setVisibility(View.VISIBLE);
	}
}
