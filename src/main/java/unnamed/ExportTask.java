/*
 * Background task whose only work is calling the activity's saveScrollState from doInBackground,
 * and it defines no post-execute step.
 */
package unnamed;

import android.os.AsyncTask;

class ExportTask extends AsyncTask<Void, Void, Void> {

	final ExportClickListener owner;

	ExportTask(ExportClickListener owner) {
		this.owner = owner;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return runTask(params);
	}

	protected Void runTask(Void... arg0) {
		owner.activity.saveScrollState();
		return null;
	}
}
