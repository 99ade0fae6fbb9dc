package org.torrovo.mgmt.apps.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ObfStatistic {

	private static Logger LOG = LoggerFactory.getLogger(ObfStatistic.class);
	private int numOfFilesToBeObfuscated = 0;
	private int numOfFilesObfuscated = 0;
	private List<String> filesWithErrors = new ArrayList<>();
	private int numOfStaticEntries = 0;
	private int numOfFilesWithNoPrivateInfo = 0;
	/**
	 * Keyed by timer name; a HashMap, so timers appear in the report in no fixed order.
	 */
	private HashMap<String, ObfTimer> timers = new HashMap<>();
	
	private int numOfSafeListFiles=0;
	private int numOfBlockListFiles=0; 
	
	private static volatile ObfStatistic instance;
	
	
	private ObfStatistic() {
	}
	
	/**
	 * Double-checked locking over the volatile field; the constructor is private, so this is the
	 * way to obtain the object.
	 */
	public static ObfStatistic getInstance() {
		ObfStatistic result = instance;
		if (result != null) {
			return result;
		}
		synchronized (ObfStatistic.class) {
			if (instance == null) {
				instance = new ObfStatistic();
			}
			return instance;
		}
	}
	
	public ObfStatistic addNumOfFilesToBeObfuscated(int numOfFilesToBeObfuscated) {
		this.numOfFilesToBeObfuscated += numOfFilesToBeObfuscated;
		return this;
	}
	
	public ObfStatistic addNumOfFilesObfuscated(int numOfFilesObfuscated) {
		this.numOfFilesObfuscated += numOfFilesObfuscated;
		return this;
	}
	
	public ObfStatistic addFileWithError(String file) {
		this.filesWithErrors.add(file);
		return this;
	}
	
	public ObfStatistic addNumOfStaticEntries(int numOfStaticEntries) {
		// Unlike the other add methods this assigns, so the latest value replaces any earlier one.
		this.numOfStaticEntries = numOfStaticEntries;
		return this;
	}

	public ObfStatistic addNumOfFilesWithNoPrivateInfo(int numOfFilesWithNoPrivateInfo) {
		this.numOfFilesWithNoPrivateInfo += numOfFilesWithNoPrivateInfo;
		return this;
	}

	public int getNumOfSafeListFiles() {
		return numOfSafeListFiles;
	}

	public ObfStatistic addNumOfSafeListFiles(int numOfSafeListFiles) {
		this.numOfSafeListFiles += numOfSafeListFiles;
		return this;
	}

	public int getNumOfBlockListFiles() {
		return numOfBlockListFiles;
	}

	public ObfStatistic addNumOfBlockListFiles(int numOfBlockListFiles) {
		this.numOfBlockListFiles += numOfBlockListFiles;
		return this;
	}
	

	
	/**
	 * Called only with names from the timers key set, so the lookup finds a timer; a timer never
	 * stopped is stopped by getDuration at report time.
	 */
	private String getTimesInMinAndSec(String timerName) {
		// Integer division truncates: 125000 ms gives 125 s, that is 2 minutes and 5 seconds,
		// shown as 2:05 with the seconds zero-padded.
		final long min = (timers.get(timerName).getDuration() / 1000) / 60;
		final long sec = (timers.get(timerName).getDuration() / 1000) % 60;
		StringBuilder time = new StringBuilder();
		time = time.append(min).append(":").append((sec < 10 ? "0"+String.valueOf(sec) : String.valueOf(sec)));
		return time.toString();
	}
	
	@Override
	public String toString() {
		final StringBuilder report = new StringBuilder();
		report.append("------------------------- Generic Report -------------------------------" + "\n");
		report.append("Total number of Files loaded:.................................... " + numOfFilesToBeObfuscated + "\n");
		report.append("Total number of Files that have been obfuscated:................. " + numOfFilesObfuscated + "\n");
		report.append("Total number of File that no private information was located:.... " + numOfFilesWithNoPrivateInfo + "\n");
		report.append("Total number of File with errors encountered :................... " + filesWithErrors.size() + "\n");
		report.append("Total number of File in SafeList :............................... " + numOfSafeListFiles + "\n");
		report.append("Total number of File in BlockList :.............................. " + numOfBlockListFiles + "\n");
		report.append("List of files with errors: \n");
		for (String errorFiles : filesWithErrors) {
			report.append("      Filename: " + errorFiles + "\n");
		}
		report.append("\n\n");
		
		// Concatenate all the timer statistics at the report
		report.append("Timers Statistics" + "\n");
		
		for (String timerName : timers.keySet()) {
			report.append("Timer " + timerName + " duration " + getTimesInMinAndSec(timerName) + " \n");
		}
		
		report.append("\n-------------------------------------------------------------------------" + "\n");
		return report.toString();
	}
	
	public void startTimer(String timerName) {
		if (timers.containsKey(timerName)) {
			LOG.debug("Resetting timer {} ", timerName);
			// Restarts the existing timer object rather than replacing it.
			timers.get(timerName).startTimer();
			
		} else {
			timers.put(timerName, new ObfTimer().startTimer());
		}
	}
	
	public void stopTimer(String timerName) {
		if (timers.containsKey(timerName)) {
			timers.get(timerName).stopTimer();
		} else {
			// Stopping an unknown name changes nothing.
			LOG.debug("Error: No such timer exists");
		}
	}
	
	public void reset() {
		// Drops the shared reference so the next getInstance builds a fresh object with zeroed
		// counters; references already held keep the old one.
		instance = null;
	}
}
