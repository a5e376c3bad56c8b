/*
 * Marker interface adding no methods; implementers simply become Serializable.
 */
package fr.weldavo.elverix.domain;

import java.io.Serializable;

public interface Details extends Serializable {
}
