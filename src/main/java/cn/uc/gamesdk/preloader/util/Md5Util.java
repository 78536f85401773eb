/*
 * Hex md5 of a whole file, which is read into memory at once.
 */
package cn.uc.gamesdk.preloader.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	/**
	 * Lower-case hex md5 of the file's bytes, "" when it can't be read.
	 */
	public static String md5(File file) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// %02x prints a Byte as unsigned, so -1 becomes ff and 10 becomes 0a.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (IOException | NoSuchAlgorithmException e) {
			return "";
		}
	}
}
