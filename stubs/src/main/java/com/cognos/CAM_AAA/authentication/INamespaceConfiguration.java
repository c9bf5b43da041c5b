// Stand-in for the host's CAM_AAA SDK: only the members the provider calls.
package com.cognos.CAM_AAA.authentication;

import java.util.Locale;

public interface INamespaceConfiguration {

    String getID();

    String getDisplayName();

    Locale getServerLocale();

    String getInstallLocation();
}
