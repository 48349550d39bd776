package com.ixvafen.passwordbox.data;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.ixvafen.passwordbox.R;
import com.ixvafen.passwordbox.tools.PBLog;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Maps app package names to domains, read once from R.xml.packages when this class is constructed.
 */
@Singleton
@Deprecated
public class PackageDomains {
    private static final String TAG = PackageDomains.class.getSimpleName();
    private final Context context;
    private final Map<String, PackageDomains$PackageDomain> packageMap;

    @Inject
    public PackageDomains(Context context) {
        this.context = context;
        packageMap = new HashMap<String, PackageDomains$PackageDomain>();
        loadPackageMap();
    }

    private void loadPackageMap() {
        XmlResourceParser xmlParser = null;
        try {
            xmlParser = context.getResources().getXml(R.xml.packages);
            if (xmlParser != null) {
                // Moves past the start-of-document event before the tag loop.
                xmlParser.next();
                int eventType = xmlParser.getEventType();
                while (eventType != XmlResourceParser.END_DOCUMENT) {
                    // Only "package" tags count, matched case-insensitively. Missing name or url
                    // attributes are stored as null, and missing flags default to false.
                    if (eventType == XmlResourceParser.START_TAG && xmlParser.getName().equalsIgnoreCase("package")) {
                        String packageName = xmlParser.getAttributeValue(null, "name");
                        String domain = xmlParser.getAttributeValue(null, "url");

                        PackageDomains$PackageDomain packageDomain = new PackageDomains$PackageDomain(domain);
                        packageDomain.setSecondary(xmlParser.getAttributeBooleanValue(null, "secondary", false));
                        packageDomain.setConfirm(xmlParser.getAttributeBooleanValue(null, "confirm", false));

                        // If a package name appears twice, the later entry replaces the earlier
                        // one.
                        packageMap.put(packageName, packageDomain);
                    }
                    eventType = xmlParser.next();
                }
            }
        } catch (Exception e) {
            // Any parse error stops loading. Entries read before the error stay in the map.
            PBLog.error();
        } finally {
            if (xmlParser != null) {
                xmlParser.close();
            }
        }
    }

    /**
     * @param packageName The package name of the activity currently opened on the device
     * @return A root domain of the activity, or {@code null} if it was not found
     */
    public String getDomain(String packageName) {
        PBLog.debug();

        // first match, return domain
        if (packageMap.containsKey(packageName)) {
            // Can still return null when the package is listed but has no url attribute.
            return packageMap.get(packageName).domain;
        }

        return null;
    }

    /**
     * @param packageName The package name of the activity to verify
     * @return {@code true} if the activity is found it the list of supported package
     */
    public boolean isAppSupported(String packageName) {
        return packageMap.containsKey(packageName);
    }

    /**
     * @param packageName The package name of the activity to verify
     * @return {@code true} if the activity is in the confirm supported package list
     */
    public boolean isConfirmType(String packageName) {
        PackageDomains$PackageDomain packageDomain = packageMap.get(packageName);
        return packageDomain != null && packageDomain.isConfirm;
    }

    /**
     * Returns the package matching the domain; otherwise returns null.
     * Packages with secondary flag set are ignored.
     */
    public String getPackage(String domain) {
        for (Map.Entry<String, PackageDomains$PackageDomain> entry : packageMap.entrySet()) {
            // Entries without a domain are skipped: contains(null) throws, and contains("") is
            // true for every string.
            // Matching is by substring, so "mail.example.com" matches an entry "example.com".
            // HashMap order is unspecified, so when several entries match, which one wins is not
            // defined.
            if (entry.getValue().domain != null && !"".equals(entry.getValue().domain) && domain != null && domain.contains(entry.getValue().domain) && !entry.getValue().isSecondary) {
                return entry.getKey();
            }
        }

        return null;
    }
}
