package app.utils.storage

/**
 * String values stored under string keys.
 */
interface KeyValueStore {
    fun getAll(): Map<String, *>

    fun getString(key: String): String
}
