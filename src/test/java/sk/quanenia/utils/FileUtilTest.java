package sk.quanenia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import sk.quanenia.AppTestBase;
import sk.quanenia.data.MySQLiteHelper;
import sk.quanenia.data.SheetsDataSource;

public class FileUtilTest extends AppTestBase {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void createsMeasuresAndDeletesDirectoryTrees() throws Exception {
		String dir = tmp.getRoot() + "/a/b";
		assertTrue(FileUtil.createDir(dir));
		assertTrue(FileUtil.createDir(dir));
		Files.write(new File(dir, "x.txt").toPath(), new byte[3]);
		Files.write(new File(tmp.getRoot(), "a/y.txt").toPath(), new byte[5]);
		assertEquals(8, FileUtil.dirSize(new File(tmp.getRoot(), "a")));
		assertEquals(0, FileUtil.dirSize(new File(dir, "x.txt")));
		assertEquals(tmp.getRoot() + "/a/b", FileUtil.getDirName(dir + "/x.txt"));
		assertEquals("", FileUtil.getDirName("/x.txt"));
		FileUtil.deleteFolder(tmp.getRoot() + "/a");
		assertFalse(new File(tmp.getRoot(), "a").exists());
	}

	@Test
	public void readsRsaKeysFromDerAndPem() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		PrivateKey key = generator.generateKeyPair().getPrivate();
		byte[] der = key.getEncoded();
		assertEquals(key, FileUtil.readPrivateKeyFromDer(new ByteArrayInputStream(der)));
		// a stream that has only part of the key at hand at first
		assertEquals(key, FileUtil.readPrivateKeyFromDer(new SequenceInputStream(new ByteArrayInputStream(der, 0, 100),
				new ByteArrayInputStream(der, 100, der.length - 100))));
		assertEquals(key, FileUtil.readPrivateKeyFromPem(pem(der, ""), null));

		// an encrypted PEM as OpenSSL writes it: DES-EDE3-CBC, PKCS#5 padding, the key derived from the password and IV
		byte[] iv = StringUtil.hexStringToByteArray("0102030405060708");
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(StringUtil.getOpenSsl3DesKey(iv, "secret", 1, 2), "DESede"),
				new IvParameterSpec(iv));
		String headers = "Proc-Type: 4,ENCRYPTED\nDEK-Info: DES-EDE3-CBC,0102030405060708\n\n";
		assertEquals(key, FileUtil.readPrivateKeyFromPem(pem(cipher.doFinal(key.getEncoded()), headers), "secret"));
	}

	private static ByteArrayInputStream pem(byte[] der, String headers) {
		String body = android.util.Base64.encodeToString(der, android.util.Base64.DEFAULT);
		return new ByteArrayInputStream(("-----BEGIN RSA PRIVATE KEY-----\n" + headers + body
				+ "-----END RSA PRIVATE KEY-----\n").getBytes(StandardCharsets.ISO_8859_1));
	}

	@Test
	public void readsPkcs12StoresAndPemCertificates() throws Exception {
		File p12 = new File(tmp.getRoot(), "id.p12");
		String keytool = System.getProperty("java.home") + "/bin/keytool";
		run(keytool, "-genkeypair", "-keyalg", "RSA", "-keysize", "1024", "-alias", "me", "-dname", "CN=Anna",
				"-storetype", "PKCS12", "-keystore", p12.getPath(), "-storepass", "secret");
		String pemCert = run(keytool, "-exportcert", "-rfc", "-alias", "me", "-keystore", p12.getPath(), "-storepass", "secret");
		byte[] store = Files.readAllBytes(p12.toPath());

		KeyStore keyStore = FileUtil.readerPKCS12(new ByteArrayInputStream(store), "secret");
		PrivateKey key = FileUtil.readPrivateKeyFromPKCS(android.util.Base64.encodeToString(store, 0), "secret");
		assertEquals(keyStore.getKey("me", "secret".toCharArray()), key);
		X509Certificate certificate = FileUtil.readCertificateFromPem(pemCert);
		assertEquals("CN=Anna", certificate.getSubjectX500Principal().getName());
		assertEquals(keyStore.getCertificate("me"), certificate);
	}

	private String run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(out, 0, process.waitFor());
		return out;
	}

	@Test
	public void makesATreeReadableWhateverItsPathHolds() throws Exception {
		File sheet = new File(tmp.getRoot(), "my sheets/ave maria.pdf");
		sheet.getParentFile().mkdirs();
		Files.write(sheet.toPath(), new byte[3]);
		FileUtil.chmodAllReadable(sheet.getParent());
		assertEquals("rw-rw-r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(sheet.toPath())));
		assertEquals("rwxrwxr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(sheet.getParentFile().toPath())));
	}

	@Test
	public void readsTextAndFormatsByteCounts() {
		assertEquals("Píseň\n", FileUtil.readText(new InputStreamReader(
				new ByteArrayInputStream("Píseň\n".getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8)));
		assertEquals("999 B", Alerts.humanReadableByteCount(999, false));
		assertEquals("1.5 KiB", Alerts.humanReadableByteCount(1536, false));
		assertEquals("1.5 kB", Alerts.humanReadableByteCount(1500, true));
		assertEquals("2.0 MiB", Alerts.humanReadableByteCount(2 * 1024 * 1024, false));
	}

	@Test
	public void copiesTheDatabaseToExternalStorage() {
		Context context = RuntimeEnvironment.getApplication();
		new SheetsDataSource(context);
		new MySQLiteHelper(context, null).copyDbToSdCard();
		File copy = new File(Environment.getExternalStorageDirectory(), "sivus/sivus_sheets.db");
		assertEquals(context.getDatabasePath("sivus_sheets.db").length(), copy.length());
	}
}
