/*
 * Fills each row of a selectable RecyclerView list of simulations. onCreateViewHolder inflates the
 * item binding, and onBindViewHolder forwards to bindViewHolder. That method reads the unit system
 * from preferences, then formats the id, name, favorite star, accuracy, distance, speed, duration,
 * date and play count, putting a font icon before each of the last six texts. Favorite taps go to
 * a listener set through setOnFavoriteClickListener, and the two star drawables are built once and
 * shared by every row.
 */
package fr.weldavo.elverix.ui.simulations

import recycler.SelectableAdapter
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import behavior.AccuracyBehavior
import behavior.SpeedBehavior
import com.digidemic.unitof.UnitOf
import com.joanzapata.iconify.Icon
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.EntypoIcons
import com.joanzapata.iconify.fonts.FontAwesomeIcons
import app.databinding.SimulationsItemBinding
import fr.weldavo.elverix.R
import fr.weldavo.elverix.domain.UnitSystem
import fr.weldavo.elverix.domain.simulation.Simulation
import fr.weldavo.elverix.extensions.formatDistance
import fr.weldavo.elverix.extensions.formatSpeed
import org.threeten.bp.format.DateTimeFormatter
import app.preferences.Preferences

class SimulationsAdapter(context: Context, private val preferences: Preferences) :
    SelectableAdapter(context) {

    private val isoDateFormatter: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE

    private var onFavoriteClickListener: OnFavoriteClickListener? = null
    /**
     * Built once per adapter and set on the button of every favorited row; notFavoriteIcon is used
     * for all other rows.
     */
    private val favoriteIcon: IconDrawable = IconDrawable(context, FontAwesomeIcons.fa_star)
        .colorRes(R.color.primaryColor)
        .sizeRes(R.dimen.simulations_item_card_favorite_size)
    private val notFavoriteIcon: IconDrawable = IconDrawable(context, FontAwesomeIcons.fa_star_o)
        .colorRes(R.color.primaryColor)
        .sizeRes(R.dimen.simulations_item_card_favorite_size)

    /**
     * Holds the bound views of one row, so binding does not look them up again.
     */
    inner class SimulationViewHolder(binding: SimulationsItemBinding) : RecyclerView.ViewHolder(binding.root) {
        val itemContainer: View = binding.itemContainer
        val favoriteButton: ImageView = binding.favoriteImage
        val idText: TextView = binding.idText
        val nameText: TextView = binding.nameText
        val accuracyText: TextView = binding.accuracyText
        val distanceText: TextView = binding.distanceText
        val speedText: TextView = binding.speedText
        val durationText: TextView = binding.durationText
        val dateText: TextView = binding.dateText
        val playCounterText: TextView = binding.playCounterText
    }

    /**
     * Returns null for a missing config, a null behavior or any other subtype, which leaves the
     * text view empty. The range form converts both ends from meters into the user's unit system.
     */
    private fun describeAccuracy(behavior: AccuracyBehavior?, unitSystem: UnitSystem) = when (behavior) {
        is AccuracyBehavior.AccuracyRange -> context.getString(
            R.string.simulations_item_accuracy,
            UnitOf.Length().fromMeters(behavior.from.toDouble()).formatDistance(context, unitSystem, 2),
            UnitOf.Length().fromMeters(behavior.to.toDouble()).formatDistance(context, unitSystem, 2)
        )
        // A fixed accuracy is shown as a range with no spread
        is AccuracyBehavior.FixedAccuracy -> context.getString(
            R.string.simulations_item_accuracy,
            UnitOf.Length().fromMeters(behavior.distance.toDouble()).formatDistance(context, unitSystem, 2),
            UnitOf.Length().fromMeters(behavior.distance.toDouble()).formatDistance(context, unitSystem, 2)
        )
        else -> null
    }

    private fun describeSpeed(behavior: SpeedBehavior?, unitSystem: UnitSystem) = when (behavior) {
        is SpeedBehavior.SpeedBehaviorRecorded -> context.getString(R.string.simulations_item_speed_recorded)
        is SpeedBehavior.FixedSpeed -> {
            // The fixed speed is read as kilometers per hour before it is formatted in the chosen
            // unit system.
            val speed = UnitOf.Speed().fromKilometersPerHour(behavior.speed.toDouble())
            context.getString(R.string.simulations_item_speed, speed.formatSpeed(context, unitSystem, 2))
        }
        else -> null
    }

    private fun getFavoriteIcon(simulation: Simulation) =
        if (simulation.favorite) favoriteIcon else notFavoriteIcon

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimulationViewHolder {
        val binding = SimulationsItemBinding.inflate(inflater, parent, false)
        return SimulationViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates SimulationViewHolder.
        bindViewHolder(holder as SimulationViewHolder, position)
    }

    fun bindViewHolder(viewHolder: SimulationViewHolder, position: Int) {
        // The base class binds first, before this row's own fields are set.
        super.onBindViewHolder(viewHolder, position)

        // This is read on every bind, so a changed unit system shows on rows bound after the
        // change.
        val unitSystem = preferences.getUnitSystem()

        val simulation = getItem(position) as Simulation
        // The shown date is updateDate, falling back to creationDate when updateDate is null.
        val dateTime = simulation.updateDate ?: simulation.creationDate
        val simulationConfig = simulation.config

        // Selection state comes from the base adapter's isSelected for this position, so a
        // recycled view does not keep a previous row's highlight.
        viewHolder.itemContainer.isSelected = isSelected(position)

        viewHolder.idText.text = context.getString(R.string.simulations_item_id, simulation.id)
        viewHolder.nameText.text = simulation.name
        viewHolder.favoriteButton.setImageDrawable(getFavoriteIcon(simulation))
        viewHolder.favoriteButton.setOnClickListener {
            // The icon is recomputed from simulation.favorite after the listener returns. It
            // therefore only changes if the listener flips that flag on this same object, and
            // position is the one captured at bind time.
            onFavoriteClickListener?.onFavoriteClick(position, simulation)
            viewHolder.favoriteButton.setImageDrawable(getFavoriteIcon(simulation))
        }

        viewHolder.accuracyText.text = describeAccuracy(simulationConfig?.accuracyBehavior, unitSystem)
        applyIconBefore(viewHolder.accuracyText, EntypoIcons.entypo_location_pin)
        viewHolder.distanceText.text = context.getString(
            R.string.simulations_item_distance,
            UnitOf.Length().fromMeters(simulation.totalDistance.toDouble()).formatDistance(context, unitSystem, 2)
        )
        applyIconBefore(viewHolder.distanceText, FontAwesomeIcons.fa_road)

        viewHolder.speedText.text = describeSpeed(simulationConfig?.speedBehavior, unitSystem)
        applyIconBefore(viewHolder.speedText, EntypoIcons.entypo_gauge)

        val duration = simulation.getDuration()
        // Hours are not wrapped at 24, while minutes and seconds are taken within the hour and the
        // minute. For example, 3725 seconds shows as 1, 2 and 5, and 90000 seconds as 25, 0 and 0.
        viewHolder.durationText.text = context.getString(
            R.string.simulations_item_duration,
            duration.toHours(),
            duration.toMinutes() % 60,
            duration.toSecondsPart()
        )
        applyIconBefore(viewHolder.durationText, EntypoIcons.entypo_time_slot)

        // ISO_LOCAL_DATE prints only the year, month and day, dropping any time of day.
        viewHolder.dateText.text = dateTime.format(isoDateFormatter)
        applyIconBefore(viewHolder.dateText, EntypoIcons.entypo_calendar)

        viewHolder.playCounterText.text = context.getString(R.string.simulations_item_playCounter, simulation.playCounter)
        applyIconBefore(viewHolder.playCounterText, EntypoIcons.entypo_controller_play)
    }

    /**
     * Each call builds a new drawable sized to the text's pixel size and puts it in the left slot.
     * It also clears any top, right or bottom drawables.
     */
    private fun applyIconBefore(view: TextView, icon: Icon) {
        view.setCompoundDrawablesWithIntrinsicBounds(
            IconDrawable(context, icon)
                .colorRes(R.color.textOnBackground)
                .sizePx(view.textSize.toInt()),
            null,
            null,
            null
        )
    }

    interface OnFavoriteClickListener {
        fun onFavoriteClick(position: Int, simulation: Simulation)
    }

    /**
     * Passing null removes the listener; after that, taps only reset the star icon.
     */
    fun setOnFavoriteClickListener(onFavoriteClickListener: OnFavoriteClickListener?) {
        this.onFavoriteClickListener = onFavoriteClickListener
    }
}
