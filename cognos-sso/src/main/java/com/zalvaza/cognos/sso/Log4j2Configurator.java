/*
 * Adds a size-rolled log file appender to the running log4j2 configuration and routes the base
 * package, plus each comma-separated custom package, to it at the given level. The appender is
 * built, started and registered first. Then each package's logger config is found or created and
 * given the level and the appender. updateLoggers at the end makes the changes reach loggers that
 * already exist.
 */
package com.zalvaza.cognos.sso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.LogFactory;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.CompositeTriggeringPolicy;
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.appender.rolling.TriggeringPolicy;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;

public class Log4j2Configurator {
    public static void configureLogging(String aLogLevel, String aCustomPackages, String aNamespace, String aFileName) {

        // The running context's configuration is changed in place rather than replaced, so
        // appenders and loggers already configured stay.
        LoggerContext loggerContext = (LoggerContext) LogManager.getContext(false);
        Configuration config = loggerContext.getConfiguration();

        PatternLayout patternLayout = PatternLayout.newBuilder().withConfiguration(config)
                .withPattern("%d{ISO8601} %-5p [%c{1}] %m%n").build();

        String appenderName = "ZalvazaCAPAutoConfigAppender_" + aNamespace;

        // Keeps up to seven numbered archives, where a higher index is the newer file, and
        // compresses them at gzip level 9.
        DefaultRolloverStrategy strategy = DefaultRolloverStrategy.newBuilder().withMax("7").withMin("1")
                .withFileIndex("max").withConfig(config).withCompressionLevelStr("9").build();

        RollingFileAppender.Builder builder = RollingFileAppender.newBuilder();
        builder.setName(appenderName);
        builder.withFileName(aFileName);
        // The .gz suffix on the pattern makes the strategy compress each archive on rollover.
        builder.withFilePattern(aFileName + "-%d{MM-dd-yy}-%i.log.gz");
        builder.withPolicy(CompositeTriggeringPolicy
                .createPolicy(new TriggeringPolicy[] { SizeBasedTriggeringPolicy.createPolicy("100 MB") }));
        builder.withStrategy(strategy);
        builder.setLayout(patternLayout);
        builder.setConfiguration(config);

        RollingFileAppender v2appender = builder.build();

        // Started before it is added, so it is ready when loggers begin writing to it.
        v2appender.start();

        config.addAppender(v2appender);

        List<String> packageNames = new ArrayList<String>();

        packageNames.add("com.zalvaza");

        // Null or empty adds nothing. Otherwise each comma entry is trimmed, so "a, b" adds a and
        // b; empty entries and repeats of com.zalvaza are kept and processed again.
        if (aCustomPackages != null && !aCustomPackages.equals("")) {
            String[] packages = aCustomPackages.split(",");

            for (int count = 0; count < packages.length; count++) {
                String aPackage = packages[count].trim();
                packageNames.add(aPackage);
            }
        }

        Iterator<String> packageNameIter = packageNames.iterator();
        while (packageNameIter.hasNext()) {
            String curPackageName = packageNameIter.next();
            // getLoggerConfig returns the nearest configured ancestor, ultimately the root, when
            // the package has no config of its own, which is why the name is compared next.
            LoggerConfig loggerConfig = config.getLoggerConfig(curPackageName);

            // Create a dedicated logger config when the package has none of its own
            if (!loggerConfig.getName().equals(curPackageName)) {
                AppenderRef ref = AppenderRef.createAppenderRef(appenderName, null, null);
                AppenderRef[] refs = new AppenderRef[] { ref };

                // Additivity is true, so events also reach ancestor appenders. Level.getLevel
                // gives null for an unknown name, but the level is set again below with toLevel,
                // which falls back to DEBUG.
                loggerConfig = LoggerConfig.createLogger(false, Level.getLevel(aLogLevel), curPackageName, "true", refs,
                        null, config, null);
                config.addLogger(curPackageName, loggerConfig);
            }
            loggerConfig.setLevel(Level.toLevel(aLogLevel));
            // Also added to configs that already existed, so a package with its own config writes
            // to this file too.
            loggerConfig.addAppender(v2appender, null, null);
        }

        loggerContext.updateLoggers();
        LogFactory.getLog(Log4j2Configurator.class).debug("Using log4j2 framework.");
    }
}
