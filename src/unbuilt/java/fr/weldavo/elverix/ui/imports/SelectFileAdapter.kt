/*
 * A RecyclerView adapter for browsing files. Position 0 is always a ".." row, and every later
 * position p shows the parent adapter's item p - 1. Tapping ".." calls the UpListener. Tapping a
 * file row reports the shifted index to the parent's onItemClickListener. setCurrentDirectory
 * records the directory and reloads the items through the parent's setItems. The three icons are
 * built once and shared across all bindings.
 */
package fr.weldavo.elverix.ui.imports

import recycler.SelectableAdapter
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.FontAwesomeIcons
import fr.weldavo.elverix.R
import java.io.File

class SelectFileAdapter(context: Context) : SelectableAdapter(context) {
    companion object

    inner class FileHolder(parent: View) : RecyclerView.ViewHolder(parent) {
        val nameView: TextView = parent.findViewById(R.id.filenameText)
    }

    interface UpListener {
        fun onUp()
    }

    /**
     * Folders use one shared icon. Files switch between a primary-colored icon and a white one
     * depending on selection.
     */
    private val folderIcon = IconDrawable(context, FontAwesomeIcons.fa_folder_open)
            .sizeRes(R.dimen.import_selectFile_item_iconSize)
            .colorRes(R.color.primaryColor)

    private val fileIcon = IconDrawable(context, FontAwesomeIcons.fa_file_o)
            .sizeRes(R.dimen.import_selectFile_item_iconSize)
            .colorRes(R.color.primaryColor)

    private val selectedFileIcon = IconDrawable(context, FontAwesomeIcons.fa_file_o)
            .sizeRes(R.dimen.import_selectFile_item_iconSize)
            .colorRes(R.color.white)

    private var upListener: UpListener? = null
    private var currentDir: File? = null

    private fun bindItem(holder: FileHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        // View type 0 is only ever position 0, the ".." row, which has no backing item.
        if (getItemViewType(position) == 0) {
            holder.nameView.text = ".."
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(folderIcon, null, null, null)
            holder.itemView.setOnClickListener { onUpClicked(it) }
        }
        else {
            // Adapter position 3 reads item 2, because the ".." row takes position 0.
            val pos = position - 1
            val file = getItem(pos) as File
            val selected = isSelected(pos)
            holder.nameView.isSelected = selected
            holder.nameView.text = file.name
            // Directories always get the folder icon and the normal color, whatever their
            // selection state.
            if (file.isDirectory) {
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(folderIcon, null, null, null)
                holder.nameView.setTextColor(ResourcesCompat.getColor(context.resources, R.color.selectfile_item_color, null))
            }
            else {
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(if (selected) selectedFileIcon else fileIcon, null, null, null)

                // The match is case-sensitive, so "route.gpx" gets the normal color and
                // "route.GPX" gets the unsupported color.
                when(file.extension) {
                    "gpx", "kml" -> holder.nameView.setTextColor(ResourcesCompat.getColor(context.resources, R.color.selectfile_item_color, null))
                    else -> holder.nameView.setTextColor(ResourcesCompat.getColor(context.resources, R.color.selectfile_item_unsupported_color, null))
                }
            }

            // The unshifted adapter position is captured here. onFileClicked subtracts one before
            // reporting it.
            holder.itemView.setOnClickListener { onFileClicked(holder, position, it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileHolder {
        // Both view types use the same layout, and bindItem sets the text, icon and click handler
        // for each.
        val view = inflater.inflate(R.layout.selectfile_item, parent, false)
        return FileHolder(view)
    }

    fun setUpListener(listener: UpListener?) {
        upListener = listener
    }

    fun setCurrentDirectory(dir: File) {
        currentDir = dir
        setItems(indexOf(dir), true)
    }

    override fun getItemCount(): Int {
        // The count is at least 1, so the ".." row shows even when the directory has no items.
        return super.getItemCount() + 1 // One more for ".."
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) { // Return type 0 for ".."
            0
        }
        else {
            1
        }
    }

    private fun onUpClicked(v: View) {
        upListener?.onUp()
    }

    private fun onFileClicked(holder: FileHolder, position: Int, v: View) {
        // position - 1 turns the adapter position back into the parent's item index, the same
        // index bindItem uses for getItem and isSelected.
        onItemClickListener?.onItemClick(holder.itemView, position - 1)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as FileHolder, position)
    }
}
