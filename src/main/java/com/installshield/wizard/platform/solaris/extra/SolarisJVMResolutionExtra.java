/*
 * Supplies Solaris JVM resolution with the key "solaris", the SPARC platform id, and bundled JVM
 * arguments that the constructor sets on every new instance.
 */
package com.installshield.wizard.platform.solaris.extra;

import com.installshield.product.actions.JVMResolutionExtra;

/**
 * Provides Solaris-specific behavior to the <code>JVMResolutionBean</code>.
 *
 */
public class SolarisJVMResolutionExtra extends JVMResolutionExtra {
    
    public SolarisJVMResolutionExtra() {
        setBundledJVMArguments("-qq -o");
   }

    protected String getJVMKeyImpl() {
        return "solaris";
    }
    
    protected String getPlatformIdImpl() {
        return "solaris.platform.sparc";
    }
}
