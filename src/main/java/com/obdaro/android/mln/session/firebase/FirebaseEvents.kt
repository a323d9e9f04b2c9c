/*
 * Declares the contracts an event implements so that FirebaseAnalyticsRecorder forwards it. The
 * recorder checks them in a fixed order and sends only the first match besides Screen. Each enum
 * constant is sent lowercased as the content type, so renaming a constant changes the reported
 * value.
 */
package com.obdaro.android.mln.session.firebase

object FirebaseEvents {
    interface Screen {
        val screenName: String
    }

    interface AppOpen {
        val openToName: String
    }

    interface Paywall {
        val paywallStatus: String
    }

    /**
     * isJoining chooses join_group or leave_group, and group is sent as the group id.
     */
    interface ChangeGroup {
        val group: String

        val isJoining: Boolean
    }

    interface Share {
        val shareId: String
    }

    interface ViewContent {
        enum class Type {
            ARTICLE,
            AUDIO,
            IMAGE,
            VIDEO,
            WEB
        }

        val contentName: String
        val contentId: String
        val contentCategory: String
        val contentType: Type
    }

    interface SelectContent {
        enum class Type {
            WEATHER,
            CATEGORY,
            SUBCATEGORY,
            RELATED_ARTICLE
        }

        val contentId: String
        val contentType: Type
    }

    interface ScrollContent {
        enum class Type {
            STREAM,
            ARTICLE
        }

        val contentId: String
        val contentType: Type
        /**
         * Sent as a numeric scroll_distance, unlike the string fields, which are capped below 100
         * characters.
         */
        val distance: Long
    }
}
