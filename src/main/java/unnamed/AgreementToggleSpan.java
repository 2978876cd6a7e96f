/*
 * Makes the text around the terms link toggle the agreement box and re-evaluate the submit button;
 * it is drawn without an underline, so only the terms link looks like a link.
 */
package unnamed;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

class AgreementToggleSpan extends ClickableSpan

{
	final AccountStepOneFragment fragment;

	AgreementToggleSpan(AccountStepOneFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View view)
	{
		this.fragment.agreementCheckBox.setChecked(!this.fragment.isAgreementChecked());
		this.fragment.updateSubmitButton();
	}

	public void updateDrawState(TextPaint paint)
	{
		paint.setUnderlineText(false);
	}
}
