package app.content

sealed class ScopeFilter {
    object Default : ScopeFilter()
    object All : ScopeFilter()
    object Origin : ScopeFilter()
    /**
     * The matcher is given the new request and a request already on the stack.
     */
    class Matching(val matcher: (ContentRequest, ContentRequest) -> Boolean) : ScopeFilter()
    
    object Other : ScopeFilter()
}
