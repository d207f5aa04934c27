package languages

/** The languages that the events feed offers (one feed and one push topic each). */
object EventLanguages {
    val codes = listOf("en", "es", "ja")
}
