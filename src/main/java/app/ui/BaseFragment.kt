/*
 * Common Fragment base for the app's screens, adding no behaviour of its own.
 */
package app.ui

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment()
