/*
 * Hashes a string's bytes, taken in the platform default charset, with SHA-256 and returns the
 * HexHelper rendering in lower case.
 */
package quavebex.sk.tvklan.io;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA_256 {
    public static String getHashString(String data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return HexHelper.toString(digest.digest(data.getBytes())).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Callers get null rather than an exception when the SHA-256 algorithm is unavailable.
            return null;
        }
    }
}
