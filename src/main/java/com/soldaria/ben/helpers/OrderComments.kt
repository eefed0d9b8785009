/*
 * Ties free-text comments to the Store they belong to.
 */
package com.soldaria.ben.helpers

import com.soldaria.ben.models.Store

data class OrderComments(val store: Store, val comments: String)
