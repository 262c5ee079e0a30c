/*
 * Computes MD5 digests of byte arrays, turning the checked missing-algorithm exception into an
 * unchecked IllegalStateException that carries its text.
 */
package com.alderia.secure;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DataDigest {
	/**
	 * MD5 digest of the data.
	 */
	public static byte[] makeDigest(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
