/*
 * A clickable text span drawn without link styling. A tap refreshes the submit button state and
 * then forwards a click to termsTextView.
 */
package unnamed;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

class PlainLinkSpan extends ClickableSpan
{

    PlainLinkSpan(NonTcellAccountStepOneFragment signupfragment)
    {
        super();
        signupFragment = signupfragment;
    }

    @Override
    public void onClick(View view)
    {
        signupFragment.updateSubmitEnabled();
        signupFragment.termsTextView.performClick();
    }

    @Override
    public void updateDrawState(TextPaint textpaint)
    {
        // super is not called, so the text keeps its normal color, and the underline is turned
        // off.
        textpaint.setUnderlineText(false);
    }

    final NonTcellAccountStepOneFragment signupFragment;
}
