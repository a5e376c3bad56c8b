/*
 * A RecyclerView adapter that shows each import profile source as a row with a format icon, a
 * name, a subtitle, a priority line and a popup menu of actions. onBindViewHolder casts the holder
 * and hands off to bindProfile. bindProfile reads the row's ProfileSource through the parent
 * adapter's getItem and picks which menu to attach by source kind. Menu choices are passed to the
 * listener set through setListener, along with the row position and the source. If no listener is
 * set, a chosen action still returns true, so the click is used up, but nothing else happens.
 */
package fr.weldavo.elverix.ui.imports

import recycler.SelectableAdapter
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ImportProfilesItemBinding
import fr.weldavo.elverix.R
import fr.weldavo.elverix.domain.converter.ConverterFormat
import fr.weldavo.elverix.domain.converter.importer.ProfileSource
import fr.weldavo.elverix.domain.converter.importer.profile.Profile
import fr.weldavo.elverix.extensions.setPopupMenu

class ProfilesAdapter(context: Context) : SelectableAdapter(context) {
    inner class ProfileHolder(val binding: ImportProfilesItemBinding) : RecyclerView.ViewHolder(binding.root)

    interface ProfilesAdapterListener {
        fun onDuplicate(pos: Int, source: ProfileSource)
        fun onRename(pos: Int, source: ProfileSource.Custom)
        fun onDelete(pos: Int, source: ProfileSource.Custom)
    }

    /**
     * This stays null until setListener is called. Passing null to setListener detaches the
     * current listener.
     */
    private var listener: ProfilesAdapterListener? = null

    // Binding

    private fun bindProfileIcon(profile: Profile, holder: ProfileHolder) {
        when (profile.type) {
            ConverterFormat.GPX -> holder.binding.iconImage.setImageResource(R.drawable.icon_profile_gpx)
            ConverterFormat.KML -> holder.binding.iconImage.setImageResource(R.drawable.icon_profile_kml)
        }
        holder.binding.titleText.setText(profile.name)
    }

    private fun bindProfile(holder: ProfileHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        // Every item in the parent adapter must be a ProfileSource, or this cast throws
        // ClassCastException.
        val source = getItem(position) as ProfileSource

        when (source) {
            is ProfileSource.BuiltIn -> {
                bindProfileIcon(source.profile, holder)
                holder.binding.subtitleText.setText(context.getString(R.string.importProfiles_item_builtIn))

                // Built-in sources get a menu that only offers Duplicate. The handler returns
                // false for any other item id.
                holder.binding.actionsButton.setPopupMenu(R.menu.import_profiles_item_builtin) {
                    when (it.itemId) {
                        R.id.menuDuplicate -> {
                            // The lambda captures the position and source from this bind. A later
                            // notify-driven rebind replaces it with fresh values.
                            listener?.onDuplicate(position, source)
                            true
                        }
                        else -> false
                    }
                }
            }
            is ProfileSource.Custom -> {
                bindProfileIcon(source.profile, holder)
                // A null file leaves the subtitle blank, because TextView shows null text as
                // empty.
                holder.binding.subtitleText.text = source.file?.name
                holder.binding.subtitleText.visibility = View.VISIBLE

                holder.binding.actionsButton.setPopupMenu(R.menu.import_profiles_item_custom) {
                    when (it.itemId) {
                        R.id.menuDuplicate -> {
                            listener?.onDuplicate(position, source)
                            true
                        }
                        R.id.menuRename -> {
                            listener?.onRename(position, source)
                            true
                        }
                        R.id.menuDelete -> {
                            listener?.onDelete(position, source)
                            true
                        }
                        else -> false
                    }
                }
            }
        }

        // This runs after either branch, so both kinds show the priority of source.profile
        // formatted into the string resource.
        holder.binding.priorityText.text = context.getString(R.string.importProfiles_item_priority, source.profile.priority)
    }

    /**
     * viewType is ignored because the adapter has only one row layout. The row is inflated without
     * being attached, and RecyclerView adds it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileHolder {
        val binding = ImportProfilesItemBinding.inflate(inflater, parent, false)
        return ProfileHolder(binding)
    }

    fun setListener(listener: ProfilesAdapterListener?) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each holder comes from onCreateViewHolder, so the cast to ProfileHolder holds.
        bindProfile(holder as ProfileHolder, position)
    }
}
