// Stand-in for the installer framework: a service that removes files once the installer has exited.
package com.installshield.util;

public interface LockedFilesHandler {
    void deleteFilesAfterExit();
}
