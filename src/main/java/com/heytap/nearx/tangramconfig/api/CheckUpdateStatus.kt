package com.heytap.nearx.tangramconfig.api

/**
 * The course of one update check.
 */
enum class CheckUpdateStatus {
    Start,
    Success,
    Failed,
    StartKitFreqLimit
}
