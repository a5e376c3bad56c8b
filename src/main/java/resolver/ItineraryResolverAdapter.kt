/*
 * A RecyclerView adapter listing the fixed ItineraryResolverStep.steps, each row showing the
 * step's texts and an icon for its current status. The caller sets statuses by position as checks
 * progress and resets them all with clearStatuses. Each change redraws the whole list.
 */
package resolver

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.FontAwesomeIcons
import fr.weldavo.elverix.R
import fr.weldavo.elverix.domain.settings.ItineraryResolverStep

/**
 * The checks run against a custom itinerary resolver, each with its state: 0 not run, 1 running,
 * 2 passed, 3 failed.
 */
class ItineraryResolverAdapter(private val context: Context) : RecyclerView.Adapter<ItineraryResolverAdapter.StepViewHolder>() {

    /**
     * One status per step, indexed like ItineraryResolverStep.steps; all start at 0, which shows
     * no icon.
     */
    private val statuses = IntArray(ItineraryResolverStep.steps.size)

    class StepViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleText: TextView = view.findViewById(R.id.stepTitleText)!!
        val descriptionText: TextView = view.findViewById(R.id.stepDescriptionText)!!
        val codeText: TextView = view.findViewById(R.id.stepCodeText)!!
        val statusImage: ImageView = view.findViewById(R.id.stepStatusImage)!!
    }

    fun clearStatuses() {
        statuses.fill(0)
        notifyDataSetChanged()
    }

    fun setItemStatus(position: Int, status: Int) {
        // position must lie within the steps or the array write throws; the whole list is redrawn
        // rather than one item.
        statuses[position] = status
        notifyDataSetChanged()
    }

    override fun getItemCount() = statuses.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        StepViewHolder(LayoutInflater.from(context).inflate(R.layout.settings_itineraryresolver_item, parent, false))

    override fun onBindViewHolder(holder: StepViewHolder, position: Int) {
        val step = ItineraryResolverStep.steps[position]
        holder.titleText.setText(step.titleRes)
        holder.descriptionText.setText(step.descriptionRes)
        holder.codeText.setText(step.codeRes)
        holder.statusImage.setImageDrawable(
            when (statuses[position]) {
                1 -> IconDrawable(context, FontAwesomeIcons.fa_hourglass_half).colorRes(R.color.textOnBackground)
                2 -> IconDrawable(context, FontAwesomeIcons.fa_check).colorRes(R.color.successColor)
                3 -> IconDrawable(context, FontAwesomeIcons.fa_times).colorRes(R.color.errorBackground)
                else -> null
            }?.sizeDp(24)
        )
    }
}
