/*
 * Describes a website by name, domain, image URL and one login URL, and defines equality against
 * other websites or asset groups by field comparison.
 */
package com.ixvafen.passwordbox.model;

import com.ixvafen.api.vX.models.wrapper.AssetGroup;

import java.io.Serializable;

/**
 * A domain, typically with a start page and a login page.
 *
 */
public final class Website implements Serializable {
    /**
     * Both placeholders hold only empty strings, so equals treats them as equal to each other and
     * to any other all-empty Website.
     */
    public static final Website DUMMY_WEBSITE_MORE = new Website();
    public static final Website DUMMY_WEBSITE_ADD = new Website();

    private final String name;
    private final String originalDomain;
    private final String imageURL;
    private final String loginURL;

    private Website() {
        this("", "", "");
    }

    public Website(final String name, final String originalDomain, final String imageURL) {
        this(name, originalDomain, imageURL, "");
    }

    public Website(final String name, final String originalDomain, final String imageURL, final String loginURLs) {
        this.name = name;
        this.originalDomain = originalDomain;
        this.imageURL = imageURL;

        // Get the first URL of the space-separated list, if any
        final String[] loginURLsArray = (loginURLs == null ? "" : loginURLs).split(" ");
        // split drops trailing empty strings, so only input made of spaces gives an empty array;
        // "a b" yields "a", a leading space yields "", and null or "" yields "".
        if (loginURLsArray.length > 0) {
            this.loginURL = loginURLsArray[0];
        } else {
            this.loginURL = "";
        }
    }

    public final String getLoginURL() {
        return loginURL;
    }

    public final String getOriginalDomain() {
        return originalDomain;
    }

    public final String getName() {
        return name;
    }

    public final String getImageURL() {
        return imageURL;
    }

    @Override
    public final boolean equals(Object o) {
        // Another Website matches only when all four of its fields are non-null and equal to
        // these; an AssetGroup matches when its domain equals this domain.
        if (o instanceof Website) {
            if (((Website) o).getOriginalDomain() != null && ((Website) o).getOriginalDomain().equals(originalDomain)
                && ((Website) o).getImageURL() != null && ((Website) o).getImageURL().equals(imageURL)
                && ((Website) o).getLoginURL() != null && ((Website) o).getLoginURL().equals(loginURL)
                && ((Website) o).getName() != null && ((Website) o).getName().equals(name)) {
                return true;
            }
        } else if (o instanceof AssetGroup) {
            if (((AssetGroup) o).domain != null && ((AssetGroup) o).domain.equals(originalDomain)) {
                return true;
            }
        }
        // Anything else falls back to identity comparison.
        return super.equals(o);
    }
}
