/*
 * Leave-group confirmation handler. On click it closes the confirmation dialog and shows a spinner
 * progress dialog that the user cannot cancel, stored statically on IMSettingsActivity. It then
 * schedules message 1 on the activity's UI handler after 15 seconds and starts
 * LeaveAndDeleteGroupChatIntentService with the chat id.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;

import tj.tcell.client.android.common.src.messaging.groupim.LeaveAndDeleteGroupChatIntentService;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMSettingsActivity;

public class LeaveGroupClickListener
        implements android.view.View.OnClickListener
{

    public LeaveGroupClickListener(IMSettingsActivity imsettingsactivity, Dialog dialog1)
    {
        super();
        activity = imsettingsactivity;
        dialog = dialog1;
    }

    public void onClick(View view)
    {
        dialog.dismiss();
        IMSettingsActivity.setUploadDialog(new ProgressDialog(activity));
        IMSettingsActivity.getUploadDialog().setMessage(activity.getResources().getString(StringIds.leavingGroupMessage));
        // Style 0 is ProgressDialog.STYLE_SPINNER.
        IMSettingsActivity.getUploadDialog().setProgressStyle(0);
        IMSettingsActivity.getUploadDialog().setCancelable(false);
        IMSettingsActivity.getUploadDialog().setCanceledOnTouchOutside(false);
        IMSettingsActivity.getUploadDialog().show();
        Message message = new Message();
        message.what = 1;
        // Message what=1 is delivered 15000 ms (15 seconds) later, whether or not the service has
        // finished by then.
        IMSettingsActivity.getUiHandler(activity).sendMessageDelayed(message, 15000L);
        Intent intent = new Intent(AppConfig.context, LeaveAndDeleteGroupChatIntentService.class);
        // The service receives the chat id under this extra key.
        intent.putExtra("com.argela.tcell.chatId", IMSettingsActivity.getContactId(activity));
        activity.startService(intent);
    }

    final IMSettingsActivity activity;
    final Dialog dialog;
}
