/*
 * Computes MD5 digests of byte arrays, strings and files and returns them as lowercase
 * hexadecimal, or null when hashing throws. All three public methods are static synchronized, so
 * they run one at a time across threads.
 */
package com.zaltatro.ktv.android.common.location;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class Md5Util {

	public static synchronized String md5(byte[] data) {
		try {
			java.security.MessageDigest alga = java.security.MessageDigest.getInstance("MD5");
			alga.update(data);
			return toHex(alga.digest());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public static synchronized String md5(String str) {
		try {
			java.security.MessageDigest alga = java.security.MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so for non-ASCII text the digest depends
			// on that charset.
			alga.update(str.getBytes());
			return toHex(alga.digest());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public static synchronized String md5File(File f) {
		String s = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			FileChannel ch = in.getChannel();
			// Maps the whole file read-only and hashes the mapped buffer instead of reading it
			// into a heap array.
			MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, f.length());
			java.security.MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(byteBuffer);
			s = toHex(md.digest());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return s;
	}

	private static String toHex(byte[] data) {
		StringBuilder strHex = new StringBuilder();
		for (int i = 0; i < data.length; ++i) {
			// Masks each byte to 0–255 and left-pads single digits: 0x0a gives "0a", so every byte
			// adds two characters and a digest gives 32.
			int chDigit1 = data[i] & 0xff;
			String hex = Integer.toHexString(chDigit1);
			if (hex.length() == 1) {
				strHex.append('0');
			}
			strHex.append(hex);
		}
		return strHex.toString();
	}

}
