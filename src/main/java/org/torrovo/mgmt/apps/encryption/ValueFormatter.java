/*
 * Splits a value into letter-digit tokens, records each separator character with its index, and
 * rebuilds a string by joining tokens and reinserting those separators. When extensionLength is
 * positive, a digit string with an optional leading +, # or * is instead split as a phone number
 * into an office code and an extension.
 */
package org.torrovo.mgmt.apps.encryption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ValueFormatter implements ValueFormat {

    private int extensionLength;
    /**
     * Matches one character that is neither a letter nor a digit; it is used both to split values
     * and to locate separators.
     */
    private final String NEGATIVE_REGEX_PATTERN = "[^\\p{LD}]";
    private final String DN_REGEX = "^(\\+|#|\\*)?\\d+";  //match telephone numbers and extensions i.e. +0000000, #1100, 1234

    public ValueFormatter(int extensionLength) {
        this.extensionLength = extensionLength;
    }

    @Override
    public List<String> getSplittedConfStrings(String matchedResult) {
        //check if it match a Directory Number otherwise split in words {IP,MAC_Add, HostNames}

        if (extensionLength > 0 && matchedResult.matches(DN_REGEX))
            return getSplittedDN(matchedResult);

        // Empty pieces from leading or consecutive separators are dropped, so "a..b" gives [a, b].
        return Arrays.stream(matchedResult.split(NEGATIVE_REGEX_PATTERN))
                .filter(element -> !element.isEmpty())
                .collect(Collectors.toList());
    }

    @Override
    public List<String> getSplittedDN(String dn) {

        String dnWithoutSpecialChar = dn.replaceAll(NEGATIVE_REGEX_PATTERN, "");

        // For example, "#1100" with extensionLength 4 has four digits, so it yields just [1100].
        if (this.extensionLength >= dnWithoutSpecialChar.length()) //In case of having a small Telephone Number
            return Arrays.stream(dn.split(NEGATIVE_REGEX_PATTERN))
                    .filter(element -> !element.isEmpty())
                    .collect(Collectors.toList());

        // With extensionLength 4, "+4989123" gives office code "498" and extension "9123".
        String officeCode = dnWithoutSpecialChar.substring(0, dnWithoutSpecialChar.length() - this.extensionLength);
        String extension = dnWithoutSpecialChar.substring(dnWithoutSpecialChar.length() - this.extensionLength);

        List<String> splittedDN = new ArrayList<>();

        splittedDN.add(officeCode);
        splittedDN.add(extension);

        return splittedDN;

    }

    @Override
    public Map<Integer, String> getIndicesOfSpecialCharacters(String value) {
        // Insertion order is ascending by index, which reconstructInitialFormat relies on.
        Map<Integer, String> indices = new LinkedHashMap<>();

        Pattern p = Pattern.compile(NEGATIVE_REGEX_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(value);

        while (m.find())
            indices.put(m.start(), String.valueOf(value.charAt(m.start())));

        return indices;
    }

    @Override
    public StringBuilder reconstructInitialFormat(List<String> confStrings, Map<Integer, String> indicesOfSpecialCharacters) {

        StringBuilder collect = new StringBuilder();

        collect.append(String.join("", confStrings));

        // Inserting in ascending order makes each stored index already count the separators put
        // back before it: tokens 47, 3, 9 and 2 with dots at 2, 4 and 6 rebuild as 47.3.9.2.
        indicesOfSpecialCharacters.entrySet().stream().forEach(item -> collect.insert(item.getKey(), item.getValue()));

        return collect;
    }
}
