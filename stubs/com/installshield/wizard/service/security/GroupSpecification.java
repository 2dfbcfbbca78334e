// Stand-in for the installer framework: the group a security service is asked to create.
package com.installshield.wizard.service.security;

public class GroupSpecification {
    private final String groupName;

    public GroupSpecification(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }
}
