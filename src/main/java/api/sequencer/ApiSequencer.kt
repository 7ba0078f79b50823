/*
 * Coordinates the app's server calls as Kotlin flows that fetch, parse, cache and publish hello,
 * menus, site config, sites, locate-site, messaging-registration, site and login responses. Every
 * parsed reply goes through parseAndPublish, which stores its general part in one shared state
 * flow. Successful general values then drive refetches: menus when menu hashes change, site config
 * when its hash changes, and hello when the deploy hash changes. Several flows merge a cached copy
 * from the settings cache with fresh network results and write new results back. Hello requests
 * are shared per URL and retried with the device location when the server asks for it.
 */
package api.sequencer

import android.content.Context
import android.location.Location
import androidx.core.content.edit
import app.content.error.ContentRequestErrorHandler
import app.renvitro.MutableRenviTro
import app.location2.LocationProvider
import app.location2.LocationProviderLocationRepository
import app.location2.LocationRequestConfig
import app.login.LoginUrlWithOptionalOverriddenReturnUrl
import app.network.page.LaunchUrlStore
import app.network.page.SessionParser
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
import app.utils.textField
import app.utils.parseJsonTree
import app.utils.toStringMap
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.channels.SendChannel
import app.location2.LocationResult2
import app.content.HelloApiVersionCoroutine
import app.network.page.Switch

/**
 * Of the values arriving on newRequests, the shown collectors act only on HelloApiRequest.
 * requireInternetConnection is awaited before the hello sequence sends anything.
 * getApiResponseRepository runs once, through the lazy below.
 */
class ApiSequencer(
    context: Context,
    internal val coroutineScope: CoroutineScope,
    private val resourceProvider: ResourceProvider,
    internal val apiRequestRunner: ApiRequester,
    internal val locationProviderForLocateSite: LocationProvider,
    internal val siteRequestRepository: LaunchUrlStore,
    private val loginUrlWithOptionalOverriddenReturnUrl: Flow<LoginUrlWithOptionalOverriddenReturnUrl?>,
    internal val newRequests: Flow<ApiBase?>,
    private val pageStateChangeKgoBridgeRenviTro: Flow<MutableRenviTro?>,
    private val createLocationRepository: (config: LocationRequestConfig, resetIfOlderThan: Long) -> LocationProviderLocationRepository,
    internal val contentRequestErrorHandler: ContentRequestErrorHandler,
    private val getApiResponseRepository: () -> SettingsCache,
    internal val requireInternetConnection: suspend () -> Unit,
    internal val getCommunicateToken: suspend () -> String?,
) {
    /**
     * Pairs the raw login reply with the return URL it was requested with, so the parser sees
     * both. As a data class, it lets distinctUntilChanged skip a repeated identical pair.
     */
    data class LoginResponseJsonWithOptionalOverriddenReturnUrl(
        val loginJson: String,
        val overriddenReturnUrl: String?,
    )

    /**
     * Holds strings, so locationParams can put real coordinates and the "@" placeholder in the
     * same fields.
     */
    data class LatLong(
        val latitude: String,
        val longitude: String,
    )

    // Hello request currently running; callers asking for the same URL share its result
    private var currentHelloRequest: HelloRequest? = null

    /**
     * The application context lives as long as the process, so holding it does not keep a
     * shorter-lived context alive.
     */
    internal val applicationContext: Context = context.applicationContext

    /**
     * Built on first use. Requests run in coroutineScope with its dispatcher replaced by
     * Dispatchers.IO.
     */
    internal val apiRequests by lazy {
        ApiRequests(apiRequestRunner, coroutineScope + Dispatchers.IO)
    }

    /**
     * Although lazy, it is forced during construction by _generalApiState's initializer, so
     * getApiResponseRepository is called when the sequencer is created.
     */
    internal val apiResponseRepository by lazy { getApiResponseRepository() }

    // Sent with every request to tell the server which client features are supported
    internal val baseParams: Map<String, List<String>> = mapOf("_renvitro_capabilities" to listOf("tab_bar"))

    /**
     * A single config from retryPolicy, shared by locationRepository and the continuous
     * locate-site updates.
     */
    internal val locationRequestConfig by lazy { retryPolicy() }

    /**
     * 300000L is passed as resetIfOlderThan. doHelloRequest reads only a valid cached result from
     * this repository, while the retry path and locateSiteJson wait for a fresh result.
     */
    internal val locationRepository by lazy { createLocationRepository(locationRequestConfig, 300000L) }

    /**
     * Seeded from the cached general response, so generalApiChanges can emit before any request
     * completes. When nothing is cached the seed is null, and downstream filters drop it.
     */
    private val _generalApiState = MutableStateFlow<GeneralApiResponse?>(
        apiResponseRepository.getJson("generalApiResponseKey") { GeneralApiResponse.parseSuccess(it.parseJsonTree()) }
    )

    /**
     * A StateFlow source drops equal consecutive values, so the distinctUntilChangedBy calls below
     * see only real changes. Non-success values are skipped here.
     */
    val generalApiChanges: Flow<GeneralApiResponse.Success> =
        _generalApiState.map { it as? GeneralApiResponse.Success }.filterNotNull()

    /**
     * The same MutableStateFlow is exposed publicly, so an outside write reaches generalApiChanges
     * just as parseAndPublish does.
     */
    val generalApiState: MutableStateFlow<GeneralApiResponse?> = _generalApiState

    /**
     * These collectors run in coroutineScope and live until it is cancelled, not until a
     * subscriber leaves.
     */
    init {
        // collectLatest cancels a save that is still running when a newer successful general
        // response arrives.
        coroutineScope.launch {
            generalApiChanges.collectLatest { general ->
                SaveStateHashAction(this@ApiSequencer)(general)
            }
        }
        coroutineScope.launch {
            // Each page statechange from the page bridge becomes a new general state. Null URLs
            // are skipped.
            pageStateChangeKgoBridgeRenviTro.filterNotNull().collect(StateCollector(this@ApiSequencer))
        }
        coroutineScope.launch {
            // Leaving the site on an app switch unregisters this device from its messaging.
            UnregisterFlow(InstanceFilterFlow(siteRequestRepository.switchFlow), this@ApiSequencer).collect { }
        }
    }

    /**
     * Emits the bridge's selectedTab parsed as an Int: "2" gives 2. It gives null when the bridge
     * is null, the key is missing or the text is not an integer, such as "x".
     */
    val locationState: Flow<Int?> = pageStateChangeKgoBridgeRenviTro.map { it?.getStringValue("selectedTab")?.toIntOrNull() }

    /**
     * Set back to false when a hello Done with data or a parsed site config arrives.
     */
    val loadingState = MutableStateFlow(false)

    /**
     * Cold flow: each collector starts its own HelloSequenceCoroutine, and its run() keeps the
     * channel open until collection stops.
     */
    val helloFlow: Flow<ParameterizedApiBase<HelloApiResponse>> = channelFlow<ParameterizedApiBase<HelloApiResponse>> {
        HelloSequenceCoroutine(this@ApiSequencer, this).run()
    }.onEach { result ->
        if (result is Done<HelloApiResponse> && result.endpointDataResponse != null) {
            loadingState.value = false
            // Only completed hellos with data are cached. run() sends this entry as its first Done
            // the next time the sequence starts.
            apiResponseRepository.putJson("helloResponseJson", result.endpointDataResponse, HelloResponseWriter)
        }
    }

    /**
     * Keeps only Done results that have data. The !! cannot fail because the filter just checked
     * the same value.
     */
    val helloState: StateFlow<HelloApiResponse?> = helloFlow
        .filter { it is Done<HelloApiResponse> && it.endpointDataResponse != null }
        .map { (it as Done<HelloApiResponse>).endpointDataResponse!! }
        .onEach { hello ->
            val url = hello?.baseUrl
            if (url != null) {
                // Stores the latest hello base URL in the site repository's preferences under
                // TordelorURL.
                siteRequestRepository.preferences.edit { putString("TordelorURL", url) }
            }
        }
        .asState()

    /**
     * combine emits nothing until all three sources have emitted. Menus are therefore first
     * fetched only once a successful general response and a hello with its endpoints are both
     * known.
     */
    val menusJson: Flow<String?> = channelFlow {
        // Combining both keys refetches menusUrl when only userMenuUrl changes. collectLatest
        // cancels a request made stale by a newer general response.
        // A switched site's hashes arrive before its hello (their fetch reads the old menus URL): the new URL refetches.
        combine(
            generalApiChanges.distinctUntilChangedBy(PrimarySelector),
            generalApiChanges.distinctUntilChangedBy(SecondarySelector),
            helloState.filterNotNull().map { it.apiEndpoints?.menus }.distinctUntilChanged(),
        ) { _, _, url -> url }
            .collectLatest { url ->
                if (url != null) apiRequests.request(url, baseParams, apiRequests.firstSet.value)?.let { send(it) }
            }
    }

    /**
     * The cache read and the network flow run concurrently, and merge does not order them. Each
     * fresh menu overwrites menusResponseJson.
     */
    val menus: Flow<MenusApiResponse> = merge(
        flow {
            val cached = apiResponseRepository.getJson("menusResponseJson", MenusResponseParser)
            if (cached != null) emit(cached)
        },
        menusJson.filterNotNull()
            .map { json -> parseAndPublish(json, ResponseMenuParser).endpointDataResponse }
            .filterNotNull()
            .onEach { menus -> apiResponseRepository.putJson("menusResponseJson", menus, SiteMenuWriter) },
    )

    val menusState: StateFlow<MenusApiResponse?> = menus.asState()

    /**
     * navigationMenu and userMenu both read menusState, so one upstream menus collection serves
     * both.
     */
    val navigationMenu: Flow<NavigationMenuApiResponse?> = menusState.map { it?.navigationMenu }

    val userMenu: Flow<UserMenuApiResponse?> = menusState.map { it?.userMenu }

    /**
     * For each new siteConfigApiHash, waits for the first non-null hello and hands it to
     * SiteConfigJsonEmitter. collectLatest cancels that wait or request if the hash changes again.
     */
    val siteConfigJson: Flow<String?> = channelFlow {
        generalApiChanges.distinctUntilChangedBy { it.siteConfigApiHash }.collectLatest { general ->
            SiteConfigJsonEmitter(this@ApiSequencer, this).invoke(helloState.filterNotNull().first())
        }
    }

    /**
     * A merge with a single source: site config has no cached copy here. Each parsed config clears
     * loadingState.
     */
    val siteConfig: Flow<SiteConfigApiResponse> = merge(
        siteConfigJson.filterNotNull()
            .map { json ->
                parseAndPublish(json, SiteConfigParser(resourceProvider)).endpointDataResponse
            }
            .filterNotNull()
            .onEach { loadingState.value = false },
    )

    val siteConfigState: StateFlow<SiteConfigApiResponse?> = siteConfig.asState()

    val sitesJson: Flow<String?> = channelFlow {
        SitesJsonCollector(this@ApiSequencer, this).run()
    }

    val sites: Flow<SitesApiResponse> = merge(
        flow {
            val cached = apiResponseRepository.getJson("sitesResponseJson", SiteGroupsParser)
            if (cached != null) emit(cached)
        },
        sitesJson.filterNotNull()
            .map { json -> parseAndPublish(json, SiteConfigParser2).endpointDataResponse }
            .filterNotNull()
            .onEach { sites -> apiResponseRepository.putJson("sitesResponseJson", sites, SitesJsonWriter) },
    )

    /**
     * Eager: sites collection, including the cache read, starts when the sequencer is built rather
     * than on the first subscriber.
     */
    val sitesState: StateFlow<SitesApiResponse?> = sites.asState(lazily = false)

    /**
     * The location fetch is launched in the outer coroutineScope, so it outlives this flow and its
     * result is dropped. locateSiteJsonCoroutine runs in this flow's own scope. Collecting
     * helloState keeps the flow open.
     */
    val locateSiteJson: Flow<String?> = channelFlow {
        coroutineScope.launch { locationRepository.getLocationResult() }
        // Each LocateSiteApiRequest asks again with its own params.
        launch { locateSiteJsonCoroutine(this@channelFlow) }
        helloState.filterNotNull().collect(SiteJsonFallbackCollector(this@ApiSequencer, this))
    }

    val locateSite: Flow<LocateSiteApiResponse> = merge(
        flow {
            val cached = apiResponseRepository.getJson("locateSiteResponseJson", LocateSiteResponseParser)
            if (cached != null) emit(cached)
        },
        MappingFlow(locateSiteJson.filterNotNull(), this)
            .filterNotNull()
            .onEach { locateSite -> apiResponseRepository.putJson("locateSiteResponseJson", locateSite, LocateSiteResponseWriter) },
    )

    val locateSiteState: StateFlow<LocateSiteApiResponse?> = locateSite.asState()

    val messagingRegistrationJson: Flow<String?> = channelFlow {
        RegistrationFlowLambda(this@ApiSequencer, this).invoke()
    }

    val messagingRegistrationFlow: Flow<MessagingRegistrationApiResponse> = merge(
        flow {
            val cached = apiResponseRepository.getJson("messagingRegistrationResponseJson", DeviceInfoParser)
            if (cached != null) emit(cached)
        },
        MapLookupFlow(messagingRegistrationJson.filterNotNull(), this)
            .filterNotNull()
            .onEach { registration ->
                apiResponseRepository.putJson("messagingRegistrationResponseJson", registration, DeviceInfoWriter)
            },
    )

    /**
     * Eager like sites, so registration begins at construction even without subscribers.
     */
    val messagingRegistrationState: StateFlow<MessagingRegistrationApiResponse?> =
        messagingRegistrationFlow.asState(lazily = false)

    /**
     * A request is sent for every emitted site URL. Null replies are dropped, and so are failed
     * ones (the hello request for the same URL reports the error).
     */
    val siteRequestJson: Flow<String> = siteRequestRepository.switchFlow
        .map { it.baseUrl }
        .mapNotNull { url -> runCatching { apiRequests.requestEndpoint(url, baseParams) }.getOrNull() }

    /**
     * The Unit parser carries no data. Parsing is kept for its side effect of publishing the
     * general part, and failed parses are dropped by filterNotNull.
     */
    val siteRequests: Flow<Unit> = siteRequestJson
        .map { json -> parseAndPublish(json) { Unit }.endpointDataResponse }
        .filterNotNull()

    /**
     * Eager, so every site switch triggers a site request from construction on, even with no
     * subscriber.
     */
    val siteRequestState: StateFlow<Unit?> = siteRequests.asState(lazily = false)

    /**
     * Unlike the other endpoints, login requests send no baseParams. A null reply drops that login
     * attempt.
     */
    val loginJson: Flow<LoginResponseJsonWithOptionalOverriddenReturnUrl> = loginUrlWithOptionalOverriddenReturnUrl
        .filterNotNull()
        .mapNotNull { login ->
            apiRequests.request(login.loginUrl, emptyMap(), apiRequests.sixthSet.value)
                ?.let { LoginResponseJsonWithOptionalOverriddenReturnUrl(it, login.overriddenReturnUrl) }
        }

    /**
     * RequestCopier is built from the same raw login JSON and the overridden return URL that came
     * with it.
     */
    val login: Flow<LoginApiResponse?> = loginJson.distinctUntilChanged()
        .map { parseAndPublish(it.loginJson, RequestCopier(it.loginJson, it.overriddenReturnUrl)).endpointDataResponse }

    val loginState: StateFlow<LoginApiResponse?> = login.asState()

    /**
     * Shares requests by URL: a caller asking for the URL already in flight awaits the same
     * deferred, even if its params differ. Otherwise it queries with any cached location and
     * reports exceptions through ErrorReportCoroutine. On a LOCATION_NEEDED general error it asks
     * once more with a fresh location. Example: two callers for one URL cause one network call and
     * both get the same JSON; a call for another URL replaces currentHelloRequest.
     */
    internal suspend fun doHelloRequest(url: String, params: Map<String, List<String>>): String? {
        val pending = currentHelloRequest?.takeIf { it.uri == url }
        if (pending != null) return pending.completableDeferred.await()
        val request = HelloRequest(url, CompletableDeferred<String?>())
        currentHelloRequest = request
        val result = request.completableDeferred
        try {
            // Only an already valid cached location is used, so the first attempt does not wait
            // for a location fix.
            val location = locationRepository.getValidCachedResult()
            val locationParams = location?.let { locationParams(it) } ?: emptyMap()
            val json = try {
                // On duplicate keys the later map wins. For example, a caller param named
                // _renvitro_lat overrides the location value, which in turn overrides baseParams.
                apiRequests.requestEndpoint(url, baseParams + locationParams + params)
            } catch (e: Throwable) {
                // Reported in a separate coroutine, so waiting callers receive their null without
                // waiting for the error handler.
                coroutineScope.launch { ErrorReportCoroutine(this@ApiSequencer, e).run() }
                null
            }
            if (json == null) {
                result.complete(null)
            } else {
                // Parsed only to inspect the general part; nothing is published to
                // _generalApiState at this point.
                val general = apiRequests.parseEndpointResponse(json, ResponseExtractor).generalApiResponse
                // Location needed: ask again with the current device location
                if (general is GeneralApiResponse.Error && general.tordelorError.code == SessionParser.LOCATION_NEEDED) {
                    result.complete(doHelloRequestWithLocation(url, params))
                } else {
                    result.complete(json)
                }
            }
        } finally {
            // If the request ends early, waiting callers get null.
            result.complete(null)
            // Cleared in every case, so the next call for this URL starts a new request instead of
            // awaiting a finished one.
            currentHelloRequest = null
        }
        return request.completableDeferred.await()
    }

    /**
     * Waits for a fresh location and reports exceptions straight to contentRequestErrorHandler.
     * Its reply is not checked for LOCATION_NEEDED again, so a second location error is returned
     * to the caller as JSON.
     */
    private suspend fun doHelloRequestWithLocation(url: String, params: Map<String, List<String>>): String? {
        val location = locationRepository.getLocationResult()
        val locationParams = locationParams(location)
        return try {
            apiRequests.requestEndpoint(url, baseParams + locationParams + params)
        } catch (e: Throwable) {
            coroutineScope.launch { contentRequestErrorHandler.handleError(e) }
            null
        }
    }

    /**
     * A hello for baseUrl with a fresh device location, reported as load states on channel.
     */
    internal suspend fun doHelloRequestWithLocation(
        channel: SendChannel<ParameterizedApiBase<HelloApiResponse>>, sequencer: ApiSequencer, baseUrl: String,
    ) = HelloSequenceCoroutine.doHelloRequest(channel, sequencer, baseUrl, locationParams(locationRepository.getLocationResult()))

    /**
     * Whatever general part parseEndpointResponse returns replaces the shared state. A Success
     * then reaches generalApiChanges and may set off the hash-driven refetches.
     */
    internal fun <T> parseAndPublish(json: String, parser: (String) -> T): ApiResponse<T?> {
        val parsed = apiRequests.parseEndpointResponse(json, parser)
        _generalApiState.value = parsed.generalApiResponse
        return parsed
    }

    /**
     * Example: {"a": ["1", null], null: ["x"], "b": null} becomes {"a": ["1"], "b": []}. Null keys
     * are dropped, null lists become empty and null entries are removed.
     */
    internal fun removeNullValues(map: Map<out String?, Iterable<String?>?>): Map<String, List<String>> =
        map.filterKeys { it != null }.map { (key, values) -> key!! to values?.filterNotNull().orEmpty() }.toMap()

    /**
     * Example: Found at 52.5, 13.4 gives _renvitro_lat=["52.5"], _renvitro_lon=["13.4"]. Any other
     * result sends "@" for both.
     */
    internal fun locationParams(location: LocationResult2): Map<String, List<String>> {
        val latLong = if (location is LocationResult2.Success) {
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
     * Starts at initialValue, which is null unless given, and shares the flow in coroutineScope.
     * Lazily starts on the first subscriber and never stops; Eagerly starts at once. The cast
     * widens T to T? so the null initial value fits.
     */
    private fun <T> Flow<T>.asState(initialValue: T? = null, lazily: Boolean = true): StateFlow<T?> =
        (this as Flow<T?>).stateIn(coroutineScope, if (lazily) SharingStarted.Lazily else SharingStarted.Eagerly, initialValue)

    /**
     * Drives one helloFlow collection. run() sends the cached hello, launches four child
     * collectors in the producer scope, and keeps the site-switch collector in run() itself. All
     * of them send load states to the same channel.
     */
    internal class HelloSequenceCoroutine(
        private val owner: ApiSequencer,
        private val collector: ProducerScope<ParameterizedApiBase<HelloApiResponse>>,
        ) {

        companion object {

            /**
             * Reports one hello as Loading, then Done(null) when no JSON came back. Otherwise it
             * sends LoadedJson followed by Done with the parsed response, or Done(null) if parsing
             * yields no data. The JSON comes from the sequencer's shared doHelloRequest, despite
             * the matching name.
             */
            suspend fun doHelloRequest(
                collector: SendChannel<ParameterizedApiBase<HelloApiResponse>>,
                owner: ApiSequencer,
                newsLink: String,
                params: Map<String, List<String>> = emptyMap(),
            ) {
                collector.send(Loading())

                val newsBodyJson = owner.doHelloRequest(
                    newsLink,
                    params,
                )

                if (newsBodyJson == null) {
                    collector.send(Done(null))
                } else {
                    collector.send(LoadedJson(newsBodyJson))

                    // Parsing publishes the general part. The parser passes the tree and the
                    // command name "hello" to checkCommand before reading the response node.
                    val response = owner.parseAndPublish(
                        newsBodyJson,
                        parser = {
                            it.parseJsonTree().run {
                                UnexpectedCommandException.checkCommand(
                                    this, "hello",
                                )

                                HelloApiResponse.parse(
                                    tree = get("response"),
                                )
                            }
                        },
                    ).endpointDataResponse

                    if (response != null) {
                        collector.send(Done(response))
                    } else {
                        collector.send(Done(null))
                    }
                }
            }
        }

        // requireInternetConnection is awaited first, so even the cached hello is sent only after
        // it returns.
        suspend fun run() {

            owner.requireInternetConnection()

            owner.apiResponseRepository
                .getJson(
                    key = "helloResponseJson",
                    parser = HelloResponseParser,
                )?.also {
                    collector.send(Done(it))
                }

            // Launched in the collector's scope, these jobs end when run() is cancelled.
            collector.launch {
                HelloFetcher(
                    channel = collector,
                    sequencer = owner,
                ).run()
            }

            collector.launch {
                HelloLoader(
                    channel = collector,
                    sequencer = owner,
                ).run()
            }

            // Launched children run concurrently with each other and with the switch collection at
            // the end of run().
            collector.launch {

                // Only later changes trigger a new hello request; the current value is skipped.
                owner.generalApiChanges.distinctUntilChangedBy {
                    it.deployHash
                }.drop(1).collectLatest {
                    // Uses the base URL of the current switch when the deploy hash changes.
                    val newUrl = owner.siteRequestRepository.switchFlow.first().baseUrl

                    doHelloRequest(collector, owner, newUrl)
                }
            }

            collector.launch {
                // Uses collect, not collectLatest: requests are handled one at a time, and a
                // HelloApiRequest holds back later values until its HelloSourceFetcher call
                // returns.
                owner.newRequests

                    .collect ( collector = object : FlowCollector<ApiBase?> {

                        override suspend fun emit(value: ApiBase?) {
                            // Values of any other type, and null, are ignored here.
                            when(value) {

                                is HelloApiRequest -> {
                                    // Null keys and values are stripped before reaching the
                                    // request; null params become an empty map.
                                    val params = value.params?.let {
                                        owner.removeNullValues(
                                            map = it,
                                        )
                                    } ?: emptyMap()

                                    // The current switch is read once, so this emit returns
                                    // and later requests are handled.
                                    val switch = owner.siteRequestRepository.switchFlow.first()
                                    HelloSourceFetcher(
                                        channel = collector,
                                        params = params,
                                        apiSequencer = owner,
                                    ).invoke(switch)
                                }

                                else -> Unit
                            }
                        }
                    })
            }

            // This last collection suspends run() until the flow is cancelled. When the switch
            // changes, collectLatest abandons the hello for the previous site.
            owner.siteRequestRepository.switchFlow.collectLatest { switch ->
                doHelloRequest(
                    collector, owner,
                    newsLink = switch.baseUrl,
                )
            }
        }
    }


    /**
     * Wraps handleError so a caught request exception can be reported from a separately launched
     * coroutine.
     */
    private class ErrorReportCoroutine(
        private val owner: ApiSequencer,
        private val throwable: Throwable,
        ) {

        suspend fun run() {
            owner.contentRequestErrorHandler.handleError(
                e = throwable,
            )
        }
    }

}

/**
 * The tree and "locatesite" go to checkCommand before the response node is read. Prompt entries
 * whose toStringMap value is null are dropped, and a missing prompt node gives an empty map.
 * summary is read as a text field of the response node.
 */
internal val locateSiteParser: (String) -> LocateSiteApiResponse = {
    it.parseJsonTree().run {
        UnexpectedCommandException.checkCommand(
            this, "locatesite",
        )

        val response = get("response")
        val prompt = response.get("prompt")?.let { promptNode ->
            promptNode.toStringMap().entries.mapNotNull { e -> e.value?.let { e.key to it } }.toMap()
        } ?: emptyMap()

        LocateSiteApiResponse(
            prompt,
            response.textField("summary"),
        )
    }
}

/**
 * Only follows the device location when the server enabled continuous geolocation.
 */
internal suspend fun locateSiteJson(
    sequencer: ApiSequencer, channel: SendChannel<String>, hello: HelloApiResponse, params: Map<String, List<String>>,
) = with(sequencer) {
            // Without the enabled capability this returns at once. With it, collection lasts as
            // long as location updates keep coming, and each update sends one request to the
            // hello's locateSite endpoint, where the caller's params override base and location
            // params. A missing endpoint or a null reply sends nothing.
            if (hello.capabilities.any { it.capabilityName == "continuous-geolocation" && it.isEnabled }) {
                locationProviderForLocateSite.configureLocation(locationRequestConfig).filterNotNull().collect { location ->
                    hello.apiEndpoints?.locateSite?.let { url ->
                        apiRequests.request(url, baseParams + locationParams(location) + params, apiRequests.fourthSet.value)
                            ?.let { channel.send(it) }
                    }
                }
            }
}

/**
 * A lambda rather than a config: locationRequestConfig calls it once through lazy. Durations
 * become milliseconds, so 60 seconds gives intervalMillis 60000 and 10 seconds gives
 * fastestIntervalMillis and timeoutMillis 10000, with a 500 metre minimum distance at medium
 * accuracy.
 */
private val retryPolicy = {
    val accuracy = LocationRequestConfig.Accuracy.MEDIUM
    val interval = 60.seconds
    val fastestInterval = 10.seconds
    val smallestDisplacementMeters = 500f
    val maxWaitTime = 10.seconds

    LocationRequestConfig(
        accuracy = accuracy,
        intervalMillis = interval.inWholeMilliseconds,
        fastestIntervalMillis = fastestInterval.inWholeMilliseconds,
        minimumDistanceMeters = smallestDisplacementMeters,
        timeoutMillis = maxWaitTime.inWholeMilliseconds,
    )
}
