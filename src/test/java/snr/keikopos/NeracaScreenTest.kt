/*
 * UI tests for the balance sheet over a book with a debit-normal Kas and a credit-normal Modal,
 * where Kas is debited 1,000,000 on 2 January. Each test adds lines or breaks the book, opens the
 * screen from home, then waits for the balance verdict or the error toast.
 */
package snr.keikopos

import androidx.compose.ui.test.*
import androidx.compose.ui.test.v2.runComposeUiTest
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class NeracaScreenTest {
    private val book = TestBook().apply {
        akun("1101", "Kas", "AKTIVA", "D")
        akun("3101", "Modal", "PASSIVA", "K")
        jurnal(day("2026-01-02"), "JU-001", "1101", 1_000_000.0, 0.0)
    }

    @Test
    fun balancedBookFromHomeLeavesOutLaterLines() = runComposeUiTest {
        // Crediting Modal with the same 1,000,000 balances the book.
        book.jurnal(day("2026-01-02"), "JU-001", "3101", 0.0, 1_000_000.0)
        // Dated one day after now; the test expects this line to be left out, so Kas stays at
        // 1,000,000.
        book.jurnal(System.currentTimeMillis() + 86_400_000, "JU-002", "1101", 500_000.0, 0.0)
        open(book, "Neraca")
        waitFor("Neraca SEIMBANG ✓")
        // Both section headers, both account rows and both totals.
        onAllNodesWithText("1.000.000").assertCountEquals(6)
        onNodeWithContentDescription("Kembali").performClick()
        onNodeWithText("Proses Jurnal").assertExists()
    }

    @Test
    fun totalsApartOnlyByRoundingAreBalanced() = runComposeUiTest {
        book.akun("1102", "Bank", "AKTIVA", "D")
        // Kas becomes 1,000,000.1 and Bank 0.2, while Modal holds 1,000,000.3 as one value. The
        // asset sum is computed in floating point and may differ from that value in the last bits,
        // yet the screen must still report balance.
        book.jurnal(0, "JU-003", "1101", 0.1, 0.0)
        book.jurnal(0, "JU-003", "1102", 0.2, 0.0)
        book.jurnal(0, "JU-003", "3101", 0.0, 1_000_000.3)
        open(book, "Neraca")
        waitFor("Neraca SEIMBANG ✓")
    }

    @Test
    fun unbalancedBookSaysSo() = runComposeUiTest {
        // Modal has no lines, so passiva totals 0 against 1,000,000 of aktiva.
        open(book, "Neraca")
        waitFor("Neraca TIDAK SEIMBANG!")
    }

    @Test
    fun failingLoadShowsErrorToast() = runComposeUiTest {
        // Without the jurnal table the balance query fails, so the screen must show the error
        // toast and no rows.
        book.exec("DROP TABLE jurnal")
        open(book, "Neraca")
        waitFor("Gagal memuat neraca", substring = true)
        onNodeWithText("Tidak ada data neraca").assertExists()
    }
}
