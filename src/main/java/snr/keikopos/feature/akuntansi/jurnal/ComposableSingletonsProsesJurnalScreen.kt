/*
 * Provides one shared composable for a button's content: a delete icon, an 8 dp gap, then a text
 * label.
 */
package snr.keikopos.feature.akuntansi.jurnal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsProsesJurnalScreen {
    /**
     * The RowScope receiver fits a button content slot, and the icon has no content description,
     * which leaves the text as the spoken label.
     */
    internal val cancelAutoJournalButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.Delete, contentDescription = null)
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = "Batalkan Jurnal Auto")
    }
}
