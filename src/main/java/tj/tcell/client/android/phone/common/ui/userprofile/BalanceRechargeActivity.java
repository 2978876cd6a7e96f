/*
 * Lists balance recharge options and starts a recharge for a chosen one. onCreate shows the
 * "please wait" dialog (id 100) and starts the options task with a RechargeCallback built with
 * this activity. setBalanceItems stores the items and installs a fresh adapter. onActivateClicked
 * looks up the item by position and starts a recharge with a BalanceRechargeCallback, showing
 * dialog 100 again. Results are shown through showMessageDialog or showResultDialog, and static
 * wrappers give other classes access to the private describeBalance, the items and
 * showResultDialog.
 */
package tj.tcell.client.android.phone.common.ui.userprofile;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ListView;

import java.util.List;

import tj.tcell.client.android.phone.common.ui.utils.BaseTopLevelActivity;

import unnamed.AppLog;
import unnamed.BalanceRechargeCallback;
import unnamed.BalanceRechargeService;
import unnamed.DismissFinishListener;
import unnamed.DismissFinishOptionalListener;
import unnamed.LayoutIds;
import unnamed.TitleMessageDialog;
import unnamed.LogFactory;
import unnamed.MessageDialog;
import unnamed.RechargeCallback;
import unnamed.RechargeOption;
import unnamed.RechargeOptionsAdapter;
import unnamed.RechargeTaskBase;
import unnamed.ResponseResult;
import unnamed.StringIds;
import unnamed.ViewIds;

public class BalanceRechargeActivity extends BaseTopLevelActivity {
	
	private ListView balanceList;
	/**
	 * Null until setBalanceItems runs; onActivateClicked indexes it by list position.
	 */
	private List balanceItems;
	
	/**
	 * Holds the task returned by the service; each load or activation replaces it.
	 */
	private RechargeTaskBase requestDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutIds.balanceRecharge);

		balanceList = (ListView) findViewById(ViewIds.balanceList);

		loadBalances();
	}
	
	/**
	 * track screen on resume. 
	 */
	@Override
	protected void onResume() {
		super.onResume();

		AppLog.logScreen(this);
	}
	
	public void onActivateClicked(int position) {
		LogFactory.log("On activate clicked!!");
		activateBalance((RechargeOption) balanceItems.get(position));
	}
	
	private void activateBalance(RechargeOption item) {

		// removeDialog drops the cached dialog 100, so showDialog builds it anew through
		// onCreateDialog.
		removeDialog(100);
		showDialog(100);
		
		requestDialog = BalanceRechargeService.startRecharge(
				item,
				new BalanceRechargeCallback(this));
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// Id 100 is the wait dialog with an empty title; any other id goes to the superclass.
		if (id == 100) {
			
			dialog = new TitleMessageDialog(
							this, 
							"",
							getString(StringIds.pleaseWait));
			
		} else {
			dialog = super.onCreateDialog(id);
			
		}

		return dialog;
	}
	
	public void showMessageDialog(String message) {
		
		final MessageDialog d = new MessageDialog(
				BalanceRechargeActivity.this, 
				null, // appTitle 
				(message != null) ? message : "success");
		d.addButton(getString(StringIds.ok)).setOnClickListener(
				new DismissFinishListener(
						BalanceRechargeActivity.this, 
						d));
		d.show();
	}
	
	private void loadBalances() {
		
		showDialog(100);
		requestDialog = BalanceRechargeService.startRechargeOptionsTask(new RechargeCallback(this));
		
	}
	
	public void setBalanceItems(List items) {
		balanceItems = items;
		
		// Each call installs a new adapter built with the activity and null; the items are not
		// passed to it and stay in balanceItems.
		RechargeOptionsAdapter adapter = new RechargeOptionsAdapter(this, null);
    	balanceList.setAdapter(adapter);
	}
	
	/**
	 * A null response gives the plain request-failed text. A response with a message gives that
	 * message. Otherwise the code is appended, so code 500 gives the failure text followed by "
	 * code: 500".
	 */
	private String describeBalance(ResponseResult response) {
		
		String msg = null;
		
		if (response != null) {
			if (response.getMessage() != null) {
				msg = response.getMessage();
				
			} else {
				msg = getString(StringIds.requestFailed) + " code: " + response.getCode();
			}
			
		} else {
			msg = getString(StringIds.requestFailed);
		}
		
		return msg;
	}
	
	private void showResultDialog(String title, boolean finishOnExit) {
		
		final MessageDialog d = new MessageDialog(
				BalanceRechargeActivity.this, 
				null, // appTitle 
				title);
		// The finishOnExit flag is handed to the button listener together with the activity and
		// the dialog.
		d.addButton(getString(StringIds.ok)).setOnClickListener(
				new DismissFinishOptionalListener(
						BalanceRechargeActivity.this, 
						d,
						finishOnExit));
		d.show();
	}

	public static String describeBalance(BalanceRechargeActivity activity, ResponseResult response) {
		return activity.describeBalance(response);
	}

	public static List getBalanceItems(BalanceRechargeActivity activity) {
		return activity.balanceItems;
	}

	public static void showResultDialog(BalanceRechargeActivity activity, String title, boolean finishOnExit) {
		activity.showResultDialog(title, finishOnExit);
	}

}
