/*
 * Enumerates two kinds of search entry, exposed in declaration order as Kotlin EnumEntries.
 */
package fr.weldavo.elverix.domain.search;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SearchEntryType {
    ADDRESS,
    HISTORY;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
