package com.alderia.shasta.javabean;

/**
 * The signed-in user of a session; translates texts through the LocalizationBean catalogue.
 */
public class UserBean {
	private String userID = null;
	private String rights = "0_0_0_0";

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	/**
	 * The user's rights on the local host, "<creation>_<deletion>_<maintenance>_<eventNotification>",
	 * each "1" or "0"; none until set.
	 */
	public String getRights() {
		return rights;
	}

	public void setRights(String rights) {
		this.rights = rights;
	}

	/**
	 * The translation of key; a key without one, or null, comes back as it is.
	 */
	public String getMessage(String key) {
		if (key == null)
			return null;
		// Falls back to the key itself when parseMessage has not run or has failed, since the
		// catalogue is then empty or partial.
		String msg = LocalizationBean.getMessage(key);
		return msg == null ? key : msg;
	}
}
