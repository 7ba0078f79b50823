package app.content

/**
 * Creates a [ContentCondition] composed of one or more [ContentCondition]s.  This class will return
 * true if any [ContentCondition] it contains returns true when its [isAvailable] function is called.
 */
class CompositeCondition(private val conditions: Array<ContentCondition>) : ContentCondition {
    override fun isAvailable(): Boolean {
        var result = false
        // Stops at the first true, so later conditions are not queried; an empty array yields
        // false.
        for (condition in conditions) {
            if (condition.isAvailable()) {
                result = true
                break
            }
        }
        return result
    }
}
