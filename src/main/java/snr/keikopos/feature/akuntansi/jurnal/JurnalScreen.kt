/*
 * Lists journal lines in a table that can be narrowed by a date range and by a free-text search.
 * The date range drives a LaunchedEffect that reloads lines from the repository on the IO
 * dispatcher whenever the range or the reload counter changes. The search only filters lines
 * already loaded, so typing never queries the database. The filter row parses yyyy-MM-dd bounds
 * into epoch millis in the system zone; a bad date leaves the range as it was and shows an error
 * snackbar. JurnalRow lays out the header and every line with the same column weights.
 */
package snr.keikopos.feature.akuntansi.jurnal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.shared.repository.JurnalItem
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

/**
 * Both ends are open here; jurnal(from, to) takes first and last as inclusive bounds.
 */
private val allDates = Long.MIN_VALUE..Long.MAX_VALUE

/**
 * Dates are shown as dd/MM/yyyy, though the filter fields take ISO yyyy-MM-dd.
 */
private val tanggalFormat = DateTimeFormatter.ofPattern("dd/MM/yyyy")

/**
 * Midnight of the date in the system zone as epoch millis, the same unit the lines store in
 * tanggal.
 */
private fun startOfDay(date: LocalDate) = date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

@Composable
fun JurnalScreen(onBack: () -> Unit) {
    val repository = LocalRepositorySwitcher.current.akuntansi
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    var range by remember { mutableStateOf(allDates) }
    // The refresh button bumps this so the effect below reruns even when the range is unchanged.
    var reloadKey by remember { mutableIntStateOf(0) }
    // null means a load is running and shows the spinner; an empty list means the load finished
    // with no lines.
    var items by remember { mutableStateOf<List<JurnalItem>?>(null) }
    var search by remember { mutableStateOf("") }
    var showFilter by remember { mutableStateOf(false) }
    var fromText by remember { mutableStateOf("") }
    var toText by remember { mutableStateOf("") }

    // A change of either key cancels a running load and starts a new one. Setting range to an
    // equal value, as Reset does when no dates were applied, starts no load.
    LaunchedEffect(range, reloadKey) {
        // Cleared first so the spinner shows while the new range loads, instead of the old lines.
        items = null
        items = withContext(Dispatchers.IO) { repository.jurnal(range.first, range.last) }
    }

    // A blank bound leaves that side of the range open; the end date counts whole.
    fun applyFilter() {
        try {
            // LocalDate.parse accepts ISO dates only, so "2026-13-01" or "02/01/2026" throws and
            // lands in the catch.
            val from = if (fromText.isBlank()) Long.MIN_VALUE else startOfDay(LocalDate.parse(fromText.trim()))
            // Takes the start of the next day minus one millisecond, so the whole end day counts.
            // Sampai 2026-01-31 keeps a line at 2026-01-31 23:00 and drops one on 2026-02-01.
            val to = if (toText.isBlank()) Long.MAX_VALUE else startOfDay(LocalDate.parse(toText.trim()).plusDays(1)) - 1
            range = from..to
        } catch (e: DateTimeParseException) {
            // range is left untouched here, so the list already on screen stays as it was.
            scope.launch { snackbarHostState.showSnackbar("Tanggal tidak valid: ${e.parsedString} (yyyy-MM-dd)") }
        }
    }

    val query = search.trim()
    // An empty query is contained in every string, so a blank search shows every loaded line;
    // orEmpty gives an empty list while a load runs.
    val visible = items.orEmpty().filter {
        // Matching ignores case across bukti, keterangan, kode and nama akun, so "peralatan" finds
        // account 1201 Peralatan.
        listOf(it.noBukti, it.keterangan, it.kodeAkun, it.namaAkun).any { field -> field.contains(query, ignoreCase = true) }
    }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            CommonTopAppBar(title = "Jurnal", subtitle = "Daftar Jurnal Umum", onBack = onBack) {
                IconButton(onClick = { showFilter = !showFilter }, content = ComposableSingletonsJurnalScreen.filterIcon)
                // Reloads with the current range, picking up lines written to the book since the
                // last load.
                IconButton(onClick = { reloadKey++ }, content = ComposableSingletonsJurnalScreen.refreshIcon)
            }
            OutlinedTextField(
                value = search,
                onValueChange = { search = it },
                modifier = Modifier.fillMaxWidth().padding(CommonUiDimens.spacingMd),
                placeholder = { Text("Cari bukti, keterangan atau akun") },
                leadingIcon = ComposableSingletonsJurnalScreen.searchIcon,
                singleLine = true,
            )
            if (showFilter) {
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = CommonUiDimens.spacingMd),
                    horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    OutlinedTextField(fromText, { fromText = it }, Modifier.weight(1f), label = { Text("Dari (yyyy-MM-dd)") }, singleLine = true)
                    OutlinedTextField(toText, { toText = it }, Modifier.weight(1f), label = { Text("Sampai (yyyy-MM-dd)") }, singleLine = true)
                    Button(onClick = ::applyFilter) { Text("Terapkan") }
                    // Clears both date fields and the search, and reopens the range on both sides.
                    OutlinedButton(onClick = {
                        fromText = ""; toText = ""; search = ""
                        range = allDates
                    }, content = ComposableSingletonsJurnalScreen.resetButtonContent)
                    IconButton(onClick = { showFilter = false }, content = ComposableSingletonsJurnalScreen.closeIcon)
                }
            }
            JurnalRow(listOf("Tanggal", "Bukti", "Keterangan", "Akun", "Debet", "Kredit"), header = true)
            when {
                // The spinner takes precedence; the empty message shows both when no lines were
                // loaded and when the search matches none.
                items == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                visible.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("Tidak ada data jurnal", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                else -> LazyColumn(Modifier.fillMaxSize()) {
                    items(visible) {
                        // Converts back with the same system zone the filter bounds use, so a line
                        // falls on the same day in both.
                        val tanggal = tanggalFormat.format(Instant.ofEpochMilli(it.tanggal).atZone(ZoneId.systemDefault()))
                        // Amounts use Indonesian grouping, so 2500.0 shows as 2.500.
                        JurnalRow(listOf(tanggal, it.noBukti, it.keterangan, "${it.kodeAkun} ${it.namaAkun}",
                            formatThousandSeparator(it.debet), formatThousandSeparator(it.kredit)))
                    }
                }
            }
        }
        // Drawn over the column at the bottom; every message on this screen uses error colours.
        SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp)) { data ->
            CustomToastSnackbar(data = data, level = ToastLevel.ERROR)
        }
    }
}

/**
 * One weight per column. The weights add up to 8, so Keterangan and Akun each take a quarter of
 * the width and the other four columns an eighth each.
 */
private val columnWeights = listOf(1f, 1f, 2f, 2f, 1f, 1f)

@Composable
private fun JurnalRow(cells: List<String>, header: Boolean = false) {
    Row(Modifier.fillMaxWidth().padding(horizontal = CommonUiDimens.spacingMd, vertical = 4.dp)) {
        // Cells are matched to columnWeights by index, so a row holds at most six cells. Indices 4
        // and 5, Debet and Kredit, align to the end so the amounts line up.
        cells.forEachIndexed { i, text ->
            Text(
                text = text,
                modifier = Modifier.weight(columnWeights[i]),
                fontWeight = if (header) FontWeight.Bold else null,
                textAlign = if (i >= 4) TextAlign.End else TextAlign.Start,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
