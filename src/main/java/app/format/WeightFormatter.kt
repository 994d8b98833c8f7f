/*
 * Formats numbers with a fixed number of decimals for display.
 */
package app.format

object WeightFormatter {
    /** Writes [value] with exactly [decimals] decimals, in the device's locale. */
    fun format(value: Double, decimals: Int): String = "%.${decimals}f".format(value)
}
