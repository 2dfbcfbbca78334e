// Stand-in for the installer framework: the platform part of the bean that finds a JVM.
package com.installshield.product.actions;

public abstract class JVMResolutionExtra {
    private String bundledJVMArguments;

    public void setBundledJVMArguments(String bundledJVMArguments) {
        this.bundledJVMArguments = bundledJVMArguments;
    }

    public String getBundledJVMArguments() {
        return bundledJVMArguments;
    }

    protected abstract String getJVMKeyImpl();

    protected abstract String getPlatformIdImpl();
}
