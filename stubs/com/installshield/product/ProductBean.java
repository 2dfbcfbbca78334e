// Stand-in for the installer framework: the bean behind a product tree node.
package com.installshield.product;

public class ProductBean {
    private String displayName;
    private boolean active = true;

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
}
