/*
 * Returns the body of the legal form section: terms of service, privacy policy and third-party
 * sharing rows, in that order. Dividers go only between rows, so there are two dividers and none
 * after the last row. Each row's onClick comes from an Open…Link factory that hands a fixed
 * address to openAboutUrl.
 */
package cn.fenririx.confession.android

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

fun LegalSectionContent(context: Context): @Composable ColumnScope.() -> Unit = {
    IosFormRow(
        title = uiText("termsOfService"),
        onClick = OpenTermsLink(context)
    ) {
        // Each row uses the same decorative chevron with no content description.
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
    }
    IosFormDivider()
    IosFormRow(
        title = uiText("privacyPolicy"),
        onClick = OpenPrivacyLink(context)
    ) {
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
    }
    IosFormDivider()
    IosFormRow(
        title = uiText("thirdPartySharing"),
        onClick = OpenThirdPartyLink(context)
    ) {
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
    }
}
