/*
 * Bundles a request URL with optional data, a MIME type, an encoding and optional page options.
 */
package app.activity.bridge

import app.network.page.PageOptions

data class WebContentData(val requestUrl: String,
                          val data: String?,
                          val mimeType: String,
                          val encoding: String,
                          val pageOptions: PageOptions?)
