/*
 * Lets a ContentRequestHandler read the scheme, host and path of a request's URI, and fail on a
 * request it cannot handle.
 */
@file:JvmName("AppExtensionsKt")
@file:JvmMultifileClass

package app.utils

import app.content.ContentRequest
import g.a.i.requesthandler.ContentRequestHandler

fun ContentRequestHandler.pathOf(contentRequest: ContentRequest): String? = contentRequest.renviTro.uri.path

fun ContentRequestHandler.hostOf(contentRequest: ContentRequest): String? = contentRequest.renviTro.uri.host

/**
 * The scheme comparison is case-sensitive.
 */
fun ContentRequestHandler.isBridgeRequest(contentRequest: ContentRequest): Boolean =
        contentRequest.renviTro.uri.scheme == "kgobridge"

/**
 * True when the scheme equals one of the given names; with no names it is false.
 */
fun ContentRequestHandler.hasScheme(contentRequest: ContentRequest, vararg expectedScheme: String): Boolean =
        contentRequest.renviTro.uri.scheme in expectedScheme

/**
 * error() throws IllegalStateException, so this never returns.
 */
fun ContentRequestHandler.unableToHandle(contentRequest: ContentRequest): Nothing =
        error("Unable to handle $contentRequest")

/**
 * Never returns false; an unhandled request throws IllegalStateException.
 */
fun ContentRequestHandler.requireCanHandle(contentRequest: ContentRequest): Boolean {
    if (!canHandle(contentRequest)) {
        unableToHandle(contentRequest)
    }
    return true
}
