/*
 * Checks that the stored text form of each speed, accuracy and altitude behaviour survives
 * fromString then toStringValue unchanged. It also checks that unknown keys, missing parts or
 * non-numeric values give null and are not thrown.
 */
package behavior

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class BehaviorsTest {

    @Test
    fun storedStringsParseAndPrintBack() {
        for (value in listOf("fixed:50.0", "recorded")) {
            // Speed and altitude share the "fixed:<value>" and "recorded" forms, while accuracy
            // takes a fixed value or a "random:<min>:<max>" range and has no recorded form.
            assertEquals(value, SpeedBehavior.fromString(value)!!.toStringValue())
            assertEquals(value, AltitudeBehavior.fromString(value)!!.toStringValue())
        }
        for (value in listOf("fixed:3.5", "random:2.0:4.0")) {
            assertEquals(value, AccuracyBehavior.fromString(value)!!.toStringValue())
        }
        // "fixed:30" parses to 30f, so it equals FixedSpeed(30f), though printing it back would
        // give "fixed:30.0".
        assertEquals(SpeedBehavior.FixedSpeed(30f), SpeedBehavior.fromString("fixed:30"))
        assertEquals(AccuracyBehavior.AccuracyRange(2f, 4f), AccuracyBehavior.fromString("random:2:4"))
        // key() is only the part before the first colon, so a range of 2 to 4 reports "random".
        assertEquals("random", AccuracyBehavior.AccuracyRange(2f, 4f).key())
    }

    @Test
    fun unknownOrBrokenStringsGiveNull() {
        assertNull(SpeedBehavior.fromString(null))
        // "random" is only an accuracy form, so speed rejects it.
        assertNull(SpeedBehavior.fromString("random:1:2"))
        assertNull(SpeedBehavior.fromString("fixed:fast"))
        assertNull(AccuracyBehavior.fromString("recorded"))
        // A range needs both bounds, so one number after "random" is refused.
        assertNull(AccuracyBehavior.fromString("random:2"))
        assertNull(AltitudeBehavior.fromString("fixed"))
    }
}
