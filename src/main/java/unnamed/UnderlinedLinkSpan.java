/*
 * A clickable text span drawn as an underlined link. A tap opens the terms of service through the
 * fragment.
 */
package unnamed;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

class UnderlinedLinkSpan extends ClickableSpan
{

    UnderlinedLinkSpan(NonTcellAccountStepOneFragment signupfragment)
    {
        super();
        signupFragment = signupfragment;
    }

    @Override
    public void onClick(View view)
    {
        signupFragment.showTermsOfService();
    }

    @Override
    public void updateDrawState(TextPaint textpaint)
    {
        // super applies the paint's link color, and underlining is then switched on.
        super.updateDrawState(textpaint);
        textpaint.setUnderlineText(true);
    }

    final NonTcellAccountStepOneFragment signupFragment;
}
