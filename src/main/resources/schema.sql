-- Chart of accounts. nama_category is AKTIVA, PASSIVA, ..., saldo_normal is D (debet) or K (kredit).
CREATE TABLE IF NOT EXISTS akun (
    kode_akun TEXT PRIMARY KEY,
    nama_akun TEXT NOT NULL,
    nama_category TEXT NOT NULL,
    nama_group TEXT NOT NULL,
    nama_header TEXT NOT NULL,
    saldo_normal TEXT NOT NULL CHECK (saldo_normal IN ('D', 'K'))
);

-- Journal lines. tanggal is epoch millis, is_auto = 1 marks lines made automatically.
CREATE TABLE IF NOT EXISTS jurnal (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    tanggal INTEGER NOT NULL,
    no_bukti TEXT NOT NULL,
    keterangan TEXT NOT NULL DEFAULT '',
    kode_akun TEXT NOT NULL REFERENCES akun (kode_akun),
    debet REAL NOT NULL DEFAULT 0,
    kredit REAL NOT NULL DEFAULT 0,
    is_auto INTEGER NOT NULL DEFAULT 0
);
