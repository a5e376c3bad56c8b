// Stand-in for Iconify's Entypo icons (module not served here): the icons the app names, on Private Use Area characters.
package com.joanzapata.iconify.fonts

import com.joanzapata.iconify.Icon

/** Key: the name with '_' as '-' ("entypo-gauge"); character: U+E800 plus the ordinal. */
@Suppress("EnumEntryName")
enum class EntypoIcons : Icon {
    entypo_calendar,
    entypo_check,
    entypo_controller_jump_to_start,
    entypo_controller_next,
    entypo_controller_paus,
    entypo_controller_play,
    entypo_controller_record,
    entypo_controller_stop,
    entypo_export,
    entypo_flow_line,
    entypo_gauge,
    entypo_help,
    entypo_layers,
    entypo_location,
    entypo_location_pin,
    entypo_loop,
    entypo_magnifying_glass,
    entypo_man,
    entypo_pencil,
    entypo_select_arrows,
    entypo_time_slot;

    override fun key(): String = name.replace('_', '-')

    override fun character(): Char = '\ue800' + ordinal
}
