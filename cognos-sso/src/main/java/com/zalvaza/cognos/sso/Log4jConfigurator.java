/*
 * Attaches one rolling file appender, shared by all listed packages, to the log4j 1.x loggers of
 * the base package and of each comma-separated custom package, and sets their level. Calling it
 * again with the same namespace replaces the earlier appender of that name on each package logger
 * instead of adding a second one.
 */
package com.zalvaza.cognos.sso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

public class Log4jConfigurator {

    public static void configureLogging(String aLogLevel, String aCustomPackages, String aNamespace, String aFileName) {
        List<String> packageNames = new ArrayList<String>();

        // Always include the base package
        packageNames.add("com.zalvaza");

        // Null or empty adds nothing; otherwise entries are trimmed, so "a, b" adds a and b.
        if (aCustomPackages != null && !aCustomPackages.equals("")) {
            String[] packages = aCustomPackages.split(",");

            for (int count = 0; count < packages.length; count++) {
                String aPackage = packages[count].trim();
                packageNames.add(aPackage);
            }
        }

        RollingFileAppender appender;

        Iterator<String> packageNameIter;

        try {

            Logger root = Logger.getRootLogger();

            // Append mode keeps existing log content. The constructor opens the file, so a bad
            // path reaches the IOException handler before any package logger is changed.
            appender = new RollingFileAppender(new PatternLayout("%d{ISO8601} %-5p [%c{1}] %m%n"), aFileName, true);

            String appenderName = "ZalvazaCAPAutoConfigAppender_" + aNamespace;

            appender.setName(appenderName);
            // About 10 MB per file with one backup, so at most two files exist.
            appender.setMaximumFileSize(10000000);
            appender.setMaxBackupIndex(1);

            packageNameIter = packageNames.iterator();

            // Update packages from which we want to get log statements
            while (packageNameIter.hasNext()) {
                String curPackageName = packageNameIter.next();

                Logger pkgLogger = root.getLoggerRepository().getLogger(curPackageName);
                pkgLogger.setLevel(Level.toLevel(aLogLevel));
                // Each call creates a new appender instance, so one with the same name from an
                // earlier call is closed to release its file. Removing by name before adding keeps
                // events from being written twice.
                Appender oldAppender = pkgLogger.getAppender(appenderName);
                if (oldAppender != null && oldAppender != appender) {
                    oldAppender.close();
                }
                pkgLogger.removeAppender(appenderName);
                pkgLogger.addAppender(appender);
            }

        } catch (IOException e) {
            System.err.println("Could not open CustomAuthenticationProvider.log, logging configuration failed.");
            e.printStackTrace();
        }
    }
}
