/*
 * UI tests for cancelling automatic journal lines, each over a fresh book holding one manual line,
 * JU-001. They check the count shown and the snackbar message. They also read the repository
 * directly to confirm that only automatic lines were deleted.
 */
package snr.keikopos

import androidx.compose.ui.test.*
import androidx.compose.ui.test.v2.runComposeUiTest
import org.junit.Assert.assertEquals
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class ProsesJurnalScreenTest {
    private val book = TestBook().apply {
        akun("1101", "Kas", "AKTIVA", "D")
        jurnal(day("2026-01-02"), "JU-001", "1101", 1_000.0, 0.0)
    }

    /**
     * Reads every line through the repository with the widest range, bypassing the screen.
     */
    private fun remaining() = book.repositories.akuntansi.jurnal(Long.MIN_VALUE, Long.MAX_VALUE).map { it.noBukti }

    @Test
    fun cancelsAutomaticLinesOnly() = runComposeUiTest {
        // auto = 1 marks the two lines the button must delete.
        book.jurnal(day("2026-01-03"), "AU-001", "1101", 500.0, 0.0, auto = 1)
        book.jurnal(day("2026-01-04"), "AU-002", "1101", 0.0, 500.0, auto = 1)
        open(book, "Proses Jurnal")
        waitFor("Jurnal otomatis: 2 baris")
        onNodeWithText("Batalkan Jurnal Auto").performClick()
        waitFor("2 jurnal otomatis dibatalkan")
        onNodeWithText("Jurnal otomatis: 0 baris").assertExists()
        assertEquals(listOf("JU-001"), remaining())
    }

    @Test
    fun nothingToCancelSaysSo() = runComposeUiTest {
        open(book, "Proses Jurnal")
        waitFor("Jurnal otomatis: 0 baris")
        onNodeWithText("Batalkan Jurnal Auto").performClick()
        waitFor("Tidak ada jurnal otomatis untuk dibatalkan")
        assertEquals(listOf("JU-001"), remaining())
    }
}
