package com.ixvafen.utils.ecma;

/**
 * Escapes text for use inside an ECMAScript string literal, whichever quote delimits it. Letters,
 * digits and spaces are kept; every other UTF-16 unit becomes a \\uXXXX escape, so quotes,
 * backslashes, line terminators and the percent sign of javascript: URLs never reach the script
 * as such.
 */
public final class EcmaEscaper {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private EcmaEscaper() {
    }

    /**
     * Returns null for null.
     */
    public static String escape(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ') {
                out.append(c);
            } else {
                out.append("\\u")
                        .append(HEX[(c >> 12) & 0xF])
                        .append(HEX[(c >> 8) & 0xF])
                        .append(HEX[(c >> 4) & 0xF])
                        .append(HEX[c & 0xF]);
            }
        }
        return out.toString();
    }
}
