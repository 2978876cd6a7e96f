package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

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
			outerFragment.accountUsername = null;
			outerFragment.accountPassword = null;
			
			Handler dismissHandler = new Handler();
			dismissHandler.post(new DismissProgressRunnable(this));
						
			if (action.equals(outerFragment.finalizeActionName)) {
				int statusCode = intent.getIntExtra("com.argela.wirofon.AccountCreationResultCode", 500);
				String responseData = intent.getStringExtra("com.argela.wirofon.AccountCreationData");
				
				if (statusCode == 200) {
					HashMap<String, String> decodedMap = FinalizeActivationIntentService.parseFinalizeResponse(responseData);
					
					if (decodedMap.size() == 6 || decodedMap.size() == 4) {
						String code = decodedMap.get("code");
						String message = decodedMap.get("message");
						int retCode = Integer.parseInt(code);
						
						switch (retCode) {
							case 1:
								UserPreferences.clearUserPreferences(outerFragment.k().getApplicationContext());
								outerFragment.accountUsername = decodedMap.get("username");
								outerFragment.accountPassword = decodedMap.get("password");
								
								outerFragment.showCongratsScreen();
							break;
							
							
							case 0:
								WirofonDialogFragment wirofonDialogFragment = new WirofonDialogFragment();
								
								Bundle args = new Bundle();
								args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20013);
								args.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", message);
								
								wirofonDialogFragment.g(args);
								wirofonDialogFragment.a(outerFragment.k().f().a("accountStepTwo"), 20019);

								ao transaction = outerFragment.k().f().a();
								transaction.a(wirofonDialogFragment, "wirofonDialogFragment");
								transaction.b();
								
								outerFragment.uiHandler.sendEmptyMessage(200);
							break;
							
							
							case 2:
								WirofonDialogFragment wirofonDialogFragment2 = new WirofonDialogFragment();
								
								Bundle args2 = new Bundle();
								args2.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20013);
								args2.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", message);
								
								wirofonDialogFragment2.g(args2);
								wirofonDialogFragment2.a(outerFragment.k().f().a("accountStepTwo"), 20019);

								ao transaction2 = outerFragment.k().f().a();
								transaction2.a(wirofonDialogFragment2, "wirofonDialogFragment");
								transaction2.b();
								
								outerFragment.uiHandler.sendEmptyMessage(200);
							break;
							
							
							case 3:
								WirofonDialogFragment wirofonDialogFragment3 = new WirofonDialogFragment();
								
								Bundle args3 = new Bundle();
								args3.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20013);
								args3.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", message);
								
								wirofonDialogFragment3.g(args3);
								wirofonDialogFragment3.a(outerFragment.k().f().a("accountStepTwo"), 20019);

								ao transaction3 = outerFragment.k().f().a();
								transaction3.a(wirofonDialogFragment3, "wirofonDialogFragment");
								transaction3.b();
								
								outerFragment.uiHandler.sendEmptyMessage(200);
							break;
							
							
							case 15:
								WirofonDialogFragment wirofonDialogFragment4 = new WirofonDialogFragment();
								
								Bundle args4 = new Bundle();
								args4.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20013);
								args4.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", message);
								
								wirofonDialogFragment4.g(args4);
								wirofonDialogFragment4.a(outerFragment.k().f().a("accountStepTwo"), 20019);

								ao transaction4 = outerFragment.k().f().a();
								transaction4.a(wirofonDialogFragment4, "wirofonDialogFragment");
								transaction4.b();
								
								outerFragment.uiHandler.sendEmptyMessage(200);
							break;
							
							
							case 16:
								WirofonDialogFragment wirofonDialogFragment5 = new WirofonDialogFragment();
								
								Bundle args5 = new Bundle();
								args5.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20013);
								args5.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", message);
								
								wirofonDialogFragment5.g(args5);
								wirofonDialogFragment5.a(outerFragment.k().f().a("accountStepTwo"), 20019);

								ao transaction5 = outerFragment.k().f().a();
								transaction5.a(wirofonDialogFragment5, "wirofonDialogFragment");
								transaction5.b();
								
								outerFragment.uiHandler.sendEmptyMessage(200);
							break;
							
							
							case 17:
								WirofonDialogFragment wirofonDialogFragment7 = new WirofonDialogFragment();
								
								Bundle args7 = new Bundle();
								args7.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20013);
								args7.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", message);
								
								wirofonDialogFragment7.g(args7);
								wirofonDialogFragment7.a(outerFragment.k().f().a("accountStepTwo"), 20019);

								ao transaction7 = outerFragment.k().f().a();
								transaction7.a(wirofonDialogFragment7, "wirofonDialogFragment");
								transaction7.b();
								
								outerFragment.uiHandler.sendEmptyMessage(200);
							break;
							
							
							default:
								outerFragment.uiHandler.sendEmptyMessage(200);
						}
					}
					
					else {
						WirofonDialogFragment dialogFragment = new WirofonDialogFragment();
						
						Bundle dialogArgs = new Bundle();
						dialogArgs.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10010);
						dialogFragment.g(dialogArgs);
						
						ao transaction = outerFragment.k().f().a();
						transaction.a(dialogFragment, "wirofonDialogFragment");
						transaction.b();
					}
				}
				
				else {
					WirofonDialogFragment wirofonDialogFragment6 = new WirofonDialogFragment();
					
					Bundle args6 = new Bundle();
					args6.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20013);
					args6.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", String.valueOf(statusCode));
					
					wirofonDialogFragment6.g(args6);
					wirofonDialogFragment6.a(outerFragment.k().f().a("accountStepTwo"), 20019);

					ao transaction6 = outerFragment.k().f().a();
					transaction6.a(wirofonDialogFragment6, "wirofonDialogFragment");
					transaction6.b();
					
					outerFragment.uiHandler.sendEmptyMessage(200);
				}
			}
		}
	}
}
