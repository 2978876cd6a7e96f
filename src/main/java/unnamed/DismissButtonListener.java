/*
 * Click listener that dismisses the MessageDialog it was built with. addDismissButton attaches it
 * to the new button.
 */
package unnamed;

import android.view.View;

class DismissButtonListener implements View.OnClickListener {
    final MessageDialog self;

    DismissButtonListener(final MessageDialog inner_self) {
        this.self = inner_self;
    }

    @Override
    public void onClick(View v) {
        self.dismiss();
    }
}
