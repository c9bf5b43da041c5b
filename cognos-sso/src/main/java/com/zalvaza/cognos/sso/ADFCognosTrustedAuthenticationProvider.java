/*
 * Acts as a trusted-signon namespace that takes paired, encrypted header names and values from a
 * signon request and decrypts them. It optionally removes a domain prefix from chosen headers,
 * puts each pair back on the request as both a trusted and an ordinary environment variable, and
 * routes the request to a configured namespace. init must run first. It reads theiaAuth.properties
 * from the install's configuration directory, which supplies the target namespace, pass phrase,
 * strip list and log level, and then sets up logging, which assigns the shared static logger that
 * the other methods use. The remaining overrides report identity data gathered during init.
 */
package com.zalvaza.cognos.sso;

import com.cognos.CAM_AAA.authentication.IBaseClass;
import com.cognos.CAM_AAA.authentication.INamespaceConfiguration;
import com.cognos.CAM_AAA.authentication.INamespaceTrustedSignonProvider;
import com.cognos.CAM_AAA.authentication.ITrustedSignonRequest;
import com.cognos.CAM_AAA.authentication.UnrecoverableException;
import com.zalvaza.adfcore.encryption.DesEncryptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ADFCognosTrustedAuthenticationProvider implements INamespaceTrustedSignonProvider {

    /**
     * Stays null until configureLogging runs, so every method that logs without a null check
     * depends on init having completed that step first.
     */
    private static Log logger;

    // Classes used to detect which logging framework is available.
    private static final String LOG4J_CLASS = "org.apache.log4j.RollingFileAppender";
    private static final String LOG4J2_CLASS = "org.apache.logging.log4j.core.appender.RollingFileAppender";

    private String objectID;
    private Locale serverLocale;
    /**
     * Display names keyed by locale, created lazily by addName, so the map is null until init
     * calls addName.
     */
    private HashMap<Locale, String> names;
    private String[] capabilities;
    private String namespaceFormat;

    private Properties properties = new Properties();

    private String targetNamespace;
    private String encryptionPassPhrase;
    /**
     * Header names whose decrypted values lose everything up to the first backslash; init replaces
     * this with the fixed-size list parsed from the properties file.
     */
    private List<String> stripDomainPrefixHeaderList = new ArrayList<String>();

    private static final String HEADER_NAMES = "headerNames";
    private static final String VALUES = "values";

    @Override
    public void processLogonRequest(ITrustedSignonRequest aTrustedSignonRequest) throws UnrecoverableException {
        logger.debug("Processing SSO request.");
        logger.debug("Target namespace [" + targetNamespace + "]");

        // A new encryptor is built for each request from the pass phrase that init read.
        DesEncryptor encryptor = new DesEncryptor(encryptionPassPhrase);

        // Route the request to the targeted namespace
        aTrustedSignonRequest.setNamespaceID(targetNamespace);

        aTrustedSignonRequest.removeCredential("namespace");

        String[] encryptedHeaderNames = aTrustedSignonRequest.getCredentialValue(HEADER_NAMES);
        String[] encryptedValues = aTrustedSignonRequest.getCredentialValue(VALUES);

        logger.debug("# Encrypted Header Names: [" + (encryptedHeaderNames == null ? "0" : encryptedHeaderNames.length)
                + "], # Encrypted Values: [" + (encryptedValues == null ? "0" : encryptedValues.length) + "]");

        // The two arrays are paired by index, so both must be present and equal in length; for
        // example 3 names with 2 values, or a missing values credential, fails the whole signon
        // instead of pairing the wrong entries.
        if (encryptedHeaderNames != null && encryptedValues != null
                && encryptedHeaderNames.length == encryptedValues.length) {
            String decryptedHeaderName;
            String decryptedHeaderValue;

            for (int count = 0; count < encryptedHeaderNames.length; count++) {
                decryptedHeaderName = encryptor.decryptString(encryptedHeaderNames[count]);
                decryptedHeaderValue = encryptor.decryptString(encryptedValues[count]);

                // For example, with name uid in the strip list and the value DOM\jdoe, the
                // variable uid is set to jdoe.
                decryptedHeaderValue = stripDomainPrefix(decryptedHeaderName, decryptedHeaderValue);

                logger.debug("Setting value pair [" + decryptedHeaderName + "][" + decryptedHeaderValue + "]");

                addTrustedEnvVar(aTrustedSignonRequest, decryptedHeaderName, decryptedHeaderValue);
            }
            // These removals run only after every pair has been copied; if a decryption throws,
            // the encrypted credentials stay on the request.
            aTrustedSignonRequest.removeCredential(HEADER_NAMES);
            aTrustedSignonRequest.removeCredential(VALUES);

        } else {
            throw new UnrecoverableException("Failed Cognos SSO",
                    "Header names and values on ADF SSO request don't match, failing SSO attempt.");
        }

    }

    /**
     * Returns the text after the first backslash when the header name is in the strip list, and
     * otherwise returns the value unchanged. For example, A\B\C gives B\C, and a value with no
     * backslash comes back as is. The name match is exact and case-sensitive, since List.contains
     * uses equals.
     */
    private String stripDomainPrefix(String aHeaderName, String aHeaderValue) {
        logger.debug("Checking if header : [" + aHeaderName + "] is in " + stripDomainPrefixHeaderList);
        if (stripDomainPrefixHeaderList.contains(aHeaderName)) {
            logger.debug("Stripping domain from [" + aHeaderValue + "]");
            int backSlashIndex = aHeaderValue.indexOf("\\");
            if (backSlashIndex > -1) {
                return aHeaderValue.substring(backSlashIndex + 1);
            }
        }
        return aHeaderValue;
    }

    /**
     * Adds the key and corresponding value as a trusted variable and normal
     * variable. If a variable with the same name exists it's replaced.
     */
    private void addTrustedEnvVar(ITrustedSignonRequest aTrustedSignonRequest, String aHeaderName, String aValue) {

        // Removing first means a header name repeated within one request ends with the value of
        // its last pair.
        aTrustedSignonRequest.removeTrustedEnvVar(aHeaderName);
        aTrustedSignonRequest.addTrustedEnvVar(aHeaderName, aValue);

        // Also set as a regular environment variable
        aTrustedSignonRequest.removeEnvVar(aHeaderName);
        aTrustedSignonRequest.addEnvVar(aHeaderName, aValue);
    }

    public void init(INamespaceConfiguration aNamespaceConfiguration) throws UnrecoverableException {
        // A fixed set of six capabilities, reported as is by getCapabilities.
        capabilities = new String[6];
        capabilities[0] = "caseSensitive";
        capabilities[1] = "contains";
        capabilities[2] = "equals";
        capabilities[3] = "sort";
        capabilities[4] = "startsWith";
        capabilities[5] = "endsWith";
        this.objectID = aNamespaceConfiguration.getID();
        this.serverLocale = aNamespaceConfiguration.getServerLocale();
        this.namespaceFormat = "http://developer.cognos.com/schemas/CAM/AAANamespaceFormat/2/";

        this.addName(this.serverLocale, aNamespaceConfiguration.getDisplayName());

        // The properties file is resolved under the configuration directory of the install
        // location reported by the namespace configuration.
        String configPath = aNamespaceConfiguration.getInstallLocation() + "/configuration";

        File configFile = new File(configPath, "theiaAuth.properties");

        try {
            URL configFileUrl = configFile.toURI().toURL();
            try (InputStream in = configFileUrl.openStream()) {
                properties.load(in);
            }

            // A missing target.namespace.id falls back to default, and trim drops stray whitespace
            // from the file.
            targetNamespace = properties.getProperty("target.namespace.id", "default").trim();
            // A missing pass phrase aborts init through the IOException handler below, with the
            // file path in the message.
            if (!properties.containsKey("encryption.passCode")) {
                throw new IOException("encryption.passCode is not set in " + configFile);
            }
            encryptionPassPhrase = properties.getProperty("encryption.passCode").trim();
            // Splits on commas with any surrounding spaces, so uid , email yields [uid, email]. An
            // absent or blank property yields a one-element list holding an empty string, which
            // matches only an empty header name.
            stripDomainPrefixHeaderList = Arrays
                    .asList(properties.getProperty("strip.domain.prefix.list", "").trim().split("\\s*,\\s*"));

            // Logging is set up only after the file has been read, so errors above this line
            // happen while logger may still be null; the level defaults to DEBUG.
            ADFCognosTrustedAuthenticationProvider
                    .configureLogging(properties.getProperty("logging.level", "DEBUG"), "com.zalvaza", "zalvazaInternal");

            logger.info("Loaded TAP properties [targetNamespace:" + targetNamespace
                    + "][encryptionPassCode:***][stripDomainPrefixHeaderList:" + stripDomainPrefixHeaderList + "]");

        } catch (IOException e) {
            // Logging is not configured yet when the file cannot be read
            if (logger != null) {
                logger.error("Error reading properties file.", e);
            } else {
                fallBackLogError("Error reading properties file.", e);
            }
            throw new UnrecoverableException("Error loading Trusted Authentication Provider configuration file.",
                    e.toString());
        } catch (Throwable t) {
            // Any other failure, including one while configuring logging, goes to the fallback
            // file. Both handlers rethrow as UnrecoverableException, so the final info line runs
            // only on success.
            fallBackLogError("Failed to init logging", t);
            throw new UnrecoverableException("Failed to init Trusted Authentication Provider.", t.toString());
        }

        logger.info("Trusted Signon Loaded.");
    }

    /**
     * Writes the message and the optional stack trace to a fixed path relative to the working
     * directory. The stream is opened without append, so each call replaces the earlier contents.
     * Being static synchronized, concurrent calls write one at a time.
     */
    private synchronized static void fallBackLogError(String message, Throwable t) {
        try {
            PrintStream errOut = new PrintStream(new FileOutputStream("../logs/theia_tap_fatal.log"));

            errOut.println(message);
            if (t != null) {
                t.printStackTrace(errOut);
            }
            errOut.close();

        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Configures logging for the given packages, using log4j2 when available
     * and falling back to log4j otherwise.
     */
    public static void configureLogging(String aLogLevel, String aCustomLogPackages, String aNamespace) {
        // Relative to the process working directory, like the fallback file.
        String fileName = "../logs/theia_tap.log";

        if (isClassAvailable(LOG4J2_CLASS)) { // log4j2 is preferred when both are present
            Log4j2Configurator.configureLogging(aLogLevel, aCustomLogPackages, aNamespace, fileName);
        } else if (isClassAvailable(LOG4J_CLASS)) {
            Log4jConfigurator.configureLogging(aLogLevel, aCustomLogPackages, aNamespace, fileName);
        } else {
            // With neither framework present no appender is attached, but a logger is still
            // obtained below through commons-logging's own discovery.
            fallBackLogError("TAP log configuration failed as no log class could be found.", null);
        }

        // Obtain the logger now that logging is configured.
        logger = LogFactory.getLog(ADFCognosTrustedAuthenticationProvider.class);
    }

    private static boolean isClassAvailable(String aLogClass) {
        try {
            // Class.forName also initialises the class, and catching Throwable treats linkage
            // errors as well as ClassNotFoundException as absence.
            Class.forName(aLogClass);
        } catch (Throwable t) {
            return false;
        }
        return true;
    }

    @Override
    public String getNamespaceFormat() {
        return namespaceFormat;
    }

    @Override
    public void setNamespaceFormat(String aNamespaceFormat) throws UnrecoverableException {
        this.namespaceFormat = aNamespaceFormat;
    }

    @Override
    public void destroy() {
    }

    @Override
    public String[] getCapabilities() {
        return this.capabilities;
    }

    @Override
    public String getDescription(Locale aLocale) {
        return null;
    }

    @Override
    public Locale[] getAvailableDescriptionLocales() {
        return null;
    }

    @Override
    public IBaseClass[] getAncestors() {
        return null;
    }

    @Override
    public boolean getHasChildren() {
        return false;
    }

    @Override
    public String getName(Locale aLocale) {
        // Exact locale match only, so a locale that differs from the server locale in country or
        // variant gets null.
        return this.names.get(aLocale);
    }

    public void addName(Locale aLocale, String aDisplayName) {
        if (this.names == null) {
            this.names = new HashMap<Locale, String>();
        }

        this.names.put(aLocale, aDisplayName);
    }

    @Override
    public Locale[] getAvailableNameLocales() {
        // Returns null rather than an empty array when no name was ever added.
        Locale[] nativeLocales = null;

        if (this.names != null) {
            Set<Locale> keySet = this.names.keySet();
            nativeLocales = new Locale[keySet.size()];
            keySet.toArray(nativeLocales);
        }
        return nativeLocales;
    }

    @Override
    public String getObjectID() {
        return this.objectID;
    }
}
