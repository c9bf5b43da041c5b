// Stand-in for the host's sign-on request: credentials as named lists of values, variables by name.
package stubs.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.cognos.CAM_AAA.authentication.ITrustedSignonRequest;

public class TrustedSignonRequest implements ITrustedSignonRequest {

    public final Map<String, List<String>> credentials = new LinkedHashMap<String, List<String>>();
    public final Map<String, String> trustedEnvVars = new LinkedHashMap<String, String>();
    public final Map<String, String> envVars = new LinkedHashMap<String, String>();
    public String namespaceID;

    public void addCredential(String aName, String aValue) {
        if (!credentials.containsKey(aName)) {
            credentials.put(aName, new ArrayList<String>());
        }
        credentials.get(aName).add(aValue);
    }

    public void setNamespaceID(String aNamespaceID) {
        this.namespaceID = aNamespaceID;
    }

    public String[] getCredentialValue(String aName) {
        List<String> values = credentials.get(aName);
        return values == null ? null : values.toArray(new String[values.size()]);
    }

    public void removeCredential(String aName) {
        credentials.remove(aName);
    }

    public void addTrustedEnvVar(String aName, String aValue) {
        trustedEnvVars.put(aName, aValue);
    }

    public void removeTrustedEnvVar(String aName) {
        trustedEnvVars.remove(aName);
    }

    public void addEnvVar(String aName, String aValue) {
        envVars.put(aName, aValue);
    }

    public void removeEnvVar(String aName) {
        envVars.remove(aName);
    }
}
