package as.arc.aivideos.passcodelock;

import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {
    /**
     * Given string to MD5 hash string.
     *
     * @param string
     *            the string to MD5 hash
     * @return MD5 hash string
     */
    public static String getMd5Hash(String string) {
        final String TAG = "MD5";
        String md5 = null;
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] b = digest.digest(string.getBytes());
            md5 = new BigInteger(1, b).toString(16);
            while (md5.length() < 32) {
                md5 = "0" + md5;
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }

        return md5;
    }
}
