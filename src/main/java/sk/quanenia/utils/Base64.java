package sk.quanenia.utils;

/**
 * Base64 decoding for FileUtil's keys and certificates. Line breaks and other characters outside
 * the alphabet are skipped.
 */
public class Base64 {

	public static byte[] decode(String data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}

	public static byte[] decode(byte[] data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}
}
