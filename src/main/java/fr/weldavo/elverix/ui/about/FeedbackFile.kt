/*
 * Parcelable code for a feedback attachment, with writeToParcel and CREATOR writing and reading
 * uri, title and subtitle in the same order.
 */
package fr.weldavo.elverix.ui.about

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * A file attached to a feedback report: the tile shows the title and subtitle, the upload reads
 * the uri.
 */
data class FeedbackFile(
    val uri: Uri,
    val title: String,
    val subtitle: String?
) : Parcelable {

    /**
     * The reads in createFromParcel follow this exact order, so any change here must be made there
     * too.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(uri, flags)
        dest.writeString(title)
        dest.writeString(subtitle)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FeedbackFile> =
            object : Parcelable.Creator<FeedbackFile> {
                // The title is written from a non-null String, so the !! holds for parcels made by
                // writeToParcel; the subtitle may come back null.
                override fun createFromParcel(parcel: Parcel): FeedbackFile = FeedbackFile(
                    parcel.readParcelable(Uri::class.java.classLoader)!!,
                    parcel.readString()!!,
                    parcel.readString()
                )

                override fun newArray(size: Int): Array<FeedbackFile?> = arrayOfNulls(size)
            }
    }
}
