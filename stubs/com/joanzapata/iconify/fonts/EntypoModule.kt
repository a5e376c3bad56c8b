// Stand-in for Iconify's Entypo module (not served here): EntypoIcons on a copied DejaVu font, which has no glyphs for them.
package com.joanzapata.iconify.fonts

import com.joanzapata.iconify.Icon
import com.joanzapata.iconify.IconFontDescriptor

class EntypoModule : IconFontDescriptor {
    override fun ttfFileName(): String = "fonts/android-iconify-entypo.ttf"

    override fun characters(): Array<out Icon> = EntypoIcons.values()
}
