package unnamed;

/**
 * Host of the activation step two and of the credentials screen: goes back to the other
 * operator's step one with the entered values, asks to leave, or finishes with the new credentials.
 */
public interface ErrorListener {
	void showStepOneNonTcell(String nonTcellName, String nonTcellSurname, String nonTcellPhoneNumber,
			String nonTcellPassportNumber, String nonTcellBirthDate, String nonTcellEmail, String passportType,
			String frontImageURI, String addressImageURI);

	void showErrorDialog(String message);

	void finishWithCredentials(String username, String password);
}
