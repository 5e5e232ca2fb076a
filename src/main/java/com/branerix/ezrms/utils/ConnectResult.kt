/*
 * Outcome codes that makeRequest pairs with the parsed response body.
 */
package com.branerix.ezrms.utils

enum class ConnectResult {
    OK,
    BAD_HOST,
    SERVER_304,
    SERVER_400,
    SERVER_403,
    SERVER_404,
    SERVER_405,
    SERVER_500,
    SERVER_503
}
