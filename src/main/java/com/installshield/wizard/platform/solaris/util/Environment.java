package com.installshield.wizard.platform.solaris.util;

import java.util.Hashtable;

/**
 * The environment variables of this process: those it was started with, as changed during this
 * session.
 */
public class Environment {
    // names set during this session, with their values
    private static final Hashtable set = new Hashtable();
    // names deleted during this session, each mapped to itself
    private static final Hashtable deleted = new Hashtable();

    public static String getProcessEnvironmentVariable(String name) {
        if (deleted.containsKey(name)) {
            return null;
        }
        String value = (String) set.get(name);
        return value != null ? value : System.getenv(name);
    }

    public static void setProcessEnvironmentVariable(String name, String value) {
        deleted.remove(name);
        set.put(name, value);
    }

    public static void deleteProcessEnvironmentVariable(String name) {
        set.remove(name);
        deleted.put(name, name);
    }
}
