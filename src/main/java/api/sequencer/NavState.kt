/*
 * Sealed navigation layout, extended here by NoTabs and Tabbed.
 */
package api.sequencer

sealed class NavState
