/*
 * Holds one domain string plus secondary and confirm flags, both false until their setters or the
 * public fields change them.
 */
package com.ixvafen.passwordbox.data;

class PackageDomains$PackageDomain {
    public final String domain;
    public boolean isSecondary = false;
    public boolean isConfirm = false;

    PackageDomains$PackageDomain(String domain) {
        this.domain = domain;
    }

    final void setSecondary(boolean secondary) {
        isSecondary = secondary;
    }

    final void setConfirm(boolean confirm) {
        isConfirm = confirm;
    }
}
