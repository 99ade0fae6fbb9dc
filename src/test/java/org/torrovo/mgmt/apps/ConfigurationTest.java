/*
 * Runs YAML configuration files (-c) and the built-in application profiles (-a) end to end through
 * ToolRun. The tests cover the -a name check, one profile refusing raw data, per-file-type
 * expressions, exclusions, deletions and references, block and safe lists, renaming files whose
 * names hold matches, CSV columns by name or index, the accepted YAML layouts and reporting of
 * failed files.
 */
package org.torrovo.mgmt.apps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.torrovo.mgmt.apps.ToolRun.map;
import static org.torrovo.mgmt.apps.ToolRun.output;
import static org.torrovo.mgmt.apps.ToolRun.outputFile;
import static org.torrovo.mgmt.apps.ToolRun.report;
import static org.torrovo.mgmt.apps.ToolRun.run;
import static org.torrovo.mgmt.apps.ToolRun.write;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.torrovo.mgmt.apps.services.ParameterParser;

class ConfigurationTest {

	/**
	 * Raw content with an embedded NUL character; the OSV run is expected to report it as failed
	 * and leave it out, while the UC run copies it with no errors.
	 */
	private static final String RAW = "Linux32\0a0000000 10.0.0.1\n";

	@TempDir
	Path dir;

	@Test
	void applicationNamesAreCheckedAndOsvRefusesRawTraces() throws Exception {
		// -a may be repeated and comma-joined, and every name must be known, so a single unknown
		// name next to a known one fails the check.
		assertTrue(new ParameterParser(new String[] { "-i", "x", "-a", "OSV,UC", "-a", "MS" }).checkAppName());
		assertFalse(new ParameterParser(new String[] { "-i", "x", "-a", "OSV,Nope" }).checkAppName());

		Path in = write(dir, "in/raw.dat", RAW).getParent();
		write(in, "ok.log", "at 10.0.0.1\n");

		Path osv = run(dir.resolve("osv"), "-i", in.toString(), "-a", "OSV");
		Path uc = run(dir.resolve("uc"), "-i", in.toString(), "-a", "UC");

		// A refused file is named in the report by its input path and is absent from the output,
		// while the other file is still replaced.
		assertTrue(report(osv).contains("Filename: " + in.resolve("raw.dat")));
		assertFalse(Files.exists(outputFile(osv, "in/raw.dat")));
		assertEquals("at " + map(osv).get("10.0.0.1") + "\n", output(osv, "in/ok.log"));
		assertTrue(report(uc).contains("with errors encountered :................... 0"));
		assertTrue(Files.exists(outputFile(uc, "in/raw.dat")));
	}

	@Test
	void configurationFileRulesApplyPerFileType() throws Exception {
		Path in = dir.resolve("in");
		// One line per rule: Acme through the log expression, Zorro through the static info file,
		// the DROP line through del_regex, the KEEP part through excl_regex, and abc12 through
		// ref_regex, which also replaces it on the next line.
		write(in, "app.log", "customer Acme at 10.0.0.1 with Zorro\nDROP this line\nKEEP-10.0.0.2 and ref ID:abc12\nabc12 again\n");
		write(in, "static.lst", "Zorro\n");
		write(in, "skip.txt", "10.0.0.3\n");
		write(in, "keep.txt", "10.0.0.4\n");
		// Its name contains an address, so with the file-name option on it is renamed with that
		// address's replacement while its content x stays.
		write(in, "node_10.0.0.5_a.trc", "x\n");
		write(in, "d.csv", "id,name,phone\n1,Bob,555\n");
		// Backslashes are doubled for Java, so the YAML holds patterns such as '\.log$'; columns
		// may be named or numbered from zero, so '2' is phone, as the expected output shows.
		String conf = write(dir, "conf.yml", "staticInfoFile: 'static\\.lst'\n"
				+ "files_names_obfuscation: true\n"
				+ "file_list:\n"
				+ "  - file:\n"
				+ "      applied_file_type: ['\\.log$']\n"
				+ "      regex: ['customer (\\w+)']\n"
				+ "      excl_regex: ['KEEP-[0-9.]+']\n"
				+ "      del_regex: ['^DROP']\n"
				+ "      ref_regex: ['ID:(\\w+)']\n"
				+ "blocklist:\n"
				+ "  - applied_file_type: ['skip\\.txt$']\n"
				+ "safelist:\n"
				+ "  - applied_file_type: ['keep\\.txt$']\n"
				+ "csv_files:\n"
				+ "  - file:\n"
				+ "      applied_file: ['\\.csv$']\n"
				+ "      has_header: true\n"
				+ "      delimiter: ','\n"
				+ "      columns_to_obfuscate: ['name', '2']\n").toString();

		Path out = run(dir.resolve("out"), "-i", in.toString(), "-c", conf);

		Map<String, String> map = map(out);
		assertEquals("customer " + map.get("Acme") + " at " + map.get("10.0.0.1") + " with " + map.get("Zorro") + "\nKEEP-10.0.0.2 and ref ID:"
				+ map.get("abc12") + "\n" + map.get("abc12") + " again\n", output(out, "in/app.log"));
		assertEquals("id,name,phone\n1," + map.get("Bob") + "," + map.get("555") + "\n", output(out, "in/d.csv"));
		assertEquals("10.0.0.4\n", output(out, "in/keep.txt"));
		// The blocklisted file is left out of the output, and the static info file is not copied
		// either.
		assertFalse(Files.exists(outputFile(out, "in/skip.txt")));
		assertFalse(Files.exists(outputFile(out, "in/static.lst")));
		String renamed = "node_" + map.get("10.0.0.5") + "_a.trc";
		assertEquals("x\n", output(out, "in/" + renamed));
		String report = report(out);
		assertTrue(report.contains("File name was renamed to obfuscated value: " + renamed));
		assertTrue(report.contains("Columns that where obfuscated: 2"));
		// The safelisted file is copied unchanged and reported as holding nothing to replace.
		assertTrue(report.contains("no information that needs obfuscation:\nTotal Number: 1\nkeep.txt"));
		assertTrue(report.contains("not included at the output folder:\nTotal Number: 1\nskip.txt"));
	}

	@Test
	void singleItemAndRootListLayoutsLoadAndOthersAreRefused() throws Exception {
		Path in = write(dir, "in/m.log", "hello 10.0.0.5\n").getParent();
		write(in, "n.log", "v 10.0.0.6\n");
		// Here blocklist is a single mapping rather than a list, and it still applies, so n.log is
		// left out.
		String single = write(dir, "single.yml", "file_list:\n  - file:\n      applied_file_type: ['m\\.log$']\n      regex: ['hello']\n"
				+ "blocklist:\n  applied_file_type: ['n\\.log$']\n").toString();
		// Here the root is a list of one-key mappings; the safelist entry keeps n.log unchanged.
		String rootList = write(dir, "list.yml", "- file_list:\n    - file:\n        applied_file_type: ['m\\.log$']\n        regex: ['hello']\n"
				+ "- safelist:\n    applied_file_type: ['n\\.log$']\n").toString();

		Path singleOut = run(dir.resolve("single"), "-i", in.toString(), "-c", single);
		Path listOut = run(dir.resolve("list"), "-i", in.toString(), "-c", rootList);

		assertEquals(map(singleOut).get("hello") + " " + map(singleOut).get("10.0.0.5") + "\n", output(singleOut, "in/m.log"));
		assertFalse(Files.exists(outputFile(singleOut, "in/n.log")));
		assertEquals(map(listOut).get("hello") + " " + map(listOut).get("10.0.0.5") + "\n", output(listOut, "in/m.log"));
		assertEquals("v 10.0.0.6\n", output(listOut, "in/n.log"));
		// A document that is only a plain string matches neither layout, and the run throws
		// IOException.
		String text = write(dir, "text.yml", "just some text\n").toString();
		assertThrows(IOException.class, () -> run(dir.resolve("text"), "-i", in.toString(), "-c", text));
	}

	@Test
	void csvColumnsByIndexWithoutHeaderAndMissingHeaderIsAnError() throws Exception {
		// plain.csv has no header and uses ';', so column '0' is its first field; named.dat asks
		// for a header column 'phone' it lacks and must be reported as failed.
		Path in = write(dir, "in/plain.csv", "Bob;555\nEve;666\n").getParent();
		write(in, "named.dat", "id|name\n1|Bob\n");
		String conf = write(dir, "csv.yml", "csv_files:\n"
				+ "  - file:\n      applied_file: ['plain\\.csv$']\n      has_header: false\n      delimiter: ';'\n      columns_to_obfuscate: ['0']\n"
				+ "  - file:\n      applied_file: ['named\\.dat$']\n      has_header: true\n      delimiter: '\\|'\n      columns_to_obfuscate: ['phone']\n")
				.toString();

		Path out = run(dir.resolve("out"), "-i", in.toString(), "-c", conf);

		assertEquals(map(out).get("Bob") + ";555\n" + map(out).get("Eve") + ";666\n", output(out, "in/plain.csv"));
		assertTrue(report(out).contains("Filename: " + in.resolve("named.dat")));
		assertFalse(Files.exists(outputFile(out, "in/named.dat")));
	}
}
