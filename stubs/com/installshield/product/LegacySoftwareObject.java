// Stand-in for the installer framework: an installed product as the legacy registry keeps it.
package com.installshield.product;

public interface LegacySoftwareObject extends SoftwareObject {
}
