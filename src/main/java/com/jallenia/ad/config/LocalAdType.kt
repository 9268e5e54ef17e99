/*
 * Names the two kinds of local ad, feed and video, that LocalAdConfig.isNeedLoad checks the
 * loop-play settings against.
 */
package com.jallenia.ad.config

enum class LocalAdType {
    FEED, VIDEO
}
