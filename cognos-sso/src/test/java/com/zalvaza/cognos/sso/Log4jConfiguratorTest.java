/*
 * Checks that Log4jConfigurator.configureLogging, given a level, a package prefix, a name and a
 * file path, makes a Log4j 1.x logger below that package write its DEBUG lines into the file.
 */
package com.zalvaza.cognos.sso;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Log4jConfiguratorTest {

    @TempDir
    File logFolder;

    @Test
    void loggerUnderConfiguredPackageWritesToTheFile() throws Exception {
        File logFile = new File(logFolder, "theia_tap.log");

        Log4jConfigurator.configureLogging("DEBUG", "org.example.custom", "test", logFile.getPath());
        Logger.getLogger("org.example.custom.Child").debug("log4j 1.x line");

        String log = new String(Files.readAllBytes(logFile.toPath()));
        assertTrue(log.contains("log4j 1.x line"), log);
    }
}
