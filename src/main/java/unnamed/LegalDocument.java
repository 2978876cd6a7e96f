package unnamed;

/**
 * Enumerates legal document types that can be shown in application.
 *
 */
public enum LegalDocument {
	/**
	 * Declaration order sets ordinal(): TERMS_OF_SERVICE is 0, PRIVACY_POLICY is 1.
	 */
	TERMS_OF_SERVICE,
	PRIVACY_POLICY
}
