/*
 * Sets the root logback level and attaches a new file appender to the root logger, so from this
 * call on every logger that inherits from root also writes into debug.log in the given folder.
 */
package org.torrovo.mgmt.apps.controllers;

import java.io.File;

import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;

/**
 * Raises the log level and writes the log into a file of the reports folder.
 */
public class LogController {

	public void enableDebugMode(String folder, Level level) {
		LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();

		PatternLayoutEncoder encoder = new PatternLayoutEncoder();
		encoder.setContext(context);
		encoder.setPattern("%d{HH:mm:ss.SSS} %-5level %logger{36} - %msg%n");
		encoder.start();

		FileAppender<ILoggingEvent> appender = new FileAppender<>();
		appender.setContext(context);
		appender.setFile(folder + File.separator + "debug.log");
		appender.setEncoder(encoder);
		appender.start();

		Logger root = context.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
		root.setLevel(level);
		// The appender is added next to the root's existing appenders, so console or other output
		// goes on as before, and the level set just above decides which events reach all of them.
		root.addAppender(appender);
	}
}
