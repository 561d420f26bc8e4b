/*
 * Static helpers for files and key material, with no state shared between methods. The tree
 * walkers chmodAllReadable and deleteFolder recurse by appending "/" and a child name to the given
 * path, and handle a directory only after its children; dirSize walks iteratively with a stack
 * instead. The key readers turn a DER, PEM or Base64 PKCS#12 source into a PrivateKey through
 * KeyFactory or KeyStore, and readCertificateFromPem does the same for an X.509 certificate. The
 * methods that take a stream or reader close it after reading.
 */
package sk.quanenia.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Enumeration;
import java.util.Stack;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FileUtil {

	private static final String LOGTAG = "pivopedie FileUtil";

	/**
	 * Returns true at once for an existing writable directory; otherwise mkdirs() decides, giving
	 * false when the path already exists (such as a directory that can't be written) or cannot be
	 * created.
	 */
	public static boolean createDir(String dirname) {

		File dir = new File(dirname);
		if (dir.isDirectory() && dir.canWrite()) {
			return true;
		}
		return dir.mkdirs();
	}

	public static void showFiles(String filename) {
		File f = new File(filename);
		if (f.isFile()) {
		}
		if (f.isDirectory()) {
			if (!f.getName().equals(".") && !f.getName().equals("..")) {
				String[] files = f.list();
				// null for a directory that can't be read
				if (files != null) {
					for (String item : files) {
						showFiles(filename + "/" + item);
					}
				}
			}
		}
		if (f.isDirectory()) {

		}
	}

	/**
	 * Sets mode 664 on each file and 775 on each directory reached, through one external chmod
	 * process per entry. Each recursive call has its own try, so a failure on one entry is
	 * swallowed and the walk goes on with its siblings.
	 */
	public static void chmodAllReadable(String filename) {
		try {
			File f = new File(filename);
			if (f.isFile()) {
				// Each chmod ends before the walk goes on; destroy() closes its streams.
				Process chmod = Runtime.getRuntime().exec(new String[] { "chmod", "664", f.getAbsolutePath() });
				chmod.waitFor();
				chmod.destroy();
			}
			if (f.isDirectory()) {
				// Names "." and ".." are skipped so the recursion never climbs back into a parent
				// or repeats the current directory.
				if (!f.getName().equals(".") && !f.getName().equals("..")) {
					String[] files = f.list();
					// null for a directory that can't be read
					if (files != null) {
						for (String item : files) {
							chmodAllReadable(filename + "/" + item);
						}
					}
				}
			}
			// A directory is changed after its contents; 775 keeps it searchable so the 664 files
			// inside stay reachable.
			if (f.isDirectory()) {
				Process chmod = Runtime.getRuntime().exec(new String[] { "chmod", "775", f.getAbsolutePath() });
				chmod.waitFor();
				chmod.destroy();
			}
			return;
		} catch (IOException | InterruptedException e) {
		}
	}

	/**
	 * Delegates to deleteFolder, so it removes a plain file or a whole directory tree alike.
	 */
	public static void deleteFile(String filename) {
		deleteFolder(filename);
	}

	/**
	 * Deletes depth-first, because File.delete() fails on a directory that still has entries.
	 * Failures are ignored, so a tree left partly in place gives no signal.
	 */
	public static void deleteFolder(String filename) {
		File f = new File(filename);
		if (f.isFile()) {
			f.delete();
		}
		if (f.isDirectory()) {
			if (!f.getName().equals(".") && !f.getName().equals("..")) {
				String[] files = f.list();
				// null for a directory that can't be read
				if (files != null) {
					for (String item : files) {
						deleteFolder(filename + "/" + item);
					}
				}
			}
		}
		// Checked again because the directory is only empty, and so deletable, after the loop
		// above.
		if (f.isDirectory()) {
			f.delete();
		}
	}

	/**
	 * Text before the last "/": "a/b/c.txt" gives "a/b", while "c.txt" or "/c.txt" (slash at index
	 * 0) gives "".
	 */
	public static String getDirName(String filename) {
		int pos = filename.lastIndexOf("/");
		String dirname = "";
		if (pos > 0)
			dirname = filename.substring(0, pos);
		return dirname;
	}
	/**
	 * Sums the lengths of the files under dir using an explicit stack rather than recursion.
	 * Directories add nothing themselves; null or a plain file gives 0.
	 */
	public static long dirSize(File dir) {
		if (dir == null ){
		 return 0;
		}
		 long dirSize = 0;
		  Stack<File> dirlist= new Stack<File>();
		  dirlist.clear();
		 dirlist.push(dir);
		
		 while(!dirlist.isEmpty())
		 {
		   File dirCurrent = dirlist.pop();

		   File[] fileList = dirCurrent.listFiles();
		   // not a directory or not readable
		   if (fileList == null)
		     continue;
		  for(int i = 0; i < fileList.length; i++)
		   {
		     if(fileList[i].isDirectory())
		       dirlist.push(fileList[i]);
		     else
		       dirSize += fileList[i].length();
		   }
		 }
		 return dirSize;
		}

	/**
	 * Reads the whole stream as the bytes of an unencrypted PKCS#8 RSA key and builds the key with
	 * KeyFactory; the stream is closed whether or not parsing succeeds.
	 */
	public static PrivateKey readPrivateKeyFromDer(InputStream inputStream)
			throws NoSuchAlgorithmException, InvalidKeySpecException,
			IOException {
		RSAPrivateKey privKey;
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(inputStream);
			// available() may count less than the whole key, so the stream is read to its end.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = dis.read(buffer)) != -1) {
				bytes.write(buffer, 0, length);
			}
			byte[] privKeyBytes = bytes.toByteArray();
			dis.close();
			KeyFactory keyFactory;
			keyFactory = KeyFactory.getInstance("RSA");
			PKCS8EncodedKeySpec privSpec = new PKCS8EncodedKeySpec(privKeyBytes);
			privKey = (RSAPrivateKey) keyFactory.generatePrivate(privSpec);
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {

				}
			}

		}
		return privKey;
	}

	/**
	 * Collects the Base64 body between the BEGIN and END RSA PRIVATE KEY markers and parses it as
	 * PKCS#8. With a DEK-Info: DES-EDE3-CBC header, the body is first decrypted with triple DES in
	 * CBC mode, using the hex after the comma as the IV and a key built from that IV and pass.
	 */
	public static PrivateKey readPrivateKeyFromPem(InputStream inputStream,
			String pass) throws IOException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException,
			InvalidKeyException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, BadPaddingException {
		String pk64 = new String();
		String line;
		String cipherString = null, ivString = null;
		BufferedReader br = new BufferedReader(new InputStreamReader(
				inputStream, "ISO-8859-1"));
		boolean rec = false;
		while ((line = br.readLine()) != null) {
			if (line.length() == 0)
				continue;
			if (line.lastIndexOf("Proc-Type:") != -1)
				continue;
			if (line.lastIndexOf("DEK-Info: DES-EDE3-CBC") != -1) {
				int pos = line.lastIndexOf(",");
				if (pos != -1) {
					// Skips the 10 characters of "DEK-Info: ", so "DEK-Info: DES-EDE3-CBC,0A1B"
					// gives cipher "DES-EDE3-CBC" and IV string "0A1B".
					cipherString = line.substring(10, pos);
					ivString = line.substring(pos + 1);
				}
				continue;
			}

			// END is tested before appending and BEGIN after, so neither marker line ends up in
			// the Base64 text.
			if (line.lastIndexOf("--END RSA PRIVATE KEY--") != -1)
				rec = false;
			if (rec)
				pk64 = pk64 + line;
			if (line.lastIndexOf("--BEGIN RSA PRIVATE KEY--") != -1)
				rec = true;

		}
		br.close();
		PKCS8EncodedKeySpec privSpec;

		// Without a DEK-Info header the body is taken as a plain PKCS#8 key and pass is not used.
		if (cipherString == null) {
			privSpec = new PKCS8EncodedKeySpec(Base64.decode(pk64));
		} else {
			byte[] encodedPk = Base64.decode(pk64);
			byte[] iv = StringUtil.hexStringToByteArray(ivString);

			// create the key to be used with the algorithm
			byte[] key = StringUtil.getOpenSsl3DesKey(iv, pass, 1, 2);
			SecretKey secretKey = new SecretKeySpec(key, "DESEDE");

			IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

			// instantiate and init the cipher
			Cipher cipher = Cipher.getInstance("DESEDE/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
			byte[] decoded = cipher.doFinal(encodedPk);
			privSpec = new PKCS8EncodedKeySpec(decoded);
		}

		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		return (RSAPrivateKey) keyFactory.generatePrivate(privSpec);

	}

	/**
	 * Decodes p12String from Base64, loads it as a PKCS#12 store with pass, and returns the key of
	 * the first alias, in aliases() order, that holds a private key, recovered with the same pass.
	 * Returns null when no alias does.
	 */
	public static PrivateKey readPrivateKeyFromPKCS(String p12String, String pass)
			throws NoSuchAlgorithmException, IOException, KeyStoreException,
			CertificateException, UnrecoverableKeyException {
		
		RSAPrivateKey key ;
		KeyStore keyStore;
		InputStream certificateIs = null;
		byte [] p12= Base64.decode(p12String.getBytes("UTF8"));
		try {
			certificateIs = new ByteArrayInputStream(p12);
			keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(certificateIs, pass.toCharArray());
			Enumeration<String> keys = keyStore.aliases();
			while( keys.hasMoreElements()   ){
				String aliasName = keys.nextElement();
				if( keyStore.isKeyEntry(aliasName)  ){
					if ( keyStore.getKey( aliasName, pass.toCharArray()) instanceof PrivateKey ){
						key = (RSAPrivateKey)keyStore.getKey( aliasName, pass.toCharArray()) ;
						return key;
					}
					
				}
				
			}
			
			
			
		} finally {
			if (certificateIs != null) {
				try {
					certificateIs.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}
	/**
	 * The stream is closed afterwards even when loading fails, so the caller cannot reuse it.
	 */
	public static KeyStore readerPKCS12(InputStream inputStream, String pass)
			throws KeyStoreException, IOException, NoSuchAlgorithmException,
			CertificateException {
		KeyStore keyStore;
		try {
			keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(inputStream, pass.toCharArray());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return keyStore;
	}

	/**
	 * Takes the text between the last BEGIN CERTIFICATE marker (27 characters, hence the +27) and
	 * the last END marker, Base64-decodes it and parses one X.509 certificate. A missing END
	 * marker makes substring throw.
	 */
	public static X509Certificate readCertificateFromPem(String pem)
			throws IOException, CertificateException {
		String cert64;
		cert64 = pem.substring(
				pem.lastIndexOf("-----BEGIN CERTIFICATE-----") + 27,
				pem.lastIndexOf("-----END CERTIFICATE-----"));
		X509Certificate certificate;
		CertificateFactory cf;
		cf = CertificateFactory.getInstance("X.509");
		certificate = (X509Certificate) cf
				.generateCertificate(new ByteArrayInputStream(Base64
						.decode(cert64)));
		return certificate;
	}

	/**
	 * Reads to the end in 256-character chunks and always closes the reader; an IOException gives
	 * "" and drops anything already read.
	 */
	public static String readText(InputStreamReader reader) {
		try {
			char buffer[] = new char[256];
			StringBuffer sb = new StringBuffer();
			while (true) {
				int len = reader.read(buffer);
				if (len == -1) {
					break;
				}
				sb.append(buffer, 0, len);
			}
			return sb.toString();
		} catch (IOException e) {
			return "";
		} finally {
			try {
				reader.close();
			} catch (IOException e1) {
			}
		}
	}
}
