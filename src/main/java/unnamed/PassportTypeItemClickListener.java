/*
 * List-item listener for the custom passport picker. It sends the tapped position as
 * "selectedType" to the target fragment with request code 100006 and RESULT_OK, then dismisses. It
 * matches PassportTypeChoiceListener on the standard path.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class PassportTypeItemClickListener implements AdapterView.OnItemClickListener {

    final PassportTypeDialogFragment fragment;

    PassportTypeItemClickListener(PassportTypeDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("selectedType", position);
        fragment.getTargetFragment().onActivityResult(100006, Activity.RESULT_OK, intent);
        fragment.dismiss();
    }
}
