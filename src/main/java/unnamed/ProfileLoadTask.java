/*
 * Runs a search task. doInBackground takes the query from the first string and fills items with
 * the matching sessions and extras with the matching IM items, then returns the query.
 * onPostExecute passes both lists and the query to the owner's showSearchResults. The two fields
 * carry the results from the background step to the UI step.
 */
package unnamed;

import android.os.AsyncTask;

import java.util.ArrayList;

class ProfileLoadTask extends AsyncTask {
    final ForwardIMFragmentV2 owner;
    ArrayList items;
    ArrayList extras;
    
    ProfileLoadTask(final ForwardIMFragmentV2 owner) {
        this.owner = owner;
    }
    
    @Override
    protected Object doInBackground(final Object[] array) {
        return this.loadData((String[])array);
    }
    
    @Override
    protected void onPostExecute(final Object o) {
        this.deliverResult((String)o);
    }
    
    protected String loadData(final String... array) {
        this.items = ImManager.searchSessions(array[0], false);
        this.extras = ImManager.searchIMItems(array[0], false);
        return array[0];
    }
    
    protected void deliverResult(final String s) {
        this.owner.showSearchResults(this.items, this.extras, s);
    }
}
