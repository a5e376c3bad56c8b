package base

import android.view.View

/**
 * An extra button shown under an onboarding page.
 */
class PageAction(val listener: View.OnClickListener, val text: String)
