// Stand-in for androidx.fragment.app.DialogFragment (fragment): a Fragment that shows a Dialog while it is started.
package androidx.fragment.app

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

/**
 * The dialog comes from [onCreateDialog] when the fragment first starts; a view returned by
 * onCreateView becomes its content. Dismissing the dialog removes the fragment.
 */
@Suppress("DEPRECATION")
open class DialogFragment : Fragment(), DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    var dialog: Dialog? = null
        private set

    private var dismissed = true

    /** The theme passed to the default dialog; 0 for the context's dialog theme. */
    open val theme: Int
        get() = 0

    var isCancelable: Boolean = true
        set(value) {
            field = value
            dialog?.setCancelable(value)
        }

    fun requireDialog(): Dialog = dialog ?: throw IllegalStateException("DialogFragment $this does not have a Dialog.")

    open fun onCreateDialog(savedInstanceState: Bundle?): Dialog = Dialog(requireContext(), theme)

    /** Adds this fragment to the manager; it shows its dialog once started. */
    open fun show(manager: FragmentManager, tag: String?) {
        dismissed = false
        manager.beginTransaction().add(this, tag).commit()
    }

    open fun dismiss() = dismissInternal(allowStateLoss = false)

    open fun dismissAllowingStateLoss() = dismissInternal(allowStateLoss = true)

    override fun onStart() {
        super.onStart()
        // The dialog is made on first start, so it is null in onCreateView and onViewCreated,
        // unlike androidx, which creates it before onCreateView.
        val dialog = dialog ?: onCreateDialog(null).also { created ->
            dialog = created
            view?.let { if (it.parent == null) created.setContentView(it) }
            activity?.let { created.setOwnerActivity(it) }
            created.setCancelable(isCancelable)
            created.setOnCancelListener(this)
            created.setOnDismissListener(this)
        }
        dismissed = false
        dialog.show()
    }

    override fun onStop() {
        dialog?.hide()
        super.onStop()
    }

    override fun onDestroyView() {
        dialog?.let {
            dismissed = true
            it.setOnDismissListener(null)
            it.dismiss()
        }
        dialog = null
        super.onDestroyView()
    }

    override fun onCancel(dialog: DialogInterface) {}

    override fun onDismiss(dialog: DialogInterface) {
        if (!dismissed) {
            dismissInternal(allowStateLoss = true)
        }
    }

    private fun dismissInternal(allowStateLoss: Boolean) {
        if (dismissed && dialog == null) return
        dismissed = true
        dialog?.let {
            it.setOnDismissListener(null)
            it.dismiss()
        }
        val transaction = fragmentManager?.beginTransaction()?.remove(this) ?: return
        if (allowStateLoss) transaction.commitAllowingStateLoss() else transaction.commit()
    }
}
