package ai.grazie.code.indexing.model

object EmbArkTimeouts {
    object Transaction {
        /**
         * The timeout for a transaction that writes to the database.
         */
        const val WRITE: Long = 180_000

        const val BUILD_HNSW: Long = 3_600_000

        const val READ_ONLY: Long = 60_000
    }

    object API {
        /**
         * Leaves room for three write transactions plus 30 s: 180000 * 3 + 30000 = 570000 ms.
         */
        const val INDEX: Long = Transaction.WRITE * 3 + 30_000

        /**
         * Three read-only transactions plus 30 s: 60000 * 3 + 30000 = 210000 ms.
         */
        const val SEARCH: Long = Transaction.READ_ONLY * 3 + 30_000
    }
}
