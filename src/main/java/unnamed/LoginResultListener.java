package unnamed;

/**
 * Host of the other operator's subscriber step one: takes the portal's answer to the activation
 * request (code, message, pincode timeout and summary values) with the form's values and photos,
 * and shows step two.
 */
public interface LoginResultListener {
	void showStepTwoWithImages(String code, String message, String pintimeout, String summary,
			String isTcellUserText, String nonTcellName, String nonTcellSurname, String nonTcellPhoneNumber,
			String nonTcellPassportNumber, String nonTcellBirthDate, byte[] frontImage, byte[] addressImage,
			String frontImageURI, String addressImageURI, boolean isTcellUser);
}
