/*
 * The companion holds string error codes, each equal to its name in constant case.
 */
package com.heytap.httpdns.env

/**
 * 错误码
 */
class ErrorCodes {

    companion object {
        val codeHostNotInWhiteList = "CODE_HOST_NOT_IN_WHITE_LIST"
        val codeForceLocal = "CODE_FORCE_LOCAL"
        val domainUnitSet = "DOMAIN_UNIT_SET"

    }
}
