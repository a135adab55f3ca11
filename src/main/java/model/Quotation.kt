/*
 * Writes and reads its six nullable strings in one fixed order, so a quotation survives a Parcel
 * round trip.
 */
package model

import android.os.Parcel
import android.os.Parcelable

/**
 * One quotation of the floating window. price and changed are rewritten by later updates; it
 * crosses from FloatingPlugin to FloatingService inside the bind intent's Bundle.
 */
class Quotation(
    val id: String?,
    val symbol: String?,
    var price: String?,
    var changed: String?,
    val buyPrecision: String?,
    val sellPrecision: String?
) : Parcelable {

    /**
     * The write order must match the argument order in createFromParcel; changing either one alone
     * silently swaps fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(symbol)
        dest.writeString(price)
        dest.writeString(changed)
        dest.writeString(buyPrecision)
        dest.writeString(sellPrecision)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Quotation> {
            override fun createFromParcel(source: Parcel): Quotation = Quotation(
                source.readString(), source.readString(), source.readString(),
                source.readString(), source.readString(), source.readString()
            )

            override fun newArray(size: Int): Array<Quotation?> = arrayOfNulls(size)
        }
    }
}
