// Stand-in for the host's CAM_AAA SDK: only the members the provider overrides.
package com.cognos.CAM_AAA.authentication;

import java.util.Locale;

public interface IBaseClass {

    String getObjectID();

    String getName(Locale aLocale);

    Locale[] getAvailableNameLocales();

    String getDescription(Locale aLocale);

    Locale[] getAvailableDescriptionLocales();

    IBaseClass[] getAncestors();

    boolean getHasChildren();
}
