/*
 * Starts the desktop accounting window. main opens the SQLite book once, wraps its repository in a
 * RepositorySwitcher and hands it to App. App provides it to every screen through
 * LocalRepositorySwitcher and starts a Voyager navigator on HomeScreen. HomeScreen pushes one
 * screen per menu button. BackScreen wraps a screen function so that its back action pops the
 * navigator, and draws it scaled to the window over the gradient background.
 */
package snr.keikopos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.feature.akuntansi.jurnal.JurnalFullScreenBinding
import snr.keikopos.feature.akuntansi.jurnal.ProsesJurnalScreen
import snr.keikopos.feature.akuntansi.laporan.NeracaScreen
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox
import snr.keikopos.shared.repository.AkuntansiRepository
import snr.keikopos.shared.repository.openDatabase

/** The repositories that the screens read, handed down through [LocalRepositorySwitcher]. */
class RepositorySwitcher(val akuntansi: AkuntansiRepository)

/**
 * Static because App provides the value once and never replaces it; reading it outside that
 * provider throws with this message.
 */
val LocalRepositorySwitcher = staticCompositionLocalOf<RepositorySwitcher> { error("No RepositorySwitcher provided") }

fun main() {
    // The book path comes from the keikopos.db system property and falls back to keikopos.db in
    // the working directory.
    val path = System.getProperty("keikopos.db", "keikopos.db")
    // The book is opened before the window exists, so a missing schema resource or a failing
    // statement ends the program before anything is shown.
    val repositories = RepositorySwitcher(AkuntansiRepository(openDatabase(path)))
    application {
        Window(onCloseRequest = ::exitApplication, title = "Akuntansi") { App(repositories) }
    }
}

@Composable
fun App(repositories: RepositorySwitcher) {
    MaterialTheme {
        CompositionLocalProvider(LocalRepositorySwitcher provides repositories) {
            Navigator(HomeScreen)
        }
    }
}

object HomeScreen : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            Column(
                Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("Akuntansi", style = MaterialTheme.typography.headlineMedium)
                // Each button pushes a new screen on top of home, so popping that screen returns
                // here.
                Button(onClick = { navigator.push(BackScreen("neraca") { NeracaScreen(onBack = it) }) }) { Text("Neraca") }
                Button(onClick = { navigator.push(JurnalFullScreenBinding()) }) { Text("Jurnal") }
                Button(onClick = { navigator.push(BackScreen("proses-jurnal") { ProsesJurnalScreen(onBack = it) }) }) { Text("Proses Jurnal") }
            }
        }
    }
}

/** A screen whose content is handed a back action that pops it off the navigator. */
private class BackScreen(override val key: String, val content: @Composable (onBack: () -> Unit) -> Unit) : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        // Only screens pushed through BackScreen get the window scaling; HomeScreen draws at the
        // normal density.
        ResponsiveScaleBox { CommonGradientBackground { content { navigator.pop() } } }
    }
}
