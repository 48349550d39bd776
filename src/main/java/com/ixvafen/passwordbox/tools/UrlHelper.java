package com.ixvafen.passwordbox.tools;

import android.text.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlHelper {
	private static final String TAG = UrlHelper.class.getSimpleName();

	private static String urlRegex = "^(https?|ftp|javascript)://[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].+)?/?$";
	private static Pattern urlPattern;
	public static Pattern domainPattern = Pattern.compile("[^\\.\\/]+\\.([^\\.\\/]{2,3}\\.[^\\.\\/]{2,3}|[^\\.\\/]+)$");

	/**
	 * This function roughly determines whether a string is a URL or not,
	 * judging only by common prefixes and suffixes.
	 * @param url the string to evaluation as a URL
	 * @return a boolean which is whether the string is a URL
	 */
	public static boolean isUrl(String url) {
		return (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("www.")) || url.startsWith("ftp://")
				|| url.endsWith(".com") || url.endsWith(".net") || url.endsWith(".org");
	}

	/**
	 * Validates a URL format
	 * @param url the string to evaluate as a URL
	 * @return a boolean which is whether the string is an invalid format URL
	 */
	public static boolean isInvalidUrl(String url) {
		// Null or empty input counts as invalid.
		if(!TextUtils.isEmpty(url)) {
			// The regex requires a scheme, so bare input like "example.com" is prefixed first.
			url = addHttpPrefix(url);
			// Compiled on first use and then reused.
			if(urlPattern == null) {
				urlPattern = Pattern.compile(urlRegex);
			}
			// Lowercased because the regex only accepts lowercase host characters.
			return !urlPattern.matcher(url.toLowerCase()).matches();
		}
		return true;
	}

	/**
	 * Adds the supported http+s formatting to a domain
	 * @param url the url to modify if necessary
	 * @return the modified url
	 */
	public static String addHttpPrefix(String url) {
		if(!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("ftp://") && !url.startsWith("javascript:")) {
			return "http://" + url;
		}
		return url;
	}

	/**
	 * Strip the http+s protocol, a leading "www." and a trailing slash from URLs.
	 * @param url the url to strip
	 * @return the stripped url
	 */
	public static String stripScheme(String url) {
		if (url.startsWith("http://")) {
			url = url.replaceFirst("http://", "");
		}
		if (url.startsWith("https://")) {
			url = url.replaceFirst("https://", "");
		}
		if (url.startsWith("www.")){
			url = url.replaceFirst("www.", "");
		}
		if (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		return url;
	}

	/**
	 * Attempts to parse a domain name from the URL of a website. For example
	 * https://developer.android.com returns android.com. This function uses
	 * heuristic analysis to skip routing subdomains in front of the domain.
	 * @param url the url to get the Domain from
	 * @return the domain name
	 */
	public static String getDomain(String url) {
		String domain = getHost2(url);

		// matches() anchors the whole string, so an already short domain is kept as is; hosts
		// without a dot, like "localhost", are also returned unchanged.
		if(!domain.matches("[^\\.\\/]+\\.([^\\.\\/]{2,3}\\.[^\\.\\/]{2,3}|[^\\.\\/]+)") && domain.length() > 3 && domain.contains(".") &&
			domain.replaceFirst("^[^:]+\\/\\/", "").split("\\/").length > 0) {
			Matcher m = domainPattern.matcher(domain);
			if(m.find()) {
				domain = m.group();
			}
		}
		return domain;
	}

	/**
	 * gets the host of a URL without a leading "www."
	 * @param url the URL to parse
	 * @return the host of the URL, or the stripped URL if no host can be parsed
	 */
	public static String getHost2(String url) {
		String oUrl = stripScheme(url);
		String result = oUrl;
		try {
			String host = new URI("http://" + oUrl).getHost();
			if (host != null) {
				if (host.startsWith("www.")) {
					result = host.substring(4);
				} else {
					result = host;
				}
			}
		} catch (URISyntaxException e) {
			// On a parse failure the stripped string is returned.
			PBLog.logException(e);
		}
		return result;
	}
}
