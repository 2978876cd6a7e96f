/*
 * Integer resource ids kept as constants; the last two refer to raw terms-of-service and
 * legal-notices resources through the generated R class instead of fixed numbers.
 */
package unnamed;

public final class ResIdsColor
{
    public static final int primaryId = 2131099649;
    public static final int secondaryId = 2131099652;
    public static final int tertiaryId = 2131099653;
    public static final int quaternaryId = 2131099654;
    public static final int termsOfServiceRes = tj.tcell.client.android.phone.chigap.R.raw.terms_of_service;
    public static final int legalNoticesRes = tj.tcell.client.android.phone.chigap.R.raw.legal_notices;
}
