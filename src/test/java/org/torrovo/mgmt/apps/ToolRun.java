/*
 * Test helper that runs the tool in process as Main would, after resetting the singletons, and
 * finds what a run wrote. A run writes into its -o folder: the map file ending in .map.txt sits
 * directly there, while output files and the report or debug log sit in subfolders found by name
 * prefix.
 */
package org.torrovo.mgmt.apps;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Stream;

import org.torrovo.mgmt.apps.pojos.SingletonInputLists;
import org.torrovo.mgmt.apps.pojos.SingletonMapHandler;
import org.torrovo.mgmt.apps.services.ParameterHandler;
import org.torrovo.mgmt.apps.services.ParameterParser;
import org.torrovo.mgmt.apps.utils.DebugLogger;
import org.torrovo.mgmt.apps.utils.ObfStatistic;
import org.torrovo.mgmt.apps.utils.Utils;

/** Runs the tool as Main does, with fresh run state, and reads what it wrote. */
final class ToolRun {

	private ToolRun() {
	}

	static Path run(Path out, String... args) throws Exception {
		// Singleton state survives between runs in one JVM, so without these resets patterns,
		// maps, counters and the debug flag from an earlier test would carry into the next.
		SingletonInputLists.getInstance().reset();
		SingletonInputLists.getInstance().setFilesNameObfuscation(false);
		SingletonMapHandler.getInstance().reset();
		ObfStatistic.getInstance().reset();
		DebugLogger.getInstance().setDebugEnabled(false);
		// -o and the folder are appended after the caller's arguments, so every run writes into
		// out.
		String[] withOutput = Arrays.copyOf(args, args.length + 2);
		withOutput[args.length] = "-o";
		withOutput[args.length + 1] = out.toString();
		new ParameterHandler(new ParameterParser(withOutput).execute()).executeParameters();
		return out;
	}

	static Path write(Path dir, String name, String content) throws IOException {
		Path file = dir.resolve(name);
		Files.createDirectories(file.getParent());
		return Files.writeString(file, content);
	}

	static Path folder(Path out, String prefix) throws IOException {
		try (Stream<Path> files = Files.list(out)) {
			// Takes whichever matching entry is listed first, so one folder per prefix is
			// expected; none throws NoSuchElementException.
			return files.filter(f -> f.getFileName().toString().startsWith(prefix)).findFirst().orElseThrow();
		}
	}

	static Path outputFile(Path out, String relative) throws IOException {
		return folder(out, "obfuscate_files-").resolve(relative);
	}

	static String output(Path out, String relative) throws IOException {
		return Files.readString(outputFile(out, relative));
	}

	static String report(Path out) throws IOException {
		return Files.readString(folder(out, "reports-").resolve("report.txt"));
	}

	static Path mapFile(Path out) throws IOException {
		try (Stream<Path> files = Files.list(out)) {
			return files.filter(f -> f.toString().endsWith(".map.txt")).findFirst().orElseThrow();
		}
	}

	static Map<String, String> map(Path out) throws IOException {
		return new Utils().getMapFromMapFile(mapFile(out).toString());
	}
}
