/*
 * Holds two plaintext-to-ciphertext maps. One is keyed by whole strings (WHOLE_STRING); the other
 * is keyed by the letter-and-digit pieces of those strings (PARTIAL_STRING). addExternMap loads a
 * user map, keeps only pairs of equal length, and derives the piece map from the filtered result.
 * Lookups and updates pick a map by Type. Any Type other than these two finds nothing, returns
 * null or changes nothing. updateCipherText never overwrites, so the first ciphertext stored for a
 * plaintext is kept.
 */
package org.torrovo.mgmt.apps.services;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.torrovo.mgmt.apps.interfaces.IMapHandler;
import org.torrovo.mgmt.apps.interfaces.Type;

public class MapHandler implements IMapHandler {

    private static final Logger LOG = LoggerFactory.getLogger(MapHandler.class);
    private HashMap<String, String> internalMap = new HashMap<>();
    private HashMap<String, String> externalMap = new HashMap<>();

    public void setInternalMap(HashMap<String, String> internalMap) {
        this.internalMap = internalMap;
    }

    public void setExternalMap(HashMap<String, String> externalMap) {
        this.externalMap = externalMap;
    }

    public HashMap<String, String> getInternalMap() {
        return internalMap;
    }

    @Override
    public boolean searchIfExistKey(String key, Type typeOfMap) {

        boolean isExist = false;

        if (typeOfMap == Type.WHOLE_STRING)
            isExist = externalMap.containsKey(key);
        else if (typeOfMap == Type.PARTIAL_STRING)
            isExist = internalMap.containsKey(key);

        return isExist;
    }

    @Override
    public String getValue(String key, Type typeOfMap) {

        String value = null;

        if (typeOfMap == Type.WHOLE_STRING)
            value = externalMap.get(key);

        if (typeOfMap == Type.PARTIAL_STRING)
            value = internalMap.get(key);

        return value;
    }

    @Override
    public void updateCipherText(String plainText, String cipherText, Type typeOfMap) {
        // putIfAbsent keeps an existing mapping, so a later different ciphertext for the same
        // plaintext is dropped.
        if (typeOfMap == Type.WHOLE_STRING)
            externalMap.putIfAbsent(plainText, cipherText);

        if (typeOfMap == Type.PARTIAL_STRING)
            internalMap.putIfAbsent(plainText, cipherText);
    }

    @Override
    public void addExternMap(HashMap<String, String> externMap) {
        // Must come first, because the piece map is built from the filtered externalMap field, not
        // from the raw input.
        setExternalMap(setExternalMapFromUserMap(externMap));
        setInternalMap(constructSplittedMap(externalMap));
    }

    @Override
    public HashMap<String, String> constructSplittedMap(HashMap<String, String> inputMap) {

        HashMap<String, String> usersMap = new HashMap<>();
        // Matches any single character that is not a letter or digit, so the split yields the
        // letter/digit runs between separators.
        String regex = "[^\\p{LD}]";

        for (Map.Entry<String, String> entry : inputMap.entrySet()) {

            String key = entry.getKey();
            String value = entry.getValue();

            // Zero only for keys made entirely of separators, such as "--", since trailing empty
            // strings are dropped. Those pairs are stored whole.
            if (key.split(regex).length > 0) {
                // Example: "john.doe@x" mapped to "abcd.efg@q" gives the pieces john→abcd, doe→efg
                // and x→q.
                List<String> keys = Arrays.stream(key.split(regex)).filter(element -> !element.isEmpty())
                        .collect(Collectors.toList());
                List<String> values = Arrays.stream(value.split(regex)).filter(element -> !element.isEmpty())
                        .collect(Collectors.toList());

                // map each letter/digit part of the key to the part at the same position in the value,
                // when the value has as many parts and that part has the same length
                if (keys.size() == values.size())
                    for (int i = 0; i < keys.size(); i++)
                        if (keys.get(i).length() == values.get(i).length())
                            usersMap.putIfAbsent(keys.get(i), values.get(i));
            } else {
                usersMap.putIfAbsent(key, value);
            }
        }
        return usersMap;
    }

    @Override
    public HashMap<String, String> getMapToBePrinted() {
        return externalMap;
    }

    private HashMap<String, String> setExternalMapFromUserMap(HashMap<String, String> externMap) {
        HashMap<String, String> externalMapFromUserMap = new HashMap<>();
        for (Map.Entry<String, String> entry : externMap.entrySet()) {
            // Example: "bob" mapped to "xy" is skipped with a warning and never reaches either
            // map.
            if (entry.getKey().length() != entry.getValue().length()) {
                LOG.warn("Different length: plaintext {}, ciphertext {} in map file", entry.getKey(), entry.getValue());
                continue;
            }
            externalMapFromUserMap.put(entry.getKey(), entry.getValue());
        }
        return externalMapFromUserMap;
    }
}
