/*
 * Joins this area's host with the update-check path, leaving a %s placeholder to fill later.
 */
package com.heytap.nearx.tangramconfig.api

fun AreaCode.areaUrl() = "${host()}/v5/sdk/%snextCheckUpdate"
