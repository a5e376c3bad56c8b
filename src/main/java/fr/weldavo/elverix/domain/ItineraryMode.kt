/*
 * Lists the ways an itinerary can be built. Each mode carries an icon font glyph, a drawable,
 * short and long title resources, a resolver mode string and a selectable flag. getSelectableModes
 * filters on that flag, which keeps LINEAR, DRIVING, BICYCLING and WALKING in declaration order
 * and leaves out FREE and RECORDED.
 */
package fr.weldavo.elverix.domain

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.joanzapata.iconify.Icon
import com.joanzapata.iconify.fonts.EntypoIcons
import com.joanzapata.iconify.fonts.FontAwesomeIcons

import fr.weldavo.elverix.R

/**
 * Itinerary modes with their icon, drawable and titles.
 */
enum class ItineraryMode(
    val icon : Icon,
    @DrawableRes val drawableRes : Int,
    val elverixResolverModeValue: String,
    @StringRes val title: Int,
    @StringRes val longTitle: Int,
    val selectable: Boolean
) {
    /**
     * Entries pass named arguments, so the argument order here can differ from the constructor's
     * parameter order without any effect.
     */
    LINEAR(
        icon = EntypoIcons.entypo_flow_line,
        elverixResolverModeValue = "linear",
        title = R.string.itineraryMode_linear,
        drawableRes = R.drawable.icon_mode_linear,
        longTitle = R.string.itineraryMode_linear_longText,
        selectable = true
    ),
    DRIVING(
        icon = FontAwesomeIcons.fa_automobile,
        elverixResolverModeValue = "driving",
        title = R.string.itineraryMode_driving,
        drawableRes = R.drawable.icon_mode_driving,
        longTitle = R.string.itineraryMode_driving_longText,
        selectable = true
    ),
    BICYCLING(
        icon = FontAwesomeIcons.fa_bicycle,
        elverixResolverModeValue = "bicycling",
        title = R.string.itineraryMode_bicycling,
        drawableRes = R.drawable.icon_mode_bicycling,
        longTitle = R.string.itineraryMode_bicycling_longText,
        selectable = true
    ),
    WALKING(
        icon = EntypoIcons.entypo_man,
        elverixResolverModeValue = "walking",
        title = R.string.itineraryMode_walking,
        drawableRes = R.drawable.icon_mode_walking,
        longTitle = R.string.itineraryMode_walking_longText,
        selectable = true
    ),
    /**
     * FREE and RECORDED are left out of the selectable list, but values() still returns them, so
     * code that iterates over all modes sees six entries.
     */
    FREE(
        icon = EntypoIcons.entypo_pencil,
        elverixResolverModeValue = "",
        title = R.string.itineraryMode_free,
        drawableRes = R.drawable.icon_mode_free,
        longTitle = R.string.itineraryMode_free_longText,
        selectable = false
    ),
    RECORDED(
        icon = EntypoIcons.entypo_controller_record,
        elverixResolverModeValue = "",
        title = R.string.itineraryMode_recorded,
        drawableRes = R.drawable.icon_record,
        longTitle = R.string.itineraryMode_recorded_longText,
        selectable = false
    );

    companion object {

        /**
         * values() returns a new array on each call, so the filtered list is rebuilt in
         * declaration order every time this runs.
         */
        fun getSelectableModes(): List<ItineraryMode> = ItineraryMode.values().filter { it.selectable }
    }

}
