// Stand-in for the host's CAM_AAA SDK: the members the provider overrides, and init, which the host calls.
package com.cognos.CAM_AAA.authentication;

public interface INamespaceTrustedSignonProvider extends IBaseClass {

    void init(INamespaceConfiguration aNamespaceConfiguration) throws UnrecoverableException;

    void destroy();

    String getNamespaceFormat();

    void setNamespaceFormat(String aNamespaceFormat) throws UnrecoverableException;

    String[] getCapabilities();

    void processLogonRequest(ITrustedSignonRequest aTrustedSignonRequest) throws UnrecoverableException;
}
