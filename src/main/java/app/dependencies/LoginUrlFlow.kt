/*
 * Maps an upstream flow of login URL records to a flow that carries only their login URL strings.
 */
package app.dependencies

import app.login.LoginUrlWithOptionalOverriddenReturnUrl
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LoginUrlFlow(
    private val upstream: Flow<LoginUrlWithOptionalOverriddenReturnUrl?>
) : Flow<String?> {
    /**
     * The flow is cold: each collect starts its own upstream collection, with a fresh
     * LoginUrlCollector wrapping the caller's collector.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(LoginUrlCollector(collector))
    }

    private class LoginUrlCollector(
        private val downstream: FlowCollector<String?>
    ) : FlowCollector<LoginUrlWithOptionalOverriddenReturnUrl?> {
        /**
         * A null record is emitted as null; otherwise only loginUrl goes downstream and the
         * overridden return URL is dropped.
         */
        override suspend fun emit(value: LoginUrlWithOptionalOverriddenReturnUrl?) =
            downstream.emit(value?.loginUrl)
    }
}
