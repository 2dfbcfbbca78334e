// Stand-in for the installer framework: Unix permission bits as file attributes; each bit is its own attribute.
package com.installshield.wizard.platform.common.util;

import com.installshield.util.FileAttributes;

public class GenericUnixFileAttributes {

    public static FileAttributes getAttributeObject(String file, int mode) {
        FileAttributes attrs = new FileAttributes();
        attrs.setAttributeState(mode & 07777, true);
        return attrs;
    }

    public static int getMode(FileAttributes attrs) {
        int mode = 0;
        for (int bit = 1; bit <= 04000; bit <<= 1) {
            if (attrs.isAttributeSet(bit)) {
                mode |= bit;
            }
        }
        return mode;
    }
}
