// Stand-in for the installer framework: marks a system utility service implementor.
package com.installshield.wizard.service.system;

public interface SystemUtilServiceImplementor {
}
