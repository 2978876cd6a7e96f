package unnamed;

class DismissProgressRunnable implements Runnable {
	private final FinalizeResultReceiver receiver;
	
	
	DismissProgressRunnable(FinalizeResultReceiver _outer) {
		receiver = _outer;
	}
	
	
	@Override
	public void run() {
		if (receiver.outerFragment.progressDialog != null) {
			try {
				receiver.outerFragment.progressDialog.dismiss();
			}
			
			catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}
		}
	}
}
