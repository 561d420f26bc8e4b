/*
 * Keeps the signed-in user's account data in one shared instance and saves it to an AES-encrypted
 * file in the app's files directory. createNewUser wipes earlier data, derives the cipher
 * passphrase from a fixed string plus the device's ANDROID_ID, saves the new user and publishes it
 * as the instance. loadState rebuilds the same passphrase and reads the fields back in the order
 * saveState wrote them. A per-object lock covers each stream read or write, so one object never
 * saves and loads at the same time.
 */
package sk.quanenia.data;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import sk.quanenia.R;
import sk.quanenia.utils.FileUtil;

public class User {
    /**
     * Passphrase shared by saveState and loadState; createNewUser or loadState must set it in the
     * current process before saveState runs, or the key digest gets a null.
     */
    private static String key;

    public static final int numberOfDaysOfflineToReactivation = 30;
    public static int SDK_INT = Build.VERSION.SDK_INT;
    private static String KEY_STRING = "KEY_PLACEHOLDER";
    private static String dirName = "quanenia";
    /**
     * Path relative to context.getFilesDir(), so the saved file ends up at
     * "<filesDir>/files/usr.txt".
     */
    public static String filePath = File.separator + "files" + File.separator;
    public static String fileName = "usr.txt";
    private static final int BUFFER_SIZE = 8192;
    /**
     * Shared user, created lazily by getInstance and replaced by createNewUser or setInstance.
     */
    public static User instance = null;
    private static String TAG = "Services - ActivationService - User";

    private byte[] keyStoreBytes = null;
    private String keyStorePass = null;
    private Date lastPing = null;

    /**
     * -1 means no account: isLogged treats any value of 0 or below as not logged in.
     */
    private int userId = -1;
    private String mail = null;
    private String password = null;
    // Pass is not saved
    private String pass = null;
    private double credit = 0;
    private String selectedServer = null;
    private String lastUpdateDate = null;
    private int countryId = -1;


    /**
     * A per-object lock, so two different User objects do not block each other's file access.
     */
    private final Object lock = new Object();

    /**
     * Not written by saveState, so it is lost after a reload.
     */
    private String accountStatus = null;

    public User() {
    }

    public static void createNewUser(String mail, String password, int userId, String selectedServer,
                                     Context context, int devAccId, String accountStatus,
                                     double credit, int countryId) throws FileNotFoundException, IOException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException {
        // Clears the shared instance and the old data folder first; if saving later throws,
        // instance stays null.
        deleteApplicationDirectory();
        // Key material is the fixed prefix plus the device ANDROID_ID, so a file saved on one
        // device cannot be read with another device's ID.
        key = KEY_STRING + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // NEW USER
        User user = new User();
        user.mail = mail;
        user.password = password;
        user.userId = userId;
        user.lastPing = new Date();
        user.selectedServer = selectedServer;
        // The account status is kept in keyStorePass, which saveState writes, and not in
        // accountStatus, which it does not write.
        user.keyStorePass = accountStatus;
        user.credit = credit;
        user.countryId = countryId;

        // Saves before publishing, so instance is set only after the file was written.
        user.saveState(context);
        User.instance = user;
        user.writeLogs();
    }


    public static void deleteApplicationDirectory() {
        if (dirName == null) {
            throw new UnsupportedOperationException("dirName is not set!!!");
        }
        instance = null;
        // Only the folder name is passed; the helper resolves where the folder is.
        FileUtil.deleteFolder(dirName);
    }

    /**
     * Returns a folder named dirName on external storage when its root is writable, or else the
     * app-private folder from context.getDir.
     */
    public static File getWritableDir(Context context) {
        boolean mExternalStorageWriteable;
        // Checks if external storage is available for read and write
        if (Environment.getExternalStorageDirectory().canWrite()) {
            mExternalStorageWriteable = true;
        } else {
            mExternalStorageWriteable = false;
        }
        File retFile = null;
        if (!mExternalStorageWriteable) {
            retFile = context.getDir(dirName, Context.MODE_PRIVATE);
        } else {
            retFile = new File(Environment.getExternalStorageDirectory(), dirName);
        }
        return retFile;
    }

    public void saveState(Context context) throws FileNotFoundException, IOException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException {

        // mkdirs creates every parent folder and also a folder named usr.txt; delete then removes
        // that folder, or an earlier file, so FileOutputStream can create a fresh file.
        File f = new File(context.getFilesDir() + filePath + fileName);
        f.mkdirs();
        f.delete();
        synchronized (this.lock) {
            ObjectOutputStream outputStream = null;
            try {
                BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(f), BUFFER_SIZE);
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                // SHA-256 of the passphrase gives 32 bytes, an AES-256 key; loadState derives the
                // key in the same way.
                byte[] passwordKey = digest.digest(key.getBytes());

                SecretKey secretKey = new SecretKeySpec(passwordKey, "AES");
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                CipherOutputStream cos = new CipherOutputStream(os, cipher);
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                // Field order here is the file format: mail, password, userId, lastPing,
                // selectedServer, keyStorePass, credit, countryId; loadState must read in exactly
                // this order.
                outputStream = new ObjectOutputStream(cos);
                outputStream.writeObject(this.mail);
                outputStream.writeObject(this.password);
                outputStream.writeInt(this.userId);
                outputStream.writeObject(this.lastPing);
                outputStream.writeObject(this.selectedServer);
                outputStream.writeObject(this.keyStorePass);
                outputStream.writeDouble(this.credit);
                outputStream.writeInt(this.countryId);
                outputStream.flush();
            } finally {
                // Closing the chain closes the CipherOutputStream, which writes the final padded
                // block; without the close the file could not be decrypted.
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        }
    }

    public void loadState(Context context) throws FileNotFoundException, IOException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, OptionalDataException, ClassNotFoundException {
        synchronized (this.lock) {
            ObjectInputStream inputStream = null;
            try {
                // The passphrase is rebuilt here so a new process can load without createNewUser.
                key = KEY_STRING + Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                FileInputStream is = new FileInputStream(context.getFilesDir() + filePath + fileName);
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                byte[] passwordKey = digest.digest(key.getBytes());
                SecretKey secretKey = new SecretKeySpec(passwordKey, "AES");
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
                cipher.init(Cipher.DECRYPT_MODE, secretKey);
                CipherInputStream cis = new CipherInputStream(is, cipher);
                inputStream = new ObjectInputStream(cis);
                // Reads back in the order saveState wrote; a different order gives
                // ClassCastException or wrong values.
                this.mail = ((String) inputStream.readObject());
                this.password = ((String) inputStream.readObject());
                this.userId = inputStream.readInt();
                this.lastPing = (Date) inputStream.readObject();
                this.selectedServer = (String) inputStream.readObject();
                this.keyStorePass = (String) inputStream.readObject();
                this.credit = inputStream.readDouble();
                this.countryId = inputStream.readInt();
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        }

    }

    public void writeLogs(){
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }


    public double getCredit() {
        return credit;
    }

    public void setCredit(double credit) {
        this.credit = credit;
    }

    public String getSelectedServer() {
        return selectedServer;
    }

    /**
     * Falls back to the server that DataManager reports when the user has none stored.
     */
    public String getSelectedServer(Context context) {
        if (selectedServer == null) {
            DataManager dm = new DataManager(context);
            return dm.getActualServerToLower(context);
        } else {
            return selectedServer;
        }
    }

    public String getNiceSelectedServerString(Context context) {
        String[] servers = context.getResources().getStringArray(R.array.actions);

        return User.getInstance().getSelectedServer().equals("www.music-sk.example") ? servers[1] :
                User.getInstance().getSelectedServer().equals("www.music-cz.example") ?
                        servers[2] : User.getInstance().getSelectedServer().equals("www.music-eu.example") ?
                        servers[0] : "";
    }

    public void setSelectedServer(String selectedServer) {
        this.selectedServer = selectedServer;
    }


    public void setKeyStorePass(String accountStatus) {
        this.keyStorePass = accountStatus;
    }


    public void setUserId(int userId) {
        this.userId = userId;
    }


    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public int getUserId() {
        return userId;
    }

    public Date getLastPing() {
        return lastPing;
    }

    public void setLastPing(Date lastPing) {
        this.lastPing = lastPing;
    }

    public String getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(String lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public byte[] getKeyStoreBytes() {
        return keyStoreBytes;
    }

    public String getKeyStorePass() {
        return keyStorePass;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }

    public static User getInstance() {
        if (User.instance == null) {
            User.instance = new User();
        }
        return User.instance;
    }

    public static void setInstance(User instance) {
        User.instance = instance;
    }

    /**
     * True only for a positive userId, e.g. 5 gives true, and the default -1 gives false.
     */
    public boolean isLogged(){
        if(userId <=0){
            return false;
        }else{
            return true;
        }
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }
}
