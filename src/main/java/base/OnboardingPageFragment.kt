package base

import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.os.Build
import androidx.fragment.app.Fragment

/**
 * A page of [OnboardingBaseActivity]. A page may keep the user on it until its permissions are
 * granted or its question is answered.
 */
abstract class OnboardingPageFragment : Fragment() {

    /**
     * Optional permissions: asked once, and the user may go on without them.
     */
    open fun hasAnyMissingPermission(): Boolean = false

    /**
     * Permissions without which next keeps the user on the page.
     */
    open fun hasMissingNeededPermission(): Boolean = false

    open fun requestMissingPermissions() {}

    /** Whether the user may leave the page forward. */
    open fun isNextAllowed(): Boolean = true

    /** Colour resource of the page's background. */
    abstract fun getPrimaryColor(): Int

    /** Colour resource of the status bar while the page shows. */
    abstract fun getPrimaryDarkColor(): Int

    /** Shown when the user may not go further. */
    abstract fun getTermsErrorMessage(): String

    /**
     * Dangerous permissions are asked at run time from Android 6; one the system does not describe
     * is never granted at install, so it is asked too.
     */
    fun isRuntimePermission(permission: String): Boolean {
        // Below Android 6 every permission is granted at install.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false
        }
        return try {
            // The page must be attached, as requireContext throws otherwise.
            val info = requireContext().packageManager.getPermissionInfo(permission, 0)
            // The mask drops the flag bits, so a dangerous permission with extra flags still
            // counts as dangerous.
            info.protectionLevel and PermissionInfo.PROTECTION_MASK_BASE == PermissionInfo.PROTECTION_DANGEROUS
        } catch (e: PackageManager.NameNotFoundException) {
            true
        }
    }
}
