package com.installshield.wizard.platform.solaris.extra;

/**
 * The Solaris package name (PKG) of a product, kept in its extended properties under
 * <code>solaris_pkginfo</code>.
 */
public class SolarisPkginfoExtra {
    private String pkg;

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }
}
