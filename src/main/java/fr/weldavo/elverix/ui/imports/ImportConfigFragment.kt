/*
 * Shows an import profile's configuration as a set of chips, one for each waypoint, leg, point and
 * simulation field, and lets the user change each field through a picker dialog. Profiles are
 * loaded once in onCreate, and every selection event from the shared activity view model rebuilds
 * every chip from viewModel.formState. Each chip is bound to an AtomicReference taken from that
 * form state. A pick writes the new value into the reference, restyles the chip, flags the view
 * model as modified and logs the change. Chip labels are spannable strings in which the " -> "
 * separator is drawn as an arrow icon by the shared ArrowSpan.
 */
package fr.weldavo.elverix.ui.imports

import app.analytics.AnalyticsTracker
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.chip.Chip
import app.databinding.ImportConfigFragmentBinding
import fr.weldavo.elverix.R
import fr.weldavo.elverix.domain.converter.importer.profile.ContentLocator
import fr.weldavo.elverix.domain.converter.importer.profile.ContentSplitter
import fr.weldavo.elverix.domain.converter.importer.profile.Extractor
import fr.weldavo.elverix.domain.converter.importer.profile.ItemsLocator
import fr.weldavo.elverix.domain.converter.importer.profile.ValueLookup
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import app.pickerdialog.ItemsLocatorPickerDialog
import app.pickerdialog.ValueLookupPickerDialog
import state.ImportState
import app.ui.BaseFragment
import java.util.concurrent.atomic.AtomicReference

class ImportConfigFragment : BaseFragment() {
    private lateinit var binding: ImportConfigFragmentBinding
    private val analytics: AnalyticsTracker by inject()
    private val viewModel: ImportViewModel by activityViewModel()
    /**
     * Lazy because requireContext only works once the fragment is attached; one span instance is
     * reused across all chip labels.
     */
    private val arrowSpan: ArrowSpan by lazy { ArrowSpan(requireContext()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Placed in onCreate rather than onViewCreated, so it runs once per fragment instance and
        // not again when the view is recreated.
        viewModel.loadProfiles(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ImportConfigFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer follows the view lifecycle, so events stop once the view is destroyed; each
        // event rebinds every chip.
        viewModel.selectionEvents.observe(viewLifecycleOwner) { profileSelection -> bindUi(profileSelection) }
    }

    private fun bindUi(profileSelection: ImportState) {
        // Chip values come from the view model's current form state rather than from the emitted
        // ImportState.
        val formState = viewModel.formState

        // Simulation
        bindLookupChip(binding.simulationNameChip, formState.simulation.name)
        bindLookupChip(binding.simulationLoopChip, formState.simulation.loop)

        // Waypoints
        val waypoint = formState.waypoints.firstOrNull()
        // Only the first waypoint is shown; with an empty list the field is null and the chip
        // shows the "nothing" label.
        bindItemsChip(binding.waypointsChip, waypoint?._node)
        bindLookupChip(binding.waypointLatitudeChip, waypoint?.latitude)
        bindLookupChip(binding.waypointLongitudeChip, waypoint?.longitude)
        bindLookupChip(binding.waypointAltitudeChip, waypoint?.altitude)
        bindLookupChip(binding.waypointPauseChip, waypoint?.pause)
        bindLookupChip(binding.waypointAddressChip, waypoint?.address)

        // Legs
        val leg = formState.legs.firstOrNull()
        bindItemsChip(binding.legsChip, leg?._node)
        bindLookupChip(binding.legSpeedBehaviorChip, leg?.speedBehavior)
        bindLookupChip(binding.legAccuracyBehaviorChip, leg?.accuracyBehavior)
        bindLookupChip(binding.legAltitudeBehaviorChip, leg?.altitudeBehavior)

        // Points
        val point = leg?.points?.firstOrNull()
        // Points come from the first leg only, so they are also null whenever there are no legs.
        bindItemsChip(binding.pointsChip, point?._node)
        bindLookupChip(binding.pointLatitudeChip, point?.latitude)
        bindLookupChip(binding.pointLongitudeChip, point?.longitude)
        bindLookupChip(binding.pointAltitudeChip, point?.altitude)
        bindLookupChip(binding.pointSpeedChip, point?.speed)
        bindLookupChip(binding.pointTimeChip, point?.time)
        bindLookupChip(binding.pointAccuracyChip, point?.accuracy)
    }

    private fun bindItemsChip(
        chip: Chip,
        field: AtomicReference<ItemsLocator>?,
    ) {
        val context = requireContext()
        // A new dialog and listener are created on every bind, seeded with the field's value at
        // bind time, and they replace the previous click listener.
        val picker = ItemsLocatorPickerDialog(context, 0, field?.get(), object : ItemsLocatorPickerDialog.OnItemsLocatorPickedListener {
            override fun onLocatorPicked(previous: ItemsLocator?, picked: ItemsLocator?) {
                field?.set(picked)
                // The stroke is highlighted only when the pick differs from the value the dialog
                // reported as previous.
                applyItemsChip(chip, field?.get(), previous != picked)
                viewModel.setModified(true)

                // Log
                analytics.logLocatorChange(picked)
            }
        })
        chip.setOnClickListener { picker.show() }
        applyItemsChip(chip, field?.get())
    }

    private fun bindLookupChip(
        chip: Chip,
        field: AtomicReference<ValueLookup>?,
    ) {
        val context = requireContext()
        val picker = ValueLookupPickerDialog(context, 0, field?.get(), object : ValueLookupPickerDialog.OnValueLookupPickedListener {
            override fun onValueLookupPicked(previous: ValueLookup?, picked: ValueLookup?) {
                // Log
                analytics.logValueLookupChange(picked)

                field?.set(picked)
                applyLookupChip(chip, picked, previous != picked)
                viewModel.setModified(true)
            }
        })
        // The current reference value is passed on each show, so the dialog opens on the latest
        // stored lookup.
        chip.setOnClickListener { picker.show(field?.get()) }
        applyLookupChip(chip, field?.get())
    }

    /**
     * Nodes get a node icon and the bare xpath; Contents get a text icon plus a split suffix
     * chosen by the splitter; null clears the icon.
     */
    private fun applyItemsChip(chip: Chip, locator: ItemsLocator?, modified: Boolean = false) {
        when (locator) {
            is ItemsLocator.Nodes -> {
                chip.setChipIconResource(R.drawable.icon_node)
                chip.text = locator.xpath.expression
            }
            is ItemsLocator.Contents -> {
                val xpath = locator.xpath.expression
                chip.setChipIconResource(R.drawable.icon_text)
                chip.text = when (val splitter = locator.splitter) {
                    is ContentSplitter.NoOp -> xpath
                    is ContentSplitter.Char -> SpannableString("$xpath -> split(${splitter.separator})").apply {
                        // For an xpath "//a" of length 3 and separator ',', the text is "//a ->
                        // split(,)" and indices 3 to 7 cover " -> ", which is drawn as the arrow.
                        setSpan(arrowSpan, xpath.length, xpath.length + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                    is ContentSplitter.Token -> SpannableString("$xpath -> split(/${splitter.separator}/i)").apply {
                        setSpan(arrowSpan, xpath.length, xpath.length + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                }
            }
            null -> {
                chip.chipIcon = null
                chip.text = getString(R.string.import_config_nothing)
            }
        }
        // Bindings call this without the flag, so a fresh bind always resets the stroke to the
        // default color.
        chip.setChipStrokeColorResource(if (modified) R.color.import_part_edited else R.color.chipStroke)
    }

    private fun applyLookupChip(chip: Chip, lookup: ValueLookup?, modified: Boolean = false) {
        chip.text = when {
            lookup != null && lookup.locator is ContentLocator.Node -> {
                // The expression of the Node locator becomes the prefix of the label.
                describeExtractor(lookup.extractor, lookup.locator.xpath.expression)
            }
            lookup != null && lookup.locator is ContentLocator.Current -> {
                // The Current locator has no xpath, so the label starts at the arrow, or is empty
                // for a Raw extractor.
                describeExtractor(lookup.extractor, "")
            }
            else -> {
                getString(R.string.import_config_nothing)
            }
        }
        chip.setChipStrokeColorResource(if (modified) R.color.import_part_edited else R.color.chipStroke)
    }

    /**
     * Raw shows only the xpath; Match appends the regex group. With "//t" and group 2, the result
     * is "//t -> regex.match(2)" with the arrow over indices 3 to 7.
     */
    private fun describeExtractor(extractor: Extractor, xpath: String): CharSequence {
        return when (extractor) {
            is Extractor.Raw -> {
                xpath
            }
            is Extractor.Match -> {
                SpannableString("$xpath -> regex.match(${extractor.group})").apply {
                    setSpan(arrowSpan, xpath.length, xpath.length + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }

    /**
     * Draws a square icon in place of the spanned characters, aligned to the text bottom;
     * construction throws if the drawable resource cannot be loaded.
     */
    class ArrowSpan(context: Context) : DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BOTTOM) {
        private val arrowDrawable: Drawable

        init {
            val decodedDrawable = ResourcesCompat.getDrawable(context.resources,
                    R.drawable.icon_double_arrow_right, null)
                    ?: throw IllegalStateException("Drawable not found")
            val size = context.resources.getDimensionPixelSize(R.dimen.import_config_part_arrowDrawable_size)
            // DynamicDrawableSpan measures its width from the drawable bounds, so the bounds must
            // be set before the span is laid out.
            decodedDrawable.setBounds(0, 0, size, size)
            this.arrowDrawable = decodedDrawable
        }

        override fun getDrawable(): Drawable = arrowDrawable
    }
}
