/*
 * Gathers targeting pairs in one mutable map. Each method changes the map in place and returns
 * this for chaining, and a key added later overwrites the earlier value.
 */
package com.melrelix.playwiresdk.ads

/**
 *  Object to store all of the targeting key/value pairs.
 */
class PWTargeting {
    companion object {
        /**
         * Prefix for client tag keys, so index 2 gives cust_cli_tag_2. It is a shared companion
         * var, so changing it affects keys built afterwards by every instance.
         */
        var clientTagBase = "cust_cli_tag_"
    }

    internal val targeting: HashMap<String, String> = hashMapOf()

    fun add(targeting: PWTargeting?): PWTargeting {
        return add(targeting?.targeting)
    }

    fun add(targets: Map<String, String>?): PWTargeting {
        if (targets != null) { this.targeting.putAll(targets) }
        return this
    }

    fun clear(): PWTargeting {
        this.targeting.clear()
        return this
    }

    fun remove(keys: Array<String>): PWTargeting {
        for (key in keys) { this.targeting.remove(key) }
        return this
    }

    fun setClientTag(tag: String, at: Int): PWTargeting {
        this.targeting[clientTagBase + at] = tag
        return this
    }

    fun removeClientTag(at: Int): PWTargeting {
        this.targeting.remove(clientTagBase + at)
        return this
    }

    /**
     * Position i sets tag number i+1, so ["a", null] sets tag 1 and removes tag 2; tags past the
     * array's length are left as they were.
     */
    fun setClientTags(tags: Array<String?>): PWTargeting {
        // client tags are numbered from 1
        tags.forEachIndexed { i, tag ->
            if (tag != null) {
                setClientTag(tag, i+1)
            } else {
                removeClientTag(i+1)
            }
        }
        return this
    }
}
