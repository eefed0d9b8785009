/*
 * Pairs a list of promotions with a list of stores.
 */
package com.soldaria.ben.models

class StoresData(val promociones: List<Promotion>,
                 val stores: List<Store>)
