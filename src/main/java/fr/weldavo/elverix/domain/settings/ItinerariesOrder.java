/*
 * Lists four sort orders; getEntries returns them in declaration order, so ALPHANUMERIC comes
 * first.
 */
package fr.weldavo.elverix.domain.settings;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ItinerariesOrder {
    ALPHANUMERIC,
    LAST_CREATED_FIRST,
    LAST_UPDATED_FIRST,
    MOST_PLAYED_FIRST;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
