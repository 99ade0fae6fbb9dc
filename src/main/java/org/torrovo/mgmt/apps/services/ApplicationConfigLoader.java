/*
 * Loads one YAML configuration file and adds the result to the shared SingletonInputLists.
 * initFromCmd or initFromResourceDir must be called first: each one picks where the file is read
 * from (a filesystem path or a resource name), and the parsers read from that getter.
 * loadAppConfigFile tries three file layouts in a fixed order. It keeps the first layout that
 * parses and appends the parsed object to the shared list. createConfigFileLists then merges every
 * loaded object into the instance's single combined application regex file.
 */
package org.torrovo.mgmt.apps.services;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.MismatchedInputException;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.torrovo.mgmt.apps.pojos.AppConfigYmlBlockSafeSingleItem;
import org.torrovo.mgmt.apps.pojos.AppsRegexFile;
import org.torrovo.mgmt.apps.pojos.SingletonInputLists;
import org.torrovo.mgmt.apps.services.yamlParser.YmlFileGetter;
import org.torrovo.mgmt.apps.services.yamlParser.YmlFileGetterFromCmd;
import org.torrovo.mgmt.apps.services.yamlParser.YmlFileGetterFromResources;

public class ApplicationConfigLoader {
    private static Logger logger = LoggerFactory.getLogger(ApplicationConfigLoader.class);
    /**
     * Shared process-wide holder. Both the per-file list and the merged result live here, so every
     * loader adds to the same collections.
     */
    SingletonInputLists instance = SingletonInputLists.getInstance();
    private ObjectMapper yamlMapper = new ObjectMapper(new YAMLFactory());
    /**
     * The second and third parsers fill this same object through initFrom. The first parser
     * replaces it outright. Whichever object it holds at the end is the one that gets registered.
     */
    private AppsRegexFile applicationRegexFile = new AppsRegexFile();
    private YmlFileGetter ymlFileGetter;
    private String appConfigFile;

    /* 
   * method that parses the application_regex_file in default YML syntax
   * default YML syntax must adhere with the provided application_regex_file
  */
    private AppsRegexFile getAppConfigFileDefaultYmlSyntax() throws IOException {
        InputStream inputStream = null;
        try{
    	inputStream = ymlFileGetter.getFileFromResourceAsStream();
            // On success the field is replaced by a new object. On failure it keeps its earlier
            // contents for the next attempt.
            this.applicationRegexFile = yamlMapper.readValue(inputStream, AppsRegexFile.class);
        }
        catch (MismatchedInputException e){
            logger.debug("getAppConfigFileDefaultYmlSyntax." + "Failed to parse yaml file");
            logger.debug(e.getMessage());
            // A null return tells loadAppConfigFile to try the next layout. Only
            // MismatchedInputException leads here; any other IOException propagates and stops the
            // chain.
            return null;
        }finally {
            // Runs on success, on the null return and on propagated errors, so no attempt leaves
            // its stream open.
            if (inputStream != null) inputStream.close();
        }
        return this.applicationRegexFile;
    }

    /*
     * if application_regex_file is a block-format file where yml tags apear once
     * within the file.
     * For example if fileList is provided once in the whole file.
     */
    private AppsRegexFile getAppConfigBlockSafeAsSingleItem() throws IOException {
        InputStream inputStream = null;
        try{
        // Each attempt asks the getter for a stream again, because the previous attempt's stream
        // was closed in its finally block.
        inputStream = ymlFileGetter.getFileFromResourceAsStream();
    	AppConfigYmlBlockSafeSingleItem appConfigYmlBlockSafeSingleItem = yamlMapper.readValue(inputStream, AppConfigYmlBlockSafeSingleItem.class);
        this.applicationRegexFile.initFrom(appConfigYmlBlockSafeSingleItem);
        }catch (MismatchedInputException e){
            logger.debug("getAppConfigBlockSafeAsSingleItem." + "Failed to parse yaml file");
            logger.debug(e.getMessage());
            return null;
        }finally {
            if (inputStream != null) inputStream.close();
        }
        return this.applicationRegexFile;
    }

    /*
     * method that parses application_regex_file of block format where yml tags can
     * appear multiple time in a whole file.
     * For example if fileList is multiple times in the provided file.
     */
    private AppsRegexFile getAppConfigBlockSafeAsRootList() throws IOException {
        InputStream inputStream = null;
        try{
    	inputStream = ymlFileGetter.getFileFromResourceAsStream();
        // The root is read as an untyped list first. A root that is a mapping rather than a
        // sequence fails here with MismatchedInputException, which gives null.
        List<?> result = yamlMapper.readValue(inputStream, List.class);
        // Converts the untyped entries into typed items. Each entry is one block, so keys such as
        // fileList may repeat across entries.
        List<AppConfigYmlBlockSafeSingleItem> items = yamlMapper.convertValue(result, new TypeReference<List<AppConfigYmlBlockSafeSingleItem>>(){});
        this.applicationRegexFile.initFrom(items);
        }
        catch (MismatchedInputException e){
            logger.debug("getAppConfigBlockSafeAsRootList." + "Failed to parse yaml file");
            logger.debug(e.getMessage());
            return null;
        }finally {
            if (inputStream != null) inputStream.close();
        }
        return this.applicationRegexFile;
    }


    public ApplicationConfigLoader initFromCmd(String filename){
        // Kept only for the error messages in loadAppConfigFile.
        this.appConfigFile = filename;
        this.ymlFileGetter = new YmlFileGetterFromCmd(new File(filename));
    // Returns this so calls can chain, e.g. new
    // ApplicationConfigLoader().initFromCmd(path).loadAppConfigFile().
    return this;
    }

    public ApplicationConfigLoader initFromResourceDir(String filename) {
        this.appConfigFile = filename;
        this.ymlFileGetter = new YmlFileGetterFromResources(filename);
        return this;
    }

    /*
     * Tries each supported layout of the application_regex_file in turn and
     * registers the parsed configuration; fails if none of them matches.
     */

    public void loadAppConfigFile() throws IOException {
	try {
	    // The && short-circuits, so a later layout is tried only when every earlier one returned
	    // null. Example: if the default syntax parses, neither block-format parser runs.
	    if (this.getAppConfigFileDefaultYmlSyntax() == null && this.getAppConfigBlockSafeAsSingleItem() == null && this.getAppConfigBlockSafeAsRootList() == null) {
                logger.info("Please ensure that your .yaml file has the appropriate structure.");
                throw new IOException("Unsupported Provided yml file " + this.appConfigFile);
            }
            // Appended to the list, not merged yet; createConfigFileLists does the merge.
            this.instance.getAppsRegexFileList().add(this.applicationRegexFile);
            this.instance.setFilesNameObfuscation(this.applicationRegexFile.isFiles_names_obfuscation());
	}catch(Exception e){
            logger.error("Failed to load application Configuration file {} \n Exception message: {}",this.appConfigFile, e.getMessage());
            // Rethrown after logging, so the caller still sees the failure.
            throw e;
        }
    }

    public void createConfigFileLists(){
        for(AppsRegexFile appsRegexFile: this.instance.getAppsRegexFileList()){
            // For each loaded file, its lists are added to the one combined object.
            this.instance.getApplicationRegexFile().addAllFileList(appsRegexFile.getFile_list());
            this.instance.getApplicationRegexFile().addAllCsvFileList(appsRegexFile.getCsv_file_list());
            this.instance.getApplicationRegexFile().addAllBlockList(appsRegexFile.getBlocklist());
            this.instance.getApplicationRegexFile().addAllSafeList(appsRegexFile.getSafeList());
            // These setters run for every entry in turn, so the values from the last entry in the
            // list are the ones set last.
            this.instance.getApplicationRegexFile().setApplicationConfigFile(appsRegexFile.getApplicationConfigFile());
            this.instance.getApplicationRegexFile().setStaticInfoFile(appsRegexFile.getStaticInfoFile());
        }
    }
}
