/*
 * Runs the tool end to end for each kind of pattern source and checks the traces against the
 * replacements the run recorded in its map file. Covered are the default expressions, static
 * strings with and without whole-word matching, overlap resolution, user, excluded, deletion and
 * reference expressions, disabled defaults, reuse of an earlier map, static maps and shared
 * prefixes for directory numbers.
 */
package org.torrovo.mgmt.apps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.torrovo.mgmt.apps.ToolRun.map;
import static org.torrovo.mgmt.apps.ToolRun.mapFile;
import static org.torrovo.mgmt.apps.ToolRun.output;
import static org.torrovo.mgmt.apps.ToolRun.report;
import static org.torrovo.mgmt.apps.ToolRun.run;
import static org.torrovo.mgmt.apps.ToolRun.write;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.torrovo.mgmt.apps.controllers.OverlappingStringsPicker;
import org.torrovo.mgmt.apps.pojos.MatchedResult;
import org.torrovo.mgmt.apps.services.ParameterParser;

class ObfuscationJobsTest {

	@TempDir
	Path dir;

	/**
	 * Traces go into in/x.log and the folder is what -i receives, so outputs are read back as
	 * in/x.log.
	 */
	private String in(String content) throws Exception {
		return write(dir, "in/x.log", content).getParent().toString();
	}

	private String file(String name, String content) throws Exception {
		return write(dir, name, content).toString();
	}

	private static String shape(String value) {
		return value.replaceAll("[A-Za-z0-9]", "x");
	}

	@Test
	void defaultExpressionsReplaceAddressesAndUriPartsAlikeInEveryFile() throws Exception {
		// Expected: sip and ssh user parts, the tel number, the address, the http host and path,
		// the MAC and the IPv6 value are replaced, while domains after @, URI parameters and the
		// time 12:30:45 stay.
		Path traces = write(dir, "traces/sub/a.log", "call sip:alice@example.com;transport=tcp to tel:+4989123456 from 10.1.2.3\n"
				+ "see http://secret.example.com/path/x end, ssh://root@host1.internal\n"
				+ "mac 00:1A:2B:3C:4D:5E v6 2001:db8:85a3::8a2e:370:7334 at 12:30:45\n").getParent().getParent();
		String single = file("single.log", "again 10.1.2.3\n");

		Path out = run(dir.resolve("out"), "-i", traces.toString(), single);

		Map<String, String> map = map(out);
		assertEquals("call sip:" + map.get("alice") + "@example.com;transport=tcp to tel:" + map.get("+4989123456") + " from "
				+ map.get("10.1.2.3") + "\n" + "see http://" + map.get("secret.example.com/path/x") + " end, ssh://" + map.get("root")
				+ "@host1.internal\n" + "mac " + map.get("00:1A:2B:3C:4D:5E") + " v6 " + map.get("2001:db8:85a3::8a2e:370:7334")
				+ " at 12:30:45\n", output(out, "traces/sub/a.log"));
		// A file passed directly is written under the name of its parent folder.
		assertEquals("again " + map.get("10.1.2.3") + "\n", output(out, dir.getFileName() + "/single.log"));
		assertEquals(7, map.size());
		map.forEach((original, replacement) -> {
			assertNotEquals(original, replacement);
			assertEquals(shape(original), shape(replacement));
		});
		assertTrue(report(out).contains("Total number of Files that have been obfuscated:................. 2"));
		assertTrue(report(out).contains("Timer Obfuscation duration"));
	}

	@Test
	void staticStringsAreReplacedEverywhereOrAsWholeWordsOnly() throws Exception {
		String in = in("Acme and AcmeX\n");
		String statics = file("s.txt", "Acme\n");

		Path all = run(dir.resolve("all"), "-i", in, "-s", statics);
		// -ww limits static strings to whole words, so AcmeX keeps its text.
		Path whole = run(dir.resolve("whole"), "-i", in, "-s", statics, "-ww");

		String acme = map(all).get("Acme");
		assertEquals(acme + " and " + acme + "X\n", output(all, "in/x.log"));
		assertEquals(map(whole).get("Acme") + " and AcmeX\n", output(whole, "in/x.log"));
		String space = file("space.txt", " \n");
		// A static string of one space must neither hang the run nor change the line; the test is
		// aborted after 20 seconds.
		Path spaced = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> run(dir.resolve("spaced"), "-i", in, "-s", space));
		assertEquals("Acme and AcmeX\n", output(spaced, "in/x.log"));
	}

	@Test
	void overlappingMatchesKeepTheLongerOne() throws Exception {
		Path out = run(dir.resolve("out"), "-i", in("by AcmeCorp\n"), "-s", file("s.txt", "Acme\nAcmeCorp\n"));

		assertEquals("by " + map(out).get("AcmeCorp") + "\n", output(out, "in/x.log"));
		assertFalse(map(out).containsKey("Acme"));
		// Two lines, each with Acme at 3 to 7 overlapping AcmeCorp at 3 to 11; one AcmeCorp
		// survives per line, so overlaps are resolved within a line, not across lines.
		List<MatchedResult> twoLines = new ArrayList<>();
		for (String line : new String[] { "by AcmeCorp", "to AcmeCorp" }) {
			twoLines.add(new MatchedResult(line, "Acme", "Acme", 3, 7));
			twoLines.add(new MatchedResult(line, "AcmeCorp", "AcmeCorp", 3, 11));
		}
		assertEquals(List.of("AcmeCorp", "AcmeCorp"), new OverlappingStringsPicker().overlappingStringsHandler(twoLines).stream()
				.map(MatchedResult::getResult).collect(Collectors.toList()));
	}

	@Test
	void userExpressionsReplaceTheirFirstCaptureGroup() throws Exception {
		// Only the first capture group, bob, is replaced; user= stays.
		Path out = run(dir.resolve("out"), "-i", in("user=bob logged in\n"), "-r", file("r.txt", "user=(\\w+)\n"));

		assertEquals("user=" + map(out).get("bob") + " logged in\n", output(out, "in/x.log"));
	}

	@Test
	void excludedPartsStayUntouched() throws Exception {
		Path out = run(dir.resolve("out"), "-i", in("keep KEEP-10.0.0.1 but 10.0.0.2\n"), "-e", file("e.txt", "KEEP-[0-9.]+\n"));

		assertEquals("keep KEEP-10.0.0.1 but " + map(out).get("10.0.0.2") + "\n", output(out, "in/x.log"));
	}

	@Test
	void matchingLinesAreDeletedAndCounted() throws Exception {
		// Both DELETE lines go, including the address on one, and the report counts 2.
		Path out = run(dir.resolve("out"), "-i", in("DELETE me 10.0.0.2\nkeep\nDELETE too\n"), "-rd", file("rd.txt", "^DELETE\n"));

		assertEquals("keep\n", output(out, "in/x.log"));
		assertTrue(report(out).contains("Lines that were deleted: 2"));
	}

	@Test
	void referenceCapturesAreReplacedEverywhereInTheFile() throws Exception {
		// carol, captured once by the reference expression, is also replaced on the next line
		// without NAME:.
		Path out = run(dir.resolve("out"), "-i", in("ref NAME:carol\nlater carol again\n"), "-rf", file("rf.txt", "NAME:(\\w+)\n"));

		String carol = map(out).get("carol");
		assertEquals("ref NAME:" + carol + "\nlater " + carol + " again\n", output(out, "in/x.log"));
	}

	@Test
	void disabledDefaultsNeedAnotherPatternSource() throws Exception {
		String in = in("Acme at 10.0.0.1\n");
		String statics = file("s.txt", "Acme\n");

		// With -d the address stays, as only the static string is searched.
		Path out = run(dir.resolve("out"), "-i", in, "-d", "-s", statics);

		assertEquals(map(out).get("Acme") + " at 10.0.0.1\n", output(out, "in/x.log"));
		// -d alone leaves no pattern source; -rd counts as one.
		assertFalse(new ParameterParser(new String[] { "-i", in, "-d" }).checkIfAtLeastOneRegexOptionProvided());
		assertTrue(new ParameterParser(new String[] { "-i", in, "-d", "-rd", statics }).checkIfAtLeastOneRegexOptionProvided());
	}

	@Test
	void anEarlierMapKeepsItsReplacements() throws Exception {
		Path first = run(dir.resolve("first"), "-i", in("from 10.1.2.3\n"));
		String replacement = map(first).get("10.1.2.3");

		Files.writeString(mapFile(first), "ab-12 = xyz12\n", StandardOpenOption.APPEND);
		Path second = run(dir.resolve("second"), "-i", write(dir, "next/y.log", "to 10.1.2.3\n").getParent().toString(), "-m",
				mapFile(first).toString());

		assertEquals("to " + replacement + "\n", output(second, "next/y.log"));
	}

	@Test
	void originalValuesOfStaticMapsAreReplaced() throws Exception {
		Path out = run(dir.resolve("out"), "-i", in("Zed and Ann were here\n"), "-d", "-sm",
				file("m1.txt", "Zed = Abc\n") + "," + file("m2.txt", "Ann = Bob\n"));

		assertEquals(map(out).get("Zed") + " and " + map(out).get("Ann") + " were here\n", output(out, "in/x.log"));
	}

	@Test
	void directoryNumbersShareTheReplacementOfTheirOfficeCode() throws Exception {
		// Both numbers share their first eight of eleven characters, all but the last three given
		// to -ext, and their replacements must share their first eight too.
		Path out = run(dir.resolve("out"), "-i", in("a tel:+4989123456 b tel:+4989123457\n"), "-ext", "3");

		String first = map(out).get("+4989123456");
		String second = map(out).get("+4989123457");
		assertEquals(first.substring(0, 8), second.substring(0, 8));
		assertEquals("a tel:" + first + " b tel:" + second + "\n", output(out, "in/x.log"));
	}
}
