// Stand-in for the installer framework: a set of file attribute bits.
package com.installshield.util;

public class FileAttributes {
    private int bits;

    public void setAttributeState(int bit, boolean on) {
        bits = on ? bits | bit : bits & ~bit;
    }

    public boolean isAttributeSet(int bit) {
        return (bits & bit) == bit;
    }
}
