// Stand-in for the host's CAM_AAA SDK: keeps both strings it is built with, so the host can print them.
package com.cognos.CAM_AAA.authentication;

public class UnrecoverableException extends Exception {

    private final String caption;

    public UnrecoverableException(String aCaption, String aMessage) {
        super(aMessage);
        this.caption = aCaption;
    }

    public String getCaption() {
        return caption;
    }
}
