/*
 * Two show-limit kinds, SESSION and APP_LIFE, in declaration order.
 */
package com.renredex.ads

internal enum class ShowLimitType {
    SESSION,
    APP_LIFE
}
