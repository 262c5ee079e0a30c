package com.alderia.shasta.javabean;

/**
 * The signed-in user of a session; translates texts through the LocalizationBean catalogue.
 */
public class UserBean {
	private String userID = null;

	public String getUserID() {
		return userID;
	}

	/**
	 * The translation of key; a key without one, or null, comes back as it is.
	 */
	public String getMessage(String key) {
		if (key == null)
			return null;
		String msg = LocalizationBean.getMessage(key);
		return msg == null ? key : msg;
	}
}
