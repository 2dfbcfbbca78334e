// Stand-in for the installer framework: a product's identity; equal on UID and version, the instance aside.
package com.installshield.product;

public class SoftwareObjectKey {
    private String uid;
    private SoftwareVersion version = new SoftwareVersion();
    private int instance = 1;

    public String getUID() { return uid; }
    public void setUID(String uid) { this.uid = uid; }
    public SoftwareVersion getVersion() { return version; }
    public void setVersion(SoftwareVersion version) { this.version = version; }
    public int getInstance() { return instance; }
    public void setInstance(int instance) { this.instance = instance; }

    public boolean equals(Object obj) {
        if (!(obj instanceof SoftwareObjectKey)) {
            return false;
        }
        SoftwareObjectKey other = (SoftwareObjectKey) obj;
        return String.valueOf(uid).equals(String.valueOf(other.uid)) && version.equals(other.version);
    }

    public boolean equalsWithInstance(SoftwareObjectKey other) {
        return equals(other) && instance == other.instance;
    }

    public int hashCode() {
        return String.valueOf(uid).hashCode() + version.hashCode();
    }
}
