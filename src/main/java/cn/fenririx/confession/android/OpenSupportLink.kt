package cn.fenririx.confession.android

import android.content.Context
import cn.fenririx.confession.android.data.ProductRegistry

/**
 * Returns a click handler that opens ProductRegistry's support URL, read each time it is clicked.
 */
fun OpenSupportLink(context: Context) = {
    openAboutUrl(context, ProductRegistry.confession.supportUrl)
}
