/*
 * Holds reusable composable lambdas for the journal screen's icons and a reset label. Each is
 * built once as a property of a singleton object, so every caller shares the same lambda instead
 * of creating a new one on each recomposition.
 */
package snr.keikopos.feature.akuntansi.jurnal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsJurnalScreen {
    internal val filterIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.FilterList, contentDescription = "Filter")
    }

    internal val refreshIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Refresh, contentDescription = "Refresh")
    }

    /**
     * This icon has no content description, so accessibility services skip it, and it is fixed at
     * 18 dp rather than using the default icon size.
     */
    internal val searchIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Search, contentDescription = null, modifier = Modifier.size(18.dp))
    }

    /**
     * The RowScope receiver lets this lambda be passed straight into a Row-based content slot,
     * such as a Material button's.
     */
    internal val resetButtonContent: @Composable RowScope.() -> Unit = { Text(text = "Reset")
    }

    internal val closeIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Close, contentDescription = "Tutup")
    }
}
