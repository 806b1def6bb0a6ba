/*
 * Returns default when the string is null or has length zero; a blank string such as " " is
 * returned as is.
 */
package com.fenririo.utils.ext

fun String?.ifEmpty(default: String): String {
    if (this.isNullOrEmpty())
        return default
    return this
}
