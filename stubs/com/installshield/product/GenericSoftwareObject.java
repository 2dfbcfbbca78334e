// Stand-in for the installer framework: an installed product as a plain bean.
package com.installshield.product;

import java.util.Dictionary;
import java.util.Hashtable;

public class GenericSoftwareObject extends ProductBean implements SoftwareObject {
    private String name;
    private String description;
    private String vendor;
    private String vendorWebsite;
    private String productNumber;
    private String installLocation;
    private String[] sources = new String[0];
    private SoftwareObjectReference[] required = new SoftwareObjectReference[0];
    private SoftwareObjectKey[] parents = new SoftwareObjectKey[0];
    private SoftwareVersion[] compatibleVersions = new SoftwareVersion[0];
    private boolean publiclyShareable;
    private String uninstaller;
    private int installStatus;
    private SoftwareObjectKey key = new SoftwareObjectKey();
    private final Hashtable extendedProperties = new Hashtable();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getVendor() { return vendor; }
    public void setVendor(String vendor) { this.vendor = vendor; }
    public String getVendorWebsite() { return vendorWebsite; }
    public void setVendorWebsite(String vendorWebsite) { this.vendorWebsite = vendorWebsite; }
    public String getProductNumber() { return productNumber; }
    public void setProductNumber(String productNumber) { this.productNumber = productNumber; }
    public String getInstallLocation() { return installLocation; }
    public void setInstallLocation(String installLocation) { this.installLocation = installLocation; }
    public String[] getSources() { return sources; }
    public void setSources(String[] sources) { this.sources = sources; }
    public SoftwareObjectReference[] getRequired() { return required; }
    public void setRequired(SoftwareObjectReference[] required) { this.required = required; }
    public SoftwareObjectKey[] getParents() { return parents; }
    public void setParents(SoftwareObjectKey[] parents) { this.parents = parents; }
    public SoftwareVersion[] getCompatibleVersions() { return compatibleVersions; }
    public void setCompatibleVersions(SoftwareVersion[] compatibleVersions) { this.compatibleVersions = compatibleVersions; }
    public boolean isPubliclyShareable() { return publiclyShareable; }
    public void setPubliclyShareable(boolean publiclyShareable) { this.publiclyShareable = publiclyShareable; }
    public String getUninstaller() { return uninstaller; }
    public void setUninstaller(String uninstaller) { this.uninstaller = uninstaller; }
    public int getInstallStatus() { return installStatus; }
    public void setInstallStatus(int installStatus) { this.installStatus = installStatus; }
    public SoftwareObjectKey getKey() { return key; }
    public void setKey(SoftwareObjectKey key) { this.key = key; }

    public Dictionary getExtendedProperties() {
        return extendedProperties;
    }
}
