package app.content

/**
 * Predicate which indicates that a capability is available or in use.
 */
interface ContentCondition {
    /**
     * Non-suspending, so implementations must answer synchronously from current state.
     */
    fun isAvailable() : Boolean
}
