/*
 * Reads and changes the accounting book in SQLite through one JDBC connection. openDatabase
 * connects and applies the schema. AkuntansiRepository runs parameterised statements on that
 * connection: a balance sheet as of a moment, journal lines in a date range, and the count and
 * deletion of automatic lines. The read methods go through query, which binds parameters in order
 * and maps every row before the result set closes.
 */
package snr.keikopos.shared.repository

import java.sql.Connection
import java.sql.DriverManager
import java.sql.ResultSet

data class NeracaItem(
    val kodeAkun: String,
    val namaAkun: String,
    val namaCategory: String,
    val namaGroup: String,
    val namaHeader: String,
    val saldo: Double,
    val saldoNormal: String,
) {
    /**
     * True only for the exact value D; every other value counts as credit-normal.
     */
    fun isDebet() = saldoNormal == "D"
}

data class JurnalItem(
    val tanggal: Long,
    val noBukti: String,
    val keterangan: String,
    val kodeAkun: String,
    val namaAkun: String,
    val debet: Double,
    val kredit: Double,
)

/** Opens the SQLite file at [path] and applies the schema shipped in resources. */
fun openDatabase(path: String): Connection {
    val connection = DriverManager.getConnection("jdbc:sqlite:$path")
    /**
     * The !! throws if schema.sql is not on the classpath.
     */
    val schema = AkuntansiRepository::class.java.getResource("/schema.sql")!!.readText()
    connection.createStatement().use { st ->
        schema.split(';').map { it.trim() }.filter { it.isNotEmpty() }.forEach { st.executeUpdate(it) }
    }
    return connection
}

class AkuntansiRepository(private val connection: Connection) {

    /** AKTIVA and PASSIVA balances from the lines dated up to [asOf], signed by each account's normal side. */
    fun neraca(asOf: Long): List<NeracaItem> = query(
        """SELECT a.kode_akun, a.nama_akun, a.nama_category, a.nama_group, a.nama_header, a.saldo_normal,
                  COALESCE(SUM(j.debet - j.kredit), 0) AS mutasi
           FROM akun a LEFT JOIN jurnal j ON j.kode_akun = a.kode_akun AND j.tanggal <= ?
           WHERE a.nama_category IN (?, ?)
           GROUP BY a.kode_akun ORDER BY a.kode_akun""",
        asOf, "AKTIVA", "PASSIVA",
    ) {
        // Debit minus credit, summed over the lines up to asOf. The date test sits in the LEFT
        // JOIN rather than in WHERE, so accounts without such lines still appear; COALESCE turns
        // their NULL sum into 0.
        val mutasi = it.getDouble("mutasi")
        val normal = it.getString("saldo_normal")
        // Credit-normal accounts flip the sign, so Modal with a 1,000,000 credit has mutasi
        // -1,000,000 and saldo 1,000,000.
        NeracaItem(
            it.getString("kode_akun"), it.getString("nama_akun"), it.getString("nama_category"),
            it.getString("nama_group"), it.getString("nama_header"), if (normal == "D") mutasi else -mutasi, normal,
        )
    }

    /** Journal lines dated from [from] to [to] inclusive, newest first. */
    fun jurnal(from: Long, to: Long): List<JurnalItem> = query(
        """SELECT j.tanggal, j.no_bukti, j.keterangan, j.kode_akun, COALESCE(a.nama_akun, '') AS nama_akun, j.debet, j.kredit
           FROM jurnal j LEFT JOIN akun a ON a.kode_akun = j.kode_akun
           WHERE j.tanggal BETWEEN ? AND ? ORDER BY j.tanggal DESC, j.id DESC""",
        from, to,
    ) {
        // The query turns a missing nama_akun into an empty string, so a line whose account is
        // missing still yields a non-null name.
        JurnalItem(
            it.getLong("tanggal"), it.getString("no_bukti"), it.getString("keterangan"), it.getString("kode_akun"),
            it.getString("nama_akun"), it.getDouble("debet"), it.getDouble("kredit"),
        )
    }

    /**
     * COUNT returns exactly one row, which single() takes.
     */
    fun countAutoJurnal(): Int = query("SELECT COUNT(*) FROM jurnal WHERE is_auto = ?", 1) { it.getInt(1) }.single()

    /** Deletes the automatic lines only and returns how many went. */
    fun deleteAutoJurnal(): Int =
        connection.prepareStatement("DELETE FROM jurnal WHERE is_auto = ?").use { it.setInt(1, 1); it.executeUpdate() }

    /**
     * Parameters bind to positions 1, 2, and so on in the order given. Rows are collected into a
     * list before the result set and statement close, so row must read only the current row.
     */
    private fun <T> query(sql: String, vararg params: Any, row: (ResultSet) -> T): List<T> =
        connection.prepareStatement(sql).use { st ->
            params.forEachIndexed { i, p -> st.setObject(i + 1, p) }
            st.executeQuery().use { rs -> buildList { while (rs.next()) add(row(rs)) } }
        }
}
