package unnamed;

import android.os.AsyncTask;

/**
 * A request run off the UI thread whose result goes to a ResultCallback on the UI thread.
 * Subclasses do the work in runTask; start runs it.
 */
public abstract class RechargeTaskBase extends AsyncTask<Void, Void, Object> {

	private ResultCallback callback;

	/**
	 * Runs on a background thread; the result, possibly null, is passed to the callback.
	 */
	public abstract Object runTask();

	public void setCallback(ResultCallback callback) {
		this.callback = callback;
	}

	public void start() {
		execute();
	}

	@Override
	protected Object doInBackground(Void... params) {
		return runTask();
	}

	@Override
	protected void onPostExecute(Object result) {
		if (callback != null) {
			callback.onResult(result);
		}
	}
}
