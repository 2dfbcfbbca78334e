// Stand-in for the installer framework: a product version; equal when the four numbers are.
package com.installshield.product;

public class SoftwareVersion {
    private String major;
    private String minor;
    private String update;
    private String maintenance;
    private String formatted;

    public String getMajor() { return major; }
    public void setMajor(String major) { this.major = major; }
    public String getMinor() { return minor; }
    public void setMinor(String minor) { this.minor = minor; }
    public String getUpdate() { return update; }
    public void setUpdate(String update) { this.update = update; }
    public String getMaintenance() { return maintenance; }
    public void setMaintenance(String maintenance) { this.maintenance = maintenance; }
    public String getFormatted() { return formatted; }
    public void setFormatted(String formatted) { this.formatted = formatted; }

    private String numbers() {
        return major + "." + minor + "." + update + "." + maintenance;
    }

    public boolean equals(Object obj) {
        return obj instanceof SoftwareVersion && numbers().equals(((SoftwareVersion) obj).numbers());
    }

    public int hashCode() {
        return numbers().hashCode();
    }
}
