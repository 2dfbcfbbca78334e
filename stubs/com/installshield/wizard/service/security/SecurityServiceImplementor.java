// Stand-in for the installer framework: marks a security service implementor.
package com.installshield.wizard.service.security;

public interface SecurityServiceImplementor {
}
