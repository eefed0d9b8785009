/*
 * Holds a process-wide flag, in memory only, that resets when the process restarts.
 */
package com.soldaria.ben.helpers

object AppHelper {

    var didShowLocationTip = false
}
