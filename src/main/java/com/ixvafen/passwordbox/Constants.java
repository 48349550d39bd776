package com.ixvafen.passwordbox;

import java.util.regex.Pattern;

/**
 * Patterns shared by the screens.
 */
public final class Constants {

    private Constants() {
    }

    /**
     * An email address, as typed in the sign-up and invitation forms.
     */
    public static final Pattern EMAIL_PATTERN = Pattern.compile(
            "[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    /**
     * The address a password is shared with: an email address.
     */
    public static final Pattern SHAREE_ADDRESS_PATTERN = EMAIL_PATTERN;

    /**
     * The scheme and "www." that start a typed address; removing the match leaves the name shown
     * for it.
     */
    public static final Pattern QUERY_CLEANUP_PATTERN = Pattern.compile(
            "^(?:https?://)?(?:www\\.)?", Pattern.CASE_INSENSITIVE);

    /**
     * Matches at the start of typed text that is a web address (a host with a dot, optionally
     * after a scheme and "www."). The match is the scheme and "www." part: removing it leaves the
     * name of the site.
     */
    public static final Pattern URL_PATTERN = Pattern.compile(
            "^(?:[a-z][a-z0-9+.\\-]*://)?(?:www\\.)?(?=[^\\s/?#.]+(?:\\.[^\\s/?#.]+)+(?:[/?#:]|$))",
            Pattern.CASE_INSENSITIVE);

    /**
     * Same as URL_PATTERN: the prefix stripped from a typed host to name the new account.
     */
    public static final Pattern prefixPattern = URL_PATTERN;
}
