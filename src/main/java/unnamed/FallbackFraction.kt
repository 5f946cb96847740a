/*
 * Picks a fraction in 0.0..1.0 from two NumberSource values, preferring the first, then the
 * second, else 1.0; awaitBoth loads both sources in order.
 */
package unnamed

class FallbackFraction(
    private val first: NumberSource,
    private val second: NumberSource,
) {

    fun validFraction(): Double {
        val firstFraction = first.value()?.toDouble()?.takeIf { it in 0.0..1.0 }
        if (firstFraction != null) return firstFraction

        val secondFraction = second.value()?.toDouble()?.takeIf { it in 0.0..1.0 }
        return secondFraction ?: 1.0
    }

    suspend fun awaitBoth() {
        first.load()
        second.load()
    }
}
