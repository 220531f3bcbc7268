/*
 * Shows the balance sheet report: a LaporanAkuntansiViewModel is built from the repositories in
 * LocalRepositorySwitcher, asked to load once, and its neracaState decides whether a spinner, an
 * empty message or the report list appears. The list splits items by namaCategory into AKTIVA and
 * PASSIVA, nests each side by namaGroup and then namaHeader through groupNeracaItems, and draws
 * section, group, header and account rows at growing indents. Totals and a balance check follow
 * both sections. Any toast message in the state is shown in a snackbar and then passed back
 * through consumeToast.
 */
package snr.keikopos.feature.akuntansi.laporan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.shared.repository.NeracaItem
import snr.keikopos.theme.errorSoft
import snr.keikopos.theme.successSoft
import kotlin.math.abs

// ============================
// Neraca Screen
// ============================

@Composable
fun NeracaScreen(
    onBack: () -> Unit
) {
    val repositories = LocalRepositorySwitcher.current
    // Keyed on repositories, so a different repository set from LocalRepositorySwitcher yields a
    // new view model, and with it a fresh state that must be loaded again.
    val viewModel = remember(repositories) { LaporanAkuntansiViewModel(repositories) }
    // Read straight from the view model on every recomposition; nothing here copies or caches it.
    val state = viewModel.neracaState
    // Remembered so the snackbar queue and the one being shown survive recomposition.
    val snackbarHostState = remember { SnackbarHostState() }

    // The Unit key runs this once each time the screen enters composition, passing the current
    // epoch time in milliseconds.
    LaunchedEffect(Unit) { viewModel.loadNeraca(System.currentTimeMillis()) }

    // showSnackbar suspends until the snackbar is dismissed or times out, so consumeToast runs
    // only after the message has been seen; if toastMessage changes first, this effect is
    // cancelled and restarted with the new message, and consumeToast is not called for the old
    // one.
    LaunchedEffect(state.toastMessage) {
        state.toastMessage?.let { message ->
            snackbarHostState.showSnackbar(message)
            viewModel.consumeToast()
        }
    }

    // The outer Box lets the SnackbarHost below overlay the bottom of the report column instead of
    // being laid out after it.
    Box(modifier = Modifier.fillMaxSize()) {
    Column(modifier = Modifier.fillMaxSize()) {
        CommonTopAppBar(
            title    = "Neraca (Balance Sheet)",
            subtitle = "Posisi Keuangan",
            onBack   = onBack,
        )

        // Loading is checked before emptiness, so while a load is running the spinner shows even
        // if the item list is still empty.
        if (state.isLoading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else if (state.neracaItems.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Tidak ada data neraca", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        } else {
            LazyColumn(
                modifier            = Modifier.fillMaxSize().padding(horizontal = CommonUiDimens.spacingMd),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                contentPadding      = PaddingValues(bottom = 16.dp)
            ) {
                // ============================
                // AKTIVA SECTION
                // ============================
                item {
                    // The header total is state.totalAktiva as given, not a sum of the rows listed
                    // under it.
                    NeracaSectionHeader(
                        title = "AKTIVA",
                        total = state.totalAktiva,
                        color = MaterialTheme.colorScheme.primary
                    )
                }

                // Exact string match: an item whose namaCategory is neither "AKTIVA" nor "PASSIVA"
                // appears in no section, yet it still makes neracaItems non-empty and so skips the
                // empty message.
                val aktivaItems = state.neracaItems.filter { it.namaCategory == "AKTIVA" }
                val aktivaGrouped = groupNeracaItems(aktivaItems)

                // Each group emits one group row, then for each header a header row followed by
                // its accounts; items A(g1,h1), B(g1,h2), C(g1,h1) come out as g1, h1, A, C, h2,
                // B.
                aktivaGrouped.forEach { (groupName, headers) ->
                    item { NeracaGroupHeader(groupName) }
                    headers.forEach { (headerName, headerItems) ->
                        item { NeracaHeaderRow(headerName) }
                        // No keys are given, so these rows are identified by their position in the
                        // list.
                        items(headerItems) { item -> NeracaItemRow(item) }
                    }
                }

                item { Spacer(Modifier.height(16.dp)) }

                // ============================
                // PASSIVA SECTION
                // ============================
                item {
                    NeracaSectionHeader(
                        title = "PASSIVA",
                        total = state.totalPassiva,
                        color = MaterialTheme.colorScheme.secondary
                    )
                }

                // Same exact match as the AKTIVA filter, with the same nesting applied afterwards.
                val passivaItems = state.neracaItems.filter { it.namaCategory == "PASSIVA" }
                val passivaGrouped = groupNeracaItems(passivaItems)

                passivaGrouped.forEach { (groupName, headers) ->
                    item { NeracaGroupHeader(groupName) }
                    headers.forEach { (headerName, headerItems) ->
                        item { NeracaHeaderRow(headerName) }
                        items(headerItems) { item -> NeracaItemRow(item) }
                    }
                }

                item { Spacer(Modifier.height(16.dp)) }

                // ============================
                // TOTALS
                // ============================
                item {
                    // Both totals come from the state, so they can differ from what the listed
                    // rows would add up to.
                    NeracaTotalRow("TOTAL AKTIVA", state.totalAktiva)
                }
                item {
                    NeracaTotalRow("TOTAL PASSIVA", state.totalPassiva)
                }
                // The 0.005 tolerance absorbs floating-point drift in Double sums: totals of
                // 1000.004 and 1000.000 differ by 0.004 and count as balanced, while 1000.01 and
                // 1000.00 do not.
                item {
                    // Balance check
                    NeracaBalanceRow(
                        isBalanced = abs(state.totalAktiva - state.totalPassiva) < 0.005
                    )
                }
            }
        }
    }

        // Snackbar with level-aware styling
        SnackbarHost(
            hostState = snackbarHostState,
            modifier  = Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp)
        ) { data ->
            CustomToastSnackbar(data = data, level = state.toastLevel)
        }
    }
}

/**
 * Group NeracaItem list by group → header.
 */
private fun groupNeracaItems(
    items: List<NeracaItem>
): Map<String, Map<String, List<NeracaItem>>> {
    // groupBy keeps keys in order of first appearance, so groups, and the headers inside each
    // group, follow the order the items arrive in; an item's place depends only on its namaGroup
    // and namaHeader.
    return items.groupBy { it.namaGroup }
        .mapValues { (_, groupItems) -> groupItems.groupBy { it.namaHeader } }
}

/**
 * Top level of the hierarchy: a surface tinted with the section colour at 10% alpha, where the
 * weighted title pushes the formatted total to the right edge.
 */
@Composable
private fun NeracaSectionHeader(title: String, total: Double, color: Color) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        shape    = RoundedCornerShape(4.dp),
        color    = color.copy(alpha = 0.1f)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = CommonUiDimens.spacingMd, vertical = CommonUiDimens.spacingSm),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null contentDescription leaves the icon decorative, so only the text is read out.
            Icon(Icons.Filled.Folder, null, modifier = Modifier.size(20.dp), tint = color)
            Spacer(Modifier.width(8.dp))
            Text(
                text       = title,
                color      = color,
                fontWeight = FontWeight.ExtraBold,
                style      = MaterialTheme.typography.titleSmall,
                modifier   = Modifier.weight(1f)
            )
            Text(
                text       = formatThousandSeparator(total),
                color      = color,
                fontWeight = FontWeight.Bold,
                style      = MaterialTheme.typography.titleSmall,
                textAlign  = TextAlign.End
            )
        }
    }
}

/**
 * Second level, indented 16dp and drawn in the secondary colour.
 */
@Composable
private fun NeracaGroupHeader(groupName: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 8.dp, bottom = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Filled.FolderOpen, null, modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.secondary)
        Spacer(Modifier.width(6.dp))
        Text(
            text       = groupName,
            color      = MaterialTheme.colorScheme.secondary,
            fontWeight = FontWeight.Bold,
            style      = MaterialTheme.typography.labelLarge,
        )
    }
}

/**
 * Third level, indented 32dp in the tertiary colour, so header rows stand apart from the group
 * rows above them.
 */
@Composable
private fun NeracaHeaderRow(headerName: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 32.dp, top = 4.dp, bottom = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Filled.Description, null, modifier = Modifier.size(14.dp),
            tint = MaterialTheme.colorScheme.tertiary)
        Spacer(Modifier.width(6.dp))
        Text(
            text       = headerName,
            color      = MaterialTheme.colorScheme.tertiary,
            fontWeight = FontWeight.SemiBold,
            style      = MaterialTheme.typography.labelMedium,
        )
    }
}

/**
 * Deepest level, indented 48dp: account code above account name on the left, balance on the right.
 */
@Composable
fun NeracaItemRow(item: NeracaItem) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(start = 48.dp),
        shape    = RoundedCornerShape(4.dp),
        color    = MaterialTheme.colorScheme.surface.copy(alpha = 0.7f)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = CommonUiDimens.spacingSm, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight lets this column take all width left over by the balance text, so the
            // amount is never pushed off screen.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text       = item.kodeAkun,
                    color      = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                    style      = MaterialTheme.typography.bodySmall,
                )
                // Long account names are cut to one line with an ellipsis so every row keeps the
                // same height.
                Text(item.namaAkun, style = MaterialTheme.typography.bodyMedium, overflow = TextOverflow.Ellipsis, maxLines = 1)
            }
            // The amount prints item.saldo as given; only its colour changes, error colour when
            // isDebet() returns true and successSoft otherwise.
            Text(
                text       = formatThousandSeparator(item.saldo),
                color      = if (item.isDebet()) MaterialTheme.colorScheme.error else successSoft,
                fontWeight = FontWeight.Bold,
                style      = MaterialTheme.typography.bodySmall,
                textAlign  = TextAlign.End
            )
        }
    }
}

/**
 * Used for both grand totals, with the weighted label keeping the amount aligned to the right
 * edge.
 */
@Composable
private fun NeracaTotalRow(label: String, total: Double) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
        shape    = RoundedCornerShape(4.dp),
        color    = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = CommonUiDimens.spacingMd, vertical = CommonUiDimens.spacingSm),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text       = label,
                color      = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                style      = MaterialTheme.typography.titleSmall,
                modifier   = Modifier.weight(1f)
            )
            Text(
                text       = formatThousandSeparator(total),
                color      = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                style      = MaterialTheme.typography.titleSmall,
                textAlign  = TextAlign.End
            )
        }
    }
}

/**
 * One flag sets the background, icon, tint and message together, and the background reuses the
 * icon colour at 20% alpha.
 */
@Composable
private fun NeracaBalanceRow(isBalanced: Boolean) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        shape    = RoundedCornerShape(4.dp),
        color    = if (isBalanced) successSoft.copy(alpha = 0.2f) else errorSoft.copy(alpha = 0.2f)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = CommonUiDimens.spacingMd, vertical = CommonUiDimens.spacingSm),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            Icon(
                imageVector = if (isBalanced) Icons.Filled.CheckCircle else Icons.Filled.Error,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = if (isBalanced) successSoft else errorSoft
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = if (isBalanced) "Neraca SEIMBANG ✓" else "Neraca TIDAK SEIMBANG!",
                color      = if (isBalanced) successSoft else errorSoft,
                fontWeight = FontWeight.Bold,
                style      = MaterialTheme.typography.titleSmall,
            )
        }
    }
}
