/*
 * Handles the broadcast that carries the result of finalizing activation for
 * ActivationStepTwoFragment. It clears the stored credentials, posts DismissProgressRunnable, and
 * checks the HTTP-like status code, using 500 when the extra is missing. A 200 response is parsed
 * into a map, and only a map of 6 or 4 entries is acted on by its numeric code: code 1 stores the
 * username and password and shows the credentials screen. Codes 0, 2, 3, 15, 16 and 17, and any
 * non-200 status, open a message dialog that targets the fragment with request code 20019,
 * followed by message 200 to uiHandler.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;

import tj.tcell.client.android.phone.common.ui.accounts.FinalizeActivationIntentService;

class FinalizeResultReceiver extends BroadcastReceiver {
	final ActivationStepTwoFragment outerFragment;
	
	
	FinalizeResultReceiver(ActivationStepTwoFragment _outer) {
		super();
		outerFragment = _outer;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (action != null) {
			// Clearing these first stops credentials left from an earlier broadcast from reaching
			// showCongratsScreen.
			outerFragment.accountUsername = null;
			outerFragment.accountPassword = null;
			
			// onReceive runs on the main thread for a receiver registered without a handler, so
			// this Handler uses the main looper, and the posted runnable runs after onReceive
			// returns.
			Handler dismissHandler = new Handler();
			dismissHandler.post(new DismissProgressRunnable(this));
						
			// A broadcast with any other action only clears the credentials and posts the
			// runnable.
			if (action.equals(outerFragment.finalizeActionName)) {
				int statusCode = intent.getIntExtra("com.argela.wirofon.AccountCreationResultCode", 500);
				String responseData = intent.getStringExtra("com.argela.wirofon.AccountCreationData");
				
				if (statusCode == 200) {
					HashMap<String, String> decodedMap = FinalizeActivationIntentService.parseFinalizeResponse(responseData);
					
					// A map of any other size falls through to the generic dialog below. The code
					// entry must parse as an int, or Integer.parseInt throws
					// NumberFormatException.
					if (decodedMap.size() == 6 || decodedMap.size() == 4) {
						String code = decodedMap.get("code");
						String message = decodedMap.get("message");
						int retCode = Integer.parseInt(code);
						
						switch (retCode) {
							case 1:
								// The stored user preferences are cleared before the new username
								// and password are put on the fragment for the credentials screen.
								UserPreferences.clearUserPreferences(outerFragment.getActivity().getApplicationContext());
								outerFragment.accountUsername = decodedMap.get("username");
								outerFragment.accountPassword = decodedMap.get("password");
								
								outerFragment.showCongratsScreen();
							break;
							
							
							// Codes 0, 2, 3, 15, 16 and 17 are handled the same way: a dialog with
							// key 20013 shows the server's message, and an OK in it reaches
							// onActivityResult as 20019, which returns to step one.
							case 0:
								WirofonDialogFragment wirofonDialogFragment = new WirofonDialogFragment();
								
								Bundle args = new Bundle();
								args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20013);
								args.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", message);
								
								wirofonDialogFragment.setArguments(args);
								wirofonDialogFragment.setTargetFragment(outerFragment.getActivity().getSupportFragmentManager().findFragmentByTag("accountStepTwo"), 20019);

								FragmentTransaction transaction = outerFragment.getActivity().getSupportFragmentManager().beginTransaction();
								transaction.add(wirofonDialogFragment, "wirofonDialogFragment");
								transaction.commitAllowingStateLoss();
								
								// uiHandler gets message 200 after the dialog is queued, in each
								// of these cases.
								outerFragment.uiHandler.sendEmptyMessage(200);
							break;
							
							
							case 2:
								WirofonDialogFragment wirofonDialogFragment2 = new WirofonDialogFragment();
								
								Bundle args2 = new Bundle();
								args2.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20013);
								args2.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", message);
								
								wirofonDialogFragment2.setArguments(args2);
								wirofonDialogFragment2.setTargetFragment(outerFragment.getActivity().getSupportFragmentManager().findFragmentByTag("accountStepTwo"), 20019);

								FragmentTransaction transaction2 = outerFragment.getActivity().getSupportFragmentManager().beginTransaction();
								transaction2.add(wirofonDialogFragment2, "wirofonDialogFragment");
								transaction2.commitAllowingStateLoss();
								
								outerFragment.uiHandler.sendEmptyMessage(200);
							break;
							
							
							case 3:
								WirofonDialogFragment wirofonDialogFragment3 = new WirofonDialogFragment();
								
								Bundle args3 = new Bundle();
								args3.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20013);
								args3.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", message);
								
								wirofonDialogFragment3.setArguments(args3);
								wirofonDialogFragment3.setTargetFragment(outerFragment.getActivity().getSupportFragmentManager().findFragmentByTag("accountStepTwo"), 20019);

								FragmentTransaction transaction3 = outerFragment.getActivity().getSupportFragmentManager().beginTransaction();
								transaction3.add(wirofonDialogFragment3, "wirofonDialogFragment");
								transaction3.commitAllowingStateLoss();
								
								outerFragment.uiHandler.sendEmptyMessage(200);
							break;
							
							
							case 15:
								WirofonDialogFragment wirofonDialogFragment4 = new WirofonDialogFragment();
								
								Bundle args4 = new Bundle();
								args4.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20013);
								args4.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", message);
								
								wirofonDialogFragment4.setArguments(args4);
								wirofonDialogFragment4.setTargetFragment(outerFragment.getActivity().getSupportFragmentManager().findFragmentByTag("accountStepTwo"), 20019);

								FragmentTransaction transaction4 = outerFragment.getActivity().getSupportFragmentManager().beginTransaction();
								transaction4.add(wirofonDialogFragment4, "wirofonDialogFragment");
								transaction4.commitAllowingStateLoss();
								
								outerFragment.uiHandler.sendEmptyMessage(200);
							break;
							
							
							case 16:
								WirofonDialogFragment wirofonDialogFragment5 = new WirofonDialogFragment();
								
								Bundle args5 = new Bundle();
								args5.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20013);
								args5.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", message);
								
								wirofonDialogFragment5.setArguments(args5);
								wirofonDialogFragment5.setTargetFragment(outerFragment.getActivity().getSupportFragmentManager().findFragmentByTag("accountStepTwo"), 20019);

								FragmentTransaction transaction5 = outerFragment.getActivity().getSupportFragmentManager().beginTransaction();
								transaction5.add(wirofonDialogFragment5, "wirofonDialogFragment");
								transaction5.commitAllowingStateLoss();
								
								outerFragment.uiHandler.sendEmptyMessage(200);
							break;
							
							
							case 17:
								WirofonDialogFragment wirofonDialogFragment7 = new WirofonDialogFragment();
								
								Bundle args7 = new Bundle();
								args7.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20013);
								args7.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", message);
								
								wirofonDialogFragment7.setArguments(args7);
								wirofonDialogFragment7.setTargetFragment(outerFragment.getActivity().getSupportFragmentManager().findFragmentByTag("accountStepTwo"), 20019);

								FragmentTransaction transaction7 = outerFragment.getActivity().getSupportFragmentManager().beginTransaction();
								transaction7.add(wirofonDialogFragment7, "wirofonDialogFragment");
								transaction7.commitAllowingStateLoss();
								
								outerFragment.uiHandler.sendEmptyMessage(200);
							break;
							
							
							// An unlisted code opens no dialog and only sends message 200.
							default:
								outerFragment.uiHandler.sendEmptyMessage(200);
						}
					}
					
					else {
						// This dialog uses key 10010 with no message and no target fragment, and
						// no 200 message is sent to uiHandler.
						WirofonDialogFragment dialogFragment = new WirofonDialogFragment();
						
						Bundle dialogArgs = new Bundle();
						dialogArgs.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10010);
						dialogFragment.setArguments(dialogArgs);
						
						FragmentTransaction transaction = outerFragment.getActivity().getSupportFragmentManager().beginTransaction();
						transaction.add(dialogFragment, "wirofonDialogFragment");
						transaction.commitAllowingStateLoss();
					}
				}
				
				else {
					WirofonDialogFragment wirofonDialogFragment6 = new WirofonDialogFragment();
					
					Bundle args6 = new Bundle();
					args6.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20013);
					// The status code itself becomes the dialog message; for example, a missing
					// extra shows "500" and a 404 status shows "404".
					args6.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", String.valueOf(statusCode));
					
					wirofonDialogFragment6.setArguments(args6);
					wirofonDialogFragment6.setTargetFragment(outerFragment.getActivity().getSupportFragmentManager().findFragmentByTag("accountStepTwo"), 20019);

					FragmentTransaction transaction6 = outerFragment.getActivity().getSupportFragmentManager().beginTransaction();
					transaction6.add(wirofonDialogFragment6, "wirofonDialogFragment");
					transaction6.commitAllowingStateLoss();
					
					outerFragment.uiHandler.sendEmptyMessage(200);
				}
			}
		}
	}
}
