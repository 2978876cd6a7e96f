/*
 * Holds a raw native pointer as a long. getCPtr returns that value, or 0 when the wrapper passed
 * in is null.
 */
package org.pjsip.pjsua;

public class SWIGTYPE_p_pjsua_med_tp_state_cb {
	  private long swigCPtr;

	  protected SWIGTYPE_p_pjsua_med_tp_state_cb(long cPtr, boolean futureUse) {
	    swigCPtr = cPtr;
	  }

	  protected SWIGTYPE_p_pjsua_med_tp_state_cb() {
	    swigCPtr = 0;
	  }

	  protected static long getCPtr(SWIGTYPE_p_pjsua_med_tp_state_cb obj) {
	    return (obj == null) ? 0 : obj.swigCPtr;
	  }
	}
