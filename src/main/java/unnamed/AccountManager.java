/*
 * Keeps the app's SIP accounts in a static map keyed by username and persists them to a private
 * file named accounts, one encrypted line per account. loadAccounts rebuilds the map from that
 * file and saveAccounts rewrites the whole file from the map, so changes made through
 * setRegisteredAccount or changePassword reach disk only through saveAccounts. The
 * registeredAccount, defaultAccount and lastAccount strings name map entries and feed
 * getCurrentAccount and getActiveAccountId. Separate helpers split SIP addresses, ask pjsua for
 * account info, build the change-password XML request and parse the server's XML reply into a
 * CreditResponse.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsua_acc_info;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AccountManager {
		
	private static final String logTag = AppConfig.appName;
	/**
	 * Set to true by AppStarter.start2; nothing in this class reads or writes it.
	 */
	public static boolean loaded;
	
	/**
	 * All known accounts keyed by username; replaced with a new empty map on each loadAccounts
	 * call, so it is null until the first load and the methods that use it unguarded need that
	 * load to have run.
	 */
	public static ConcurrentHashMap<String, Account> accounts;	
	
	/**
	 * Username last marked registered by setRegisteredAccount; the key getCurrentAccount looks up
	 * and the first choice of getActiveAccountId.
	 */
	public static String registeredAccount;
	/**
	 * Username of the most recently used account, taken from a default-flagged line on load, from
	 * CallHistoryManager.accountName or from setRegisteredAccount; the last fallback of
	 * getActiveAccountId.
	 */
	public static String lastAccount;
	/**
	 * Username whose stored default flag was true at load time; if several lines carry the flag,
	 * the last one read wins.
	 */
	public static String defaultAccount;
	public static boolean enabled = true;
	
	public static boolean busy;
	public static String pendingAccountId = null;
	public static String pendingPassword = null;
	
	/**
	 * Loads account information items from text file.
	 */
	public static void loadAccounts(Context context) {
		log("loadAccounts", "Loading accounts from file...");
		// A fresh map means accounts missing from the file disappear, and a load that fails
		// partway keeps only the lines read before the failure.
		accounts = new ConcurrentHashMap();
		FileInputStream inStream = null;
		InputStreamReader inReader = null;
		Scanner scanner = null;
		try {
			// Decryption uses the same fixed key and DES settings that saveAccounts encrypts with;
			// if generateKey returned null, init throws and nothing is loaded.
			SecretKey key = generateKey();
			Cipher cipher = null;
			cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			try {
				inStream = context.openFileInput("accounts");
			}
			catch (FileNotFoundException e) {
				// On first run the file does not exist, so an empty one is created and reopened;
				// the loop then reads no lines and the map stays empty.
				context.openFileOutput("accounts", Context.MODE_PRIVATE).close();
				inStream = context.openFileInput("accounts");
			}
			inReader = new InputStreamReader(inStream);
			scanner = new Scanner(inReader);
			// Each line is one account; because decodeAccount runs inside this try, a line that
			// throws ends the loop and later lines are not loaded.
			while (scanner.hasNextLine()) {
				String line = scanner.nextLine();
				decodeAccount(line, cipher);
			}
		}
		catch(Exception e) {
			logError(logTag, "Exception occurred while loading accounts!", e);
		}
		finally {
			// Closing the scanner also closes the reader it wraps; a second close on an already
			// closed stream has no effect, so the closes below do no harm.
			if (scanner != null) {
				scanner.close();
			}
			try {
				if (inReader != null) {
					inReader.close();
				}
				if (inStream != null) {
					inStream.close();
				}
			}
			catch(Exception e) {
				logError(logTag, "Exception occurred while loading accounts!", e);
			}
		}
	}
	
	/**
	 * Decodes given encoded account information item, and adds it to account list.
	 */
	private static void decodeAccount(String str, Cipher cipher) {
		log("AccountManager.decodAccount", "Encoded account: " + str);
		// split takes a regex, so the pipe is escaped. Fields are read by position in the order
		// appendAccount writes them: username, password, registered flag, default flag; a line
		// with fewer than four fields throws ArrayIndexOutOfBoundsException, which ends
		// loadAccounts' loop.
		String[] items = str.split("\\|");
		Account account = new Account();
		String username = AccountManager.decodeString(items[0], cipher);
		account.setUsername(username);
		account.setPassword(AccountManager.decodeString(items[1], cipher));
		// A field that fails to decrypt comes back null and Boolean.parseBoolean(null) is false,
		// so a damaged flag reads as not registered or not default.
		account.setRegistered(Boolean.parseBoolean(AccountManager.decodeString(items[2], cipher)));
		boolean isDefault = Boolean.parseBoolean(AccountManager.decodeString(items[3], cipher));
		account.setDefault(isDefault);
		if (isDefault) {
			// The default account also becomes lastAccount, so getActiveAccountId has a fallback
			// before any registration happens.
			defaultAccount = lastAccount = username;
		}		
		// Active and enabled are not stored in the file; every loaded account starts with both
		// true.
		account.setActive(true);
		account.setEnabled(true); // default
		if (AppConfig.presenceEnabled) {
		}
		// Keyed by username, so when two lines share a username only the later one stays.
		accounts.put(account.getUsername(), account);
	}
	
	/**
	 * Decodes given encoded string.
	 */
	private static String decodeString(String str, Cipher cipher) {
		// Reverses encodeString: Base64 text back to cipher bytes, then DES decryption; returns
		// null when decryption throws, for example on a wrong key or bad padding.
		byte[] strBytes = Base64Utils.decode(str.getBytes());
		String decodedStr = null;
		try {
			decodedStr = new String(cipher.doFinal(strBytes));
		}
		catch (Exception e) {
			logError(logTag, "Exception occurred while decoding string '" + str + "'!", e);
		}
		return decodedStr;
	}
	
	/**
	 * Returns the status of given account information item
	 */
	public static int getAccountStatus(Account account) {
		String username = account.getUsername();
		String domain = account.getPassword();
		// The checks run in a fixed order and the first match decides: username and password both
		// empty gives 2, only username empty 0, only password empty 1, a username starting or
		// ending with @ gives 3, a username already in accounts 4, otherwise 5. For example, @host
		// with any password returns 3 before the duplicate check.
		boolean isUsernameEmpty = TextUtils.isEmpty(username);
		boolean isDomainEmpty = TextUtils.isEmpty(domain);
		if (isUsernameEmpty && isDomainEmpty) {
			return 2;
		}
		else if (isUsernameEmpty) {
			return 0;
		}
		else if (isDomainEmpty) {
			return 1;
		}
		else if (username.startsWith("@") || username.endsWith("@")) {
			return 3;
		}
		// Reaching this point needs accounts to be loaded; a stored username returns 4 whatever
		// its password.
		if (accounts.containsKey(username)) {
			return 4;
		}
		return 5;
	}
		
	/**
	 * Marks the account with given username as registered and saves the account list.
	 */
	public static void setRegisteredAccount(String username) {
		// A non-empty CallHistoryManager.accountName overrides lastAccount, so the account whose
		// flags get cleared is the one call history names.
		if (!TextUtils.isEmpty(CallHistoryManager.accountName)) {
			lastAccount = CallHistoryManager.accountName;
		}
		// The previous account loses its registered and default flags before the new one gets
		// them; when username equals lastAccount, the flags are cleared and then set again.
		if (!TextUtils.isEmpty(lastAccount)) {
			Account prevAccount = (Account)accounts.get(lastAccount);
			if (prevAccount != null) {
				prevAccount.setRegistered(false);
				prevAccount.setDefault(false);
				accounts.put(lastAccount, prevAccount);
			}
		}
		if (accounts != null) {
			if (!TextUtils.isEmpty(username)) {
				Account acc = (Account) accounts.get(username);
				// If username has no entry, nothing is saved, so the previous account's cleared
				// flags stay only in memory until the next saveAccounts.
				if (acc != null) {
					acc.setRegistered(true);
					registeredAccount = username;
					acc.setDefault(true);
					accounts.put(registeredAccount, acc);
					lastAccount = username;
					log("setAccountAsRegistered", "Account " + registeredAccount + " is registered!");
					saveAccounts();
				} 
			}
		}
	}
		
	/**
	 * Saves account information into text file.
	 */
	public static void saveAccounts() {
		log("saveAccountsIntoFile", "Saving accounts into file!");
		try {
			// Must match the key and cipher used in loadAccounts, or the saved lines cannot be
			// decrypted on the next load.
			SecretKey key = generateKey();
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// ConcurrentHashMap gives no defined enumeration order, so line order can differ
			// between saves; on load this only matters for which default-flagged line is read
			// last.
			Enumeration enm = accounts.elements();
			StringBuffer str = new StringBuffer();
			while (enm.hasMoreElements()) {
				Account account = (Account)enm.nextElement();
				str = appendAccount(str, account, cipher);
			}
			// The whole file is rewritten at once, so an empty map produces an empty file.
			writeAccountsFile(str.toString());
		}
		catch(Exception e) {
			logError(logTag, "Exception occurred while saving accounts into file!", e);
		}		
	}
	
	/**
	 * Appends given account information item to given string buffer.
	 */
	private static StringBuffer appendAccount(StringBuffer buf, Account acc, Cipher cipher) {
		// Writes four encrypted fields in the order username, password, registered, default,
		// joined by | and ended with a newline; decodeAccount reads them back by the same
		// positions.
		String encodedUsername = encodeString(acc.getUsername(), cipher);
		String encodedDomain = encodeString(acc.getPassword(), cipher);
		String encodedIsDefault = encodeString(String.valueOf(acc.isRegistered()), cipher);
		String encodedIsEnabled = encodeString(String.valueOf(acc.isDefault()), cipher);
		buf.append(encodedUsername).append("|").append(encodedDomain).append("|").append(encodedIsDefault).append("|").append(encodedIsEnabled);
		if (AppConfig.presenceEnabled) {
		}
		buf.append("\n");
		return buf;
	}
	
	/**
	 * Encodes given string.
	 */
	private static String encodeString(String str, Cipher cipher) {
		String encodedStr = null;
		try {
			// UTF-8 bytes are encrypted and then Base64-encoded so each field is plain text on its
			// line; returns null on any exception.
			byte[] strBytes = str.getBytes("UTF8");
			byte[] encodedBytes = cipher.doFinal(strBytes);
			encodedStr = new String(Base64Utils.encode(encodedBytes));
		}
		catch (Exception e) {
			logError(logTag, "Exception occurred while encoding string '" + str + "'!", e);
		}
		return encodedStr;
	}
	
	/**
	 * Writes given encoded account information into text file.
	 */
	private static void writeAccountsFile(String saveStr) {
		try {
			// MODE_PRIVATE truncates and replaces the existing file; this uses AppConfig.context,
			// so that must be set before any save.
			FileOutputStream outStream = AppConfig.context.openFileOutput("accounts", Context.MODE_PRIVATE);
			OutputStreamWriter outWriter = new OutputStreamWriter(outStream);
    		outWriter.write(saveStr);
    		outWriter.flush();
    		outWriter.close();
		}
		catch(Exception e) {
			logError(logTag, "Exception occurred while writing accounts into file!", e);
		}
	}
	
	/**
	 * Generates the key for encoding/decoding purposes.
	 */
	private static SecretKey generateKey() {
		SecretKey key = null;
		try{
			// DESKeySpec takes the first eight bytes of this fixed string as the DES key; the same
			// bytes are rebuilt on every call, so load and save agree. Returns null if any step
			// throws.
			byte keyBytes[] = "CHANGEME".getBytes("UTF8");
			DESKeySpec keySpec = new DESKeySpec(keyBytes);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			key = keyFactory.generateSecret(keySpec);
		}
		catch (Exception e) {
			logError(logTag, "Exception occurred while generating key for encoding/decoding!", e);
		}
		return key;
	}
	
	/**
	 * Returns currently registered account.
	 */
	public static Account getCurrentAccount() {
		// Null before the first load, when nothing is registered, or when registeredAccount has no
		// entry in the map.
		if ((accounts != null) && (!TextUtils.isEmpty(registeredAccount))) {
			return (Account)accounts.get(registeredAccount);
		}
		return null;
	}
	
	/**
	 * Extracts username value from given SIP address or telephone number.
	 */
	public static String getUsername(String str) {
		// Cuts at the last @, so user@host gives user and a@b@host gives a@b; input without @,
		// such as a bare phone number, comes back unchanged. A null argument throws.
		if (str.contains("@")) {
			return str.substring(0, str.lastIndexOf("@"));
		}
		return str;
	}
	
	/**
	 * Extracts domain name value from given SIP address.
	 */
	public static String getDomain(String str) {
		String domain = "";
		// Takes the part after the last @ via split, so a@b@host gives host; split drops trailing
		// empty strings, so user@ gives user. Input without @ gives the empty string.
		if (str.contains("@")) {
			String[] parts = str.split("@");
			domain = parts[parts.length-1];
		}
		return domain;
	}
	
	/**
	 * Retrieves information about account with given id.
	 */
	public static pjsua_acc_info getAccountInfo(int accId) {
		// Fills a newly created pjsua_acc_info in place for the given pjsua account id and returns
		// it.
		pjsua_acc_info accountInfo = new pjsua_acc_info();
		pjsua.acc_get_info(accId, accountInfo);
		return accountInfo;
	}
	
	/**
	 * Returns id of active account.
	 */
	public static String getActiveAccountId() {
		String accountId = null;
		// Precedence is registeredAccount, then defaultAccount, then lastAccount; the result is
		// null only when all three are null. An empty string counts as set here, unlike the
		// TextUtils.isEmpty checks elsewhere.
		if (registeredAccount != null) {
			accountId = registeredAccount;
		}
		else if (defaultAccount != null) {
			accountId = defaultAccount;
		}
		if (accountId == null) {
			accountId = lastAccount;
		}
		return accountId;
	}
	
	/**
	 * Builds a subscriber document with msisdn, password, newPassword and newPasswordRe child
	 * elements in that order and serializes it to a string with a default Transformer.
	 */
	public static String buildChangePasswordXml(String oldPass, String newPass, String newPassRe) {

		DocumentBuilderFactory format = DocumentBuilderFactory.newInstance();
		Document document = null;
		try {
			DocumentBuilder documentBuilder = format.newDocumentBuilder();
			document = documentBuilder.newDocument();

		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}

		Element rootElement = document.createElement("subscriber");
		document.appendChild(rootElement);
		
		
		Element msisdn = document.createElement("msisdn");
		
		// The own user part is trimmed and every + removed, so +123 becomes 123.
		String msisdnStr = BuddyManager.getMyUserPart().trim();
		if (msisdnStr.contains("+"))
			msisdnStr = msisdnStr.replace("+", "");	
		
		msisdn.setTextContent(msisdnStr);
		rootElement.appendChild(msisdn);
		
		Element password = document.createElement("password");
		password.setTextContent(oldPass);
		rootElement.appendChild(password);
		
		Element newPassword = document.createElement("newPassword");
		newPassword.setTextContent(newPass);
		rootElement.appendChild(newPassword);
		
		Element newPasswordRe = document.createElement("newPasswordRe");
		newPasswordRe.setTextContent(newPassRe);
		rootElement.appendChild(newPasswordRe);

		
		TransformerFactory transformerFactory = null;
		Transformer transformer =  null;
		try {
			transformerFactory = TransformerFactory.newInstance();
			transformer = transformerFactory.newTransformer();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		}
		
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		
		try {
			// The identity transform writes the DOM into the StringWriter; closing a StringWriter
			// has no effect, so toString still returns the text afterwards.
			transformer.transform(new DOMSource(document), result);
		} catch (TransformerException e) {
			e.printStackTrace();
		} finally {
			if (result != null)
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		return writer.toString();
	}

	/**
	 * Parses the XML reply and copies the text of root-level code, message and summary elements
	 * into a new CreditResponse; returns null when the string cannot be parsed.
	 */
	public static CreditResponse parseResponse(String xmlStr) {
		CreditResponse cr = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// keep DTDs and entities out of the parsed document where the parser allows it
		try {
			// With this feature on, a document that contains a DOCTYPE fails to parse and yields
			// null; a parser without the feature only prints the stack trace, and parsing goes on
			// with entity expansion off.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder;
		InputSource is = null;
		Document document = null;
		try {
			// create XML document
			builder = factory.newDocumentBuilder();
			is = new InputSource();
			is.setCharacterStream(new StringReader(xmlStr));
			document = builder.parse(is);
			// normalize merges adjacent text nodes and removes empty ones before the children are
			// read.
			document.getDocumentElement().normalize();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		finally {
			if ((is != null) && (is.getCharacterStream() != null)) {
				try {
					is.getCharacterStream().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		if (document != null) {
			try {
				
				NodeList nodeList = document.getDocumentElement().getChildNodes();
				cr = new CreditResponse();
				// Only direct children of the root are examined: tag names match
				// case-insensitively, unknown tags are skipped, a repeated tag overwrites the
				// earlier value, and getTextContent also joins text from nested elements. A root
				// with no matching children still returns a CreditResponse whose fields are null.
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node node = nodeList.item(i);
					if (node instanceof Element) {
						Element element = (Element) node;

						String nodeValue = element.getTextContent();
						String tagName = element.getTagName();

						if (tagName.equalsIgnoreCase("code")) {
							cr.setCode(nodeValue);
						} else if (tagName.equalsIgnoreCase("message")) {
							// Re-encodes the message with the platform default charset and decodes
							// the bytes as UTF-8; where the default is UTF-8, the text stays
							// unchanged.
							nodeValue = new String(nodeValue.getBytes(), "UTF-8");
							cr.setMessage(nodeValue);
						} else if (tagName.equalsIgnoreCase("summary")) {
							cr.setSummary(nodeValue);
						}

					}
				}
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return cr;
	}
	
	/**
	 * Stores the given password for the current account and saves the account list.
	 */
	public static void changePassword(String status) {
		log("saveChangedPassword", "entered");
		Account account = AccountManager.getCurrentAccount();
		if (account != null) {
			// The argument becomes the current account's password; nothing happens when no account
			// is registered.
			account.setPassword(status);
			// Clearing and saving writes an empty file; then only the current account is put back
			// and saved, so afterwards both the map and the file hold just that account.
			accounts.clear();
			saveAccounts();
			accounts.put(account.getUsername(), account);
			saveAccounts();
		}
	}
	
	private static void log(String method, String message) {
    }
	
	private static void logError(String method, String message, Exception e) {
    }
}
