// Stand-in for the installer framework: what a command run by CommandUtils ended with.
package com.installshield.util;

public class CommandResult {
    private final int exitCode;
    private final String stderr;

    CommandResult(int exitCode, String stderr) {
        this.exitCode = exitCode;
        this.stderr = stderr;
    }

    public int getExitCode() {
        return exitCode;
    }

    public String getStderr() {
        return stderr;
    }
}
