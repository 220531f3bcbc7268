/*
 * UI tests for the journal list, run over a temporary book with two lines: JU-001 on Kas in
 * January and JU-002 on Peralatan in February. One test walks through search, the date filter,
 * Reset, closing the filter and the back button. The other checks that a bad date keeps the list
 * and that refresh picks up a line written after the first load.
 */
package snr.keikopos

import androidx.compose.ui.test.*
import androidx.compose.ui.test.v2.runComposeUiTest
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class JurnalScreenTest {
    /**
     * JUnit creates a new instance of the test class for each test, so each test gets its own
     * book.
     */
    private val book = TestBook().apply {
        akun("1101", "Kas", "AKTIVA", "D")
        akun("1201", "Peralatan", "AKTIVA", "D")
        jurnal(day("2026-01-02"), "JU-001", "1101", 1_000.0, 0.0)
        jurnal(day("2026-02-05"), "JU-002", "1201", 2_500.0, 0.0)
    }

    @Test
    fun listSearchFilterResetAndBack() = runComposeUiTest {
        open(book, "Jurnal")
        waitFor("JU-001")
        // Matches the account name Peralatan regardless of case, which hides the Kas line.
        onNodeWithText("Cari bukti, keterangan atau akun").performTextInput("peralatan")
        onNodeWithText("JU-001").assertDoesNotExist()
        onNodeWithText("1201 Peralatan").assertExists()

        onNodeWithContentDescription("Filter").performClick()
        // Clears the search so both lines show again.
        onNodeWithText("Reset").performClick()
        waitFor("JU-001")
        onNodeWithText("Dari (yyyy-MM-dd)").performTextInput("2026-01-01")
        onNodeWithText("Sampai (yyyy-MM-dd)").performTextInput("2026-01-31")
        // January 1 to 31 keeps JU-001 on January 2 and drops JU-002 on February 5.
        onNodeWithText("Terapkan").performClick()
        waitUntil("JU-002 filtered out", timeoutMillis = 5_000) { onAllNodes(hasText("JU-002")).fetchSemanticsNodes().isEmpty() }
        onNodeWithText("JU-001").assertExists()
        onNodeWithText("Reset").performClick()
        waitFor("JU-002")
        onNodeWithContentDescription("Tutup").performClick()
        onNodeWithText("Terapkan").assertDoesNotExist()

        onNodeWithContentDescription("Kembali").performClick()
        onNodeWithText("Proses Jurnal").assertExists()
    }

    @Test
    fun badDateKeepsListAndRefreshLoadsNewLines() = runComposeUiTest {
        open(book, "Jurnal")
        waitFor("JU-001")
        onNodeWithContentDescription("Filter").performClick()
        // Month 13 fails to parse, so the range stays open.
        onNodeWithText("Dari (yyyy-MM-dd)").performTextInput("2026-13-01")
        onNodeWithText("Terapkan").performClick()
        waitFor("Tanggal tidak valid", substring = true)
        onNodeWithText("JU-002").assertExists()

        // Written straight to the book after the list has loaded, so only a reload can show it.
        book.jurnal(day("2026-03-01"), "JU-003", "1101", 0.0, 3_500.0)
        onNodeWithContentDescription("Refresh").performClick()
        waitFor("JU-003")
    }
}
