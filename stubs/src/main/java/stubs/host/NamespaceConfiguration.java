// Stand-in for the host's namespace configuration: holds what it is given.
package stubs.host;

import java.util.Locale;

import com.cognos.CAM_AAA.authentication.INamespaceConfiguration;

public class NamespaceConfiguration implements INamespaceConfiguration {

    private final String id;
    private final String displayName;
    private final Locale serverLocale;
    private final String installLocation;

    public NamespaceConfiguration(String aID, String aDisplayName, Locale aServerLocale, String aInstallLocation) {
        this.id = aID;
        this.displayName = aDisplayName;
        this.serverLocale = aServerLocale;
        this.installLocation = aInstallLocation;
    }

    public String getID() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Locale getServerLocale() {
        return serverLocale;
    }

    public String getInstallLocation() {
        return installLocation;
    }
}
