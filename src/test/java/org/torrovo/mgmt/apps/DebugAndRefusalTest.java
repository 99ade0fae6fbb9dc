/*
 * Covers debug logging, skipped inputs, the help text and refused command lines. Two tests run in
 * process through ToolRun; the others start Main in a child JVM so its exit status and console
 * output can be checked.
 */
package org.torrovo.mgmt.apps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.torrovo.mgmt.apps.ToolRun.folder;
import static org.torrovo.mgmt.apps.ToolRun.map;
import static org.torrovo.mgmt.apps.ToolRun.output;
import static org.torrovo.mgmt.apps.ToolRun.report;
import static org.torrovo.mgmt.apps.ToolRun.run;
import static org.torrovo.mgmt.apps.ToolRun.write;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;
import org.torrovo.mgmt.apps.utils.AppProperties;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

class DebugAndRefusalTest {

	@TempDir
	Path dir;

	@Test
	void verboseDebugWritesALogFileAndListsLinesWithUnreadableBytes() throws Exception {
		Path in = Files.createDirectories(dir.resolve("in"));
		// The first line holds byte 0xff, which is not valid UTF-8; the report is expected to list
		// it as index 1, and the line fine is not listed.
		Files.write(in.resolve("x.log"), new byte[] { 'o', 'k', ' ', (byte) 0xff, '\n', 'f', 'i', 'n', 'e', '\n' });

		Path out;
		try {
			// -dbv raises the root logger for the run, so the finally block sets it back to INFO
			// to keep later tests in the same JVM from logging at trace level.
			out = run(dir.resolve("out"), "-i", in.toString(), "-dbv");
		} finally {
			((Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).setLevel(Level.INFO);
		}

		String report = report(out);
		assertTrue(report.contains("Lines with skipped characters: 1\nIndexes of lines with skipped characters (first 100 entries): [1]"));
		assertTrue(report.contains("Duration of obfuscation: 0 seconds"));
		// The debug log is written into the reports folder and contains trace-level events.
		assertTrue(Files.readString(folder(out, "reports-").resolve("debug.log")).contains(" TRACE "));
	}

	@Test
	void missingTracesAreSkippedAndMissingPatternFilesStopTheRun() throws Exception {
		String in = write(dir, "in/x.log", "at 10.0.0.1\n").getParent().toString();
		String missing = dir.resolve("missing").toString();

		// A missing input path next to an existing one is skipped, but a run whose only input is
		// missing, or whose -r file is missing, throws IllegalArgumentException.
		Path out = run(dir.resolve("out"), "-i", missing, in);

		assertEquals("at " + map(out).get("10.0.0.1") + "\n", output(out, "in/x.log"));
		assertThrows(IllegalArgumentException.class, () -> run(dir.resolve("none"), "-i", missing));
		assertThrows(IllegalArgumentException.class, () -> run(dir.resolve("regex"), "-i", in, "-r", missing));
	}

	/** Starts Main in its own JVM, as the jar does, in the temporary folder. */
	private String main(int expectedExit, String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "org.torrovo.mgmt.apps.main.Main"));
		command.addAll(Arrays.asList(args));
		// The child runs in the temporary folder with stderr merged into stdout, so the assertion
		// message shows everything Main printed; reading all output before waitFor keeps the child
		// from stalling on a full pipe.
		Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		assertEquals(expectedExit, process.waitFor(), output);
		return output;
	}

	@Test
	void helpNamesTheJarThatTheBuildMakes() throws Exception {
		Properties properties = new AppProperties().loadAppProperties().getProp();
		String name = properties.getProperty("obf_tool_name");
		String version = properties.getProperty("obf_tool_version");

		// -h exits with status 1 and names the jar from the tool name and version properties; the
		// pom.xml check ties those properties to the build's artifactId and version.
		assertTrue(main(1, "-h").contains("java -jar " + name + "-" + version + "-jar-with-dependencies.jar"));
		String pom = Files.readString(Paths.get("pom.xml"));
		assertTrue(pom.contains("<artifactId>" + name + "</artifactId>\n    <version>" + version + "</version>"));
	}

	@Test
	void refusedCommandsExitWithStatusOneAndObfuscateNothing() throws Exception {
		String in = write(dir, "in/x.log", "at 10.0.0.1\n").getParent().toString();
		String conf = write(dir, "conf.yml", "file_list: []\n").toString();

		// Each refused command exits with 1: no -i, an unknown application, -d with no other
		// pattern source, and -a together with -c.
		assertTrue(main(1, "-s", in).contains("Trace file(s) -i is mandatory"));
		assertTrue(main(1, "-i", in, "-a", "Nope").contains("Application must be one of the following"));
		assertTrue(main(1, "-i", in, "-d").contains("it is necessary to give one of the following input options"));
		assertTrue(main(1, "-i", in, "-a", "OSV", "-c", conf)
				.contains("If configuration file (-c) is provided the application name flag (-a) cannot be used."));
		// No refused run may leave a map file or report anywhere in the temporary folder.
		try (Stream<Path> written = Files.walk(dir)) {
			assertFalse(written.anyMatch(f -> f.toString().endsWith(".map.txt") || f.getFileName().toString().equals("report.txt")));
		}
	}
}
