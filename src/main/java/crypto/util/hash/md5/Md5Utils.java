/*
 * Produces MD5 hex digests of strings, the form DownloadProgressTest expects for the icon cache
 * file's name.
 */
package crypto.util.hash.md5;

import java.security.MessageDigest;

public class Md5Utils {

    /**
     * @return the 32-character lower-case hex MD5 of the string's UTF-8 bytes
     */
    public static String string2MD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking and two-digit padding keep each byte at two characters, e.g. 0x0a gives
                // 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
