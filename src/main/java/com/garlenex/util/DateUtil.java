/*
 * Turns a millisecond timestamp into the time left until it, split into a HoldTime countdown, and
 * supplies date formatters for display and for ISO-style parsing. parseHoldTime parses an ISO
 * timestamp, with or without milliseconds, and hands the time to toHoldTime, which measures it
 * against the current clock through minutesUntil and secondsUntil. formatDate rewrites a y-MM-dd
 * date in display form. The constructor is private, so callers go through instance, and each
 * formatter method builds a new SimpleDateFormat, so no formatter object is shared between
 * callers.
 */
package com.garlenex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DateUtil {

    /**
     * Shared instance; the static formatDate reaches the formatter methods through it.
     */
    @NotNull
    public static final DateUtil instance = new DateUtil();

    private DateUtil() {
    }

    /**
     * A timestamp already in the past clamps to zero, then the division truncates, e.g. 90,500 ms
     * ahead gives 90 seconds.
     */
    public final long secondsUntil(long date) {
        return Math.max(0, date - System.currentTimeMillis()) / 1000;
    }

    /**
     * Whole minutes left, truncated: 90 seconds gives 1.
     */
    public final long minutesUntil(long date) {
        return secondsUntil(date) / 60;
    }

    @NotNull
    public final SimpleDateFormat dayMonthFormat() {
        // Display formats use the default locale, so day and month names follow the device
        // language.
        return new SimpleDateFormat("E, MMM d", Locale.getDefault());
    }

    @NotNull
    public final SimpleDateFormat timeFormat() {
        return new SimpleDateFormat("h:mm aa", Locale.getDefault());
    }

    @NotNull
    public final SimpleDateFormat dateTimeFormat() {
        return new SimpleDateFormat("E, MMM d, h:mm aa", Locale.getDefault());
    }

    @NotNull
    public final SimpleDateFormat monthDayYearFormat() {
        return new SimpleDateFormat("MMM d, y", Locale.getDefault());
    }

    @NotNull
    public final SimpleDateFormat slashDateFormat() {
        return new SimpleDateFormat("M/d/y", Locale.getDefault());
    }

    @NotNull
    public final SimpleDateFormat isoDateFormat() {
        // Parsing formats are pinned to Locale.US so the result does not depend on the device
        // language.
        return new SimpleDateFormat("y-MM-dd", Locale.US);
    }

    @NotNull
    public final SimpleDateFormat isoMillisFormat() {
        // Tried first by parseHoldTime; it expects fractional seconds.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US);
    }

    @NotNull
    public final SimpleDateFormat isoDateTimeFormat() {
        // Fallback for timestamps written without milliseconds.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);
    }

    @NotNull
    public final HoldTime toHoldTime(long date, boolean hasBuffer) {
        long minutes = minutesUntil(date);
        if (hasBuffer) {
            // keep a 15 minute buffer before the hold ends
            minutes = Math.max(0, minutes - 15);
        }
        // day counts whole days, hour counts every whole hour left (including those in day), and
        // the minutes past the hour are split into tens and ones digits, e.g. 125 minutes without
        // buffer gives hour 2, tens 0, onesSeconds 5, while the same date with the buffer gives
        // 110 minutes, hour 1, tens 5, onesSeconds 0.
        long day = minutes / 60 / 24;
        long hour = (minutes / 60);
        minutes -= 60 * hour;
        long tens = minutes / 10;
        long onesSeconds = minutes - 10 * tens;
        return new HoldTime((int) day, (int) hour, (int) tens, (int) onesSeconds);
    }

    @NotNull
    public final HoldTime parseHoldTime(@Nullable String date) throws ParseException {
        // A null date gives an all-zero HoldTime, because minutesUntil(0) clamps the long-past
        // epoch start to zero.
        if (date == null) {
            return instance.toHoldTime(0, false);
        }

        Date parsed;
        // The stack trace of the first failure is printed and the second format tried; a
        // ParseException from that second try reaches the caller.
        try {
            parsed = isoMillisFormat().parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            parsed = isoDateTimeFormat().parse(date);
        }

        // Parsed dates always get the 15 minute buffer, unlike the null case.
        return toHoldTime(parsed.getTime(), true);
    }

    /**
     * Formats a date of the older screens (a show date, e.g. 2016-11-27) as dayMonthFormat, "Sun,
     * Nov 27". Text that does not start with a y-MM-dd date comes back as given; null gives null.
     */
    @Nullable
    public static String formatDate(@Nullable String date) {
        if (date == null) {
            return null;
        }
        try {
            return instance.dayMonthFormat().format(instance.isoDateFormat().parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Countdown parts from toHoldTime; tensSeconds and onesSeconds hold the tens and ones digits
     * of the minutes left past the whole hours.
     */
    public static final class HoldTime {

        private final int day;
        private final int hour;
        private final int tensSeconds;
        private final int onesSeconds;
        private final int totalSeconds;

        public HoldTime(int day, int hour, int tensSeconds, int onesSeconds) {
            this.day = day;
            this.hour = hour;
            this.tensSeconds = tensSeconds;
            this.onesSeconds = onesSeconds;

            // Computed once from hour and the two digits, leaving day out, e.g. hour 1,
            // tensSeconds 5, onesSeconds 0 gives 3600 + 3000 = 6600.
            this.totalSeconds = hour * 60 * 60 + tensSeconds * 10 * 60 + onesSeconds * 60;
        }

        public final int getHour() {
            return hour;
        }

        public final int getTotalMillis() {
            // e.g. 6600 seconds gives 6,600,000.
            return 1000 * totalSeconds;
        }

        public final int getSeconds() {
            // Recombines the two digits, e.g. 5 and 0 give 50.
            return tensSeconds * 10 + onesSeconds;
        }

        public final int getOnesSecondsOffset() {
            // e.g. onesSeconds 3 gives 180.
            return onesSeconds * 60;
        }

        @Override
        public boolean equals(@Nullable Object other) {
            // Compares the four constructor values; totalSeconds follows from them, so it is left
            // out here and in hashCode.
            if (this == other) {
                return true;
            }

            if (!(other instanceof HoldTime)) {
                return false;
            }

            HoldTime ht = (HoldTime) other;

            if (day != ht.day)
                return false;
            if (hour != ht.hour)
                return false;
            if (tensSeconds != ht.tensSeconds)
                return false;

            return onesSeconds == ht.onesSeconds;
        }

        @Override
        public int hashCode() {
            int result = 31 * Integer.hashCode(day) + Integer.hashCode(hour);
            result = 31 * result + Integer.hashCode(tensSeconds);
            return 31 * result + Integer.hashCode(onesSeconds);
        }

        @NotNull
        @Override
        public String toString() {
            return "HoldTime(day=" + day + ", hour=" + hour + ", tensSeconds=" + tensSeconds + ", onesSeconds=" + onesSeconds + ')';
        }
    }
}
