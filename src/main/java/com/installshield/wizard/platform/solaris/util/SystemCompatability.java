package com.installshield.wizard.platform.solaris.util;

/**
 * Tells how well the running system suits the Solaris services.
 */
public class SystemCompatability {
    private static final String[] x86Archs = { "x86", "i386", "i486", "i586", "i686", "amd64", "x86_64" };

    /**
     * Returns a score above 0 on SunOS / Solaris and 0 on any other system.
     */
    public static int getScore() {
        String os = System.getProperty("os.name", "");
        if (os.equalsIgnoreCase("SunOS") || os.equalsIgnoreCase("Solaris")) {
            return 100;
        }
        return 0;
    }

    public static boolean isX86System() {
        String arch = System.getProperty("os.arch", "");
        for (int i = 0; i < x86Archs.length; i++) {
            if (x86Archs[i].equalsIgnoreCase(arch)) {
                return true;
            }
        }
        return false;
    }
}
