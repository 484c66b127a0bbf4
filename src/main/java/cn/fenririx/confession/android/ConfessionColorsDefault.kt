/*
 * Supplies the light color set as the default through a no-argument function.
 */
package cn.fenririx.confession.android

internal object ConfessionColorsDefault : () -> ConfessionColors {

    override fun invoke(): ConfessionColors = ConfessionLightColors
}
