/*
 * Starts image loads into an ImageView through Ion, either from a given URL or from a favicon URL
 * built from a page's domain. Both loads share the loading, error and animation resources. Each
 * method returns false without starting a load when its URL fails URI parsing, and true once the
 * load is requested.
 */
package com.ixvafen.passwordbox.ui.image;

import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.tools.UrlHelper;

import java.net.URI;
import java.net.URLEncoder;

public class IonToolkit {
    public static boolean loadImage(ImageView view, String url) {

        // URI.create throws IllegalArgumentException for a string that is not a valid URI, which
        // turns into the false result.
        try {
            // validate
            URI.create(url);
        } catch (IllegalArgumentException e1) {
            return false;
        }

        Ion.with(view)
            .placeholder(R.drawable.image_loading)
            .error(R.drawable.image_load_error)
            .animateLoad(R.anim.spin_animation)
            .animateIn(R.anim.fade_in)
            .load(url);
        return true;
    }

    public static boolean loadFavIcon(ImageView view, String url) {
        // reduce the url to its domain
        String domain = UrlHelper.getDomain(url);
        try {
            // Encoding makes the domain fit as a query value, e.g. a space becomes a plus sign; if
            // encoding throws, the unencoded domain is used.
            domain = URLEncoder.encode(domain, "UTF-8");
        } catch (Exception e) {}

        final String faviconUrl =
                String.format("https://plus.google.com/_/favicon?domain=%1$s", domain);
        try {
            // validate
            URI.create(faviconUrl);
        } catch (IllegalArgumentException e1) {
            return false;
        }

        // Unlike loadImage, this load reports to FavIconFutureCallback, which may replace the
        // arrived image with the no-favicon placeholder.
        Ion.with(view)
            .placeholder(R.drawable.image_loading)
            .error(R.drawable.image_load_error)
            .animateLoad(R.anim.spin_animation)
            .animateIn(R.anim.fade_in)
            .load(faviconUrl)
            .setCallback(new FavIconFutureCallback());

        return true;
    }
}
