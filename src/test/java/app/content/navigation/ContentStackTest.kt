package app.content.navigation

import app.content.ContentRequest
import app.content.RequestEquality
import app.content.ScopeFilter
import app.network.page.HttpRequestParams
import app.renvitro.RenviTroCreator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentStackTest {
    private val scope = CoroutineScope(Dispatchers.Unconfined + Job())
    private lateinit var stack: ContentStack

    @Before
    fun setUp() {
        RenviTroCreator.getAppUrl = { "http://127.0.0.1:9/" }
        RenviTroCreator.getBaseUrl = { "http://127.0.0.1:9/app/" }
        RenviTroCreator.getApplicationId = { "edu.ksom.webmobile" }
        stack = ContentStack(scope) { DefaultNavigationParentIndexer(CustomNavigationParentIndexer()) }
    }

    @After
    fun tearDown() = scope.cancel()

    private fun request(path: String, filter: ScopeFilter = ScopeFilter.Default) =
        "http://127.0.0.1:9/app/$path".let { ContentRequest(RenviTroCreator.create(it)!!, HttpRequestParams(it), filter) }

    private fun push(request: ContentRequest) = stack.updates.tryEmit(ContentStack.StackUpdate.PushOrReplace(request))

    private fun paths() = stack.stackContents.value.map { it.renviTro.action }

    private fun awaitPaths(vararg expected: String) = runBlocking {
        withTimeout(5000) { stack.stackContents.first { c -> c.map { it.renviTro.action } == expected.map { "/app/$it" } } }
    }

    @Test
    fun pushReplacesSameTopAndBackPopsDownToOneEntry() {
        push(request("a")); push(request("b")); push(request("b")); push(request("a"))
        awaitPaths("a", "b", "a")

        // Only the top goes; an equal entry lower down stays.
        assertTrue(stack.isAvailable())
        awaitPaths("a", "b")
        assertEquals(ContentStackUpdate.Type.POP, stack.getCurrentUpdate()!!.type)

        // Two backs queued before the size caught up: the Pop that finds one entry is dropped.
        stack.updates.tryEmit(ContentStack.StackUpdate.Pop); stack.updates.tryEmit(ContentStack.StackUpdate.Pop)
        push(request("c"))
        awaitPaths("a", "c")

        assertTrue(stack.isAvailable())
        awaitPaths("a")
        assertFalse(stack.isAvailable())
        assertEquals(listOf("/app/a"), paths())
    }

    @Test
    fun scopeFiltersResetMatchAndNavigationParentCutTheStack() {
        push(request("a")); push(request("b")); push(request("c"))
        awaitPaths("a", "b", "c")

        // Matching: entries above the match go, the match is replaced by the new request.
        push(request("b?x=1", ScopeFilter.Matching(RequestEquality)))
        awaitPaths("a", "b")
        assertEquals(listOf("/app/c"), stack.getCurrentUpdate()!!.removedContentRequests.map { it.renviTro.action })
        // Every match is replaced in place, so the order stays.
        push(request("a")); push(request("a?x=1", ScopeFilter.Matching(RequestEquality)))
        awaitPaths("a", "b", "a")

        // A navigation parent of "none" keeps nothing below the new request.
        push(request("d?_renvitro_navigationparent=none"))
        awaitPaths("d")

        push(request("e"))
        // All resets the stack to the new request.
        push(request("f", ScopeFilter.All))
        awaitPaths("f")
    }
}
