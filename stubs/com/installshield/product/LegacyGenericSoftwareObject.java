// Stand-in for the installer framework: the plain bean of a legacy registry product.
package com.installshield.product;

public class LegacyGenericSoftwareObject extends GenericSoftwareObject implements LegacySoftwareObject {
}
