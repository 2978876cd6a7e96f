/*
 * Builds one dialog per show, chosen by the integer stored under the
 * "tj.tcell_DIALOG_CODE_KEY_TKD" argument. The dialer comes from the constructor or, when absent,
 * from the host activity. Message-only codes use MessageDialog or DialogFactory depending on
 * AppConfig.useCustomDialog. Codes 1, 3 and 10 add yes/no or unblock/cancel buttons, whose
 * listeners receive this fragment to reach the dialer. Code 4 builds a progress dialog stored in
 * the dialer, blocks keys on it and starts a DelayedDismissThread. Unhandled codes, and code 10
 * with no matching contact, return null.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.support.v4.app.DialogFragment;

import tj.tcell.client.android.phone.common.ui.call.TwelveKeyDialer;

/**
 * Creates the dialogs of the twelve key dialer by their code.
 */
public class TwelveKeyDialerDialogFragment extends DialogFragment {

  //~ Instance fields

  Activity activity;
  /**
   * Set by the one-argument constructor. After recreation through the no-argument constructor it
   * is restored from the activity in onCreate.
   */
  TwelveKeyDialer dialer;

  //~ Constructors

  /**
   * Creates a new TwelveKeyDialerDialogFragment object.
   */
  public TwelveKeyDialerDialogFragment() {
  }

  public TwelveKeyDialerDialogFragment(TwelveKeyDialer dialer) {
    this.dialer = dialer;
  }

  //~ Methods

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = getActivity();
    // Falls back to the activity, which must then be a TwelveKeyDialer or the cast throws
    // ClassCastException.
    if (dialer == null)
      dialer = (TwelveKeyDialer) activity;
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = null;
    String message = null;

    // Arguments must be set before the dialog is created, since the code is read from them.
    int dialogId = getArguments().getInt("tj.tcell_DIALOG_CODE_KEY_TKD");
    // Created for every code but used only by the non-custom branches of codes 1, 3 and 10.
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

    switch (dialogId) {
    case 0:
      message = getString(StringIds.callErrorMessage);

      // Unlike the other message codes, the factory path here takes the dialer's context field
      // rather than the activity.
      if (AppConfig.useCustomDialog) {
        dialog = new MessageDialog(activity, message);
      } else {
        dialog = DialogFactory.createMessageDialog(dialer.context, message);
      }

      break;

    // Codes 6, 9 and 5 always use MessageDialog, whatever useCustomDialog says.
    case 6:
      message = getString(StringIds.gsmCallActiveMessage);
      dialog = new MessageDialog(activity, message);
      break;

    case 7:

      message = getString(StringIds.switchTo3gMessage);
      if (AppConfig.useCustomDialog) {
        dialog = new MessageDialog(activity, message);
      } else {
        dialog = DialogFactory.createMessageDialog(activity, message);
      }

      break;

    case 8:

      message = getString(StringIds.switchToWifiMessage);
      if (AppConfig.useCustomDialog) {
        dialog = new MessageDialog(activity, message);
      } else {
        dialog = DialogFactory.createMessageDialog(activity, message);
      }

      break;

    case 9:
      message = getString(StringIds.incomingCallDisabledOver3gMessage);
      dialog = new MessageDialog(activity, message);
      break;

    case 5:
      message = getString(StringIds.callDisabledOver3gMessage);
      dialog = new MessageDialog(activity, message);
      break;

    case 2:
      message = getString(StringIds.notRegisteredMessage);

      if (AppConfig.useCustomDialog) {
        dialog = new MessageDialog(activity, message);
      } else {
        dialog = DialogFactory.createMessageDialog(activity, message);
      }

      break;

    case 1:
      // The app title is passed as a format argument into the exit question.
      message = getString(StringIds.exitConfirmMessage, AppConfig.appTitle);

      if (AppConfig.useCustomDialog) {
        // Yes dismisses the dialog, signs out and finishes the dialer; no only closes the dialog.
        // This matches the builder branch below.
        dialog = new MessageDialog(activity, AppConfig.appTitle, message);
        ((MessageDialog) dialog)
          .addButton(getString(StringIds.yesLabel))
          .setOnClickListener(new FinishClickListener(this, dialog));
        ((MessageDialog) dialog)
          .addButton(getString(StringIds.noLabel))
          .setOnClickListener(new CloseDialogListener(this, dialog));
      } else {
        // The negative button does nothing beyond the dialog's own dismissal; the positive button
        // signs out and finishes the dialer.
        builder
          .setTitle(AppConfig.appTitle)
          .setIcon(DrawableRes.dialogIcon)
          .setMessage(message)
          .setNegativeButton(StringIds.noLabel, new IgnoreClickListener(this))
          .setPositiveButton(StringIds.yesLabel, new ExitClickListener(this))
          .setCancelable(false);

        dialog = builder.create();
      }

      break;

    case 4:
      // The registered account name is shown as the dialog title, or prefixed to the message in
      // the plain progress dialog.
      String serverName = AccountManager.registeredAccount;

      if (AppConfig.useCustomProgressDialog) {
        // The dialog is stored in the dialer rather than only returned, so code holding the dialer
        // can reach it later.
        TwelveKeyDialer.setDialog(
          dialer,
          new TitleMessageDialog(
            activity, serverName, getString(StringIds.lookingForBuddiesMessage)));
      } else {
        message = serverName + " " + getString(StringIds.lookingForBuddiesMessage);

        TwelveKeyDialer.setDialog(dialer, new ProgressDialog(activity));
        ((ProgressDialog) TwelveKeyDialer.getDialog(dialer)).setMessage(message);
        TwelveKeyDialer.getDialog(dialer).setCancelable(false);
        ((ProgressDialog) TwelveKeyDialer.getDialog(dialer)).setIndeterminate(true);
      }

      // The fragment itself listens for dismissal, since DialogFragment implements
      // DialogInterface.OnDismissListener.
      TwelveKeyDialer.getDialog(dialer).setOnDismissListener(this);
      // KeyBlockListener consumes every key, including back, so this dialog cannot be left by key
      // presses.
      TwelveKeyDialer.getDialog(dialer).setOnKeyListener(new KeyBlockListener(this));
      (new DelayedDismissThread(dialer)).start();
      // The same instance is both stored in the dialer and returned to the fragment.
      dialog = TwelveKeyDialer.getDialog(dialer);

      break;

    case 3:
      message = getString(StringIds.networkDisabledMessage);

      if (AppConfig.useCustomDialog) {
        dialog = new MessageDialog(activity, AppConfig.appTitle, message);
        ((MessageDialog) dialog)
          .addButton(getString(StringIds.yesLabel))
          .setOnClickListener(new ActivityDismissClickListener(this, dialog));
        ((MessageDialog) dialog)
          .addButton(getString(StringIds.noLabel))
          .setOnClickListener(new DismissDialogListener2(this, dialog));
      } else {
        // Here yes reopens code 4 unless the dialer is finishing; the custom branch's yes button
        // uses a different listener.
        builder
          .setTitle(AppConfig.appTitle)
          .setIcon(DrawableRes.dialogIcon)
          .setMessage(message)
          .setNegativeButton(StringIds.noLabel, new NoOpClickListener(this))
          .setPositiveButton(StringIds.yesLabel, new RetryClickListener(this))
          .setCancelable(false);

        dialog = builder.create();
      }

      break;

    case 10:
      message = getString(StringIds.unblockContactMessage);

      // The contact is found by the number-field text with hyphens removed, the same form that is
      // dialled after a successful unblock in lookup mode 1.
      Buddy lookupNumber =
        BuddyManager.findBuddyByName(
          TwelveKeyDialer.getNumberField(dialer).getText().toString().replaceAll("-", ""));

      // With no matching contact, dialog stays null and null is returned.
      if (lookupNumber != null) {
        String group = lookupNumber.getContact().getDisplayName();
        // The display name is supplied three times as format arguments, and the result is parsed
        // as HTML.
        Spanned formattedMessage =
          Html.fromHtml(String.format(message, group, group, group));

        // Both branches hand lookupNumber to the unblock listener, which starts the background
        // request. Cancel resets the lookup mode to -1.
        if (AppConfig.useCustomDialog) {
          dialog = new MessageDialog(activity, AppConfig.appTitle, formattedMessage);
          ((MessageDialog) dialog)
            .addButton(getString(StringIds.unblockLabel))
            .setOnClickListener(new StartProgressClickListener(this, dialog, lookupNumber));
          ((MessageDialog) dialog)
            .addButton(getString(StringIds.cancelLabel))
            .setOnClickListener(new CancelClickListener(this, dialog));
        } else {
          builder
            .setTitle(AppConfig.appTitle)
            .setIcon(AppConfig.defaultAvatar)
            .setMessage(formattedMessage)
            .setCancelable(false)
            .setNegativeButton(StringIds.cancelLabel, new NegativeClickListener(this))
            .setPositiveButton(StringIds.unblockLabel, new ConfirmClickListener4(this, lookupNumber));

          dialog = builder.create();
        }
      }
    }

    // Null for unhandled codes, such as 11, and for code 10 without a contact.
    return dialog;
  }
}
