/*
 * Declares the SnackType enumeration, a fixed set of five constants.
 */
package com.branerix.ezrms.utils

/**
 * Declaration order sets each ordinal, from ERROR at 0 to SUCCESS at 4.
 */
enum class SnackType { ERROR, WARN, INFO, B_W, SUCCESS }
