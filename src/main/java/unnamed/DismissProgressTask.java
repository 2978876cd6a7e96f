/*
 * Dismisses the shared static progress dialog and forgets it.
 */
package unnamed;

class DismissProgressTask
    implements Runnable
{

    DismissProgressTask(AccountCreationReceiver accountcreationreceiver)
    {
        super();
        receiver = accountcreationreceiver;
    }

    @Override
    public void run()
    {
        if(NonTcellAccountStepOneFragment.progressDialog != null)
        {
            try
            {
                NonTcellAccountStepOneFragment.progressDialog.dismiss();
            }
            catch(IllegalArgumentException illegalargumentexception)
            {
                illegalargumentexception.printStackTrace();
            }
        }
        // The field is cleared whether or not dismiss succeeded, so later null checks treat the
        // dialog as gone.
        NonTcellAccountStepOneFragment.progressDialog = null;
    }

    final AccountCreationReceiver receiver;
}
