package api.sequencer

import android.content.Context
import android.location.Location
import androidx.core.content.edit
import app.content.error.ContentRequestErrorHandler
import app.renvitro.MutableRenviTro
import app.location2.LocationProvider
import app.location2.LocationProviderLocationRepository
import app.location2.LocationRequestConfig
import app.location2.LocationResult
import app.login.LoginUrlWithOptionalOverriddenReturnUrl
import app.network.page.LaunchUrlStore
import app.utils.resources.ResourceProvider
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

/**
 * The general response supplies the URLs for menus, site config, sites and messaging registration.
 * Each is fetched again when its URL changes. Successful replies, except site config, are cached
 * and replayed on start.
 */
class ApiSequencer(
    context: Context,
    private val coroutineScope: CoroutineScope,
    private val resourceProvider: ResourceProvider,
    private val apiRequestRunner: ApiRequester,
    private val locationProviderForLocateSite: LocationProvider,
    private val siteRequestRepository: LaunchUrlStore,
    private val loginUrlWithOptionalOverriddenReturnUrl: Flow<LoginUrlWithOptionalOverriddenReturnUrl?>,
    private val newRequests: Flow<MenuItem2?>,
    private val pageStateChangeKgoBridgeRenviTro: Flow<MutableRenviTro?>,
    private val createLocationRepository: (config: LocationRequestConfig, resetIfOlderThan: Long) -> LocationProviderLocationRepository,
    private val contentRequestErrorHandler: ContentRequestErrorHandler,
    private val getApiResponseRepository: () -> SettingsCache,
    private val requireInternetConnection: suspend () -> Unit,
    private val getCommunicateToken: suspend () -> String,
) {
    data class LoginResponseJsonWithOptionalOverriddenReturnUrl(
        val loginJson: String,
        val overriddenReturnUrl: String?,
    )

    data class LatLong(
        val latitude: String,
        val longitude: String,
    )

    // Hello request currently running; callers asking for the same URL share its result
    private var currentHelloRequest: PendingHelloRequest? = null

    private val applicationContext: Context = context.applicationContext

    /**
     * Requests run on the IO dispatcher within the class scope.
     */
    private val apiRequests by lazy {
        ApiRequests(apiRequestRunner, coroutineScope + Dispatchers.IO)
    }

    private val apiResponseRepository by lazy { getApiResponseRepository() }

    // Sent with every request to tell the server which client features are supported
    private val baseParams: Map<String, List<String>> = mapOf("_renvitro_capabilities" to listOf("tab_bar"))

    private val locationRequestConfig by lazy { LocationRequestConfig() }

    private val locationRepository by lazy { createLocationRepository(locationRequestConfig, 300000L) }

    /**
     * Seeded from the cache so the general state has a value before any network reply.
     */
    private val _generalApiState = MutableStateFlow<GeneralApiResponse?>(
        apiResponseRepository.get("generalApiResponseKey") { GeneralApiResponse.fromJson(it) }
    )

    val generalApiChanges: Flow<GeneralApiResponse.Success> =
        _generalApiState.map { it as? GeneralApiResponse.Success }.filterNotNull()

    val generalApiState: StateFlow<GeneralApiResponse?> =
        _generalApiState.asState(_generalApiState.value, lazily = false)

    init {
        coroutineScope.launch {
            // collectLatest drops a pending save when a newer general response arrives.
            generalApiChanges.collectLatest { general ->
                apiResponseRepository.put("generalApiResponseKey", general) { it.toJson() }
            }
        }
        coroutineScope.launch {
            // Adds the capabilities parameter to each URL coming from the page bridge. Null URLs
            // are skipped.
            pageStateChangeKgoBridgeRenviTro.collect { renviTro -> renviTro?.addQueryParameters(baseParams) }
        }
    }

    val locationState: Flow<Int?> = pageStateChangeKgoBridgeRenviTro.map { it?.selectedTab }

    val loadingState = MutableStateFlow(false)

    /**
     * Cold flow: each collection sends a hello request. A null reply emits nothing.
     */
    val helloFlow: Flow<ApiBase<HelloApiResponse>> = channelFlow<ApiBase<HelloApiResponse>> {
        requireInternetConnection()
        val json = doHelloRequest(siteRequestRepository.state.value.url, emptyMap())
        if (json != null) {
            send(parseAndPublish(json) { HelloApiResponse.fromJson(it) }.result)
        }
    }.onEach { result ->
        if (result is ApiSuccess<HelloApiResponse>) {
            // Loading is cleared only on success. A failed hello leaves it as it was.
            loadingState.value = false
            apiResponseRepository.put("helloResponseJson", result.value) { it.toJson() }
        }
    }

    /**
     * Failures never reach this state, so it keeps the last successful hello.
     */
    val helloState: StateFlow<HelloApiResponse?> = helloFlow
        .filter { it is ApiSuccess<HelloApiResponse> }
        .map { (it as ApiSuccess<HelloApiResponse>).value }
        .onEach { hello ->
            val url = hello?.tordelorUrl
            if (url != null) {
                siteRequestRepository.preferences.edit { putString("TordelorURL", url) }
            }
        }
        .asState()

    val menusJson: Flow<String?> = channelFlow {
        // Combining both keys refetches menusUrl when only userMenuUrl changes. collectLatest
        // cancels a request made stale by a newer general response.
        combine(
            generalApiChanges.distinctUntilChangedBy { it.menusUrl },
            generalApiChanges.distinctUntilChangedBy { it.userMenuUrl },
        ) { general, _ -> general.menusUrl }
            .collectLatest { url ->
                if (url != null) send(apiRequests.request(url, baseParams))
            }
    }

    /**
     * The cached copy, if any, gives the state a value before the network reply, which then
     * replaces it.
     */
    val menus: Flow<ServerResponse> = merge(
        flow {
            val cached = apiResponseRepository.get("menusResponseJson") { ServerResponse.fromJson(it) }
            if (cached != null) emit(cached)
        },
        menusJson.filterNotNull()
            .map { json -> (parseAndPublish(json) { ServerResponse.fromJson(it) }.result as? ApiSuccess<ServerResponse>)?.value }
            .filterNotNull()
            .onEach { menus -> apiResponseRepository.put("menusResponseJson", menus) { it.toJson() } },
    )

    val menusState: StateFlow<ServerResponse?> = menus.asState()

    val navigationMenu: Flow<NavigationMenu?> = menusState.map { it?.navigationMenu }

    val userMenu: Flow<UserMenuApiResponse?> = menusState.map { it?.userMenu }

    val siteConfigJson: Flow<String?> = channelFlow {
        generalApiChanges.distinctUntilChangedBy { it.siteConfigUrl }.collectLatest { general ->
            val url = general.siteConfigUrl
            if (url != null) send(apiRequests.request(url, baseParams))
        }
    }

    /**
     * Site config is never cached. A successful parse also clears the loading flag.
     */
    val siteConfig: Flow<NavigationMenuApiResponse> = merge(
        siteConfigJson.filterNotNull()
            .map { json ->
                (parseAndPublish(json) { NavigationMenuApiResponse.fromJson(it) }.result as? ApiSuccess<NavigationMenuApiResponse>)?.value
            }
            .filterNotNull()
            .onEach { loadingState.value = false },
    )

    val siteConfigState: StateFlow<NavigationMenuApiResponse?> = siteConfig.asState()

    val sitesJson: Flow<String?> = channelFlow {
        generalApiChanges.distinctUntilChangedBy { it.sitesUrl }.collectLatest { general ->
            val url = general.sitesUrl
            if (url != null) send(apiRequests.request(url, baseParams))
        }
    }

    val sites: Flow<SitesApiResponse> = merge(
        flow {
            val cached = apiResponseRepository.get("sitesResponseJson") { SitesApiResponse.fromJson(it) }
            if (cached != null) emit(cached)
        },
        sitesJson.filterNotNull()
            .map { json -> (parseAndPublish(json) { SitesApiResponse.fromJson(it) }.result as? ApiSuccess<SitesApiResponse>)?.value }
            .filterNotNull()
            .onEach { sites -> apiResponseRepository.put("sitesResponseJson", sites) { it.toJson() } },
    )

    /**
     * Eager sharing starts fetching sites at construction, with or without subscribers.
     */
    val sitesState: StateFlow<SitesApiResponse?> = sites.asState(lazily = false)

    val locateSiteJson: Flow<String?> = channelFlow {
        // Only follows the device location when the server enabled continuous geolocation
        suspend fun locate(hello: HelloApiResponse, params: Map<String, List<String>>) {
            // Without the enabled continuous-geolocation feature this returns at once and no
            // locate request is sent.
            if (hello.features.any { it.name == "continuous-geolocation" && it.enabled }) {
                locationProviderForLocateSite.locations(locationRequestConfig).filterNotNull().collect { location ->
                    send(apiRequests.request(hello.locateSiteUrl, baseParams + locationParams(location) + params))
                }
            }
        }
        // Launched separately so collecting hello below is not held up by the location lookup.
        coroutineScope.launch { locationRepository.requestLocation() }
        helloState.filterNotNull().collect { hello -> locate(hello, emptyMap()) }
    }

    val locateSite: Flow<LocateSiteApiResponse> = merge(
        flow {
            val cached = apiResponseRepository.get("locateSiteResponseJson") { LocateSiteApiResponse.fromJson(it) }
            if (cached != null) emit(cached)
        },
        locateSiteJson.filterNotNull()
            .map { json ->
                (parseAndPublish(json) { LocateSiteApiResponse.fromJson(it) }.result as? ApiSuccess<LocateSiteApiResponse>)?.value
            }
            .filterNotNull()
            .onEach { locateSite -> apiResponseRepository.put("locateSiteResponseJson", locateSite) { it.toJson() } },
    )

    val locateSiteState: StateFlow<LocateSiteApiResponse?> = locateSite.asState()

    val messagingRegistrationJson: Flow<String?> = channelFlow {
        generalApiChanges.distinctUntilChangedBy { it.messagingRegistrationUrl }.collectLatest { general ->
            val url = general.messagingRegistrationUrl
            if (url != null) send(apiRequests.request(url, baseParams))
        }
    }

    val messagingRegistrationFlow: Flow<MessagingRegistrationApiResponse> = merge(
        flow {
            val cached = apiResponseRepository.get("messagingRegistrationResponseJson") {
                MessagingRegistrationApiResponse.fromJson(it)
            }
            if (cached != null) emit(cached)
        },
        messagingRegistrationJson.filterNotNull()
            .map { json ->
                (parseAndPublish(json) { MessagingRegistrationApiResponse.fromJson(it) }.result
                    as? ApiSuccess<MessagingRegistrationApiResponse>)?.value
            }
            .filterNotNull()
            .onEach { registration ->
                apiResponseRepository.put("messagingRegistrationResponseJson", registration) { it.toJson() }
            },
    )

    val messagingRegistrationState: StateFlow<MessagingRegistrationApiResponse?> =
        messagingRegistrationFlow.asState(lazily = false)

    /**
     * A request is sent for every emitted site URL. Null replies are dropped.
     */
    val siteRequestJson: Flow<String> = siteRequestRepository.state
        .map { it.url }
        .mapNotNull { url -> apiRequests.request(url, baseParams) }

    /**
     * The parser yields Unit, so the only effect is publishing the general state.
     */
    val siteRequests: Flow<Unit> = siteRequestJson
        .map { json -> (parseAndPublish(json) { Unit }.result as? ApiSuccess<Unit>)?.value }
        .filterNotNull()

    val siteRequestState: StateFlow<Unit?> = siteRequests.asState(lazily = false)

    val loginJson: Flow<LoginResponseJsonWithOptionalOverriddenReturnUrl> = loginUrlWithOptionalOverriddenReturnUrl
        .filterNotNull()
        .mapNotNull { login ->
            apiRequests.request(login.url, removeNullValues(login.queryParameters))
                ?.let { LoginResponseJsonWithOptionalOverriddenReturnUrl(it, login.overriddenReturnUrl) }
        }

    /**
     * An identical reply with the same return URL is not parsed again.
     */
    val login: Flow<LoginApiResponse?> = loginJson.distinctUntilChanged()
        .map { (parseAndPublish(it.loginJson) { json -> LoginApiResponse.fromJson(json) }.result as? ApiSuccess<LoginApiResponse>)?.value }

    val loginState: StateFlow<LoginApiResponse?> = login.asState()

    /**
     * Callers asking for the URL already in flight await that request's result instead of sending
     * another. A different URL starts a new request and takes over currentHelloRequest.
     */
    private suspend fun doHelloRequest(url: String, params: Map<String, List<String>>): String? {
        val pending = currentHelloRequest?.takeIf { it.url == url }
        if (pending != null) return pending.result.await()
        val request = PendingHelloRequest(url, CompletableDeferred<String?>())
        currentHelloRequest = request
        val result = request.result
        // The first attempt uses the last known location, so it does not wait on a fresh fix. If
        // there is no result, no coordinates are sent at all.
        val location = locationRepository.lastLocation()
        val locationParams = location?.let { locationParams(it) } ?: emptyMap()
        val json = try {
            // On duplicate keys the later map wins: caller params override location params, which
            // override baseParams.
            apiRequests.request(url, baseParams + locationParams + params)
        } catch (e: Throwable) {
            // The error is handled in its own coroutine and the request yields null, so waiting
            // callers get null rather than the exception.
            coroutineScope.launch { contentRequestErrorHandler.handle(e) }
            null
        }
        if (json == null) {
            result.complete(null)
        } else {
            val general = apiRequests.parse(json) { HelloApiResponse.fromJson(it) }.general
            // Error code 9: ask again with the current device location
            if (general is GeneralApiResponse.Error && general.error.code == 9) {
                result.complete(doHelloRequestWithLocation(url, params))
            } else {
                result.complete(json)
            }
        }
        // Cleared once the result is set, so a later call for the same URL sends a fresh request.
        currentHelloRequest = null
        return request.result.await()
    }

    private suspend fun doHelloRequestWithLocation(url: String, params: Map<String, List<String>>): String? {
        val location = locationRepository.requestLocation()
        val locationParams = locationParams(location)
        return try {
            apiRequests.request(url, baseParams + locationParams + params)
        } catch (e: Throwable) {
            coroutineScope.launch { contentRequestErrorHandler.handle(e) }
            null
        }
    }

    /**
     * Every parsed reply replaces the general state, error replies included. Only Success values
     * reach generalApiChanges and the cache.
     */
    private fun <T> parseAndPublish(json: String, parser: (String) -> T): ParsedApiResponse<T> {
        val parsed = apiRequests.parse(json, parser)
        _generalApiState.value = parsed.general
        return parsed
    }

    /**
     * Example: {"a": ["x", null]} gives {"a": ["x"]}. {"b": [null]} keeps the key as {"b": []}.
     */
    private fun removeNullValues(map: Map<String, Iterable<String?>>): Map<String, List<String>> =
        map.mapValues { (_, values) -> values.filterNotNull() }

    /**
     * Example: Found at 52.5, 13.4 gives _renvitro_lat=["52.5"], _renvitro_lon=["13.4"]. Any other
     * result sends "@" for both.
     */
    private fun locationParams(location: LocationResult): Map<String, List<String>> {
        val latLong = if (location is LocationResult.Found) {
            val coordinates: Location = location.location
            LatLong(coordinates.latitude.toString(), coordinates.longitude.toString())
        } else {
            // Placeholder sent when no location is known
            LatLong("@", "@")
        }
        return mapOf(
            "_renvitro_lat" to listOf(latLong.latitude),
            "_renvitro_lon" to listOf(latLong.longitude),
        )
    }

    /**
     * Lazily starts on the first subscriber, eagerly at construction. Either way sharing lasts as
     * long as coroutineScope. The value is null until the first emission unless initialValue is
     * given.
     */
    private fun <T> Flow<T>.asState(initialValue: T? = null, lazily: Boolean = true): StateFlow<T?> =
        stateIn(coroutineScope, if (lazily) SharingStarted.Lazily else SharingStarted.Eagerly, initialValue)
}
