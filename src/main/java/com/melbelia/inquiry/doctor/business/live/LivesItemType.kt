/*
 * Holds the two view-type ids that the live-list item providers declare.
 */
package com.melbelia.inquiry.doctor.business.live

enum class LivesItemType(val intValue: Int) {
    MY_LIVE_CURRENT_LIVE(0x0CA7),
    MY_LIVE_PAST_LIVE(0x0CA8)
}
