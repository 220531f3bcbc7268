/*
 * Test helpers that build a throwaway book and drive the app over it. TestBook owns a connection
 * to a temporary file and inserts accounts and journal lines with plain SQL. open starts App over
 * the book's repositories and clicks a home menu entry. waitFor polls for text, because the
 * screens load their data on the IO dispatcher.
 */
package snr.keikopos

import androidx.compose.ui.test.*
import snr.keikopos.shared.repository.AkuntansiRepository
import snr.keikopos.shared.repository.openDatabase
import java.io.File
import java.time.LocalDate
import java.time.ZoneId

/** A temporary SQLite book opened the way main opens it. */
class TestBook {
    /**
     * The file is deleted when the JVM exits; openDatabase applies the same schema the program
     * uses.
     */
    val connection = openDatabase(File.createTempFile("akuntansi", ".db").apply { deleteOnExit() }.path)
    val repositories = RepositorySwitcher(AkuntansiRepository(connection))

    /**
     * Values are inserted by position, so they follow the column order of the akun table; the
     * group and header names are built from the category and the code.
     */
    fun akun(kode: String, nama: String, category: String, normal: String) =
        exec("INSERT INTO akun VALUES (?, ?, ?, ?, ?, ?)", kode, nama, category, "Grup $category", "Header $kode", normal)

    /**
     * Columns are named here, so any other jurnal column takes its default; auto is stored as
     * is_auto, with 1 marking automatic lines.
     */
    fun jurnal(tanggal: Long, bukti: String, kode: String, debet: Double, kredit: Double, auto: Int = 0) = exec(
        "INSERT INTO jurnal (tanggal, no_bukti, keterangan, kode_akun, debet, kredit, is_auto) VALUES (?, ?, ?, ?, ?, ?, ?)",
        tanggal, bukti, "Ket $bukti", kode, debet, kredit, auto,
    )

    /**
     * Also runs statements without parameters, such as DROP TABLE; returns the update count.
     */
    fun exec(sql: String, vararg params: Any) = connection.prepareStatement(sql).use { st ->
        params.forEachIndexed { i, p -> st.setObject(i + 1, p) }
        st.executeUpdate()
    }
}

/**
 * Midnight in the system zone, the same conversion the journal filter uses, so test dates and
 * filter bounds line up.
 */
fun day(text: String) = LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

/** Starts the program's content over [book] and opens the home entry [menu]. */
fun ComposeUiTest.open(book: TestBook, menu: String) {
    setContent { App(book.repositories) }
    onNodeWithText(menu).performClick()
}

/**
 * Polls for up to five seconds until some node has the text, either exactly or as a substring.
 */
fun ComposeUiTest.waitFor(text: String, substring: Boolean = false) =
    waitUntil("'$text' shown", timeoutMillis = 5_000) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }
