/*
 * Click listener that dismisses its MessageDialog. The two-argument MessageDialog constructor
 * attaches it to the default dismiss button.
 */
package unnamed;

import android.view.View;

class DismissClickListener4 implements View.OnClickListener {
    final MessageDialog self;

    DismissClickListener4(final MessageDialog inner_self) {
        this.self = inner_self;
    }

    @Override
    public void onClick(View v) {
        self.dismiss();
    }
}
