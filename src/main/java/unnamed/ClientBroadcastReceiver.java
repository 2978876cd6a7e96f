/*
 * Routes broadcasts aimed at the client screen by comparing the intent action against a fixed
 * chain of action strings and forwarding each match to a static helper on Client or to a managed
 * dialog. Only the first matching branch runs, and several actions are tested by negation, so the
 * order of the chain decides which actions reach later checks. Dialogs are rebuilt by removing and
 * then showing the same id, only while the activity is not finishing. The receiver holds the
 * Client passed in at construction and reads and changes static state in CallManager and
 * RegistrationManager.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class ClientBroadcastReceiver extends BroadcastReceiver {
    final Client client;

    public ClientBroadcastReceiver(Client client) {
        this.client = client;
    }

    @Override
    public void onReceive(Context context, Intent i) {
        String intentAction = i.getAction();
        Client.logEvent("onReceive", "entered. intentAction: " + intentAction);
        // A forced-logout action is handed to the login-state handler with the flag set to true.
        if (intentAction.equals("tj.tcell.action.FORCE_LOGOUT")) {
            Client.handleLoginState(this.client, true);
        } else if (intentAction.equals(RegistrationManager.softKillAction)) {
            Client.finishSelf(this.client);
        } else if (RegistrationManager.interactionStateChangeAction.equals(intentAction)) {
            Client.refreshInteractionState(this.client);
        } else if (intentAction.equals(CreditInfoManager.creditDisplayAction)) {
        } else {
            if (intentAction.equals(CallStateManager.actionInCallScreenOpen)) {
                // The call id defaults to -1 when the extra is missing, so any negative value
                // means the broadcast names no specific call and is always handled.
                int com_call_id = i.getIntExtra("callId", -1);
                if (com_call_id < 0) {
                    Client.handleCallIntent(this.client, i);
                } else if (CallManager.getSingleCall() == null || CallManager.getSingleCall().getCallIndex() != com_call_id) {
                    Client.handleCallIntent(this.client, i);
                }
            } else if (!intentAction.equals(BuddyManager.BUDDY_ADD_REQUEST_RECEIVED_ACTION)) {
                if (intentAction.equals(BuddyManager.BUDDY_ADD_REQUEST_ACCEPTED_ACTION)) {
                    String message = this.client.getString(StringIds.buddyRequestAccepted);
                    Toast.makeText(Client.getContext(this.client), message, Toast.LENGTH_SHORT).show();
                    // The broadcast is stored as the activity's intent before dialog 16 is
                    // rebuilt.
                    this.client.setIntent(i);
                    // removeDialog discards the cached instance so showDialog builds dialog 16
                    // afresh; both steps are skipped while the activity is finishing.
                    if (!this.client.isFinishing()) {
                        this.client.removeDialog(16);
                        this.client.showDialog(16);
                    }
                } else if (intentAction.equals(BuddyManager.BUDDY_ADD_REQUEST_ACCEPT_FAILED_ACTION)) {
                    if (!this.client.isFinishing()) {
                        this.client.removeDialog(17);
                        this.client.showDialog(17);
                    }
                } else if (!intentAction.equals(BuddyManager.BUDDY_ADD_REQUEST_REJECTED_ACTION)) {
                    if (intentAction.equals(BuddyManager.BUDDY_ADD_REQUEST_REJECT_FAILED_ACTION)) {
                        if (!this.client.isFinishing()) {
                            this.client.removeDialog(18);
                            this.client.showDialog(18);
                        }
                    } else if (intentAction.equals(ImManager.imReceivedAction)) {
                        // All three IM actions refresh the message badge; each logs which action
                        // triggered it.
                        Client.logEvent("onReceive", "IM_RECEIVED_ACTION. setMsgBadge");
                        Client.refreshMessageBadge(this.client);
                    } else if (intentAction.equals(ImManager.imSessionClosedAction)) {
                        Client.logEvent("onReceive", "IM_SESSSION_CLOSED. setMsgBadge");
                        AppLog.i("IM", "STEP im session closed");
                        Client.refreshMessageBadge(this.client);
                    } else if (intentAction.equals(ImManager.imAllReadAction)) {
                        Client.logEvent("onReceive", "ALL_IMS_READ_ACTION. setMsgBadge");
                        Client.refreshMessageBadge(this.client);
                    } else if (!intentAction.equals(RegistrationManager.regStateAction)) {
                        if (intentAction.equals(BuddyManager.BUDDY_LIST_DOWNLOAD_FAILED_ACTION)) {
                            if (!this.client.isFinishing()) {
                                // Dialog ids 0, 1, 20, 26 and 27 each belong to one failure or
                                // notice action and use the same remove-then-show rebuild.
                                this.client.removeDialog(0);
                                this.client.showDialog(0);
                            }
                        } else if (intentAction.equals(ContactManager2.ACTION_CONTACT_LIST_DOWNLOAD_FAILED)) {
                            if (!this.client.isFinishing()) {
                                this.client.removeDialog(1);
                                this.client.showDialog(1);
                            }
                        } else if (intentAction.equals(RegistrationManager.newVersionAction)) {
                            if (!this.client.isFinishing()) {
                                this.client.removeDialog(20);
                                this.client.showDialog(20);
                            }
                        } else if (intentAction.equals(RegistrationManager.connectionTimeoutAction)) {
                            if (!this.client.isFinishing()) {
                                this.client.removeDialog(26);
                                this.client.showDialog(26);
                            }
                        } else if (intentAction.equals(RegistrationManager.invalidCertificateAction)) {
                            if (!this.client.isFinishing()) {
                                this.client.removeDialog(27);
                                this.client.showDialog(27);
                            }
                        } else if (intentAction.equals(RegistrationManager.userSignedOutAction)) {
                            Client.openLoginAccount(this.client, false);
                        } else if (!intentAction.equals(NetworkStateManager.registerLastActiveAccountAction)) {
                            if (intentAction.equals(RegistrationManager.invalidCertificateDialogAction)) {
                                // As with dialog 16, the broadcast becomes the activity's intent
                                // before dialog 23 is rebuilt.
                                this.client.setIntent(i);
                                if (!this.client.isFinishing()) {
                                    this.client.removeDialog(23);
                                    this.client.showDialog(23);
                                }
                            } else if (intentAction.equals(RegistrationManager.unregisteredAction)) {
                                // Background registration starts only when the shared registration
                                // state is UNREGISTERED.
                                if (RegistrationManager.registrationState.equals(RegistrationState.UNREGISTERED) && RegistrationManager.registrationState == RegistrationState.UNREGISTERED) {
                                    RegistrationManager.registerInBackground(false);
                                }
                            } else if (intentAction.equals(SipMessageReceiver.SHOW_BADGE_ACTION)) {
                                // setIntent runs first so getIntent on the next line returns this
                                // broadcast, whose badgeType extra picks the badge; the match
                                // ignores case, so "MSG" also refreshes messages, and any other
                                // type refreshes nothing.
                                this.client.setIntent(i);
                                String type = this.client.getIntent().getExtras().getString("badgeType");
                                Client.logEvent("onReceive", "SHOW_BADGE_ACTION. badgeType: " + type);
                                if ("call_log".equalsIgnoreCase(type)) {
                                    Client.refreshCallLogBadge(this.client);
                                } else if ("recentlyJoined".equalsIgnoreCase(type)) {
                                    Client.logEvent("onReceive", "SHOW_BADGE_ACTION. recentlyJoined");
                                    Client.refreshRecentlyJoinedBadge(this.client);
                                } else if ("msg".equalsIgnoreCase(type)) {
                                    Client.logEvent("onReceive", "SHOW_BADGE_ACTION. setMsgBadge");
                                    Client.refreshMessageBadge(this.client);
                                }
                            } else if (!intentAction.equals(BuddyManager.FRIEND_REQUEST_FILE_READ_ACTION)) {
                                if (intentAction.equals("tj.tcell.android.KILL_THE_APP_ACTION")) {
                                    Client.finishSelf(this.client);
                                } else if (intentAction.equals(AppStarter.appNotifClickedAction)) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
