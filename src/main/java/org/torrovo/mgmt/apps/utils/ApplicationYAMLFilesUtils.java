/*
 * Decides which trace files are dropped because their path or name matches a blocklist or
 * safe-list regex from the application regex file held by the SingletonInputLists singleton, which
 * also holds the sets that collect matched files. applyBlockListSafeList checks each file against
 * both lists and returns the rest, while each check records its matches in the shared set.
 * Directories never match. Each check rebuilds one shared pattern list, so an instance serves one
 * check at a time.
 */
package org.torrovo.mgmt.apps.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.torrovo.mgmt.apps.pojos.AppliedFileType;
import org.torrovo.mgmt.apps.pojos.SingletonInputLists;
import org.torrovo.mgmt.apps.pojos.TraceFile;

public class ApplicationYAMLFilesUtils {


	private static Logger LOG = LoggerFactory.getLogger(ApplicationYAMLFilesUtils.class);
	SingletonInputLists instance = SingletonInputLists.getInstance();

	private List <String> fileTypesFromYaml = new ArrayList<>();
	
	public boolean checkIfExistInBlockList(TraceFile file) {
			if (file.isDirectory()) {
				return false;
			}
			return  checkIfExistsInList(file, instance.getApplicationRegexFile().getBlocklist(), instance.getBlockListFiles());
		}

	public boolean checkIfExistInSafeList(TraceFile file) {
			if (file.isDirectory()) {
				return false;
			}
			return  checkIfExistsInList(file, instance.getApplicationRegexFile().getSafeList(), instance.getSafeListFiles());
		}

	   private boolean checkIfExistsInList(TraceFile file, List<AppliedFileType> appliedFileTypes, Set<TraceFile> resObj) {
			// No usable entries means no match, so the file is kept.
			if(appliedFileTypes == null || appliedFileTypes.stream().noneMatch(Objects::nonNull)) {
				return false;
			}
			return  scanFileNameForExclusionRegex(file, appliedFileTypes, resObj);
		   }

		   private List<String> getFiletypesInList(List<AppliedFileType> listOfExclusionPatterns) {
				// consider get rid of this list
				fileTypesFromYaml.clear();
				listOfExclusionPatterns.stream().filter(Objects::nonNull).forEach(l ->fileTypesFromYaml.addAll(l.getApplied_file_type()));
				return fileTypesFromYaml;
			}


			private boolean scanFileNameForExclusionRegex(TraceFile fileName, List<AppliedFileType> listOfExclusionPatterns,Set<TraceFile> saveList) {
				boolean isExcluded = false;
				String absolutePath = fileName.getAbsolutePath();
				String name = fileName.getName();
				String relativePath = fileName.getRelativePath();

				for (String type : getFiletypesInList(listOfExclusionPatterns)) {
			        Pattern pattern = Pattern.compile(type);
					Matcher absolutePathMatcher = pattern.matcher(FilenameUtils.separatorsToUnix(absolutePath));
			        Matcher nameMatcher = pattern.matcher(name);
			        Matcher relativePathMatcher = null;

					if (relativePath != null) {
						relativePathMatcher = pattern.matcher(FilenameUtils.separatorsToUnix(relativePath));
					}
					
					// find() matches anywhere, so the pattern \.log$ matches the name a.log and
					// any path ending in .log; all patterns are still tried after a hit.
					if (absolutePathMatcher.find() || nameMatcher.find() || (relativePathMatcher != null && relativePathMatcher.find())) {
						isExcluded = true;
						saveList.add(fileName);
					}
			    }
				return isExcluded;
			}


		
		public List<TraceFile> applyBlockListSafeList(List<TraceFile> traceFilesList){
			// Removals go to a copy while the original is iterated, which avoids
			// ConcurrentModificationException; remove(Object) drops the first equal element.
			List<TraceFile> newTraceFileList = new ArrayList<>(traceFilesList);
			
			for (TraceFile file : traceFilesList) {
				if (checkIfExistInBlockList(file)) {
					newTraceFileList.remove(file);
					LOG.info("{} is in blocklist!", file.getName());
					ObfStatistic.getInstance().addNumOfBlockListFiles(1);
				}
				// Runs even for blocklisted files, so a file in both lists is recorded in both
				// sets; only blocklist hits are counted in ObfStatistic.
				if (checkIfExistInSafeList(file)) {
					 newTraceFileList.remove(file);

				}
			}
			return newTraceFileList;

		}


}
