package unnamed;

/**
 * Receives the result of a background request (onResult, from RechargeTaskBase) or the item
 * chosen in a choice dialog (onChoiceSelected, with the chosen position). A choice is a result,
 * so by default onChoiceSelected hands it to onResult.
 */
public abstract class ResultCallback {

	public void onResult(Object result) {
	}

	public void onChoiceSelected(Object choice) {
		onResult(choice);
	}
}
