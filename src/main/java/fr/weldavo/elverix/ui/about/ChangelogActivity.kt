/*
 * Shows the changelog: onCreate binds the layout, enables back navigation, sets a title, then
 * points the layout's web view at the changelog address read from the remote config object.
 */
package fr.weldavo.elverix.ui.about

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.databinding.ChangelogActivityBinding
import app.ui.ToolbarActivity
import config.AppRemoteConfig
import fr.weldavo.elverix.R

class ChangelogActivity : ToolbarActivity() {
	private lateinit var binding: ChangelogActivityBinding

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// binding must be set before setContentView can use its root.
		binding = ChangelogActivityBinding.inflate(layoutInflater)
		setContentView(binding.root)
		setBackNavigationEnabled(true)
		setTitle(R.string.changelog_title)
		setLoading(true)
		binding.webView.loadUrl(AppRemoteConfig.changelogUrl)
		setLoading(false)
	}

	companion object {
		fun createIntent(context: Context)
			= Intent(context, ChangelogActivity::class.java)
	}
}
