/*
 * Shows how many journal lines are marked automatic and offers one button that deletes all of
 * them. The count loads once when the screen enters composition. The button deletes on the IO
 * dispatcher, sets the count to zero and reports the result in a snackbar whose colour follows
 * toastLevel. Lines not marked automatic are left alone.
 */
package snr.keikopos.feature.akuntansi.jurnal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel

@Composable
fun ProsesJurnalScreen(onBack: () -> Unit) {
    val repository = LocalRepositorySwitcher.current.akuntansi
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // null until the first count arrives; it shows as an ellipsis meanwhile.
    var autoCount by remember { mutableStateOf<Int?>(null) }
    // The snackbar host reads this when it draws, so it is set before each message is shown.
    var toastLevel by remember { mutableStateOf(ToastLevel.INFO) }

    // Keyed on Unit, so it runs once per entry into the screen and is not repeated after a delete.
    LaunchedEffect(Unit) { autoCount = withContext(Dispatchers.IO) { repository.countAutoJurnal() } }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            CommonTopAppBar(title = "Proses Jurnal", subtitle = "Jurnal otomatis", onBack = onBack)
            Column(
                Modifier.fillMaxWidth().padding(CommonUiDimens.spacingMd),
                verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
            ) {
                Text("Jurnal otomatis: ${autoCount ?: "…"} baris", style = MaterialTheme.typography.titleMedium)
                Button(
                    onClick = {
                        scope.launch {
                            val deleted = withContext(Dispatchers.IO) { repository.deleteAutoJurnal() }
                            // Set to zero without recounting, because deleteAutoJurnal removes
                            // exactly the rows that countAutoJurnal counts.
                            autoCount = 0
                            // Two deleted lines give SUCCESS and "2 jurnal otomatis dibatalkan";
                            // none deleted gives INFO and the nothing-to-cancel message.
                            toastLevel = if (deleted > 0) ToastLevel.SUCCESS else ToastLevel.INFO
                            snackbarHostState.showSnackbar(
                                if (deleted > 0) "$deleted jurnal otomatis dibatalkan" else "Tidak ada jurnal otomatis untuk dibatalkan"
                            )
                        }
                    },
                    content = ComposableSingletonsProsesJurnalScreen.cancelAutoJournalButtonContent,
                )
            }
        }
        SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp)) { data ->
            CustomToastSnackbar(data = data, level = toastLevel)
        }
    }
}
