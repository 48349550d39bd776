/*
 * Returns the SHA-1 digest of a string as 40 lowercase hex characters, encoding the text as
 * ISO-8859-1 first.
 */
package com.ixvafen.passwordbox.tools;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AeSimpleSHA1 {
    public static String sha1Hex(String clearString) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
        messageDigest.update(clearString.getBytes("iso-8859-1"), 0, clearString.length());
        byte[] hash = messageDigest.digest();

        StringBuilder hashBuilder = new StringBuilder();
        for (byte b : hash) {
            // The mask drops the sign bits. Byte -1 becomes int 0xFFFFFFFF, >>> 4 leaves
            // 0x0FFFFFFF, and & 0x0F gives 15, so 'f'. The low nibble likewise gives 'f', yielding
            // "ff".
            hashBuilder.append(saltedNum(b >>> 4 & 0x0F))
                .append(saltedNum(b & 0x0F));
        }

        return hashBuilder.toString();
    }

    // Converts a nibble (0-15) to its lowercase hexadecimal digit
    private static char saltedNum(int n) {
        if (n >= 0 && n <= 9) {
            return (char) (n + 48);
        } else {
            return (char) (n - 10 + 97);
        }
    }
}
