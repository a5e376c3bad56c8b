/*
 * Shows an onboarding page with a Font Awesome icon, a title and a description, and tracks two
 * permission sets, needed and possible. newInstance packs these values into the arguments bundle,
 * and onViewCreated reads them back into the views and fields. The permission queries and the
 * request therefore see the arrays only after the view exists. Each check counts a permission only
 * if isRuntimePermission accepts it and it is not yet granted. The request asks the hosting
 * activity for all such permissions in one call.
 */
package fr.weldavo.elverix.ui.onboarding

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import base.OnboardingPageFragment
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.FontAwesomeIcons
import fr.weldavo.elverix.R
import app.databinding.OnboardingGenericBinding

open class PermissionPageFragment: OnboardingPageFragment() {
	companion object {
		/**
		 * Either permission array may be null; the checks then treat that set as empty.
		 */
		fun newInstance(
			icon: FontAwesomeIcons,
			title: String,
			description: String,
			neededPermissions: Array<String>? = null,
			possiblePermissions: Array<String>? = null
		): OnboardingPageFragment {
			val fragment = PermissionPageFragment()
			val data = Bundle()
			data.putSerializable("icon", icon)
			data.putString("title", title)
			data.putString("description", description)
			data.putStringArray("needed_permission", neededPermissions)
			data.putStringArray("possible_permission", possiblePermissions)
			fragment.arguments = data
			return fragment
		}
	}

	private lateinit var binding: OnboardingGenericBinding
	private var neededPermissions: Array<String>? = null
	private var possiblePermissions: Array<String>? = null

	private lateinit var icon: FontAwesomeIcons

	/**
	 * Returns true at the first runtime permission that is not granted. With [FINE, COARSE], FINE
	 * granted and COARSE denied, it returns true at COARSE. A null or empty array gives false.
	 */
	private fun hasMissingPermissions(permissions: Array<String>?): Boolean {
		permissions?.forEach {
			if(isRuntimePermission(it) && ContextCompat.checkSelfPermission(requireContext(), it) != PackageManager.PERMISSION_GRANTED) {
				return true
			}
		}
		return false
	}

	/**
	 * Copies the list into the typed array that requestPermissions takes.
	 */
	private fun ArrayList<String>.toStringArray(): Array<String> {
		return ArrayList(this).apply {
			removeAll(setOf<String>())
		}.toTypedArray()
	}

	override fun hasAnyMissingPermission(): Boolean {
		return hasMissingPermissions(neededPermissions) || hasMissingPermissions(possiblePermissions)
	}

	override fun hasMissingNeededPermission(): Boolean {
		return hasMissingPermissions(neededPermissions)
	}

	override fun requestMissingPermissions() {
		// A permission listed in both arrays is added twice.
		val missingPermissions = ArrayList<String>()

		neededPermissions?.forEach {
			if(isRuntimePermission(it) && ContextCompat.checkSelfPermission(requireContext(), it) != PackageManager.PERMISSION_GRANTED) {
				missingPermissions.add(it)
			}
		}

		possiblePermissions?.forEach {
			if(isRuntimePermission(it) && ContextCompat.checkSelfPermission(requireContext(), it) != PackageManager.PERMISSION_GRANTED) {
				missingPermissions.add(it)
			}
		}

		// Requesting through the activity sends the result to the activity's
		// onRequestPermissionsResult, not the fragment's. requireActivity throws if the fragment
		// is detached.
		ActivityCompat.requestPermissions(requireActivity(), missingPermissions.toStringArray(), 15621)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		binding = OnboardingGenericBinding.inflate(inflater, container, false)
		return binding.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// The permission arrays are only assigned here, so any check before the view is created
		// sees null and reports nothing missing.
		this.arguments?.let {
			icon = it.getSerializable("icon") as FontAwesomeIcons
			binding.titleText.text = it.getString("title")
			binding.descriptionText.text = it.getString("description")
			neededPermissions = it.getStringArray("needed_permission")
			possiblePermissions = it.getStringArray("possible_permission")
		}

		// The icon is drawn white.
		binding.imageView.setImageDrawable(IconDrawable(context, icon).colorRes(R.color.white))
	}

	/**
	 * These return color resource ids, not resolved color values.
	 */
	override fun getPrimaryColor(): Int {
		return R.color.primaryColor
	}

	override fun getPrimaryDarkColor(): Int {
		return R.color.primaryDarkColor
	}

	override fun getTermsErrorMessage(): String {
		return getString(R.string.onboarding_terms_error_mustAcceptTerms)
	}
}
