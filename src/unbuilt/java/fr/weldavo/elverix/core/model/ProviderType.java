package fr.weldavo.elverix.core.model;

/**
 * Indique quels fournisseurs de position utiliser.
 */
public enum ProviderType {
    /**
     * Each constant selects which position providers are used: both, only the location manager, or
     * only the Google client.
     */
    BOTH,
    LOCATION_MANAGER,
    GOOGLE_CLIENT
}
