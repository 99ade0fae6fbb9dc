/*
 * Replaces sensitive values with random look-alikes of the same shape, and reuses earlier
 * replacements through the shared SingletonMapHandler cache. ValueFormatter splits a value into
 * letter-digit tokens and records where its separators stood. findReplacementConfStr swaps each
 * token, and the separators are then reinserted. The rebuilt result is cached under WHOLE_STRING,
 * while the individual tokens are cached under PARTIAL_STRING. encryptValue handles one string and
 * encryptLine handles each matched span of a line; the token and index fields are working state
 * that every call overwrites.
 */
package org.torrovo.mgmt.apps.encryption;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.torrovo.mgmt.apps.interfaces.Type;
import org.torrovo.mgmt.apps.pojos.Encryption;
import org.torrovo.mgmt.apps.pojos.MatchedResult;
import org.torrovo.mgmt.apps.pojos.SingletonMapHandler;

public class RandomEncryptionAlgorithm {

    private Map<Integer, String> indicesOfSpecialCharacters;
    private List<String> confStrings;
    private List<String> replacedConfStr;
    SingletonMapHandler singletonMapHandler = SingletonMapHandler.getInstance();
    private int extensionLength;
    /**
     * Tokens equal to any of these, ignoring case, are kept unchanged and cached as mapping to
     * themselves.
     */
    static final List<String> keywords = Arrays.asList("LOCALHOST", "EMPTY", "NULL", "NA", "ERROR", "911", "112", "ADMIN", "ADMINISTRATOR");

    /**
     * extensionLength is handed to each ValueFormatter; above zero, it makes phone-like digit
     * values split into an office code and an extension.
     */
    public RandomEncryptionAlgorithm(int extensionLength) {
        this.extensionLength = extensionLength;
    }

    public String encryptValue(String oldString) {

        String obfString;
        ValueFormat valueFormatter = new ValueFormatter(this.extensionLength);

        confStrings = valueFormatter.getSplittedConfStrings(oldString);
        indicesOfSpecialCharacters = valueFormatter.getIndicesOfSpecialCharacters(oldString);

        //check the cache of whole strings first
        if ((obfString = singletonMapHandler.getMapHandler().getValue(oldString, Type.WHOLE_STRING)) != null) {
            return obfString;
        }

        if (confStrings.size() == 1) { // its one string not domain and not hostNames

            replacedConfStr = findReplacementConfStr(confStrings, Type.PARTIAL_STRING);
            String reconstructed = valueFormatter.reconstructInitialFormat(replacedConfStr, indicesOfSpecialCharacters).toString();
            // Caching the whole result means a repeated value returns at the first check without
            // regenerating any tokens.
            singletonMapHandler.getMapHandler().updateCipherText(oldString, reconstructed, Type.WHOLE_STRING);
            obfString = reconstructed;

        } else {

            replacedConfStr = findReplacementConfStr(confStrings, Type.PARTIAL_STRING);
            singletonMapHandler.getMapHandler().updateCipherText(oldString, valueFormatter.reconstructInitialFormat(replacedConfStr, indicesOfSpecialCharacters).toString(), Type.WHOLE_STRING);
            obfString = String.valueOf(valueFormatter.reconstructInitialFormat(replacedConfStr, indicesOfSpecialCharacters));
        }

        return obfString;
    }

    /**
     * Start and end positions refer to the original line, so replacing in place keeps later
     * positions valid only while each replacement keeps the length of the text it replaces, as
     * generated tokens with reinserted separators do.
     */
    public String encryptLine(Encryption encryption) {

        StringBuilder replacedLine = new StringBuilder(encryption.getLine());

        for (MatchedResult matchedResult : encryption.getMatchedResult()) {
            String replacedStr;

            // A whole-match cache hit is spliced in directly, skipping the split and the token
            // lookups.
            if ((replacedStr = singletonMapHandler.getMapHandler().getValue(matchedResult.getResult(), Type.WHOLE_STRING)) != null) {
                replacedLine.replace(matchedResult.getStartPosition(), matchedResult.getEndPosition(), replacedStr);
                continue;
            }

            ValueFormat valueFormatter = new ValueFormatter(this.extensionLength);
            indicesOfSpecialCharacters = valueFormatter.getIndicesOfSpecialCharacters(matchedResult.getResult());
            confStrings = valueFormatter.getSplittedConfStrings(matchedResult.getResult());

            if (confStrings.size() == 1) { // its one string not domain and not hostNames

                replacedConfStr = findReplacementConfStr(confStrings, Type.PARTIAL_STRING);
                String reconstructed = valueFormatter.reconstructInitialFormat(replacedConfStr, indicesOfSpecialCharacters).toString();
                singletonMapHandler.getMapHandler().updateCipherText(matchedResult.getResult(), reconstructed, Type.WHOLE_STRING);
                replacedLine.replace(matchedResult.getStartPosition(), matchedResult.getEndPosition(), reconstructed);

            } else {

                replacedConfStr = findReplacementConfStr(confStrings, Type.PARTIAL_STRING);
                singletonMapHandler.getMapHandler().updateCipherText(matchedResult.getResult(), valueFormatter.reconstructInitialFormat(replacedConfStr, indicesOfSpecialCharacters).toString(), Type.WHOLE_STRING);
                String reconstructed = String.valueOf(valueFormatter.reconstructInitialFormat(replacedConfStr, indicesOfSpecialCharacters));

                replacedLine.replace(matchedResult.getStartPosition(), matchedResult.getEndPosition(), reconstructed);
            }

        }

        return String.valueOf(replacedLine);

    }

    /**
     * Maps tokens in order, so the result lines up one-to-one with the input list. The precedence
     * is keyword, then cache, then a random string chosen by content class. Every result is
     * written back to the map, so the same token gets the same replacement on later calls.
     */
    private List<String> findReplacementConfStr(List<String> oldConfStrings, Type typeOfMap) {

        List<String> replacedConfStrings = new ArrayList<>();
        String newObfStr;
        for (String oldConfStr : oldConfStrings) {
            newObfStr = " ";

            if (keywords.stream().anyMatch(oldConfStr::equalsIgnoreCase)) { //if string matches a keyword implement no change
                newObfStr = oldConfStr;
                replacedConfStrings.add(oldConfStr);
            } else if (this.singletonMapHandler.getMapHandler().searchIfExistKey(oldConfStr, typeOfMap)) {
                newObfStr = this.singletonMapHandler.getMapHandler().getValue(oldConfStr, typeOfMap);
                replacedConfStrings.add(newObfStr);
            } else if (oldConfStr.matches("\\p{Digit}+")) {  //check if only digits such as IPv4
                newObfStr = randomStringGenerator(oldConfStr, "0123456789");
                replacedConfStrings.add(newObfStr);
            } else if (oldConfStr.matches("\\p{LC}+|\\p{Lo}+")) { //check if only letters
                newObfStr = randomStringGenerator(oldConfStr, "abcdefghijklmnopqrstuvwxyzABCDEFGJKLMNPRSTUVWXYZ");
                replacedConfStrings.add(newObfStr);
            } else { // check if it has digits and letters  [IPv6 and domains hostNames]
                newObfStr = randomStringGenerator(oldConfStr, "abcdefghijklmnopqrstuvwxyzABCDEFGJKLMNPRSTUVWXYZ0123456789");
                replacedConfStrings.add(newObfStr);
            }

            // This runs for keywords and cache hits too, rewriting the same pair.
            this.singletonMapHandler.getMapHandler().updateCipherText(oldConfStr, newObfStr, typeOfMap);
        }
        return replacedConfStrings;
    }

    /**
     * Output has the input's length, with each character drawn uniformly from dictionary; for
     * example, "0042" becomes four random digits such as "7301", and an empty input yields an
     * empty string.
     */
    private String randomStringGenerator(String oldConfString, String dictionary) {
        StringBuilder newObfStr = new StringBuilder(oldConfString.length());

        for (int i = 0; i < oldConfString.length(); i++)
            newObfStr.append(dictionary.charAt(new SecureRandom().nextInt(dictionary.length())));

        return String.valueOf(newObfStr);
    }

}
