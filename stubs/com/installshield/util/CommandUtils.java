// Stand-in for the installer framework: runs a command and waits for it.
package com.installshield.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CommandUtils {

    public static CommandResult executeCommand(String command, String[] args) throws IOException, InterruptedException {
        String[] cmd = new String[args.length + 1];
        cmd[0] = command;
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process proc = new ProcessBuilder(cmd).redirectOutput(new File("/dev/null")).start();
        ByteArrayOutputStream stderr = new ByteArrayOutputStream();
        InputStream in = proc.getErrorStream();
        com.installshield.boot.CoreFileUtils.copy(in, stderr);
        in.close();
        return new CommandResult(proc.waitFor(), stderr.toString());
    }
}
