/*
 * Converts an OkHttp response into WebContentData on the IO dispatcher, reading text bodies as
 * strings and wrapping image URLs in an img tag, with page options parsed from the headers.
 */
package app.extensions

import app.activity.bridge.WebContentData
import app.utils.nullIfBlank
import app.utils.nullIfEmpty
import app.network.page.PageOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Response

/**
 * Yields "type/subtype" with blank parts skipped; null when there is no body, no content type, or
 * both parts are blank.
 */
val Response.contentType: String?
    get() = body?.contentType()?.`let` {
        listOfNotNull(
            it.type.nullIfBlank(),
            it.subtype.nullIfBlank()
        ).nullIfEmpty()?.joinToString(separator = "/")
    }

/**
 * Converts this response to [WebContentData]; image responses are wrapped in an `<img>` tag
 */
suspend fun Response.toWebContentData(): WebContentData = withContext(Dispatchers.IO) {
    // Image bodies are replaced by HTML markup, so their mime type becomes text/html in UTF-8; for
    // example, image/png becomes text/html.
    val isImage = contentType?.startsWith("image") ?: false
    val mimeType: String
    val encoding: String
    if(!isImage) {
        mimeType = contentType ?: "text/html"
        encoding = body?.contentType()?.charset()?.name() ?: Charsets.UTF_8.name()
    } else {
        mimeType = "text/html"
        encoding = Charsets.UTF_8.name()
    }

    val data = body?.`let` {
        when(!isImage) {
            true -> it.`string`()
            else -> "<img src=\"" + request.url.toString() + "\" />"
        }
    }

    WebContentData(
        requestUrl = request.url.toString(),
        data = data,
        mimeType = mimeType,
        encoding = encoding,
        pageOptions = PageOptions.fromHeaders(headers.toMultimap())
    )
}
