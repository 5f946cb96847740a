package unnamed

// A setting read as a number (null when it has none), with a load that refreshes it first.
interface NumberSource {
    fun value(): Number?

    suspend fun load()
}
