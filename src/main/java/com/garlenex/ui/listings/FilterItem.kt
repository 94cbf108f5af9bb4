/*
 * Models the rows of a listings filter list: headers, borders, show-more links, a group of date
 * choices, and selectable facets. Each facet subtype overrides equality, so facets are matched by
 * key, price bounds or date type rather than by display text. Facets also carry a mutable
 * selection flag that drives their sort order. Date facets build their Calendar range from the
 * current day when constructed, and can turn it into a DateRangeArgument only when both ends are
 * set. Custom rebuilds its label from its range each time name is read.
 */
package com.garlenex.ui.listings

import com.garlenex.graphql.type.DateRangeArgument
import com.garlenex.model.rest.Starrable
import com.garlenex.model.rest.bean.Star
import com.garlenex.util.DateUtil
import com.garlenex.util.clearTime
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

sealed class FilterItem {
    data class Header(val text: String) : FilterItem()
    class Border : FilterItem()
    data class ShowMore(val text: String, val type: Class<out FilterItem>) : FilterItem()
    class DateGroup(var dateFilters: List<Facet.Date>) : FilterItem()

    abstract class Facet : FilterItem(), Comparable<Facet> {
        /**
         * Declared outside any constructor and ignored by every equals override, so toggling it
         * never changes equality or hashing; compareTo reads it, so a sort reflects the flag at
         * the moment of sorting.
         */
        var isSelected = false

        abstract val name: String

        // Selected facets sort ahead of unselected ones.
        override fun compareTo(other: Facet): Int {
            // Returning 0 for facets in the same state lets a stable sort keep the existing order
            // inside the selected and unselected groups.
            if (other.isSelected == isSelected) return 0
            return if (other.isSelected) 1 else -1
        }

        data class Venue(override val name: String, val key: Int) : Facet() {
            /**
             * The name is left out, so two venues with the same key but different labels are equal
             * and hash alike.
             */
            override fun equals(other: Any?): Boolean = other is Venue && other.key == key

            override fun hashCode(): Int = key.hashCode()
        }

        data class Neighborhood(override val name: String, val key: String) : Facet() {
            override fun equals(other: Any?): Boolean = other is Neighborhood && other.key == key

            override fun hashCode(): Int = key.hashCode()
        }

        data class Category(override val name: String, val key: Int, private val slug: String?) : Facet(), Starrable {
            override var star: Star? = null

            override fun equals(other: Any?): Boolean = other is Category && other.key == key

            override fun hashCode(): Int = key.hashCode()

            override fun starId(): Int = key

            override fun starType(): String = Starrable.categoryType
        }

        data class Price(override val name: String, val from: Double, val to: Double) : Facet() {
            override fun equals(other: Any?): Boolean = other is Price && other.from == from && other.to == to

            override fun hashCode(): Int = from.hashCode() + to.hashCode()
        }

        data class SearchQuery(override val name: String) : Facet() {
            /**
             * Every SearchQuery equals every other whatever its text, so a set holds at most one;
             * hashCode returns one constant to match.
             */
            override fun equals(other: Any?): Boolean = other is SearchQuery

            override fun hashCode(): Int = SearchQuery::class.java.name.hashCode()
        }

        sealed class Date(
            override val name: String,
            val startDate: Calendar? = null,
            var endDate: Calendar? = null
        ) : Facet() {

            /**
             * Equality is by runtime class only, so two Today instances are equal even if built on
             * different days; Custom overrides this.
             */
            override fun equals(other: Any?): Boolean =
                    other is Date && javaClass.name == other.javaClass.name

            override fun hashCode(): Int = javaClass.name.hashCode()

            fun toDateRangeArgument(): DateRangeArgument? {
                    // Each elvis exits the function, so the result is null when either end is
                    // missing, as for Anytime or for ThisWeekend created on a Sunday.
                    return DateRangeArgument(startDate?.time ?: return null, endDate?.time ?: return null)
            }

            class Anytime : Date("Anytime")
            /**
             * Both ends are midnight of the current day, so the range covers a single day.
             */
            class Today : Date("Today", Calendar.getInstance().clearTime(), Calendar.getInstance().clearTime())
            class ThisWeekend : Date("This Weekend", Calendar.getInstance().clearTime()) {
                // Range runs from Friday to Sunday; on a Sunday no end date is set.
                init {
                    // Calendar numbers Sunday as 1 through Saturday as 7, so 2..5 means Monday to
                    // Thursday.
                    val dayInt = startDate?.get(Calendar.DAY_OF_WEEK)
                    when {
                        dayInt in (2..5) -> {
                            // A Wednesday start moves to that week's Friday, and the end becomes
                            // the Sunday two days later.
                            startDate?.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY)
                            endDate = startDate?.clone() as Calendar?
                            endDate?.add(Calendar.DAY_OF_YEAR, 2)
                        }
                        dayInt == Calendar.FRIDAY -> {
                            endDate = startDate?.clone() as Calendar?
                            endDate?.add(Calendar.DAY_OF_YEAR, 2)
                        }
                        // On Saturday the start stays put and the end is the next day, Sunday.
                        dayInt == Calendar.SATURDAY -> {
                            endDate = startDate?.clone() as Calendar?
                            endDate?.add(Calendar.DAY_OF_YEAR, 1)
                        }
                    }
                }
            }

            class NextSevenDays :
                Date("Next 7 Days", Calendar.getInstance().clearTime(), Calendar.getInstance().clearTime()) {
                init {
                    // The end moves seven days past today, so a start on day 10 of a month ends on
                    // day 17.
                    endDate?.add(Calendar.DAY_OF_YEAR, 7)
                }
            }

            class Custom(startDate: Calendar? = null, endDate: Calendar? = null)
                : Date("Select Date Range", startDate, endDate) {
                /**
                 * Two custom ranges are equal only when both ends match, unlike the other date
                 * types.
                 */
                override fun equals(other: Any?): Boolean = other is Custom &&
                        other.startDate == startDate && other.endDate == endDate

                override val name: String
                    get() = when {
                        // Only an empty range gets the placeholder label.
                        startDate == null && endDate == null -> "Select Date Range"
                        else -> {
                            // Today is computed on each read, so the label can change after
                            // midnight.
                            val today = Calendar.getInstance().clearTime()
                            // The day of the year and the year are compared.
                            val sameDay = endDate?.get(Calendar.DAY_OF_YEAR) == startDate?.get(Calendar.DAY_OF_YEAR) &&
                                    endDate?.get(Calendar.YEAR) == startDate?.get(Calendar.YEAR)
                            when {
                                sameDay -> when {
                                    // A one-day range reads "Today" only when that day is the
                                    // current date; any other single day is shown as a formatted
                                    // full date.
                                    startDate == null || startDate!!.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR) ||
                                            startDate!!.get(Calendar.YEAR) != today.get(Calendar.YEAR) -> {
                                        val sdf = DateUtil.instance.monthDayYearFormat()
                                        sdf.format(startDate?.time ?: 0)
                                    }
                                    else -> "Today"
                                }
                                // Days 3 and 9 of the same month give the short month name, then
                                // "3 - 9", then the year.
                                startDate?.get(Calendar.MONTH) == endDate?.get(Calendar.MONTH) &&
                                        startDate?.get(Calendar.YEAR) == endDate?.get(Calendar.YEAR) -> {
                                    // LLL asks for the stand-alone short month name in the default
                                    // locale.
                                    val sdf = SimpleDateFormat("LLL", Locale.getDefault())
                                    val month = sdf.format(startDate?.time ?: 0)
                                    val startDay = startDate?.get(Calendar.DAY_OF_MONTH)
                                    val endDay = endDate?.get(Calendar.DAY_OF_MONTH)
                                    val startYear = startDate?.get(Calendar.YEAR)
                                    "$month $startDay - $endDay, $startYear"
                                }
                                else -> {
                                    "${DateUtil.instance.monthDayYearFormat().format(startDate?.time
                                            ?: 0)} - ${DateUtil.instance.monthDayYearFormat().format(endDate?.time
                                            ?: 0)}"
                                }
                            }
                        }
                    }
            }
        }
    }
}
