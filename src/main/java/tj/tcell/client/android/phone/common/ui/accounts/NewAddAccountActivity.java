/*
 * Hosts the multi-step account-creation flow in a single fragment container. onCreate picks the
 * first-step fragment from the LINE_OWNING_STATUS extra. The fragments call back through the
 * StepTwoCallback, LoginResultListener and ErrorListener methods, which swap in a fresh
 * ActivationStepTwoFragment or return to the NonTcell first step. finishWithCredentials hands the
 * username and password back to the caller with RESULT_OK. Back presses and errors record the
 * current step in the static pendingStep before showing confirmation dialog 1000, and the
 * kill-broadcast receiver is registered in onCreate and unregistered in onDestroy.
 */
package tj.tcell.client.android.phone.common.ui.accounts;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.Toast;

import java.util.ArrayList;

import tj.tcell.client.android.common.src.application.MyApplication;

import android.support.v4.app.FragmentTransaction;
import unnamed.AppLog;
import unnamed.AnimRes;
import unnamed.ViewIds;
import unnamed.LayoutIds;
import unnamed.StringIds;
import unnamed.AccountStepOneFragment;
import unnamed.NonTcellAccountStepOneFragment;
import unnamed.StepTwoCallback;
import unnamed.LoginResultListener;
import unnamed.ActivationStepTwoFragment;
import unnamed.ErrorListener;
import unnamed.NewAddAccountKillReceiver;
import unnamed.NewAddAccountFinishListener;
import unnamed.NewAddAccountDismissListener;

public class NewAddAccountActivity extends FragmentActivity implements StepTwoCallback, LoginResultListener, ErrorListener{

	private boolean lineOwning = false;
	/**
	 * Holds 2 for step two, 1 for the step-one fragment tagged "accountStepOne" and -1 otherwise,
	 * and is always written before dialog 1000 is shown. Because it is static, the value outlives
	 * the activity instance until the next write, and getPendingStep exposes it.
	 */
	private  static int pendingStep=-1;
	public static int getPendingStep() {
		return pendingStep;
	}

	private BroadcastReceiver killAppReceiver = new NewAddAccountKillReceiver(this);
	
	@Override
    protected void onCreate( Bundle savedInstanceState ){
        super.onCreate( savedInstanceState );
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.newAddAccountLayout);
        registerKillReceiver();
        
        
        // The launching intent must carry extras, since getExtras() is dereferenced directly; when
        // the IS_CLOSED_WHEN_PROCESSING flag is true, no fragment is added or shown here.
        if( getIntent().getExtras().getBoolean("tj.tcell.client.android.phone.IS_CLOSED_WHEN_PROCESSING" ) )
        {
        	
        }
        else
        {
        	lineOwning = getIntent().getExtras().getBoolean( "tj.tcell.client.android.phone.LINE_OWNING_STATUS" );
            
            if( lineOwning )
            {
                // A fragment is added only on a fresh start with the container present; after
                // recreation the FragmentManager restores the tagged fragment and the else-if
                // branch just shows it. setArguments runs before commit, while the fragment is not
                // yet attached, which the fragment API allows.
                if (savedInstanceState == null && findViewById(ViewIds.fragmentContainerId) != null && getSupportFragmentManager().findFragmentByTag("accountStepOne") == null) {
                    
                    AccountStepOneFragment stepOne = new AccountStepOneFragment();
                    
                    FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                    
                    t.add(ViewIds.fragmentContainerId, stepOne, "accountStepOne");

                    stepOne.setArguments(getIntent().getExtras());
                    t.commit();
                }
                else if (getSupportFragmentManager().findFragmentByTag("accountStepOne") != null)
                {
                    AccountStepOneFragment stepOne = (AccountStepOneFragment)getSupportFragmentManager().findFragmentByTag("accountStepOne");
                    
                    FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                    
                    t.show(getSupportFragmentManager().findFragmentByTag("accountStepOne"));
                    t.commit();
                }
            }
            else
            {
                // Same add-or-show logic for the NonTcell first step, which receives no launch
                // extras as arguments.
                if (savedInstanceState == null && findViewById(ViewIds.fragmentContainerId) != null && getSupportFragmentManager().findFragmentByTag("accountStepOneNonTcell") == null) {
                    // Create a new Fragment to be placed in the activity layout
                    NonTcellAccountStepOneFragment stepOneNonTcell = new NonTcellAccountStepOneFragment();
                    
                    // Add the fragment to the container
                    FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                    
                    t.add(ViewIds.fragmentContainerId, stepOneNonTcell, "accountStepOneNonTcell");

                    t.commit();
                }
                else if (getSupportFragmentManager().findFragmentByTag("accountStepOneNonTcell") != null)
                {
                	NonTcellAccountStepOneFragment stepOneNonTcell = (NonTcellAccountStepOneFragment)getSupportFragmentManager().findFragmentByTag("accountStepOneNonTcell");
                    
                    FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                    
                    t.show(getSupportFragmentManager().findFragmentByTag("accountStepOneNonTcell"));
                    t.commit();
                }
            }
        }
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(killAppReceiver);
		MyApplication.bringInCallToFront(this);
	}
    
	@Override
	protected void onStop() {
    	super.onStop();
    	MyApplication.scheduleIdleTimeout(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppLog.logScreen(this);
	}
	
	private void registerKillReceiver() {
		IntentFilter filter = new IntentFilter("tj.tcell.android.KILL_THE_APP_ACTION");
		registerReceiver(killAppReceiver, filter);
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        switch(id) {
        case 1000:
            // Use the Builder class for convenient dialog construction
            builder.setMessage(getResources().getString(StringIds.dialogMessage))
                   .setIcon(android.R.drawable.ic_dialog_alert)
                   .setTitle(StringIds.dialogTitle)
                   .setNegativeButton(StringIds.negativeButtonText, new NewAddAccountDismissListener(this))
                   .setPositiveButton(StringIds.positiveButtonText, new NewAddAccountFinishListener(this));
            // Create the AlertDialog object and return it
            dialog = builder.create();
            return dialog;
        default:
            dialog = null;
            break;
        }
        return dialog;
    }

	/**
	 * Bundles code, message, pintimeout, summary and the flag as a text value, in that fixed
	 * order, under one long key. Both branches replace the container with a brand-new step-two
	 * fragment. commitAllowingStateLoss lets the swap go through even after onSaveInstanceState,
	 * where commit would throw IllegalStateException, at the price of the change being missing
	 * from saved state.
	 */
	@Override
	public void onActivationResult(String code, String message,
			String pintimeout, String summary, boolean isTcellUser) {
		
		if (findViewById(ViewIds.fragmentContainerId) != null) {
            
            Bundle bnd = new Bundle();
            
            ArrayList<String> list = new ArrayList<String>();
            list.add(code);
            list.add(message);
            list.add(pintimeout);
            list.add(summary);
            // Stored as text, for example "true", since the bundle entry is a list of strings.
            list.add(String.valueOf(isTcellUser));
            
            bnd.putStringArrayList("tr.com.argela.client.android.NewAddAccountActivity.PassedDataKeyToFragmentTwo", list);
            
            if (getSupportFragmentManager().findFragmentByTag("accountStepTwo") == null) {
                // Create a new Fragment to be placed in the activity layout
                ActivationStepTwoFragment stepTwo = new ActivationStepTwoFragment();
                stepTwo.setArguments(bnd);
                
                FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                t.setCustomAnimations(AnimRes.enterAnim, AnimRes.exitAnim);
                t.replace(ViewIds.fragmentContainerId, stepTwo, "accountStepTwo");
                t.commitAllowingStateLoss();
            }
            else
            {
                ActivationStepTwoFragment stepTwo = (ActivationStepTwoFragment)getSupportFragmentManager().findFragmentByTag("accountStepTwo");
                
                FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                t.setCustomAnimations(AnimRes.enterAnim, AnimRes.exitAnim);
                stepTwo = new ActivationStepTwoFragment();
                stepTwo.setArguments(bnd);
                t.replace(ViewIds.fragmentContainerId, stepTwo, "accountStepTwo");
                t.commitAllowingStateLoss();
            }
        }
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		
		// When step two is visible, a running countdown sends the whole task to the background
		// without finishing it, and otherwise the dialog asks first. The NonTcell first step has a
		// different tag, so it falls through to the final branch with pendingStep -1.
		if( getSupportFragmentManager().findFragmentByTag("accountStepTwo") != null && getSupportFragmentManager().findFragmentByTag("accountStepTwo").isVisible()) {
            pendingStep=2;
			if (ActivationStepTwoFragment.countdownRunning) {
				moveTaskToBack(true);
			} else {
				showDialog(1000);
			}
        }
        else if( getSupportFragmentManager().findFragmentByTag("accountStepOne") != null && getSupportFragmentManager().findFragmentByTag("accountStepOne").isVisible()) {
        	pendingStep=1;
        	showDialog(1000);
        }else {
        	pendingStep=-1;
        	showDialog(1000);
        }
        
	}

	@Override
	public void finishWithCredentials(String username, String password) {
		
		// Shows a short confirmation toast, then returns the credentials under the two DATA_KEY
		// extras and closes this activity.
		Toast.makeText( getApplicationContext(), getResources().getString(StringIds.accountCreatedMessage), Toast.LENGTH_SHORT).show();
		
		Intent resultIntent = new Intent();
		resultIntent.putExtra("tj.tcell.client.android.phone.DATA_KEY_USERNAME", username);
        resultIntent.putExtra("tj.tcell.client.android.phone.DATA_KEY_PASSWORD", password);
        setResult( RESULT_OK, resultIntent );
        finish();
	}

	@Override
	public void showErrorDialog(String message) {
		// Every error is handled as a step-two failure, with the same state and dialog as pressing
		// back on step two without a countdown.
		pendingStep=2;
		showDialog(1000);
	}
	
	
	/**
	 * Builds an 11-string list: the five values from onActivationResult, then the flag text, name,
	 * surname, phone, passport number and birth date, in that order. The two images and their URIs
	 * travel as separate bundle entries, and the "adressImageUri" key is spelled as it stands, so
	 * the reader must use the same spelling.
	 */
	@Override
	public void showStepTwoWithImages(String code, String message,
			String pintimeout, String summary, String isTcellUserText,
			String nonTcellName, String nonTcellSurname,
			String nonTcellPhoneNumber, String nonTcellPassportNumber,
			String nonTcellBirthDate, byte[] frontImage,
			byte[] addressImage, String frontImageURI, String addressImageURI, boolean isTcellUser) {
		
		
		
		if (findViewById(ViewIds.fragmentContainerId) != null) {
            
            Bundle bnd = new Bundle();
            
            ArrayList<String> list = new ArrayList<String>();
            list.add(code);
            list.add(message);
            list.add(pintimeout);
            list.add(summary);
            list.add(String.valueOf(isTcellUser));
            list.add(isTcellUserText);
            list.add(nonTcellName);
            list.add(nonTcellSurname);
            list.add(nonTcellPhoneNumber);
            list.add(nonTcellPassportNumber);
            list.add(nonTcellBirthDate);
            
            bnd.putByteArray("imageByteArray", frontImage);
            bnd.putByteArray("imageByteArray2", addressImage);
            bnd.putString("frontImageUri", frontImageURI);
            bnd.putString("adressImageUri", addressImageURI);
            
            bnd.putStringArrayList("tr.com.argela.client.android.NewAddAccountActivity.PassedDataKeyToFragmentTwo", list);
            
            if (getSupportFragmentManager().findFragmentByTag("accountStepTwo") == null) {
               
            	// Create a new Fragment to be placed in the activity layout
                ActivationStepTwoFragment stepTwo = new ActivationStepTwoFragment();
                stepTwo.setArguments(bnd);
                
                FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                t.setCustomAnimations(AnimRes.enterAnim, AnimRes.exitAnim);
                t.replace(ViewIds.fragmentContainerId, stepTwo, "accountStepTwo");
                // Allows state loss for the same reason as in onActivationResult: the callback may
                // arrive after the activity's state was saved.
                t.commitAllowingStateLoss();
            }
            else
            {
                ActivationStepTwoFragment stepTwo = (ActivationStepTwoFragment)getSupportFragmentManager().findFragmentByTag("accountStepTwo");
                
                FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                t.setCustomAnimations(AnimRes.enterAnim, AnimRes.exitAnim);
                stepTwo = new ActivationStepTwoFragment();
                stepTwo.setArguments(bnd);
                t.replace(ViewIds.fragmentContainerId, stepTwo, "accountStepTwo");
                t.commitAllowingStateLoss();
            }
        }
	}

	/**
	 * With no NonTcell fragment present, a new one is created and prefilled through the
	 * "...FromUnsuccessFinalize" keys, using the reverse animations. When one already exists, that
	 * instance is put back with its earlier arguments, so the values passed here are not applied.
	 */
	@Override
	public void showStepOneNonTcell(String nonTcellName,
			String nonTcellSurname, String nonTcellPhoneNumber,
			String nonTcellPassportNumber, String nonTcellBirthDate,
			String nonTcellEmail, String passportType, String frontImageURI, String addressImageURI) {
		
		if (findViewById(ViewIds.fragmentContainerId) != null) {
            
            if (getSupportFragmentManager().findFragmentByTag("accountStepOneNonTcell") == null) {
                // Create a new Fragment to be placed in the activity layout
                
            	NonTcellAccountStepOneFragment stepOneNonTcell = new NonTcellAccountStepOneFragment();
                
                // Add the fragment to the container
                FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                t.setCustomAnimations(AnimRes.enterAnimBack, AnimRes.exitAnimBack);
                t.replace(ViewIds.fragmentContainerId, stepOneNonTcell, "accountStepOneNonTcell");
                Bundle bnd = new Bundle();
                bnd.putString("nameFromUnsuccessFinalize", nonTcellName);
                bnd.putString("surnameFromUnsuccessFinalize", nonTcellSurname);
                bnd.putString("tcellNoFromUnsuccessFinalize", nonTcellPhoneNumber);
                bnd.putString("passportNoFromUnsuccessFinalize", nonTcellPassportNumber);
                bnd.putString("birthDateFromUnsuccessFinalize", nonTcellBirthDate);
                bnd.putString("emailFromUnsuccessFinalize", nonTcellEmail);
                bnd.putString("frontImageUriFromUnsuccessFinalize", frontImageURI);
                bnd.putString("addressImageUriFromUnsuccessFinalize", addressImageURI);
                bnd.putString("passportTypeFromUnsuccessFinalize", passportType);
                stepOneNonTcell.setArguments(bnd);
                
                // Uses plain commit, unlike the step-two swaps, so calling this after state has
                // been saved throws IllegalStateException.
                t.commit();
            }
            else
            {
            	NonTcellAccountStepOneFragment stepOneNonTcell = (NonTcellAccountStepOneFragment)getSupportFragmentManager().findFragmentByTag("accountStepOneNonTcell");
                
                FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                t.setCustomAnimations(AnimRes.enterAnimBack, AnimRes.exitAnimBack);
                t.replace(ViewIds.fragmentContainerId, stepOneNonTcell);
                t.commit();
            }
        }
		
	}
}
