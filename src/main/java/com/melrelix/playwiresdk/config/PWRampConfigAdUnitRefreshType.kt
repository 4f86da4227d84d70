/*
 * Lists the refresh modes an ad unit may declare. refreshType() returns the exact string compared
 * against the config's refresh "type" field.
 */
package com.melrelix.playwiresdk.config

enum class PWRampConfigAdUnitRefreshType {
    No {
        override fun refreshType(): String {
            return "no"
        }
    },
    Auto {
        override fun refreshType(): String {
            return "auto"
        }
    },
    Manual {
        override fun refreshType(): String {
            return "manual"
        }
    },
    Hybrid {
        override fun refreshType(): String {
            return "hybrid"
        }
    };

    /**
     * Matching is exact and case-sensitive, so any other string makes the parser drop the whole
     * refresh block.
     */
    internal abstract fun refreshType(): String
}
