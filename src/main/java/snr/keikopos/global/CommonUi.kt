/*
 * Gathers the layout and formatting helpers the accounting screens draw with; none of them hold
 * state of their own. Screens build their chrome from the top bar and gradient background, pick a
 * ToastLevel that the snackbar maps to a colour, and format amounts through
 * formatThousandSeparator. ResponsiveScaleBox changes the density seen by everything inside it, so
 * all dp and sp sizes below it grow or shrink together.
 */
package snr.keikopos.global

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import snr.keikopos.theme.errorSoft
import snr.keikopos.theme.successSoft
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object CommonUiDimens {
    val spacingSm = 8.dp
    val spacingMd = 16.dp
}

enum class ToastLevel { INFO, SUCCESS, ERROR }

/** Indonesian money notation: 1.234.567,5 */
fun formatThousandSeparator(value: Double): String =
    DecimalFormat("#,##0.##", DecimalFormatSymbols(Locale.forLanguageTag("id-ID"))).format(value)

@Composable
fun CommonTopAppBar(
    title: String,
    subtitle: String,
    onBack: () -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
) {
    Surface(color = MaterialTheme.colorScheme.primary, contentColor = MaterialTheme.colorScheme.onPrimary) {
        Row(Modifier.fillMaxWidth().padding(CommonUiDimens.spacingSm), verticalAlignment = Alignment.CenterVertically) {
            // The tests find the back button by its content description Kembali.
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Kembali") }
            // The weight gives the titles the free width, pushing the actions to the end of the
            // bar.
            Column(Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                Text(subtitle, style = MaterialTheme.typography.bodySmall)
            }
            actions()
        }
    }
}

@Composable
fun CustomToastSnackbar(data: SnackbarData, level: ToastLevel) {
    val color = when (level) {
        ToastLevel.INFO -> MaterialTheme.colorScheme.inverseSurface
        ToastLevel.SUCCESS -> successSoft
        ToastLevel.ERROR -> errorSoft
    }
    // The content is white on all three container colours.
    Snackbar(containerColor = color, contentColor = Color.White) { Text(data.visuals.message) }
}

/** Scales the content with the window against a 1280 x 800 design, within 0.75x to 1.5x. */
@Composable
fun ResponsiveScaleBox(content: @Composable () -> Unit) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Dividing Dp by Dp gives a plain ratio. A 1920 x 1080 window gives min(1.5, 1.35) = 1.35;
        // an 800 x 600 window gives 0.625, which is raised to 0.75.
        val scale = minOf(maxWidth / 1280.dp, maxHeight / 800.dp).coerceIn(0.75f, 1.5f)
        val density = LocalDensity.current
        // Multiplying the density scales every dp and, through it, every sp. fontScale is kept, so
        // the user's text size setting still applies on top.
        CompositionLocalProvider(LocalDensity provides Density(density.density * scale, density.fontScale)) {
            content()
        }
    }
}

@Composable
fun CommonGradientBackground(content: @Composable () -> Unit) {
    val colors = MaterialTheme.colorScheme
    // The gradient runs from primaryContainer at the top to surface at the bottom of the filled
    // area.
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(colors.primaryContainer, colors.surface)))) {
        content()
    }
}
