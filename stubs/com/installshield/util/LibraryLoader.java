// Stand-in for the installer framework: loads a native library from a resource URL.
package com.installshield.util;

import com.installshield.boot.CoreFileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class LibraryLoader {

    public static void loadLibrary(URL url) throws IOException {
        if (url == null) {
            throw new IOException("native library not found");
        }
        System.load(CoreFileUtils.createTempFile(url, new File(url.getPath()).getName()));
    }
}
