/*
 * Row holder for contact rows. On top of BaseViewHolder's selection views, it lazily finds and
 * caches the name, status, presence, icon, optional icon, avatar and section header views, so
 * getView can rebind a recycled row without repeating lookups.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ContactViewHolder extends BaseViewHolder {
	/**
	 * rootView2 and adapter2 hold the same objects that were passed to the base constructor; the
	 * getters in this class search rootView2.
	 */
	View rootView2;
	final ContactAdapter adapter2;

	TextView nameView = null;
	TextView statusView = null;
	TextView presenceView = null;
	ImageView iconView = null;
	ImageView optionalView = null;
	ImageView avatarView = null;
	LinearLayout sectionLayout = null;

	ContactViewHolder(ContactAdapter adapter, View rootView) {
		super(adapter, rootView);
		this.adapter2 = adapter;
		this.rootView2 = rootView;
	}

	TextView getNameView() {
		if (nameView == null) {
			nameView = (TextView) rootView2.findViewById(ViewIds.contactName);
		}
		return nameView;
	}

	TextView getStatusView() {
		if (statusView == null) {
			statusView = (TextView) rootView2.findViewById(ViewIds.statusText);
		}
		return statusView;
	}

	TextView getPresenceView() {
		if (presenceView == null) {
			presenceView = (TextView) rootView2
					.findViewById(ViewIds.presenceText);
		}
		return presenceView;
	}

	ImageView getIconView() {
		if (iconView == null) {
			iconView = (ImageView) rootView2.findViewById(ViewIds.iconImage);
		}
		return iconView;
	}

	/**
	 * The optional icon may be missing from the layout. Then null is returned and the lookup is
	 * retried on the next call, so callers must check for null, as getView does.
	 */
	ImageView getOptionalView() {
		if (optionalView == null) {
			View view = rootView2.findViewById(ViewIds.optionalIcon);
			if (view != null) {
				optionalView = (ImageView) view;
			}
		}
		return optionalView;
	}

	ImageView getAvatarView() {
		if (avatarView == null) {
			avatarView = (ImageView) rootView2.findViewById(ViewIds.avatarImage);
		}
		return avatarView;
	}

	LinearLayout getSectionLayout() {
		if (sectionLayout == null) {
			sectionLayout = (LinearLayout) rootView2.findViewById(ViewIds.sectionHeader);
		}
		return sectionLayout;
	}
}
