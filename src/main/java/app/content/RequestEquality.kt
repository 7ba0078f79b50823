package app.content

// Check the description and action, and ignore the other properties in RenviTro.
object RequestEquality: Function2<ContentRequest, ContentRequest, Boolean> {
    override fun invoke(request1: ContentRequest, request2: ContentRequest): Boolean {
        // Both fields must match for true; argument order doesn't matter.
        return request1.renviTro.description == request2.renviTro.description &&
               request1.renviTro.action == request2.renviTro.action
    }
}
