/*
 * Drives ItemsLocatorPickerDialog in a Robolectric activity. pick sets the type and splitter
 * spinners and the two text fields, presses the positive button and returns the locator the
 * listener last received. Every callback is stored in picks as a pair of previous and picked, so
 * tests check both what was chosen and what the dialog started from.
 */
package app.pickerdialog

import android.app.Activity
import android.content.DialogInterface
import android.widget.EditText
import android.widget.Spinner
import fr.weldavo.elverix.AppTest
import fr.weldavo.elverix.R
import fr.weldavo.elverix.core.xml.XPathExpressionDelegate
import fr.weldavo.elverix.domain.converter.importer.profile.ContentSplitter
import fr.weldavo.elverix.domain.converter.importer.profile.ItemsLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class ItemsLocatorPickerDialogTest : AppTest() {

    /**
     * Lazy, so the activity is built only when a test first opens a dialog.
     */
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private val picks = mutableListOf<Pair<ItemsLocator?, ItemsLocator?>>()

    private fun open(locator: ItemsLocator?) =
        ItemsLocatorPickerDialog(activity, 0, locator, object : ItemsLocatorPickerDialog.OnItemsLocatorPickedListener {
            override fun onLocatorPicked(previous: ItemsLocator?, picked: ItemsLocator?) {
                picks += previous to picked
            }
        }).apply { show() }

    private fun ItemsLocatorPickerDialog.pick(type: Int, xpath: String = "", splitter: Int = 0, separator: String = ""): ItemsLocator? {
        findViewById<Spinner>(R.id.typeSpinner)!!.setSelection(type)
        findViewById<EditText>(R.id.xpathEdit)!!.setText(xpath)
        findViewById<Spinner>(R.id.splitterSpinner)!!.setSelection(splitter)
        findViewById<EditText>(R.id.splitterEdit)!!.setText(separator)
        getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // This is the new pick only if the click reached the listener; when input is rejected, it
        // is an earlier pick.
        return picks.last().second
    }

    @Test
    fun eachTypeGivesItsLocator() {
        val nodes = ItemsLocator.Nodes(XPathExpressionDelegate("/gpx/wpt"))
        // Type 0 gives no locator and types 1 and 2 take the xpath; for type 2, splitter 0, 1 and
        // 2 give NoOp, a char split and a regex token split.
        assertEquals(null, open(nodes).pick(0))
        assertEquals(nodes, open(null).pick(1, "/gpx/wpt"))
        assertEquals(ItemsLocator.Contents(XPathExpressionDelegate("//coordinates"), ContentSplitter.NoOp), open(null).pick(2, "//coordinates"))
        assertEquals(ItemsLocator.Contents(XPathExpressionDelegate("//coordinates"), ContentSplitter.Char(" ")), open(null).pick(2, "//coordinates", 1, " "))
        assertEquals(ItemsLocator.Contents(XPathExpressionDelegate("//coordinates"), ContentSplitter.Token(Regex("\\s+"))), open(null).pick(2, "//coordinates", 2, "\\s+"))
        assertEquals(5, picks.size)
        // Each callback carries the locator the dialog was opened with as previous.
        assertEquals(nodes, picks[0].first)
    }

    @Test
    fun fieldsStartFromTheLocatorAndInvalidInputKeepsTheDialogOpen() {
        val contents = ItemsLocator.Contents(XPathExpressionDelegate("//coordinates"), ContentSplitter.Token(Regex("\\s+")))
        val dialog = open(contents)
        // Pressing the positive button without edits gives back the same locator, so the fields
        // were filled from it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(listOf(contents to contents), picks)

        val invalid = open(contents)
        invalid.findViewById<EditText>(R.id.xpathEdit)!!.setText("//[")
        invalid.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // An unparsable xpath keeps the dialog showing and sends no callback, so picks still holds
        // one pair.
        assertTrue(invalid.isShowing)
        assertEquals(1, picks.size)

        // restore reports the original locator and refills the fields
        invalid.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        assertEquals(contents to contents, picks.last())
        assertEquals("//coordinates", invalid.findViewById<EditText>(R.id.xpathEdit)!!.text.toString())
    }
}
