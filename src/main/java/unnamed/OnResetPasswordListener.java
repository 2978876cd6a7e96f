/*
 * Host callback for step-one reset results, invoked by ProceedToStepTwoRunnable.
 */
package unnamed;

public interface OnResetPasswordListener {
	public void onStepOneCompleted(String responseType,
										 String responseTitle,
										 String responseMessage,
										 String gsmNo, boolean upgrade);
}
