/*
 * Sends a password-change request on a background thread and turns the server reply into UI
 * feedback. doInBackground passes the execute arguments to sendChangeRequest, which builds the
 * request XML from the fields set in the constructor and posts it. onPostExecute then runs
 * handleResponse on the UI thread, which closes the progress dialog and then reports an error or
 * applies the new password.
 */
package unnamed;

import android.app.Dialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import tj.tcell.client.android.phone.common.ui.userprofile.ChangePasswordActivity;

public class ChangePasswordTask extends AsyncTask
{
    /**
     * The dialog is the progress dialog shown while the request runs, and it is dismissed when the
     * reply is handled.
     */
    public ChangePasswordTask(ChangePasswordActivity changepasswordactivity, Dialog dialog, String name, String newPassword, String userCredential)
    {
        activity = changepasswordactivity;
        progressDialog = dialog;
        userName = name;
        password = newPassword;
        credential = userCredential;
    }

    /**
     * Called from onPostExecute, so it runs on the UI thread after the request finishes.
     */
    protected void handleResponse(String s)
    {
        super.onPostExecute(s);
        ChangePasswordActivity.logMessage("ChangePasswordTask - onPostExecute", (new StringBuilder()).append("response: ").append(s).toString());
        // Dialog id 0 is also removed so the activity does not restore it later.
        if(progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            activity.removeDialog(0);
        }
        // Cleared so that a later call cannot dismiss the same dialog again.
        progressDialog = null;
        // An empty or null reply, and further down an unparsable reply or an empty code, all end
        // in the same short error toast.
        if(TextUtils.isEmpty(s))
        {
            Toast.makeText(ChangePasswordActivity.getContext(activity), StringIds.error_message, Toast.LENGTH_SHORT).show();
        } else
        {
            CreditResponse serverresponse = AccountManager.parseResponse(s);
            if(serverresponse != null)
            {
                String code = serverresponse.getCode();
                String message = serverresponse.getMessage();
                String summary = serverresponse.getMessage();
                ChangePasswordActivity.logMessage("ChangePasswordTask - onPostExecute", (new StringBuilder()).append("code: ").append(code).toString());
                ChangePasswordActivity.logMessage("ChangePasswordTask - onPostExecute", (new StringBuilder()).append("message: ").append(message).toString());
                ChangePasswordActivity.logMessage("ChangePasswordTask - onPostExecute", (new StringBuilder()).append("summary: ").append(summary).toString());
                if(TextUtils.isEmpty(code))
                {
                    Toast.makeText(ChangePasswordActivity.getContext(activity), StringIds.error_message, Toast.LENGTH_SHORT).show();
                } else
                {
                    // Only code 1 counts as success. Codes 0, 9, 11, 12 and any other number show
                    // the server's message through showError.
                    switch(Integer.parseInt(code))
                    {
                    case 0:
                    case 9:
                    case 11:
                    case 12:
                        ChangePasswordActivity.showError(activity, message);
                        break;

                    case 1:
                        // The new password is saved through AccountManager only after the server
                        // accepts it, and the screen then closes.
                        AccountManager.changePassword(password);
                        Toast.makeText(ChangePasswordActivity.getContext(activity), StringIds.password_changed, Toast.LENGTH_SHORT).show();
                        activity.finish();
                        break;

                    default:
                        ChangePasswordActivity.showError(activity, message);
                        break;
                    }
                }
            } else
            {
                Toast.makeText(ChangePasswordActivity.getContext(activity), StringIds.error_message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs on the worker thread. The first execute argument goes to HttpHelper.postXml together
     * with the XML built from the stored name, password and credential.
     */
    protected String sendChangeRequest(String params[])
    {
        String s = AccountManager.buildChangePasswordXml(userName, password, credential);
        return HttpHelper.postXml(params[0], s);
    }

    @Override
    protected Object doInBackground(Object params[])
    {
        return sendChangeRequest((String[])params);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        handleResponse((String)obj);
    }

    final ChangePasswordActivity activity;
    private String credential;
    private String password;
    private Dialog progressDialog;
    private String userName;
}
