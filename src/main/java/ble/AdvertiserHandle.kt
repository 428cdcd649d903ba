/*
 * An advertiser with the context it runs in and the check that tells whether it is still live,
 * as DispatchTask kind 7 rebuilds it; kind 8 is such a check.
 */
package ble

class AdvertiserHandle(
    @JvmField val advertiser: Any?,
    @JvmField val context: Any?,
    @JvmField val activeCheck: Any?,
)
