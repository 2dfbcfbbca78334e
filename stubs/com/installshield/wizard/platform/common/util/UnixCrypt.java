// Stand-in for the installer framework: traditional Unix crypt, handed on to commons-codec.
package com.installshield.wizard.platform.common.util;

import java.security.SecureRandom;

public class UnixCrypt {
    private static final String saltChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789./";
    private static final SecureRandom random = new SecureRandom();

    public static String getRandomSalt() {
        return "" + saltChars.charAt(random.nextInt(saltChars.length())) + saltChars.charAt(random.nextInt(saltChars.length()));
    }

    public static String crypt(String salt, String password) {
        return org.apache.commons.codec.digest.UnixCrypt.crypt(password, salt);
    }
}
