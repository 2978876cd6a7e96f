/*
 * Holder tagged on section header rows by SearchResultAdapter; it caches the header TextView after
 * the first lookup by id.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

class SearchHeaderViewHolder
{
	final SearchResultAdapter adapter;
	private View rootView = null;
	private Context context = null;
	private TextView headerText = null;
	
	SearchHeaderViewHolder(SearchResultAdapter adapter, View rootView, Context context)
	{
		this.adapter = adapter;
		this.rootView = rootView;
		this.context = context;
	}
	
	TextView getHeaderText()
	{
		// A null lookup result is not cached, so a later call searches again.
		if(headerText == null)
		{
			headerText = (TextView)rootView.findViewById(ViewIds.searchHeaderText);
		}
		
		return headerText;
	}
}
