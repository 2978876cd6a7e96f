/*
 * Clickable bracketed terms text in the agreement line: a tap opens the terms fragment on the back
 * stack, and the text keeps the default link style with an underline.
 */
package unnamed;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

class TermsOfServiceSpan extends ClickableSpan
{
	final AccountStepOneFragment fragment;

	TermsOfServiceSpan(AccountStepOneFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View view)
	{
		this.fragment.showTermsOfService();
	}

	public void updateDrawState(TextPaint paint)
	{
		super.updateDrawState(paint);
		paint.setUnderlineText(true);
	}
}
