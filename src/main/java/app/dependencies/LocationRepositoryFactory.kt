/*
 * Builds a LocationProviderLocationRepository from the given request config and cache limit, using
 * the shared location provider, TimestampReference for the current time and AppPreferencesFactory
 * for preferences.
 */
package app.dependencies

import app.location2.LocationProviderLocationRepository
import app.location2.LocationRequestConfig

class LocationRepositoryFactory(private val dependencies: EntryPointDependencies2) :
    (LocationRequestConfig, Long) -> LocationProviderLocationRepository {
        override fun invoke(
            config: LocationRequestConfig,
            maxCacheSeconds: Long
        ): LocationProviderLocationRepository {
            // Each call returns a new repository, and the factory keeps none of them.
            return LocationProviderLocationRepository(
                locationProvider = dependencies.locationProviderLazy.value,
                locationRequestConfig = config,
                maxAgeMillis = maxCacheSeconds,
                getCurrentTimestampMillis = TimestampReference(dependencies),
                getSharedPreferences = AppPreferencesFactory,
            )
        }
    }
