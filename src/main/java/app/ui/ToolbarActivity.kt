/*
 * Activity base that, after every setContentView overload, looks up the view with id `toolbar` and
 * installs it as the support action bar, throwing AssertionError if the layout has none.
 * setBackNavigationEnabled then toggles the up button and routes navigation taps to onBackPressed.
 */
package app.ui

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import fr.weldavo.elverix.R

abstract class ToolbarActivity : BaseActivity() {

  protected lateinit var toolbar: Toolbar

  private fun initToolbar() {
    val tb = findViewById<Toolbar>(R.id.toolbar)
    if (tb != null) {
      toolbar = tb
      setSupportActionBar(toolbar)
    } else {
      throw AssertionError("You must provide an activity with a toolbar (id: toolbar)")
    }
  }

  fun setBackNavigationEnabled(enabled: Boolean) {
    val actionBar = supportActionBar
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(enabled)
      actionBar.setHomeButtonEnabled(enabled)
    }
    // `toolbar` is lateinit, so calling this before any setContentView throws
    // UninitializedPropertyAccessException.
    if (enabled) {
      toolbar.setNavigationOnClickListener { onBackPressed() }
    } else {
      // Clearing the listener means navigation taps no longer trigger onBackPressed.
      toolbar.setNavigationOnClickListener(null)
    }
  }

  override fun setContentView(layoutResID: Int) {
    super.setContentView(layoutResID)
    initToolbar()
  }

  override fun setContentView(view: View) {
    super.setContentView(view)
    initToolbar()
  }

  override fun setContentView(view: View, params: ViewGroup.LayoutParams) {
    super.setContentView(view, params)
    initToolbar()
  }

}
