/*
 * Holds the balance sheet as one immutable NeracaState in Compose state, so readers recompose
 * whenever it is replaced. loadNeraca marks the state as loading and queries the repository on the
 * IO dispatcher. It then stores the lines with their asset and liability totals, or an error toast
 * when the query throws. consumeToast clears the message once it has been shown.
 */
package snr.keikopos.feature.akuntansi.laporan

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.RepositorySwitcher
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.NeracaItem

data class NeracaState(
    val isLoading: Boolean = false,
    val neracaItems: List<NeracaItem> = emptyList(),
    val totalAktiva: Double = 0.0,
    val totalPassiva: Double = 0.0,
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.INFO,
)

class LaporanAkuntansiViewModel(private val repositories: RepositorySwitcher) {
    var neracaState by mutableStateOf(NeracaState())
        private set

    /** Loads the balance sheet as it stood at [asOf] (epoch millis). */
    suspend fun loadNeraca(asOf: Long) {
        // Set before the query so readers see loading while it runs.
        neracaState = neracaState.copy(isLoading = true)
        neracaState = try {
            val items = withContext(Dispatchers.IO) { repositories.akuntansi.neraca(asOf) }
            neracaState.copy(
                isLoading = false,
                neracaItems = items,
                totalAktiva = items.filter { it.namaCategory == "AKTIVA" }.sumOf { it.saldo },
                totalPassiva = items.filter { it.namaCategory == "PASSIVA" }.sumOf { it.saldo },
            )
        } catch (e: Exception) {
            // Keeps the lines from the last successful load and only adds the message and the
            // error level.
            neracaState.copy(isLoading = false, toastMessage = "Gagal memuat neraca: ${e.message}", toastLevel = ToastLevel.ERROR)
        }
    }

    fun consumeToast() {
        // Only the message is cleared; the level stays until the next toast replaces it.
        neracaState = neracaState.copy(toastMessage = null)
    }
}
