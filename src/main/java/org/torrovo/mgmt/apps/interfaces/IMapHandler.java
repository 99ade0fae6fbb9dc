/*
 * Contract for the replacement cache: lookups and writes keyed by original text in the map chosen
 * by Type, merging in an external map, and returning a map for printing.
 */
package org.torrovo.mgmt.apps.interfaces;

import java.util.HashMap;

public interface IMapHandler {

    boolean searchIfExistKey(String key, Type type);

    String getValue(String key, Type type);

    void updateCipherText(String oldText, String newText, Type type);

    void addExternMap(HashMap<String, String> externMap);

    HashMap<String,String> getMapToBePrinted();

    HashMap<String, String> constructSplittedMap(HashMap<String, String> map);
}
