package unnamed;

import org.pjsip.pjsua.pjsua_acc_config;

/**
 * One SIP account as AccountManager keeps it in its table: the name and password the user typed,
 * the domain split off the name when it is registered, the stack's id and configuration once it
 * is added to the stack, and its flags.
 */
public class Account {

	private String username;
	private String password;
	private String domain;
	/**
	 * The stack's id for the account; -1 until the account has been added to the stack.
	 */
	private int accountId = -1;
	private pjsua_acc_config config;
	private boolean registered;
	private boolean isDefault;
	private boolean active;
	private boolean enabled;
	private boolean localAccount;
	private boolean unregistered;
	private boolean creditInfoAvailable;

	public Account() {
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	/**
	 * The full account name, "user@domain". Before registration splits it, the username still
	 * holds the whole name and the domain is empty, so the key is the same before and after.
	 */
	public String getAccountKey() {
		if (domain == null || domain.length() == 0) {
			return username;
		}
		return username + "@" + domain;
	}

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public pjsua_acc_config getConfig() {
		return config;
	}

	public void setConfig(pjsua_acc_config config) {
		this.config = config;
	}

	public boolean isRegistered() {
		return registered;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setLocalAccount(boolean localAccount) {
		this.localAccount = localAccount;
	}

	/**
	 * Set once the account has been taken off the stack, as opposed to never registered.
	 */
	public void setUnregistered(boolean unregistered) {
		this.unregistered = unregistered;
	}

	public void setCreditInfoAvailable(boolean creditInfoAvailable) {
		this.creditInfoAvailable = creditInfoAvailable;
	}
}
