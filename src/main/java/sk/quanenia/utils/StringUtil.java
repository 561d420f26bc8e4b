package sk.quanenia.utils;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sk.quanenia.data.User;

public class StringUtil {

	/**
	 * A VAT rate as a percentage, e.g. 0.2 gives "20 %" and 0.215 gives "21.5 %".
	 */
	public static String getFormattedVat(float vat) {
		return new DecimalFormat("0.#").format(vat * 100) + " %";
	}

	/**
	 * Lower-case hex of the SHA-1 digest of data.
	 */
	public static String sha1hashData(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Drops diacritics, e.g. "Píseň" gives "Pisen".
	 */
	public static String removeAccents(String text) {
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}

	/**
	 * The number that ends a link on the selected shop's host, e.g. 310 for
	 * "https://www.music-sk.example/sheet/ave-maria-310". Any other text gives -1.
	 */
	public int getSheetIdFromUrl(String url, Context context) {
		String host = User.getInstance().getSelectedServer(context);
		Matcher matcher = Pattern.compile("^https?://" + Pattern.quote(host) + "/(?:.*\\D)?(\\d{1,9})$",
				Pattern.CASE_INSENSITIVE).matcher(url.trim());
		return matcher.find() ? Integer.parseInt(matcher.group(1)) : -1;
	}

	/**
	 * "0aff" gives {0x0a, 0xff}.
	 */
	public static byte[] hexStringToByteArray(String hex) {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return data;
	}

	/**
	 * The DES-EDE3 key that OpenSSL derives for an encrypted PEM: each block is the MD5 of the
	 * previous block, the password and the IV's first 8 bytes (the salt), hashed iterations times;
	 * the blocks are chained and the first 24 bytes taken.
	 */
	public static byte[] getOpenSsl3DesKey(byte[] iv, String pass, int iterations, int blocks)
			throws NoSuchAlgorithmException {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		byte[] key = new byte[16 * blocks];
		byte[] block = new byte[0];
		for (int i = 0; i < blocks; i++) {
			md5.update(block);
			md5.update(pass.getBytes(StandardCharsets.ISO_8859_1));
			md5.update(iv, 0, 8);
			block = md5.digest();
			for (int j = 1; j < iterations; j++) {
				block = md5.digest(block);
			}
			System.arraycopy(block, 0, key, 16 * i, 16);
		}
		return Arrays.copyOf(key, 24);
	}
}
