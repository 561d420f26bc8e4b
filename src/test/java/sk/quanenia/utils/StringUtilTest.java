/*
 * Pins down StringUtil's pure helpers (VAT formatting, SHA-1 hex, accent removal, hex parsing, an
 * OpenSSL-compatible 3DES key derivation) and its reading of a sheet id from a shop link, which
 * depends on the selected server in the User singleton or, with no user, on the device language.
 */
package sk.quanenia.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import sk.quanenia.AppTestBase;
import sk.quanenia.data.User;

public class StringUtilTest extends AppTestBase {

	@Test
	public void formatsVatHashesAndStripsAccents() {
		// A rate of 0.2 shows as a whole percent with no decimals, while 0.215 keeps its fraction.
		assertEquals("20 %", StringUtil.getFormattedVat(0.2f));
		assertEquals("21.5 %", StringUtil.getFormattedVat(0.215f));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", StringUtil.sha1hashData("abc".getBytes()));
		assertEquals("Pisen o lipe, Zlutoucky kun", StringUtil.removeAccents("Píseň o lípě, Žluťoučký kůň"));
		// Upper- and lower-case hex digits both parse, and 0xff needs the byte cast because Java
		// bytes are signed.
		assertArrayEquals(new byte[] { 0x0a, (byte) 0xff, 0x10 }, StringUtil.hexStringToByteArray("0AfF10"));
	}

	@Test
	public void derivesTheKeyOpenSslUsesForAnEncryptedPem() throws Exception {
		// openssl enc -des-ede3-cbc -P -md md5 -pass pass:secret -S 0102030405060708
		byte[] iv = StringUtil.hexStringToByteArray("0102030405060708");
		assertArrayEquals(StringUtil.hexStringToByteArray("C9E5A1BD216DBE1317E230CEF48F38EE7F0E17AD64022144"),
				StringUtil.getOpenSsl3DesKey(iv, "secret", 1, 2));
	}

	@Test
	public void takesTheSheetIdOnlyFromALinkOfTheSelectedShop() {
		Context context = RuntimeEnvironment.getApplication();
		// Only links on this host count, and the selected server is global state kept in User.
		User.getInstance().setSelectedServer("www.music-sk.example");
		StringUtil util = new StringUtil();
		assertEquals(310, util.getSheetIdFromUrl("https://www.music-sk.example/sheet/ave-maria-310", context));
		assertEquals(62, util.getSheetIdFromUrl("http://www.music-sk.example/62", context));
		assertEquals(-1, util.getSheetIdFromUrl("https://www.music-cz.example/sheet/ave-maria-310", context));
		assertEquals(-1, util.getSheetIdFromUrl("https://www.music-sk.example/sheet/ave-maria", context));
		// Twelve digits don't fit in an int, and such an id gives -1.
		assertEquals(-1, util.getSheetIdFromUrl("https://www.music-sk.example/sheet/123456789012", context));
		assertEquals(-1, util.getSheetIdFromUrl("hello 310", context));
	}

	@Test
	public void aGuestsLinksAreCheckedAgainstTheShopOfTheDeviceLanguage() {
		// no user: the EU shop for an English device
		assertEquals(93, new StringUtil().getSheetIdFromUrl("https://www.music-eu.example/s/93",
				RuntimeEnvironment.getApplication()));
	}
}
