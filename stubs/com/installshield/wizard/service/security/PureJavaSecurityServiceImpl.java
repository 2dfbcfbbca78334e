// Stand-in for the installer framework: the security service that platform packs extend.
package com.installshield.wizard.service.security;

import com.installshield.wizard.service.AbstractServiceImplementor;

public class PureJavaSecurityServiceImpl extends AbstractServiceImplementor {
}
