/*
 * Reads a mount table file into three parallel vectors, with one entry for each accepted line, and
 * answers queries by index. Callers set the file name and call load before using any getter. Index
 * i means the same mount in getMountPoint, getFstype and getOptions because load appends to all
 * three vectors together. Reloading replaces the earlier contents rather than adding to them.
 */
package com.installshield.wizard.platform.solaris.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The mount table (/etc/mnttab): one line a mount, holding the special device, the mount point,
 * the file system type and its options separated by commas. An index past the last mount throws
 * ArrayIndexOutOfBoundsException.
 */
public class MountedFileSystemTable {
    /**
     * Null until setFilename is called, and load then fails when it builds the FileReader.
     */
    private String filename;
    /**
     * Parallel to fstypes and options: the element at each index describes one mount.
     */
    private Vector mountPoints = new Vector();
    private Vector fstypes = new Vector();
    private Vector options = new Vector();

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void load() throws IOException {
        // The vectors are cleared before the file is opened, so a load that fails on a missing
        // file leaves the table empty.
        mountPoints.removeAllElements();
        fstypes.removeAllElements();
        options.removeAllElements();

        BufferedReader in = new BufferedReader(new FileReader(filename));
        try {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                StringTokenizer fields = new StringTokenizer(line);
                // Skips lines with fewer than four whitespace-separated fields, and comment lines;
                // "# a b c" is skipped. Fields after the fourth are ignored.
                if (fields.countTokens() < 4 || line.trim().startsWith("#")) {
                    continue;
                }
                // The special device is read only to move past it; it is not kept.
                fields.nextToken(); // special
                mountPoints.addElement(fields.nextToken());
                fstypes.addElement(fields.nextToken());
                options.addElement(fields.nextToken());
            }
        } finally {
            // Closes the reader even when readLine throws.
            in.close();
        }
    }

    /**
     * Returns a new array of every mount point in file order; it is empty before the first load.
     */
    public String[] getMountPoint() {
        String[] result = new String[mountPoints.size()];
        mountPoints.copyInto(result);
        return result;
    }

    public String getMountPoint(int i) {
        return (String) mountPoints.elementAt(i);
    }

    public String getFstype(int i) {
        return (String) fstypes.elementAt(i);
    }

    public String[] getOptions(int i) {
        // Splits the stored option field on commas, so "rw,intr,largefiles" gives
        // {"rw","intr","largefiles"}. StringTokenizer drops empty tokens, so "rw,,ro" gives two.
        StringTokenizer tokens = new StringTokenizer((String) options.elementAt(i), ",");
        String[] result = new String[tokens.countTokens()];
        for (int j = 0; j < result.length; j++) {
            result[j] = tokens.nextToken();
        }
        return result;
    }
}
