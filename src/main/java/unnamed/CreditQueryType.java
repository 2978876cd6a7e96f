/*
 * Selects which profile column queryCredit asks for: SMS count, call count or call duration.
 */
package unnamed;

public enum CreditQueryType {	
	
	SMSCOUNT,
	CALLCOUNT,
	CALLDURATION;	
	
}
