/*
 * Contract for splitting a value into tokens, or a phone number into its parts, locating its
 * separator characters, and rebuilding a value from replacement tokens with the separators at
 * those positions.
 */
package org.torrovo.mgmt.apps.encryption;

import java.util.List;
import java.util.Map;

public interface ValueFormat {

    List<String> getSplittedConfStrings(String value);

    List<String> getSplittedDN(String dn);

    Map<Integer, String> getIndicesOfSpecialCharacters(String value);

    StringBuilder reconstructInitialFormat(List<String> confStrings, Map<Integer, String> indicesOfSpecialCharacters);
}
