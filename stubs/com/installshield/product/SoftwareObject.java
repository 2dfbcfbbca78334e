// Stand-in for the installer framework: what a registry reads of an installed product.
package com.installshield.product;

public interface SoftwareObject {
    String getName();
    String getDisplayName();
    String getDescription();
    String getVendor();
    String getVendorWebsite();
    String getProductNumber();
    String getInstallLocation();
    String[] getSources();
    SoftwareObjectReference[] getRequired();
    SoftwareObjectKey[] getParents();
    SoftwareVersion[] getCompatibleVersions();
    boolean isPubliclyShareable();
    String getUninstaller();
    boolean isActive();
    int getInstallStatus();
    SoftwareObjectKey getKey();
}
