package com.ixvafen.autofiller.rest;

/**
 * Query key for batched signature searches.
 */
public class SignatureSearchDTO {

    String packageName;
    /**
     * -1 stays in place when no version code is given, as with the two-argument constructor.
     */
    int versionCode = -1;
    String distinctDeviceId;

    public SignatureSearchDTO() {}

    public SignatureSearchDTO(String packageName, int versionCode, String distinctDeviceId) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.distinctDeviceId = distinctDeviceId;
    }

    /**
     * Searches by package alone and leaves versionCode at -1.
     */
    public SignatureSearchDTO(String packageName, String distinctDeviceId) {
        this.packageName = packageName;
        this.distinctDeviceId = distinctDeviceId;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getDistinctDeviceId() {
        return distinctDeviceId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setDistinctDeviceId(String distinctDeviceId) {
        this.distinctDeviceId = distinctDeviceId;
    }
}
