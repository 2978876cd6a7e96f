/*
 * Shows five usage rows under a header with the time the statistics were last reset: messages
 * sent, messages received, media megabytes, talk-time minutes and total megabytes. Each resume,
 * the refresh button and a confirmed reset all go through loadStatistics. It builds NameValuePair
 * rows from CallStatistics and installs a new adapter. Dialog id 0 asks the user to confirm a
 * reset, and its listeners call back into the activity through the static helpers. One receiver
 * instance is registered for both the kill action and the interaction-state-change action.
 */
package tj.tcell.client.android.phone.common.ui.userprofile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.pjsip.pjsua.pjsua;

import tj.tcell.client.android.common.src.application.MyApplication;
import tj.tcell.client.android.phone.common.ui.utils.BaseTopLevelActivity;

import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.CallManager;
import unnamed.RegistrationManager;
import unnamed.CallStateManager;
import unnamed.ChatResources;
import unnamed.MessageDialog;
import unnamed.LogFactory;
import unnamed.LayoutIds;
import unnamed.AppLog;
import unnamed.NameValuePair;
import unnamed.CallStatistics;
import unnamed.RegistrationState;
import unnamed.ResIdsDimen;
import unnamed.StringIds;
import unnamed.UsageCancelClickListener;
import unnamed.UsageClearClickListener;
import unnamed.UsageConfirmClickListener;
import unnamed.UsageNoopClickListener;
import unnamed.UsageRefreshClickListener;
import unnamed.UsageStatisticsAdapter;
import unnamed.UsageStatisticsReceiver;
import unnamed.ViewIds;

public class UsageStatisticsActivity extends BaseTopLevelActivity {

    private static final String logTag = AppConfig.appName;

    private ListView listView;
    private TextView titleView;

    private View refreshButton = null;
    /**
     * Replaced on each load; setStatisticsAdapter keeps this field and the list view's adapter as
     * the same object.
     */
    private UsageStatisticsAdapter statisticsAdapter = null;
    /**
     * A single instance serves both registered actions, so the one unregister call in onDestroy
     * removes both.
     */
    private BroadcastReceiver killReceiver = new UsageStatisticsReceiver(this);

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        registerReceivers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A failure to unregister is printed rather than thrown, so the rest of the teardown still
        // runs.
        try {
            unregisterReceiver(killReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        MyApplication.bringInCallToFront(this);
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter("tj.tcell.android.KILL_THE_APP_ACTION");
        registerReceiver(killReceiver, filter);

        filter = new IntentFilter(RegistrationManager.interactionStateChangeAction);
        registerReceiver(killReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        logMessage("onResume", "entered");
        AppLog.logScreen(this);

        // Statistics are loaded in both branches. Registration only decides whether the current
        // call screen is refreshed first, and any exception from that refresh is ignored.
        if (RegistrationManager.registrationState == RegistrationState.REGISTERED) {
            try {
                if (pjsua.call_get_count() > 0 && CallManager.foregroundCall != null) {
                    CallStateManager.updateScreen(CallManager.foregroundCall.getCallIndex());
                }
            } catch (Exception e) {
            }

            loadStatistics();
        } else {
            loadStatistics();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case 0:
                String message = getString(StringIds.resetStatisticsMessage);
                String title = AppConfig.appTitle;
                // The custom MessageDialog gets confirm and cancel buttons whose listeners receive
                // the dialog. The builder version uses a no-op listener for cancel and a clear
                // listener for confirm, and it cannot be dismissed with back.
                if (AppConfig.useCustomDialog) {
                    dialog = new MessageDialog(this, title, message);

                    ((MessageDialog) dialog).addButton(getString(StringIds.confirmButtonText)).setOnClickListener(
                            new UsageConfirmClickListener(this, dialog));

                    ((MessageDialog) dialog).addButton(getString(StringIds.cancelButtonText)).setOnClickListener(
                            new UsageCancelClickListener(this, dialog));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(AppConfig.appTitle)
                            .setIcon(ChatResources.dialogIcon)
                            .setMessage(message)
                            .setNegativeButton(StringIds.cancelButtonText, new UsageNoopClickListener(this))
                            .setPositiveButton(StringIds.confirmButtonText,
                                    new UsageClearClickListener(this)).setCancelable(false);
                    dialog = builder.create();
                }
                break;
        }

        // Any id other than 0 yields null.
        return dialog;
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(LayoutIds.usageStatistics);

        titleView = (TextView) findViewById(ViewIds.texTtTitle);
        titleView.setText(StringIds.usageStatisticsTitle);

        listView = (ListView) findViewById(android.R.id.list);
        // Cast to Button but stored as a View; a click reloads the list through
        // UsageRefreshClickListener.
        refreshButton = (Button) this.findViewById(ViewIds.ImViewCommonTopRight);
        refreshButton.setOnClickListener(new UsageRefreshClickListener(this));
        return;
    }

    public ListView getListView() {
        return listView;
    }

    public void setStatisticsAdapter(UsageStatisticsAdapter adapter) {
        statisticsAdapter = adapter;
        listView.setAdapter(adapter);
    }

    private void loadStatistics() {
        LogFactory.log("Generate list!!!");

        ArrayList statisticsList = buildStatistics();

        statisticsAdapter = new UsageStatisticsAdapter(this, this, statisticsList);
        ListView listView = getListView();
        // The header is refreshed on each load, so it reflects whatever reset time CallStatistics
        // holds at that moment.
        updateHeader();

        // Both branches install the adapter, so rows show whether or not an account is active.
        if (AccountManager.getActiveAccountId() != null) {
            setStatisticsAdapter(statisticsAdapter);
        } else {
            setStatisticsAdapter(statisticsAdapter);
        }

        // Context-menu creation for long-pressed rows is routed to this activity.
        listView.setOnCreateContextMenuListener(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemsCanFocus(false);
        listView.setFocusable(true);
        listView.setClickable(true);
    }

    public ArrayList buildStatistics() {
        logMessage("generateListFromTable", "entered");

        // When no account is registered, CallStatistics.loadStatistics is called before any
        // counter is read.
        if (AccountManager.registeredAccount == null) {
            CallStatistics.loadStatistics();
        }

        ArrayList statisticsList = new ArrayList();

        final NameValuePair messagesSentItem = new NameValuePair();
        messagesSentItem.setKey(getString(StringIds.messagesSentLabel));
        int messagesSent = CallStatistics.getMessagesSent();
        // The plural form is chosen from the count, and the same count fills the placeholder, so
        // for example 1 and 5 can get different wording.
        String numSent = getResources().getQuantityString(ResIdsDimen.messagesCount, messagesSent, messagesSent);
        messagesSentItem.setValue(numSent);
        statisticsList.add(messagesSentItem);

        final NameValuePair messagesReceivedItem = new NameValuePair();
        messagesReceivedItem.setKey(getString(StringIds.messagesReceivedLabel));
        int messagesReceived = CallStatistics.getMessagesReceived();
        String numReceived = getResources().getQuantityString(ResIdsDimen.messagesCount, messagesReceived, messagesReceived);
        messagesReceivedItem.setValue(numReceived);
        statisticsList.add(messagesReceivedItem);

        final NameValuePair mediaUsageItem = new NameValuePair();
        mediaUsageItem.setKey(getString(StringIds.mediaUsageLabel));
        float mediaMegabytes = CallStatistics.getMediaMegabytes();
        // The float is formatted with the localized megabytes pattern.
        String sMb = String.format(getString(StringIds.megabytesFormat), Float.valueOf(mediaMegabytes));
        mediaUsageItem.setValue(sMb);
        statisticsList.add(mediaUsageItem);


        final NameValuePair talktimeUsageItem = new NameValuePair();
        talktimeUsageItem.setKey(getString(StringIds.talktimeLabel));
        int talktime = CallStatistics.getSip2GsmMinutes();
        String numMinutes;
        // For Russian the form is chosen by hand from the last digits: ending in 1 uses minutesOne,
        // ending in 2 to 4 uses minutesFew, and endings 0, 5 to 9 and 11 to 14 use minutesMany;
        // 0 itself keeps minutesOne.
        // appLanguage must be non-null here.
        if (!AppConfig.appLanguage2.toLowerCase().equals("ru")) {
            numMinutes = getResources().getQuantityString(ResIdsDimen.minutesCount, talktime, talktime);
            talktimeUsageItem.setValue(numMinutes);
        } else {
            // Worked cases: 112 gives lastTwo 12, which lies in 11 to 14, so the switch on 12
            // falls to default and picks minutesMany. 21 gives lastTwo 21, so the switch is on 1
            // and picks minutesOne. 23 switches on 3 and picks minutesFew. 100 switches on 0 and,
            // being nonzero, picks minutesMany.
            int lastTwo = talktime % 100;
            switch ((lastTwo >= 11 && lastTwo <= 14) ? lastTwo : talktime % 10) {
                case 0:
                    fillTalkItem(talktimeUsageItem, talktime, talktime == 0 ? StringIds.minutesOne : StringIds.minutesMany);
                    break;
                case 1:
                    fillTalkItem(talktimeUsageItem, talktime, StringIds.minutesOne);
                    break;
                case 2:
                    fillTalkItem(talktimeUsageItem, talktime, StringIds.minutesFew);
                    break;
                case 3:
                    fillTalkItem(talktimeUsageItem, talktime, StringIds.minutesFew);
                    break;
                case 4:
                    fillTalkItem(talktimeUsageItem, talktime, StringIds.minutesFew);
                    break;
                default:
                    fillTalkItem(talktimeUsageItem, talktime, StringIds.minutesMany);
                    break;

            }
        }
        statisticsList.add(talktimeUsageItem);


        final NameValuePair totalUsageItem = new NameValuePair();
        totalUsageItem.setKey(getString(StringIds.totalUsageLabel));
        // Reuses the media variables for the total figure.
        mediaMegabytes = CallStatistics.getTotalMegabytes();
        sMb = String.format(getString(StringIds.megabytesFormat), Float.valueOf(mediaMegabytes));
        totalUsageItem.setValue(sMb);
        statisticsList.add(totalUsageItem);

        return statisticsList;
    }

    private void fillTalkItem(NameValuePair valuePair, int talktime, int resId) {
        // The chosen string resource is formatted with the minute count as its argument.
        String numMinutes = getResources().getString(resId, talktime);
        valuePair.setValue(numMinutes);
    }

    private void updateHeader() {
        String header = getString(StringIds.statisticsSinceLabel);
        TextView headerView = (TextView) findViewById(ViewIds.texTtStatsLabels1);
        // Skipped when the layout has no such view. Otherwise the text is the label, a space, then
        // the reset time, or fallback text when no reset time is stored.
        if (headerView != null) {
            String resetTime = CallStatistics.getStatisticsResetTime();
            if (TextUtils.isEmpty(resetTime)) {
                resetTime = getString(StringIds.noResetTimeText);
            }
            StringBuilder sbHeader = new StringBuilder();
            sbHeader.append(header);
            sbHeader.append(" ");
            sbHeader.append(resetTime);
            header = sbHeader.toString();
            headerView.setText(header);
        }
    }

    private static void logMessage(String methodName, String message) {
    }

    /**
     * These static helpers let the listener and receiver classes reach this activity's private
     * methods.
     */
    public static NameValuePair getStatisticItem(UsageStatisticsActivity usageStatisticsActivity, int pos) {
        return usageStatisticsActivity.getItemAt(pos);
    }

    public static void refreshList(UsageStatisticsActivity usageStatisticsActivity) {
        usageStatisticsActivity.loadStatistics();
    }

    private NameValuePair getItemAt(int pos) {
        // The position indexes the current adapter, whose items are the NameValuePair rows built
        // by buildStatistics.
        NameValuePair item = (NameValuePair) getListView().getAdapter().getItem(pos);
        return item;
    }

    public static void resetStatistics(UsageStatisticsActivity usageStatisticsActivity) {
        usageStatisticsActivity.resetAndReload();
    }

    private void resetAndReload() {
        // The counters are cleared and the reset is marked before reloading, so the reloaded rows
        // and header read the new values.
        CallStatistics.resetAll();

        CallStatistics.markStatisticsReset();

        loadStatistics();
    }


}
