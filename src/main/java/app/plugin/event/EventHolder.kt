/*
 * Wraps an observable string-to-string map state as the event.
 */
package app.plugin.event

import app.observable.StateHolder

class EventHolder(val event: StateHolder<Map<String, String>>)
