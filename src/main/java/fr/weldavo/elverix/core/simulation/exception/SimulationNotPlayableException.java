/*
 * Checked exception carrying no message or cause, signalled only by its type.
 */
package fr.weldavo.elverix.core.simulation.exception;

public final class SimulationNotPlayableException extends Exception {
    public SimulationNotPlayableException() {
    }
}
