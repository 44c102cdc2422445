/*
 * Returns the MD5 digest of the string's default-charset bytes as lowercase hex via HexHelper, or
 * null if the platform lacks MD5.
 */
package quavebex.sk.tvklan.io;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    public static String getHashString(String data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return HexHelper.toString(digest.digest(data.getBytes())).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
