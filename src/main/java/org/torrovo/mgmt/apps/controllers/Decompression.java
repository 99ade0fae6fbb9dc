/*
 * Unpacks zip and tar archives into a new folder beside the source file, and expands a single gzip
 * or bzip2 file into a file beside it. The archive methods read entries one at a time. Each entry
 * is first checked with isValidDestPath to confirm it resolves inside the target folder, then
 * written through createOutputStream. Each decompress method catches every exception and only logs
 * it, so callers get no failure signal. Entries written before the failure stay on disk.
 */
package org.torrovo.mgmt.apps.controllers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.compressors.CompressorInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Decompression {

	private final Logger LOG = LoggerFactory.getLogger(Decompression.class);
	private final String CANNOT_DECOMPRESS = "Failure on decompressing file: ";
	private final String WONT_OBF = "\n The file shall not be obfuscated. Reason: ";
	private final String DIR_CREATION_FAIL = "Failed to create directory ";
	private final String DIR_DECOMP_SUCC = "Decompressed TAR/ZIP file {} to output directory {} ";

	protected void decompressZipFile(String filePath, String decompressedFolderNameExt){
		// The folder is the path minus its last extension plus the caller's suffix, so
		// "/in/logs.zip" with "-x" gives "/in/logs-x". It is made by the first entry written into
		// it.
		File decompressedDir = new File(FilenameUtils.removeExtension(filePath) + decompressedFolderNameExt);
		try (ArchiveInputStream archiveInputStream = new ZipArchiveInputStream(new FileInputStream(filePath))
		) {
			ArchiveEntry archiveEntry;
			while ((archiveEntry = archiveInputStream.getNextEntry()) != null) {
				File newFile = new File(decompressedDir + File.separator, archiveEntry.getName());
				// A refused entry throws, which ends the loop and skips the rest of the archive.
				isValidDestPath(decompressedDir, newFile, archiveEntry);
				createOutputStream(archiveEntry, newFile, archiveInputStream);
			}
		}catch (Exception e) {
			LOG.error(CANNOT_DECOMPRESS + filePath + WONT_OBF + e.getMessage());
		}
		LOG.trace(DIR_DECOMP_SUCC, filePath, decompressedDir);
	}

	protected void decompressTarFile(String filePath, String decompressedFolderNameExt){
		File decompressedDir = null;

		try (FileInputStream fis = new FileInputStream(filePath)) {
			ArchiveInputStream archiveInputStream;

			// Both extensions are stripped for a compressed tar, so "/in/logs.tar.gz" gives
			// "/in/logs". "/in/logs.tgz" also gives "/in/logs", because the second removal finds
			// no extension left.
			if (filePath.endsWith(".gz") || filePath.endsWith(".tgz")) {
				GZIPInputStream gzipInputStream = new GZIPInputStream(new BufferedInputStream(fis));
				archiveInputStream = new TarArchiveInputStream(gzipInputStream);
				decompressedDir = new File(FilenameUtils.removeExtension(
						FilenameUtils.removeExtension(filePath)) + decompressedFolderNameExt);
			}else {
				archiveInputStream = new TarArchiveInputStream(fis);
				decompressedDir = new File(FilenameUtils.removeExtension(filePath) + decompressedFolderNameExt);
			}

			ArchiveEntry archiveEntry;
			try (archiveInputStream) {
				while ((archiveEntry = archiveInputStream.getNextEntry()) != null) {
					File newFile = new File(decompressedDir + File.separator, archiveEntry.getName());
					isValidDestPath(decompressedDir, newFile, archiveEntry);
					createOutputStream(archiveEntry, newFile, archiveInputStream);
				}
			}
		}catch (Exception e) {
			LOG.error(CANNOT_DECOMPRESS + filePath + WONT_OBF + e.getMessage());
		}
		LOG.trace(DIR_DECOMP_SUCC, filePath, decompressedDir);
	}

	protected void decompressGzipOrBZipFile(String filePath, boolean isGz) {
		byte[] buffer = new byte[1024];
		// The output is the input minus its last extension, so "/in/a.log.gz" becomes "/in/a.log".
		Path decompressedFile = Paths.get(FilenameUtils.removeExtension(filePath));
		boolean created = false;
		// An existing file of that name is the user's own and is not overwritten.
		try(FileInputStream fis = new FileInputStream(filePath);
			BufferedInputStream bis = new BufferedInputStream(fis);
			OutputStream fileOutputStream = Files.newOutputStream(decompressedFile, StandardOpenOption.CREATE_NEW)) {
			// This is set only once the output file exists, so the catch block deletes a file this
			// call created and never a pre-existing one that made CREATE_NEW fail.
			created = true;
			CompressorInputStream compressorInputStream;

			if (isGz) {
				compressorInputStream = new GzipCompressorInputStream(bis);
			}else {
				compressorInputStream = new BZip2CompressorInputStream(bis);
			}

			int bytesRead;
			try (compressorInputStream) {
				while ((bytesRead = compressorInputStream.read(buffer)) > 0) {
					fileOutputStream.write(buffer, 0, bytesRead);
				}
			}
		} catch (Exception e) {
			// A partly written file is removed, so it is not taken for a trace.
			if (created)
				decompressedFile.toFile().delete();
			LOG.error(CANNOT_DECOMPRESS + filePath + WONT_OBF + e.getMessage());
		}
		LOG.trace("Decompressed GZIP/BZIP file {}.", filePath);
	}

	/**
	 * Directory entries become folders. For a file entry, its parent folder is made first, since a
	 * file may come before, or without, an entry for its folder.
	 */
	private void createOutputStream(ArchiveEntry archiveEntry, File newFile, ArchiveInputStream archiveInputStream) throws IOException {
		int len;
		byte[] buffer = new byte[4096];

		if (archiveEntry.isDirectory()) {
			if (!newFile.isDirectory() && !newFile.mkdirs()) {
				throw new IOException(DIR_CREATION_FAIL + newFile);
			}
		} else {
			File parent = newFile.getParentFile();
			if (!parent.isDirectory() && !parent.mkdirs()) {
				throw new IOException(DIR_CREATION_FAIL + parent);
			}
			try (FileOutputStream fos = new FileOutputStream(newFile)) {
				// The archive stream's read returns -1 at the end of the current entry, so this
				// loop copies only this entry's bytes. An existing file of that name is replaced.
				while ((len = archiveInputStream.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}
			}
		}
	}

	private void isValidDestPath(File destinationDir, File newFile, ArchiveEntry archiveEntry) throws IOException {
		// Canonical paths resolve ".." and symbolic links, so an entry named "../x.log" maps to
		// the folder's parent and is refused.
		String destDirPath = destinationDir.getCanonicalPath();
		String destFilePath = newFile.getCanonicalPath();
		// The trailing separator keeps a sibling such as "out2" from passing as inside "out"; the
		// folder itself (a tar's "./" entry) is inside.
		if (!destFilePath.equals(destDirPath) && !destFilePath.startsWith(destDirPath + File.separator)) {
			throw new IOException("Entry is outside of the target dir: " + archiveEntry.getName());
		}
	}
}
