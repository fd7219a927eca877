package com.belvonex.controlcenter.data;

/**
 * ContentManager picks the source by cache age. ONLINE is used once six hours have passed since
 * the last successful fetch.
 */
enum SourceType {

    /**
     * Obtain new data from network
     */
    ONLINE,

    /**
     * Obtain data from cache
     */
    LOCAL
}
