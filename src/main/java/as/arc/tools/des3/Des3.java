package as.arc.tools.des3;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Triple DES (DESede/CBC/PKCS5Padding) with the app's fixed key, for the accounts and passwords
 * the app stores (user table) and is handed (launcher extras). Text in and out is UTF-8 / Base64.
 */
public class Des3 {

    private static final String SECRET = "aivideos-local-3des-key!"; // 24 bytes
    private static final byte[] IV = "aivideos".getBytes();       // 8 bytes
    private static final String TRANSFORMATION = "DESede/CBC/PKCS5Padding";
    private static final String ENCODING = "UTF-8";

    private static Key secretKey;

    /** Builds the key from the fixed secret (again each call; the secret never changes). */
    public static synchronized void createSecretKey() throws Exception {
        DESedeKeySpec spec = new DESedeKeySpec(SECRET.getBytes(ENCODING));
        secretKey = SecretKeyFactory.getInstance("DESede").generateSecret(spec);
    }

    /** Encrypts plain text; the result is Base64 text without line breaks. */
    public static String encode(String plainText) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(IV));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(ENCODING));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /** Decrypts Base64 text made by encode. Wrong or damaged text throws. */
    public static String decode(String encryptText) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(IV));
        byte[] decrypted = cipher.doFinal(Base64.decode(encryptText, Base64.DEFAULT));
        return new String(decrypted, ENCODING);
    }

    private static synchronized Key getKey() throws Exception {
        if (secretKey == null) {
            createSecretKey();
        }
        return secretKey;
    }
}
