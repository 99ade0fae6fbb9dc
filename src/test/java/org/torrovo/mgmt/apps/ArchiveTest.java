/*
 * Checks that archives in an input folder are unpacked next to themselves, have their lines
 * replaced, and that the folders made for unpacking are gone afterwards. Each helper builds
 * archives holding the same one-address line, and each test compares output against the
 * replacement recorded in the run's map file.
 */
package org.torrovo.mgmt.apps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.torrovo.mgmt.apps.ToolRun.map;
import static org.torrovo.mgmt.apps.ToolRun.output;
import static org.torrovo.mgmt.apps.ToolRun.outputFile;
import static org.torrovo.mgmt.apps.ToolRun.run;
import static org.torrovo.mgmt.apps.ToolRun.write;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArchiveTest {

	/**
	 * Every entry and compressed file carries these bytes, so every extracted file must come out
	 * with the same replacement.
	 */
	private static final byte[] LINE = "at 10.0.0.1\n".getBytes();

	@TempDir
	Path dir;

	private static void zip(Path target, String entry) throws IOException {
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(target))) {
			zip.putNextEntry(new ZipEntry(entry));
			zip.write(LINE);
		}
	}

	/**
	 * Names ending in a slash become size-zero directory entries with no data; each file entry
	 * declares exactly LINE.length bytes, because a tar header states the size before its data.
	 */
	private static void tar(OutputStream target, String... entries) throws IOException {
		try (TarArchiveOutputStream tar = new TarArchiveOutputStream(target)) {
			for (String name : entries) {
				TarArchiveEntry entry = new TarArchiveEntry(name);
				boolean isFile = !name.endsWith("/");
				entry.setSize(isFile ? LINE.length : 0);
				tar.putArchiveEntry(entry);
				if (isFile)
					tar.write(LINE);
				tar.closeArchiveEntry();
			}
		}
	}

	@Test
	void everyArchiveKindIsExtractedObfuscatedAndItsFolderRemoved() throws Exception {
		Path arch = Files.createDirectories(dir.resolve("arch"));
		zip(arch.resolve("z.zip"), "sub/a.log");
		tar(Files.newOutputStream(arch.resolve("t.tar")), "b.log");
		// The tgz holds entries under ./ and the tar.gz a named subfolder; the expected paths
		// g/c.log and h/h/d.log show that the archive's base name becomes its extraction folder.
		tar(new GzipCompressorOutputStream(Files.newOutputStream(arch.resolve("g.tgz"))), "./", "./c.log");
		tar(new GzipCompressorOutputStream(Files.newOutputStream(arch.resolve("h.tar.gz"))), "h/", "h/d.log");
		try (OutputStream gz = new GzipCompressorOutputStream(Files.newOutputStream(arch.resolve("e.log.gz")));
				OutputStream bz2 = new BZip2CompressorOutputStream(Files.newOutputStream(arch.resolve("f.log.bz2")))) {
			gz.write(LINE);
			bz2.write(LINE);
		}
		write(arch, "capture.pcap", "at 10.0.0.1\n");

		Path out = run(dir.resolve("out"), "-i", arch.toString());

		String expected = "at " + map(out).get("10.0.0.1") + "\n";
		for (String file : new String[] { "z/sub/a.log", "t/b.log", "g/c.log", "h/h/d.log", "e.log", "f.log" })
			assertEquals(expected, output(out, "arch/" + file), file);
		assertFalse(Files.exists(outputFile(out, "arch/capture.pcap")));
		// No directory may remain in the input folder, so every extraction folder, including z
		// with its sub folder, was deleted.
		try (Stream<Path> left = Files.list(arch)) {
			assertFalse(left.anyMatch(Files::isDirectory));
		}
	}

	@Test
	void userFilesNamedLikeAnArchiveAreKept() throws Exception {
		Path arch = Files.createDirectories(dir.resolve("arch"));
		tar(new GzipCompressorOutputStream(Files.newOutputStream(arch.resolve("g.tgz"))), "c.log");
		// Plain files named g and e.log already sit where the tgz and the gz would unpack to; both
		// must keep their own content.
		write(arch, "g", "mine\n");
		try (OutputStream gz = new GzipCompressorOutputStream(Files.newOutputStream(arch.resolve("e.log.gz")))) {
			gz.write(LINE);
		}
		write(arch, "e.log", "own 10.0.0.2\n");

		run(dir.resolve("out"), "-i", arch.toString());

		assertEquals("mine\n", Files.readString(arch.resolve("g")));
		assertEquals("own 10.0.0.2\n", Files.readString(arch.resolve("e.log")));
	}

	@Test
	void anEntryOutsideTheArchiveFolderIsNotWritten() throws Exception {
		Path arch = Files.createDirectories(dir.resolve("arch"));
		// The entry's name climbs out of the extraction folder; no file may appear above it, and
		// the other trace is still replaced normally.
		zip(arch.resolve("z.zip"), "../evil.log");
		write(arch, "ok.log", "at 10.0.0.1\n");

		Path out = run(dir.resolve("out"), "-i", arch.toString());

		assertFalse(Files.exists(arch.resolve("evil.log")));
		assertEquals("at " + map(out).get("10.0.0.1") + "\n", output(out, "arch/ok.log"));
	}
}
