/*
 * Shows the about screen: onCreate fills the about layout under a toolbar with back navigation and
 * a title, and createIntent builds the intent that opens it.
 */
package fr.weldavo.elverix.ui.about

import android.content.Context
import android.content.Intent
import android.os.Bundle
import fr.weldavo.elverix.R
import app.ui.ToolbarActivity

class AboutActivity : ToolbarActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.about_activity)
		setBackNavigationEnabled(true)
		setTitle(R.string.about_title)
	}

	companion object {
		fun createIntent(context: Context)
			= Intent(context, AboutActivity::class.java)
	}
}
