// Stand-in for the host's part: loads a provider by class name, inits it, describes its namespace and
// passes it one sign-on request.
// Usage: Host PROVIDER_CLASS NAMESPACE_ID DISPLAY_NAME INSTALL_LOCATION [name=value ...]
package stubs.host;

import java.util.Arrays;
import java.util.Locale;

import com.cognos.CAM_AAA.authentication.INamespaceTrustedSignonProvider;
import com.cognos.CAM_AAA.authentication.UnrecoverableException;

public class Host {

    public static void main(String[] args) throws Exception {
        INamespaceTrustedSignonProvider provider = (INamespaceTrustedSignonProvider) Class.forName(args[0])
                .getDeclaredConstructor().newInstance();
        Locale serverLocale = Locale.getDefault();
        TrustedSignonRequest request = new TrustedSignonRequest();
        for (int count = 4; count < args.length; count++) {
            int equals = args[count].indexOf('=');
            request.addCredential(args[count].substring(0, equals), args[count].substring(equals + 1));
        }
        try {
            provider.init(new NamespaceConfiguration(args[1], args[2], serverLocale, args[3]));
            System.out.println("Object ID: " + provider.getObjectID());
            System.out.println("Name: " + provider.getName(serverLocale));
            System.out.println("Name locales: " + Arrays.toString(provider.getAvailableNameLocales()));
            System.out.println("Capabilities: " + Arrays.toString(provider.getCapabilities()));

            provider.processLogonRequest(request);
            System.out.println("Routed to namespace: " + request.namespaceID);
            System.out.println("Trusted environment variables: " + request.trustedEnvVars);
            System.out.println("Environment variables: " + request.envVars);
            System.out.println("Credentials left: " + request.credentials);
        } catch (UnrecoverableException e) {
            System.err.println("UnrecoverableException: " + e.getCaption());
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }
}
