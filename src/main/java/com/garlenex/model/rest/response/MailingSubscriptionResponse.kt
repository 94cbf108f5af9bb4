/*
 * Wraps the mailing lists embedded in a response and read from the mailing_lists key; the list
 * defaults to empty when none is given. A companion factory builds a fixed sample response without
 * any network data.
 */
package com.garlenex.model.rest.response

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.bean.MailingList
import com.google.gson.annotations.SerializedName

@Resource
data class MailingSubscriptionResponse(

    @Embedded
    @SerializedName("mailing_lists")
    val mailingLists: List<MailingList> = ArrayList()

) {

    companion object {

        /**
         * Builds five lists in the order of ids 5, 6, 1, 3 and 4, not sorted by id. Only id 6
         * passes null as its description, and ids 6 and 3 pass true as the last argument.
         */
        fun createMockResponse() = MailingSubscriptionResponse(
            listOf(
                MailingList(5, "First Look", "Red Velvet First Look",
                    "Red Velvet members can subscribe to First Look, an advanced preview of the Weekly Events Summary.",
                    false),
                MailingList(6, "Activity Emails", "Activity Emails",
                    null,
                    true),
                MailingList(1, "Newsletter", "Our Weekly Newsletter (every Tuesday)",
                    "A weekly email summary of events in your area goes out once a week.",
                    false),
                MailingList(3, "Alerts", "Event Alerts (up to twice a week)",
                    "Special email alerts for hot events in categories that interest you.",
                    true),
                MailingList(4, "Announcements", "Announcements/Contests (once a month or so)",
                    "Learn about new features and contests where you can win prizes.",
                    false))
        )

    }


}
