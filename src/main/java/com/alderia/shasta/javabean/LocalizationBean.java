package com.alderia.shasta.javabean;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The application's message catalogue. parseMessage reads every .xml file of the data folder,
 * each a java.util.Properties XML file whose keys are the English texts; UserBean translates
 * through it.
 */
public class LocalizationBean {
	/**
	 * Shared by every instance and never cleared. Each parseMessage adds to it, and a key in a
	 * later file replaces the same key from an earlier one, in listFiles order, which is unsorted.
	 */
	private static Hashtable messages = new Hashtable();
	private String errorMsg = null;

	public boolean parseMessage(String dirPath) {
		// listFiles returns null for a missing path or one that is not a folder.
		File[] files = dirPath == null ? null : new File(dirPath).listFiles();
		if (files == null) {
			errorMsg = "No message folder: " + dirPath;
			return false;
		}
		for (int i = 0; i < files.length; i++) {
			if (!files[i].getName().endsWith(".xml"))
				continue;
			Properties props = new Properties();
			try {
				InputStream in = new FileInputStream(files[i]);
				try {
					props.loadFromXML(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				// Stops at the first file that cannot be read. Files read before it stay in the
				// catalogue.
				errorMsg = files[i].getName() + ": " + e.toString();
				return false;
			}
			messages.putAll(props);
		}
		return true;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	/**
	 * The translation of key, or null when the catalogue has none.
	 */
	static String getMessage(String key) {
		return (String)messages.get(key);
	}
}
