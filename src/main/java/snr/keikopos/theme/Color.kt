package snr.keikopos.theme

import androidx.compose.ui.graphics.Color

/** Dark enough to stay readable as text on a light surface and under white text in a snackbar. */
val errorSoft = Color(0xFFC62828)
val successSoft = Color(0xFF2E7D32)
