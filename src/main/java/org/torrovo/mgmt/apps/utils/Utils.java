package org.torrovo.mgmt.apps.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.torrovo.mgmt.apps.controllers.FileController;
import org.torrovo.mgmt.apps.interfaces.Report;
import org.torrovo.mgmt.apps.pojos.AppliedFileType;
import org.torrovo.mgmt.apps.pojos.CSVFile;
import org.torrovo.mgmt.apps.pojos.CSVFileList;
import org.torrovo.mgmt.apps.pojos.FileForYaml;
import org.torrovo.mgmt.apps.pojos.SingletonInputLists;
import org.torrovo.mgmt.apps.pojos.TraceFile;

public class Utils {

	private static final Logger LOG = LoggerFactory.getLogger(Utils.class);

	private static final String DELIMITER_MAP_FILE = " = ";
	private final FileController fileController = new FileController();
	/**
	 * Shared input lists hold the safelist, blocklist and report entries that the report file is
	 * built from.
	 */
	private final SingletonInputLists instance = SingletonInputLists.getInstance();

	/**
	 * Creates output folder
	 *
	 * @param outputPath Path to create output folder
	 * @throws Exception Throws Exception
	 */
	public void createOutputFolder(String outputPath) throws Exception {
		String outputFolder = outputPath + fileController.getDecompressedFolderNameExt();
		File directory = new File(outputFolder);
		// Nothing is created or logged when the folder already exists.
		if (!directory.exists()) {
			try {
				Files.createDirectories(Paths.get(outputFolder));
				LOG.info("Folder " + outputFolder + " was created!");
			} catch (IOException e) {
				LOG.error("Unable to create " + outputPath, e);
				throw new Exception("Unable to create " + outputPath);
			}
		}
	}

	/**
	 * Gets or creates the folder structure similar to the original file location
	 *
	 * @param outputPath Output path
	 * @param file       File
	 * @return Folder structure similar to file original location
	 */
	private File getOutputFileStructure(String outputPath, TraceFile file) {
		String path = handlePath(file.getRelativePath());
		// The output keeps the file's relative folder layout, minus the decompressed folder
		// suffix, under the output path plus that suffix.
		File directory = new File(outputPath + fileController.getDecompressedFolderNameExt() + File.separator + path);
		if (!directory.exists()) {
			// The boolean result of mkdirs is not checked, so a folder that could not be created
			// only surfaces when writing into it.
			directory.mkdirs();
		}
		return directory;
	}

	/**
	 * Creates path
	 *
	 * @param path         Absolute path from the file
	 * @param pathElements Number of path elements
	 * @param pathIndex    Path index
	 * @return Creates path
	 */
	private String createPath(String path, int pathElements, int pathIndex) {
		// For "/a/b/c/d.txt" with pathElements 4 and pathIndex 1, the element at index 2 is "c",
		// and the result is "c/d.txt".
		String name = String.valueOf(Paths.get(path).toAbsolutePath().getName(pathElements - (pathIndex + 1)));
		int indexOfName = path.indexOf(name);
		return Paths.get(path).toAbsolutePath().toString().substring(indexOfName);
	}

	/**
	 * Saves file to the output dir with the same folder structure as the original
	 * file, using the obfuscated name if there is one
	 *
	 * @param outputPath output directory
	 * @param file       trace file which we are going to obfuscate and save
	 * @param lines      lines to save
	 */
	public void saveOutputFile(String outputPath, TraceFile file, List<String> lines) {
		File dir = getOutputFileStructure(outputPath, file);

		String outputFileName;
		if (file.getObfuscatedName() != null) {
			outputFileName = dir + File.separator + file.getObfuscatedName();
		} else {
			outputFileName = dir + File.separator + file.getName();
		}
		try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFileName),
				StandardCharsets.UTF_8))) {

			for (String line : lines) {
				writer.write(line);
				writer.newLine();
			}
			writer.close();
			LOG.info("File " + outputFileName + " was created!");
		} catch (IOException e) {
			LOG.error("Unable to write file", e);
			// A failed write is logged and recorded in the statistics rather than thrown, so
			// callers continue with the next file.
			ObfStatistic.getInstance().addFileWithError(outputFileName);
		}
	}

	/**
	 * Creates the report.txt file that contains the obfuscation statistics, the
	 * individual file reports and the lists of safelist and blocklist files
	 *
	 * @param path    Path for the file
	 * @param isDebug Debug mode flag (not used here)
	 */
	public void createReportFile(String path, boolean isDebug) {
		String fileName = path + "/reports" + fileController.getDecompressedFolderNameExt() + "/report.txt";
		try (BufferedWriter bw = Files.newBufferedWriter(Paths.get(fileName))) {
			// The safelist count is added before the statistics are printed so that the printed
			// summary includes it.
			ObfStatistic.getInstance().addNumOfSafeListFiles(instance.getSafeListFiles().size());
			bw.write(ObfStatistic.getInstance().toString());
			bw.write("----------------------  Individual File reports ------------------------"+"\n");
			for (Report report: instance.getObfFiles()) {
				bw.write("-------------------------------------------------------------------------"+"\n");
				bw.write(report.reportResult());
			}
			if (!instance.getSafeListFiles().isEmpty()) {
				bw.newLine();
				bw.write("-------------------------------------------------------------------------"+"\n");
				bw.write("The following files contain no information that needs obfuscation:");
				bw.newLine();
				bw.write("Total Number: " + instance.getSafeListFiles().size());
				bw.newLine();
				for (TraceFile blocked : instance.getSafeListFiles()) {
					bw.write(handleFileName(blocked.getName()));
					bw.newLine();
				}
			}
			if (!instance.getBlockListFiles().isEmpty()) {
				bw.newLine();
				bw.write("-------------------------------------------------------------------------"+"\n");
				bw.write("The following files were excluded from obfuscation, "
						+ "and are not included at the output folder:");
				bw.newLine();
				bw.write("Total Number: " + instance.getBlockListFiles().size());
				bw.newLine();
				for (TraceFile blocked : instance.getBlockListFiles()) {
					bw.write(handleFileName(blocked.getName()));
					bw.newLine();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles file name
	 *
	 * @param name File name
	 * @return File name without absolute path
	 */
	public String handleFileName(String name) {
		// Names without the decompressed folder suffix are returned whole, path included.
		if (name.contains(fileController.getDecompressedFolderNameExt())) {
			// The character class matches a forward slash or a backslash, so both separator styles
			// split. For example, "x-dec/a/b.log" gives "b.log".
			String[] splitedString = name.split("[/\\\\\\\\]");
			int length = splitedString.length;
			return splitedString[length - 1];
		} else {
			return name;
		}
	}

	/**
	 * Removes the decompressed folder name, if any, from the path
	 *
	 * @param relativePath Relative path from the file
	 * @return Path without the decompressed folder name
	 */
	private String handlePath(String relativePath) {
		if (relativePath.contains(fileController.getDecompressedFolderNameExt())) {
			// Every occurrence of the suffix is removed, not only the first.
			return relativePath.replace(fileController.getDecompressedFolderNameExt(), "");
		} else {
			return relativePath;
		}
	}

	/**
	 * Creates map file
	 *
	 * @param path Path for map file
	 * @param maps Maps
	 */
	public void createMapFile(String path, HashMap<String, String> maps) {
		// The map file is named after the second dash-separated part of the decompressed folder
		// suffix, so that suffix must contain at least one dash.
		String pathForMapFile = path + File.separator + fileController.getDecompressedFolderNameExt().split("-")[1]
				+ ".map.txt";
		try (Writer outputStream = new OutputStreamWriter(new FileOutputStream(pathForMapFile), StandardCharsets.UTF_8)) {
			int count = 0;
			Iterator<Map.Entry<String, String>> it = maps.entrySet().iterator();
			// The count bound equals the map size, so every entry is written once, one "key =
			// value" line each, which is the format getMapFromMapFile reads back.
			while (it.hasNext() && count < maps.size()) {
				Map.Entry<String,String> pairs = it.next();
				outputStream.write(pairs.getKey() + DELIMITER_MAP_FILE + pairs.getValue() + "\n");
				count++;
			}
			outputStream.close();
			LOG.info("Map file {} was created!", pathForMapFile);
		} catch (IOException e) {
			LOG.error("Unable to write map file", e);
		}
	}

	/**
	 * Reads info from map file and returns them to a Map
	 *
	 * @param filePath given path for map file
	 * @return Map of info that was stored inside map file
	 */
	public HashMap<String, String> getMapFromMapFile(String filePath) {
		HashMap<String, String> map = new HashMap<>();
		try (Stream<String> lines = Files.lines(Paths.get(filePath))) {
			// Only lines containing " = " are used. The key is the text before the first delimiter
			// and the value the text after it, up to any second delimiter. A repeated key keeps
			// the last value read.
			lines.filter(line -> line.contains(DELIMITER_MAP_FILE))
					.forEach(line -> map.put(line.split(DELIMITER_MAP_FILE)[0].trim(),
							line.split(DELIMITER_MAP_FILE)[1].trim()));
		} catch (IOException e) {
			LOG.error("Unable to read filepath " + filePath, e);
		}
		return map;
	}

	/**
	 * Gets the trace file lists
	 *
	 * @param tracesDir Path for trace files
	 * @return Trace files list
	 * @throws Exception Throws Exception
	 */
	public List<TraceFile> getListOfTraceFiles(String tracesDir) throws Exception {
		return fileController.getListOfTraceFiles(tracesDir);
	}

	/**
	 * Clears files
	 *
	 * @throws Exception Throws Exception
	 */
	public void clearExtractedTraceFiles() throws Exception {
		fileController.clearExtractedFiles();
	}

	/**
	 * Decodes a byte range as UTF-8, failing on invalid byte sequences
	 */

	private String byteToStr(byte[] bytes, int start, int len) throws CharacterCodingException {
		// A fresh decoder uses the REPORT action, so malformed input raises
		// CharacterCodingException instead of being replaced.
		CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();
		String str = decoder.decode(ByteBuffer.wrap(bytes, start, len)).toString();
		return str;
	}

	/**
	 * Checks the binary magic and version in the first 16 bytes of the file
	 * to tell whether it is raw data
	 */
	public boolean checkIfRawData(String file) {

		try (FileInputStream fis = new FileInputStream(file);) {
			byte[] fileContent = new byte[16];

			// Up to 16 bytes are read. Any bytes the file does not supply stay zero, so a short
			// file still yields two 8-byte slices to decode.
			fis.read(fileContent, 0, 16);

			// A slice that is not valid UTF-8 throws here, and the catch below turns that into a
			// false result.
			String magic = byteToStr(fileContent, 0, 8);
			String version = byteToStr(fileContent, 8, 8);

			// Only these four magic and version prefix pairs count as raw data; any other
			// combination returns false.
			return ((magic.startsWith("Linux32") && version.startsWith("a"))
					|| (magic.startsWith("Linux32") && version.startsWith("b"))
					|| (magic.startsWith("Linux64") && version.startsWith("b"))
					|| (magic.startsWith("RttLx") && version.startsWith("a")));

		} catch (Exception e) {
			LOG.info("Check If raw data. Exception while reading file {}", file);
			LOG.debug("Exception message {}", e.getMessage());
		}
		return false;
	}

	/**
	 * Gets lines from file
	 *
	 * @param traceFile File to read
	 * @throws FileNotFoundException Throws FileNotFoundException
	 */
	public void readFromFile(TraceFile traceFile) throws FileNotFoundException {
		InputStream input = new FileInputStream(traceFile.getAbsolutePath());
		// IGNORE drops undecodable bytes silently, so the stored lines can be shorter than the
		// file content and nothing records which lines were affected.
		CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.IGNORE)
				.onUnmappableCharacter(CodingErrorAction.IGNORE);

		try (BufferedReader br = new BufferedReader(new InputStreamReader(input, decoder))) {

			String line;
			while ((line = br.readLine()) != null) {
				traceFile.getLines().add(line);
			}
			input.close();

		} catch (IOException ex) {
			LOG.error(ex.getMessage());
		}
	}

	/**
	 * Gets lines from file, even if it contains undecodable bytes; these are
	 * removed from the line and the line number is added to the
	 * traceFile.indexWithUnreadableData List for report handling
	 *
	 * @param traceFile File to read
	 * @throws FileNotFoundException Throws FileNotFoundException
	 */
	public void readFromFileDebugMode(TraceFile traceFile) throws FileNotFoundException {
		InputStream input = new FileInputStream(traceFile.getAbsolutePath());
		// REPLACE rather than IGNORE lets undecodable bytes show up as the replacement character,
		// so the affected lines can be detected and counted below.
		CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
		int index = 0;

		try (BufferedReader br = new BufferedReader(new InputStreamReader(input, decoder))) {
			String line;
			while ((line = br.readLine()) != null) {
				// The default UTF-8 replacement is a single U+FFFD character. Every occurrence is
				// stripped, and the line is recorded as a 1-based line number, so the first line
				// read is reported as 1.
				if (line.contains(decoder.replacement())) {
					traceFile.getLines().add(line.replaceAll(decoder.replacement(), ""));
					traceFile.getIndexWithUnreadableData().add(index + 1);
					LOG.trace("Line with index " + (index + 1)
							+ " contains unreadable data. These characters are skipped in the output file because they can not be obfuscated.");
				} else {
					traceFile.getLines().add(line);
				}
				index++;
			}
			input.close();

		} catch (IOException ex) {
			LOG.error(ex.getMessage());
		}
	}

	/**
	 * Copies safelist files into the output folder with the same folder structure
	 * as the original file with the same name
	 *
	 * @param safeFiles  safelist files
	 * @param outputPath Output directory
	 * @throws Exception Throws Exception
	 */
	public void copySafeListFiles(Set<TraceFile> safeFiles, String outputPath) throws Exception {
		// The base folder is created first, and each file's subfolders are then created beneath it
		// by getOutputFileStructure.
		createOutputFolder(outputPath + File.separator + "obfuscate_files");
		for (TraceFile file : safeFiles) {
			File outputFile = getOutputFileStructure(outputPath + File.separator + "obfuscate_files", file);
			Path destPath = Paths.get(outputFile + File.separator + file.getName());
			try {
				// With no copy options, an existing destination file makes the copy fail, and it
				// is then recorded as a file with error.
				Files.copy(Paths.get(file.getAbsolutePath()), destPath);
			} catch (IOException e) {
				LOG.error("Could not copy safelist file {} in the output folder ", file);
				LOG.debug("Exception error message: {}", e);
				ObfStatistic.getInstance().addFileWithError(outputFile.toString() + File.separator + file.getName());
			}
		}
	}

	/**
	 * Compares the file name with the "applied_file_type" regex
	 *
	 * @param file     File to compare
	 * @param fileList Compared file list
	 * @return AppliedFileType
	 */
	public AppliedFileType getFileToYMLMatch(String file, List<FileForYaml> fileList) {
		if (!fileList.isEmpty()) {
			for (FileForYaml fileType : fileList) {
				AppliedFileType appliedFileType = fileType.getFile();
				for (String type : appliedFileType.getApplied_file_type()) {
					Pattern pattern = Pattern.compile(type);
					// Separators are converted to "/" before matching, so patterns written with
					// forward slashes also match backslash paths. The first pattern that matches,
					// in list order, wins.
					Matcher matcher = pattern.matcher(FilenameUtils.separatorsToUnix(file));
					if (matcher.find()) {
						return appliedFileType;
					}
				}
			}
		}
		// Null means no configured pattern matched, including when the list is empty.
		return null;
	}

	/**
	 * Compares the file name with the "applied_file_type" regex
	 *
	 * @param file     File to compare
	 * @param fileList Compared file list
	 * @return CSVAppliedFileType
	 */
	public CSVFileList getCSVFileToYMLMatch(String file, List<CSVFile> fileList) {
		if (!fileList.isEmpty()) {
			for (CSVFile fileType : fileList) {
				CSVFileList csvAppliedFileType = fileType.getFile();
				for (String type : csvAppliedFileType.getApplied_file_type()) {
					Pattern pattern = Pattern.compile(type);
					// Unlike the YAML variant, the file name is matched as given, with no
					// separator conversion.
					Matcher matcher = pattern.matcher(file);
					if (matcher.find()) {
						return csvAppliedFileType;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Saves obfuscated results to a file and adds the file's report to the report list
	 *
	 * @param outputPath     Output path
	 * @param file           File
	 * @param reportFileInfo Report file info
	 * @param lines          Obfuscated lines to save
	 */
	public void saveObfuscatedResultsAndReportFiles(String outputPath, TraceFile file, Report reportFileInfo,
			List<String> lines) {
		// The report is added even if saving failed, because saveOutputFile does not signal
		// failure to its caller.
		saveOutputFile(outputPath + File.separator + "obfuscate_files", file, lines);
		instance.getObfFiles().add(reportFileInfo);
	}

}
