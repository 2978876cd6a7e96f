/*
 * Host activity contract; AccountStepOneFragment requires it in onAttach and calls it for
 * activation status 1.
 */
package unnamed;

public abstract interface StepTwoCallback
{
	public abstract void onActivationResult(String value1, String value2, String value3, String phoneNumber, boolean flag);
}
