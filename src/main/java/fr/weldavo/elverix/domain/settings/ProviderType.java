/*
 * Enumerates four provider choices, NONE first, returned in declaration order by getEntries as
 * EnumEntries.
 */
package fr.weldavo.elverix.domain.settings;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ProviderType {
    NONE,
    BOTH,
    LOCATION_MANAGER,
    GOOGLE_CLIENT;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
