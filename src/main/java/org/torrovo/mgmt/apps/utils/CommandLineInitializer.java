/*
 * Builds the command-line option set and parses arguments with Apache Commons CLI. parseArguments
 * registers the options first, then parses; on a parse error it prints the usage text and the
 * process exits with status 1. The application names shown in the -a help come from the
 * applicationsSupported.properties resource, with a built-in default when it cannot be read, and
 * the usage line names the jar from the tool name and version in the same resource.
 */
package org.torrovo.mgmt.apps.utils;

import java.io.IOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.torrovo.mgmt.apps.services.ParameterParser;

public class CommandLineInitializer
{
	 
	private String[] args = null;
	private Options options = new Options();
	/**
	 * Entries are logged under the ParameterParser logger name, not this class.
	 */
	private static Logger LOG = LoggerFactory.getLogger(ParameterParser.class);
	  
	
		
	
	public CommandLineInitializer()
	{
		
	}
	
	
	
	public CommandLine parseArguments(String[] args)
	{
		// Must run before parsing, since the options object starts empty.
		initOptions();
		
		CommandLine line = null;
		CommandLineParser parser = new DefaultParser();
		
		
		try
		{
			// parse the command line arguments
			line = parser.parse(options, args);
		}
		catch(ParseException ex)
		{
			// printAppHelp exits the process itself, so on a bad argument nothing is returned to
			// the caller.
			ex.printStackTrace();
			printAppHelp();
			System.exit(1);
		}
		
		
		return line;
	}
	
	
	private void initOptions()
	{
		String appList = "OSV,OSVPlatform,DEV_SIP,OS4K_VOIP,OSVTM,XPERT,OS4K_REGEN,XPR,CMP,UC,OSVA,PSS,BCF,OSB,OSS,MS";  // default values
		
		try
		{
			// If loading fails, the default list above is kept and only an error is logged.
			appList = new AppProperties().loadAppProperties().getProp().getProperty("apps");
		}
		catch (IOException e)
		{
			LOG.error("Failed to read the obfuscation application configuration file. Revert back to default values");
		}

		options.addOption("i", true, "Trace file(s). Supports both files and folders");
		// Lets -i take any number of values, e.g. -i a.log dir1; the other options declared with
		// true accept one value.
		options.getOption("i").setArgs(Option.UNLIMITED_VALUES);
		options.addOption("a", true, "Application name. One of the following: " + appList);
		options.addOption("s", true, "Static file(s). Each file must contain a list of confidential strings. All words that contain the confidential information will be obfuscated.");
		options.addOption("r", true, "Dynamic regular expressions file(s). Each file must contain a list of regular expressions");
		options.addOption("e", true, "Excluded regular expressions file(s). Each file must contain a list of regular expressions to exclude parts of the trace files");
		options.addOption("rf", true, "Reference regular expressions file(s). Each file must contain a list of regular expressions which shall be used to generate a list of confidential strings");
		// Options declared with false are plain flags that take no value.
		options.addOption("d", false, "Disable default regular expressions");
		options.addOption("o", true, "Choose different output folder. Default location is the current directory");
		options.addOption("h", false, "Print out this help message");
		options.addOption("db", false, "Additional reporting information at report file");
		options.addOption("dbv", false, "Verbose reporting information at report file");
		options.addOption("m", true, "Path for loading an existing map file");
		options.addOption("rd", true, "Regular expressions file(s) to delete lines. Each file must contain a list of regular expressions to delete lines from the trace files");
		options.addOption("c", true, "Application configuration File. Only one yml file can be loaded. Application name should not be defined");
		options.addOption("ext", true, "Define the length of the extension within a DN.");
		options.addOption("sm", true, "Static Map file(s). Paths for loading existing map files as static files. All words that contain the confidential information will be obfuscated.");
		options.addOption("ww", false, "Enable whole-word matching (only match exact standalone words)");
	}
	
	
	
	public void printAppHelp()
	{
		try
		{
			AppProperties appProperties   = new AppProperties();
			
			HelpFormatter formatter = new HelpFormatter();
			// The command shown is java -jar followed by obf_tool_name, a hyphen, obf_tool_version
			// and -jar-with-dependencies.jar; the resource is loaded once per property, and true
			// adds a generated usage line.
			formatter.printHelp("java -jar " + appProperties.loadAppProperties().getProp().getProperty("obf_tool_name") + "-" + appProperties.loadAppProperties().getProp().getProperty("obf_tool_version") + "-jar-with-dependencies.jar", options, true);
		}
		catch (Exception e)
		{
			LOG.error("printAppHelp, Exception reading properties file. Error Message" + e.getMessage());
		}
		
		
		// Reached after the help or after a logged failure alike, so this method never returns.
		System.exit(1);
	}
	
}
