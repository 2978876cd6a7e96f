/*
 * Forwards every click to the fragment's stepTwoListener, passing the string "true" to
 * showErrorDialog.
 */
package unnamed;

import android.view.View;

class ConfirmClickListener2 implements View.OnClickListener {
	final ActivationStepTwoFragment fragment;
	
	
	ConfirmClickListener2(ActivationStepTwoFragment why){
		fragment=why;
	}
	
	@Override
	public void onClick(View view){
		fragment.stepTwoListener.showErrorDialog("true");
	}
}
