/*
 * Keeps a thread-safe key-value targeting map, with helpers for numbered client tags and app
 * categories.
 */
package com.melrelix.playwiresdk.ads

class PMTargeting {
    companion object {
        private var clientTagBase = "cust_cli_tag_"
        private var categoriesTag = "sitecont_cat"
    }

    /**
     * Every read and write of the map takes this lock.
     */
    private val targetingLock = Any()
    private val _targeting = HashMap<String, String>()
    fun add(targets: Map<String, String>?) {
        synchronized(targetingLock) {
            targets?.let { _targeting.putAll(it) }
        }
    }

    fun clear() = synchronized(targetingLock) {
        _targeting.clear()
    }

    /**
     * Returns a copy, so callers can iterate it while other threads modify the map.
     */
    fun getTargeting(): Map<String, String> = synchronized(targetingLock) {
        HashMap(_targeting)
    }

    fun remove(keys: Array<String>) = synchronized(targetingLock) {
        keys.forEach { _targeting.remove(it) }
    }

    /**
     * Slot numbers start at 1, so slot 2 is the key cust_cli_tag_2.
     */
    fun removeClientTag(at: Int) {
        remove(arrayOf("${clientTagBase}${at}"))
    }

    /**
     * A null array is ignored; an empty array stores an empty string.
     */
    fun setAppCategories(categories: Array<String>?) {
        categories?.let {
            add(mapOf(categoriesTag to categories.joinToString(",")))
        }
    }

    fun setClientTag(tag: String, at: Int) {
        add(mapOf("${clientTagBase}${at}" to tag))
    }

    /**
     * Array position i maps to slot i+1, and empty strings clear their slot: ["a","","b"] sets
     * slot 1, removes slot 2 and sets slot 3.
     */
    fun setClientTags(tags: Array<String>) {
        tags.forEachIndexed { index, tag ->
            if (tag.isEmpty()) removeClientTag(index + 1)
            else setClientTag(tag, index + 1)
        }
    }
}
