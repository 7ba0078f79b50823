/*
 * Declares an empty class with no members or state.
 */
package app.network.page

class Placeholder
