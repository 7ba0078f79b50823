/*
 * Jackson type token capturing List<String> so deserialization keeps the element type.
 */
package app.extensions

import com.fasterxml.jackson.core.type.TypeReference

class StringListType : TypeReference<List<String>>()
