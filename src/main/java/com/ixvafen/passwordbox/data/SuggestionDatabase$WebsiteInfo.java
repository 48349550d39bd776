/*
 * Carries login URL, logo URL and original domain, each starting as empty.
 */
package com.ixvafen.passwordbox.data;

public class SuggestionDatabase$WebsiteInfo {
    public String loginUrl = "";
    public String logoUrl = "";
    public String originalDomain = "";
}
