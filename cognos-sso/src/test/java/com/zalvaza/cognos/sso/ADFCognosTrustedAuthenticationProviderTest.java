/*
 * Runs ADFCognosTrustedAuthenticationProvider against the stub host types. Each test writes a
 * theiaAuth.properties file under a fresh temporary install folder and calls init with a
 * NamespaceConfiguration that points there. The tests then check the namespace description, how
 * processLogonRequest turns the encrypted header names and values into environment variables and
 * reroutes the request, which property files make init fail, and where the log lines land.
 */
package com.zalvaza.cognos.sso;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.LogFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cognos.CAM_AAA.authentication.INamespaceTrustedSignonProvider;
import com.cognos.CAM_AAA.authentication.UnrecoverableException;
import com.zalvaza.adfcore.encryption.DesEncryptor;

import stubs.host.NamespaceConfiguration;
import stubs.host.TrustedSignonRequest;

class ADFCognosTrustedAuthenticationProviderTest {

    /**
     * Its pass phrase equals the encryption.passCode that initProvider writes, which the
     * decryption test relies on to see the plain header names and values come back.
     */
    private static final DesEncryptor ENCRYPTOR = new DesEncryptor("TestPassCode");

    /**
     * JUnit makes a new empty folder for each test, so every test's configuration folder starts
     * with no properties file.
     */
    @TempDir
    File installLocation;

    /**
     * Writes the strip list "email, userid" and DEBUG logging next to the given target namespace
     * and the shared pass code, then inits a provider whose namespace id is "theia", the same word
     * the properties file name starts with.
     */
    private ADFCognosTrustedAuthenticationProvider initProvider(String aTargetNamespace) throws Exception {
        File configuration = new File(installLocation, "configuration");
        configuration.mkdirs();
        Files.write(new File(configuration, "theiaAuth.properties").toPath(), ("target.namespace.id=" + aTargetNamespace
                + "\nencryption.passCode=TestPassCode\nstrip.domain.prefix.list=email, userid\nlogging.level=DEBUG\n").getBytes());

        ADFCognosTrustedAuthenticationProvider provider = new ADFCognosTrustedAuthenticationProvider();
        provider.init(new NamespaceConfiguration("theia", "Theia", Locale.CANADA, installLocation.getPath()));
        return provider;
    }

    /**
     * Every item gets its own encrypted entry, in order, so position i of "headerNames" pairs with
     * position i of "values"; only the "namespace" credential stays plain. The two arrays may
     * differ in length on purpose, as in the mismatch test.
     */
    private static TrustedSignonRequest request(String[] aHeaderNames, String[] aValues) {
        TrustedSignonRequest request = new TrustedSignonRequest();
        request.addCredential("namespace", "theia");
        for (String headerName : aHeaderNames) {
            request.addCredential("headerNames", ENCRYPTOR.encryptString(headerName));
        }
        for (String value : aValues) {
            request.addCredential("values", ENCRYPTOR.encryptString(value));
        }
        return request;
    }

    @Test
    void initDescribesTheNamespace() throws Exception {
        ADFCognosTrustedAuthenticationProvider provider = initProvider("ldap");

        assertEquals("theia", provider.getObjectID());
        assertEquals("Theia", provider.getName(Locale.CANADA));
        assertArrayEquals(new String[] { "caseSensitive", "contains", "equals", "sort", "startsWith", "endsWith" },
                provider.getCapabilities());
    }

    @Test
    void processLogonRequestSetsDecryptedHeadersAndStripsListedDomain() throws Exception {
        TrustedSignonRequest request = request(new String[] { "userid", "role" },
                new String[] { "DOMAIN\\jdoe", "DOMAIN\\admins" });

        initProvider("ldap").processLogonRequest(request);

        // "userid" is in the strip list, so "DOMAIN\\jdoe" becomes "jdoe"; "role" is not, so
        // "DOMAIN\\admins" stays whole.
        Map<String, String> expected = new LinkedHashMap<String, String>();
        expected.put("userid", "jdoe");
        expected.put("role", "DOMAIN\\admins");
        assertEquals(expected, request.trustedEnvVars);
        assertEquals(expected, request.envVars);
        // The request is routed to the target namespace from the properties file, and every
        // credential is removed, the plain "namespace" one included.
        assertEquals("ldap", request.namespaceID);
        assertEquals(Collections.emptyMap(), request.credentials);
    }

    @Test
    void processLogonRequestFailsWhenHeaderNamesAndValuesDoNotMatch() throws Exception {
        ADFCognosTrustedAuthenticationProvider provider = initProvider("ldap");

        // A mismatch fails either way: two names with one value, and one name with no values at
        // all.
        assertThrows(UnrecoverableException.class, () -> provider
                .processLogonRequest(request(new String[] { "userid", "role" }, new String[] { "jdoe" })));
        assertThrows(UnrecoverableException.class,
                () -> provider.processLogonRequest(request(new String[] { "userid" }, new String[0])));
    }

    @Test
    void initFailsWithoutUsablePropertiesFile() throws Exception {
        new File("../logs").mkdirs();
        NamespaceConfiguration configuration = new NamespaceConfiguration("theia", "Theia", Locale.CANADA,
                installLocation.getPath());

        // No properties file exists yet, so init has to fail.
        assertThrows(UnrecoverableException.class, () -> new ADFCognosTrustedAuthenticationProvider().init(configuration));

        File properties = new File(installLocation, "configuration/theiaAuth.properties");
        properties.getParentFile().mkdirs();
        // A file that has the target namespace but no pass code must still fail.
        Files.write(properties.toPath(), "target.namespace.id=ldap\n".getBytes());
        assertThrows(UnrecoverableException.class, () -> new ADFCognosTrustedAuthenticationProvider().init(configuration));

        Files.write(properties.toPath(), "encryption.passCode=TestPassCode\nstrip.domain.prefix.list=C:\\users\n".getBytes());
        assertThrows(UnrecoverableException.class, () -> new ADFCognosTrustedAuthenticationProvider().init(configuration));
    }

    @Test
    void initUnderLog4j2WritesTheLogFile() throws Exception {
        // A new name on every run means the assertion can only match a line this run wrote, even
        // when the shared log file still holds earlier output.
        String targetNamespace = "log4j2-" + System.nanoTime();
        initProvider(targetNamespace);

        // The log file lives in ../logs relative to the working directory, not in the temporary
        // folder, so it outlasts each test.
        String log = new String(Files.readAllBytes(new File("../logs/theia_tap.log").toPath()));
        assertTrue(log.contains("[targetNamespace:" + targetNamespace + "]"), log);
    }

    @Test
    void configureLoggingFallsBackWithoutLog4j() throws Exception {
        new File("../logs").mkdirs();
        // Deleting the file first means the later read only succeeds if configureLogging wrote it
        // again.
        new File("../logs/theia_tap_fatal.log").delete();
        URL[] urls = { ADFCognosTrustedAuthenticationProvider.class.getProtectionDomain().getCodeSource().getLocation(),
                INamespaceTrustedSignonProvider.class.getProtectionDomain().getCodeSource().getLocation(),
                LogFactory.class.getProtectionDomain().getCodeSource().getLocation() };
        // With a null parent the loader sees only these three code sources and the bootstrap
        // classes, so no Log4j class on the test class path can be found through it.
        URLClassLoader withoutLog4j = new URLClassLoader(urls, null);

        // Reflection reaches the copy of the class loaded by that loader; a direct call would use
        // the normally loaded class, which does see Log4j.
        withoutLog4j.loadClass(ADFCognosTrustedAuthenticationProvider.class.getName())
                .getMethod("configureLogging", String.class, String.class, String.class)
                .invoke(null, "DEBUG", "com.zalvaza", "zalvazaInternal");

        String log = new String(Files.readAllBytes(new File("../logs/theia_tap_fatal.log").toPath()));
        assertTrue(log.contains("no log class could be found"), log);
    }
}
