// Stand-in for the installer framework: a product that another product requires.
package com.installshield.product;

public class SoftwareObjectReference extends ProductBean {
    private SoftwareObjectKey key = new SoftwareObjectKey();
    private String[] sources = new String[0];
    private int resolutionPreference;

    public SoftwareObjectKey getKey() { return key; }
    public void setKey(SoftwareObjectKey key) { this.key = key; }
    public String[] getSources() { return sources; }
    public void setSources(String[] sources) { this.sources = sources; }
    public int getResolutionPreference() { return resolutionPreference; }
    public void setResolutionPreference(int resolutionPreference) { this.resolutionPreference = resolutionPreference; }
}
