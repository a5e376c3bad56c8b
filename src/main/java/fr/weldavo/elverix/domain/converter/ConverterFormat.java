/*
 * Enumerates two file formats, each pairing a file extension with its MIME content type, exposed
 * through getEntries as a Kotlin EnumEntries list.
 */
package fr.weldavo.elverix.domain.converter;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ConverterFormat {
    GPX("gpx", "application/gpx+xml"),
    KML("kml", "application/vnd.google-earth.kml+xml");

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
    private final String contentType;
    private final String extension;

    /**
     * Arguments arrive extension first, reversed from the field order, so new constants must
     * follow this order.
     */
    ConverterFormat(String extension, String contentType) {
        this.extension = extension;
        this.contentType = contentType;
    }

    public static EnumEntries getEntries() {
        return entries;
    }

    public final String getContentType() {
        return this.contentType;
    }

    public final String getExtension() {
        return this.extension;
    }
}
