// Stand-in for the installer framework: temporary files that go when the JVM exits, and path helpers.
package com.installshield.boot;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Vector;

public class CoreFileUtils {
    private static final Vector tempFiles = new Vector();
    private static File runDir;

    static {
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                // the files still listed; one cleared from the list stays
                for (int i = tempFiles.size() - 1; i >= 0; i--) {
                    new File((String) tempFiles.elementAt(i)).delete();
                }
                // the run's folder goes last, and only once empty: a file kept for after the exit keeps it
                if (runDir != null) {
                    runDir.delete();
                }
            }
        });
    }

    /** The one folder of this run's temp files, made on first use. */
    private static synchronized File runDir() throws IOException {
        if (runDir == null) {
            runDir = Files.createTempDirectory("cfu").toFile();
        }
        return runDir;
    }

    public static String createTempFile() throws IOException {
        String path = File.createTempFile("cfu", ".tmp", runDir()).getAbsolutePath();
        tempFiles.addElement(path);
        return path;
    }

    public static String createTempFile(URL url, String name) throws IOException {
        File file = new File(runDir(), name);
        tempFiles.addElement(file.getAbsolutePath());
        // an earlier copy is unlinked, not overwritten: a library loaded from it stays mapped
        Files.deleteIfExists(file.toPath());
        InputStream in = url.openStream();
        OutputStream out = new FileOutputStream(file);
        try {
            copy(in, out);
        } finally {
            in.close();
            out.close();
        }
        return file.getAbsolutePath();
    }

    public static void clearTempFile(String path) {
        tempFiles.removeElement(path);
    }

    public static String getParent(String path) {
        return new File(path).getParent();
    }

    public static String appendSeparator(String path, String separator) {
        return path.endsWith(separator) ? path : path + separator;
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
    }
}
