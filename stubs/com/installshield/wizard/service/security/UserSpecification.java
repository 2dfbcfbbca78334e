// Stand-in for the installer framework: the user a security service is asked to create.
package com.installshield.wizard.service.security;

public class UserSpecification {
    private final String userName;
    private final String password;

    public UserSpecification(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
