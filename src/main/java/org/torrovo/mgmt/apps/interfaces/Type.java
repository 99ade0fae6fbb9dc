/*
 * Chooses which cache map a lookup uses: whole matched values or the tokens split from them.
 */
package org.torrovo.mgmt.apps.interfaces;

public enum Type {
    WHOLE_STRING,
    PARTIAL_STRING
}
