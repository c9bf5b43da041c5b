// Stand-in for the host's CAM_AAA SDK: only the members the provider calls.
package com.cognos.CAM_AAA.authentication;

public interface ITrustedSignonRequest {

    void setNamespaceID(String aNamespaceID);

    String[] getCredentialValue(String aName);

    void removeCredential(String aName);

    void addTrustedEnvVar(String aName, String aValue);

    void removeTrustedEnvVar(String aName);

    void addEnvVar(String aName, String aValue);

    void removeEnvVar(String aName);
}
