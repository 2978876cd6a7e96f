/*
 * Opaque pointer type whose only constructor leaves the pointer at zero.
 */
package org.pjsip.pjsua;

public class SWIGTYPE_p_unsigned_short {
	  private long swigCPtr=0;

	  protected SWIGTYPE_p_unsigned_short() {
	    
	  }
	}
