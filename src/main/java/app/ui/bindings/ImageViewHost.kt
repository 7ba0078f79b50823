/*
 * Declares an empty marker interface that adds no members or behaviour.
 */
package app.ui.bindings

interface ImageViewHost
