package fr.weldavo.elverix.ui.imports

/**
 * Orders of the import profiles list. SortByAdapter lists them and the sort dialog picks them by
 * position, so the declaration order is the dialog's order.
 */
enum class ImportProfilesOrder {
    /**
     * The declaration order is the dialog's order, so inserting or reordering entries changes what
     * each position picks.
     */
    ALPHANUMERIC,
    HIGHEST_PRIORITY_FIRST,
    LOWEST_PRIORITY_FIRST,
}
