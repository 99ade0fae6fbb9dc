/*
 * Gathers the trace files to process from one or more comma-separated input paths. Each path is
 * walked breadth-first through the shared queue. Zip, tar, gzip and bzip2 files met along the way
 * are unpacked with the inherited Decompression methods, and their output is queued so unpacked
 * contents are walked in the same loop. Other files become TraceFile entries with a relative path,
 * except names ending in an extension listed under "non_supported_files_extensions" in
 * applicationsSupported.properties. Extraction folders share one suffix, which clearExtractedFiles
 * later uses to find and delete them, so it is meant to run after getListOfTraceFiles.
 */
package org.torrovo.mgmt.apps.controllers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.torrovo.mgmt.apps.pojos.SingletonInputLists;
import org.torrovo.mgmt.apps.pojos.TraceFile;
import org.torrovo.mgmt.apps.services.ParameterParser;

/**
 * class handles the extraction of the input files, decompression
 * if needed and the insertion of trace files in the input array list.
 */
public class FileController extends Decompression{
	private static Logger LOG = LoggerFactory.getLogger(FileController.class);
	private String filesDirectory;
	private List<TraceFile> traceFilesList = new ArrayList<>();
	private List<String> tracesArray = new ArrayList<>();
	private SingletonInputLists instance = SingletonInputLists.getInstance();
	private Properties prop;
	/**
	 * Computed once when the class loads from LocalDateTime.now(): '-' and ':' are removed,
	 * fractional seconds after '.' are dropped and 'T' becomes 't'. Every extraction in the run
	 * therefore shares one suffix.
	 */
	private static final String decompressedFolderNameExt = "-"
			+ LocalDateTime.now().toString().replaceAll("[-:]","").split("\\.")[0].toLowerCase();

	/**
	 * Shared by processTraces(String) and findExtensionAndExtractFiles, which queues extraction
	 * output here so it is visited in the same walk.
	 */
	Queue<File> queue = new ConcurrentLinkedQueue<>();

	/**
	 * Gets list of strings of paths in input and returns a list of File objects.
	 *
	 * @param directoriesList List with the paths/s of the input folder/s or the input file.
	 * @return List of traceFile objects
	 * @throws Exception
	 *
	 */
	public List<TraceFile> getListOfTraceFiles(String directoriesList) throws Exception {
		filesDirectory = directoriesList;
		traceFilesList.clear();
		loadProperties();
		loadTraceFilePaths(directoriesList);
		processTraces(tracesArray);
		// return initialized list
		return traceFilesList;
	}

	/**
	 *	 <p>Loads the path or paths of the file or directory with traces to be obfuscated. </p>
	 *
	 * @param filesDirectoryPaths The path or paths of the traces to be anonymized as read from parameter map.
	 */

	private void loadTraceFilePaths(String filesDirectoryPaths) {
		if (filesDirectoryPaths.contains(",")) {
			String[] paths = filesDirectoryPaths.split(",");
			tracesArray.addAll(Arrays.asList(paths));
		} else {
			tracesArray.add(filesDirectoryPaths);
		}
	}



	/**
	 * Registers input directories as base paths and processes every input path.
	 */
	private void processTraces(List<String> tracesArray) throws IOException {
		for(String item : tracesArray) {
			// Input directories become base paths before walking, since getRelativePath finds a
			// relative path only for files under a registered base.
			if(new File(item).isDirectory())
				instance.getBasePaths().add(String.valueOf(Paths.get(item).toAbsolutePath()));
			processTraces(item);
		}
	}

	/**
	 * Walks the given path breadth-first, extracting archives and collecting trace files.
	 */
	private void processTraces(String directoryName) throws IOException {
		queue.add(new File(directoryName));
		while (!queue.isEmpty()) {
			File current = queue.poll();
			if(current.isDirectory()) {
				File[] listOfFilesAndDirectory = current.listFiles();
				if (null != listOfFilesAndDirectory) {
					for (File file : listOfFilesAndDirectory) {

						if (file.isDirectory())
							queue.add(file);
						else
							findExtensionAndExtractFiles(file);
					}
				}
			}
			// Reached for a top-level input file or a decompressed gzip/bzip2 output. A queued
			// path that does not exist fits neither branch and is dropped.
			if(current.isFile())
				findExtensionAndExtractFiles(current);
		}
	}

	private void findExtensionAndExtractFiles(File filePath) throws IOException {
		TraceFile trace = new TraceFile(filePath.getAbsolutePath());
		trace.setRelativePath(getRelativePath(trace));

		// The tar test must come before the ".gz" test, or a ".tar.gz" file would be expanded as a
		// single gzip file instead of unpacked.
		if(filePath.getName().toLowerCase().endsWith(".zip")) {
			decompressZipFile(trace.getAbsolutePath(), decompressedFolderNameExt);
			queue.add(new File(FilenameUtils.removeExtension(String.valueOf(filePath)) + decompressedFolderNameExt));
		}else if (filePath.getName().toLowerCase().endsWith(".tar") || filePath.getName().toLowerCase().endsWith(".tgz") ||
				filePath.getName().toLowerCase().endsWith(".tar.gz")) {
			decompressTarFile(trace.getAbsolutePath(), decompressedFolderNameExt);
			addTmpDirInQueue(filePath);
		}else if (filePath.getName().toLowerCase().endsWith(".gz") || filePath.getName().toLowerCase().endsWith(".gzip")) {
			decompressGzipOrBZipFile(trace.getAbsolutePath(), true);
			queue.add(new File(FilenameUtils.removeExtension(String.valueOf(filePath))));
		}else if (filePath.getName().toLowerCase().endsWith(".bz") || filePath.getName().toLowerCase().endsWith(".bz2")) {
			decompressGzipOrBZipFile(trace.getAbsolutePath(), false);
			queue.add(new File(FilenameUtils.removeExtension(String.valueOf(filePath))));
		}else if (Arrays.stream(prop.getProperty("non_supported_files_extensions").split(",")).anyMatch(filePath.getName()::endsWith)) {
			LOG.error("Tool does not support the anonymization of " + trace.getName() + " \nThe file shall be excluded from the output directory");
		}else {
			setRelativePathToExtr(trace);
			traceFilesList.add(trace);
		}
	}

	private void addTmpDirInQueue(File filePath) {
		// ".tar" loses one extension, while ".tgz" and ".tar.gz" lose two, matching the folder
		// name decompressTarFile chose.
		if(filePath.getName().toLowerCase().endsWith(".tar"))
			queue.add(new File(FilenameUtils.removeExtension(String.valueOf(filePath)) + decompressedFolderNameExt));
		else
			queue.add(new File(FilenameUtils.removeExtension(
					FilenameUtils.removeExtension(String.valueOf(filePath))) + decompressedFolderNameExt));
	}

	/**
	 * Applies only to files under no base path, such as the content of an archive given directly
	 * as input. StringUtils.difference returns what follows the first differing character. For
	 * example, parent "/in/logs-x/sub" loses the suffix to become "/in/logs/sub", and difPath is
	 * "/sub", one name, so createPath keeps "logs/sub". With no suffix, difPath is empty and the
	 * parent's last name is kept, so "/in" gives "in".
	 */
	private void setRelativePathToExtr(TraceFile file) {
		if(null == file.getRelativePath()) {
			String path = file.getParent().replace(getDecompressedFolderNameExt(), "");
			String difPath = StringUtils.difference(file.getParent(), path);
			int pathElements = Paths.get(path).toAbsolutePath().getNameCount();
			int difPathCount = Paths.get(difPath).getNameCount();
			file.setRelativePath(difPath.isEmpty()? Paths.get(path).toAbsolutePath().getName(pathElements-1).toString() :
					createPath(path, pathElements, difPathCount));
		}
	}

	private String createPath(String path, int pathElements, int pathIndex) {
		// Returns the absolute path from the element pathIndex steps before the last.
		return Paths.get(path).toAbsolutePath().subpath(pathElements - (pathIndex+1), pathElements).toString();
	}

	/**
	 * Uses the first base path contained anywhere in the file's absolute path. For example, base
	 * "/data/in" and file "/data/in/a/b.log" give diff "/a/b.log", then "in/a/b.log", whose parent
	 * "in/a" is returned. Directories and files under no base get null.
	 */
	private String getRelativePath(File file) {
		if (!file.isDirectory()) {
			for (String p : instance.getBasePaths()) {
				if (file.getAbsolutePath().contains(p)) {
					String diff = StringUtils.difference(p, file.getAbsolutePath());
					return Paths.get(Paths.get(p).getFileName() + diff).getParent().toString();
				}
			}
		}
		return null;
	}


	private void loadProperties() throws Exception {
		try (InputStream input = ParameterParser.class.getClassLoader().getResourceAsStream("applicationsSupported.properties")) {
			if(null == input) {
				LOG.error("Internal system error, application unable to locate properties file");
				throw new Exception("Internal system error, application unable to locate properties file");
			}
			prop = new Properties();
			prop.load(input);
		}
	}

	/**
	 * Clear any directories with raw trace directories(i.e. in the case of .tar files given as input)
	 * @throws Exception
	 */
	public void clearExtractedFiles() throws Exception {
		if (!tracesArray.isEmpty()) {
			for (String item : tracesArray) {
				// A bare name such as "t.tar" has no parent, so its absolute parent, the working
				// directory, is scanned. A directory is scanned itself, and any other file through
				// its parent.
				if (null == Paths.get(item).getParent())
					walkPathAndClear(Paths.get(item).toAbsolutePath().getParent());
				else
					if (Files.isDirectory(Paths.get(item)))
						walkPathAndClear(Paths.get(item));
					else
						walkPathAndClear(Paths.get(item).getParent());
			}
		}
	}

	private void walkPathAndClear(Path path) throws IOException {
		try (Stream<Path> walk = Files.walk(path)) {
			walk.forEach(f -> {
				File file = f.toFile();
				if(file.isDirectory() && !file.getName().contains("obfuscate_files")
						&& !file.getName().contains("reports") && file.getName().contains(decompressedFolderNameExt)) {
					try {
						FileUtils.deleteDirectory(file);
					} catch (IOException e) {
						LOG.error(e.getMessage());
					}
				}
			});
		}
	}

	public String getDecompressedFolderNameExt() {
		return decompressedFolderNameExt;
	}
}
