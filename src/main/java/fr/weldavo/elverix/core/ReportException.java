/*
 * Checked exception with no message or cause; callers must declare it.
 */
package fr.weldavo.elverix.core;

public final class ReportException extends Exception {
    public ReportException() {
    }
}
