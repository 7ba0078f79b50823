package api.sequencer

import app.location2.LocationRequestConfig
import app.utils.textField
import app.utils.parseJsonTree
import app.utils.toStringMap
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds

class ApiSequencer(

) {

    private class HelloSequenceCoroutine(
        private val owner: ApiSequencer,
        private val collector: ProducerScope<ApiState<HelloApiResponse>>,
        ) {

        suspend fun run() {

            suspend fun doHelloRequest(
                newsLink: String,
                params: Map<String, List<String>> = emptyMap(),
            ) {
                // Every request starts with Loading. A null body ends with Failure; otherwise
                // Received carries the raw body, then Success or Failure follows the parse.
                collector.send(Loading())

                val newsBodyJson = owner.requestWithCache(
                    link = newsLink,
                    params = params,
                )

                if (newsBodyJson == null) {
                    collector.send(Failure())
                } else {
                    collector.send(Received(newsBodyJson))

                    val response = owner.loadState(
                        bodyJson = newsBodyJson,
                        parser = {
                            it.parseJsonTree().run {
                                // The command name is checked before the response node is parsed.
                                checkCommand(
                                    commandNeeded = "hello",
                                )

                                HelloApiResponse.parse(
                                    node = get("response"),
                                )
                            }
                        },
                    ).value

                    if (response != null) {
                        collector.send(Success(response))
                    } else {
                        collector.send(Failure())
                    }
                }
            }

            owner.internetConnectionCheck()

            // A cached response, if present, is sent as Success before any network request, so
            // collectors may get Success before Loading.
            owner.responses
                .getJson(
                    key = "helloResponseJson",
                    parser = CachedHelloParser,
                )?.also {
                    collector.send(Success(it))
                }

            // Launched in the owner's scope, these jobs are not cancelled when run() is cancelled.
            owner.coroutineScope.launch {
                HelloFetcher(
                    collector = collector,
                    sequencer = owner,
                )
            }

            owner.coroutineScope.launch {
                HelloLoader(
                    collector = collector,
                    sequencer = owner,
                )
            }

            owner.coroutineScope.launch {

                // Only later changes trigger a new hello request; the current value is skipped.
                owner.generalApiChanges.distinctUntilChangedBy {
                    it.body
                }.drop(1).collectLatest {
                    // The base URL is read at the moment of the change, so the request follows the
                    // current switch.
                    val newUrl = owner.siteRequestRepository.switchFlow.first().baseUrl

                    doHelloRequest(newUrl)
                }
            }

            owner.coroutineScope.launch {
                owner.newRequestsFlow

                    .collect ( collector = object : FlowCollector<Request?> {

                        override suspend fun emit(value: Request?) {
                            // Requests other than HelloApiRequest are ignored.
                            when(value) {

                                is HelloApiRequest -> {
                                    // Null params become an empty map.
                                    val params = value.params?.let {
                                        owner.withoutNullValues(
                                            map = it,
                                        )
                                    } ?: emptyMap()

                                    // While a switch is collected here, this emit does not return,
                                    // so later requests wait.
                                    owner.siteRequestRepository.switchFlow.collectLatest {
                                        HelloSourceFetcher(
                                            collector = collector,
                                            requestParams = params,
                                            sequencer = owner,
                                        )
                                    }
                                }

                                else -> Unit
                            }
                        }
                    })
            }

            // This collect never completes, so it must stay last: run() suspends here, and each
            // new switch cancels the in-flight hello request and starts one against the new base
            // URL.
            owner.siteRequestRepository.switchFlow.collectLatest { switch ->
                doHelloRequest(
                    newsLink = switch.baseUrl,
                )
            }
        }
    }

}

private class ErrorReportCoroutine(
    private val owner: ApiSequencer,
    private val throwable: Throwable,
    ) {

    suspend fun run() {
        owner.contentErrorHandler.handleError(
            throwError = throwable,
        )
    }
}

private val locateSiteParser: (String) -> LocateSiteResponse = {
    it.parseJsonTree().run {
        checkCommand(
            commandNeeded = "locatesite",
        )

        val response = get("response")
        // A missing prompt yields an empty map.
        val prompt = response.get("prompt")?.let { promptNode ->
            promptNode.toStringMap()
        } ?: emptyMap()

        LocateSiteResponse(
            prompt,
            response.textField("summary"),
        )
    }
}

/**
 * A new config is built on each call; 60 seconds becomes 60000 ms and 10 seconds becomes 10000 ms.
 */
private val retryPolicy = {
    val accuracy = LocationRequestConfig.Accuracy.MEDIUM
    val interval = 60.seconds
    val fastestInterval = 10.seconds
    val smallestDisplacementMeters = 500f
    val maxWaitTime = 10.seconds

    LocationRequestConfig(
        accuracy = accuracy,
        interval = interval.inWholeMilliseconds,
        fastestInterval = fastestInterval.inWholeMilliseconds,
        smallestDisplacementMeters = smallestDisplacementMeters,
        maxWaitTime = maxWaitTime.inWholeMilliseconds,
    )
}
