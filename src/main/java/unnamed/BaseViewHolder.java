/*
 * Lazily looks up and caches a row's selection area and its two check icons under the row's root
 * view. Each findViewById then runs once per holder instead of on every bind. ContactViewHolder
 * extends it with the row's other views.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

public class BaseViewHolder {
	View rootView;
	final ContactAdapter adapter;	
	
	View selectionView = null;
	ImageView uncheckedIconView = null;
	ImageView checkedIconView = null;
	
	BaseViewHolder(ContactAdapter adapter,	View rootView) {
		this.adapter = adapter;
		this.rootView = rootView;
	}
	
	View getSelectionView() {
		if (selectionView == null) {
			selectionView = (View) rootView.findViewById(ViewIds.selectionArea);
		}
		return selectionView;
	}

	ImageView getUncheckedIconView() {
		if (uncheckedIconView == null) {
			uncheckedIconView = (ImageView) rootView.findViewById(ViewIds.uncheckedIcon);
		}
		return uncheckedIconView;
	}

	ImageView getCheckedIconView() {
		if (checkedIconView == null) {
			checkedIconView = (ImageView) rootView.findViewById(ViewIds.checkedIcon);
		}
		return checkedIconView;
	}
}
