package app.content

internal sealed class ScopeFilter {
    object All : ScopeFilter()
    object Origin : ScopeFilter()
    /**
     * The matcher is given a request and an optional second request.
     */
    class Matching(val matcher: (ContentRequest, ContentRequest?) -> Boolean) : ScopeFilter()
    
    object Other : ScopeFilter()
}
