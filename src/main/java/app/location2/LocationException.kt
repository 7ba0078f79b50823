/*
 * A closed set of location failures: four singleton cases that carry no data, plus a
 * provider-unavailable case.
 */
package app.location2

sealed class LocationException(
    cause: Throwable? = null
) : Exception(cause) {
    object PermissionDeniedException : LocationException()
    object SettingsRequiredException : LocationException()
    object ResolutionRequiredException : LocationException()
    object LocationNotAvailableException : LocationException()
    /**
     * unavailableProvider is not stored; only availableProviders can be read later.
     */
    class ProviderUnavailableException(
        unavailableProvider: String, val availableProviders: List<String>
    ) : LocationException()
}
