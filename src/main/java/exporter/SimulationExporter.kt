/*
 * Declares the one export operation shared by the KML and GPX writers, and a factory that picks
 * the writer for a ConverterFormat.
 */
package exporter

import fr.weldavo.elverix.domain.converter.ConverterFormat
import fr.weldavo.elverix.domain.simulation.Simulation

abstract class SimulationExporter {
    abstract fun export(simulation: Simulation): String

    companion object {
        fun create(format: ConverterFormat): SimulationExporter = when (format) {
            ConverterFormat.KML -> KmlExporter()
            ConverterFormat.GPX -> GpxExporter()
        }
    }
}
