/*
 * Maps clock values to drawable resource ids: digits in a large and a small set, weekday and month
 * names, and AM/PM. A number is split into a leading digit and a last digit so that a two-digit
 * field is drawn as two images, with single-digit values getting a leading 0. The hour helpers
 * show 0 as 12. Both digit tables are filled once in the static initializer and indexed directly
 * by the digit value.
 */
package com.syvavo.widget.util;

import syvavo.spidermanlwp_nomarket.R;

import java.util.Calendar;

public class DigitDrawables {
    /**
     * Index i holds the image for digit i, so both tables must list exactly ten entries in order 0
     * through 9.
     */
    static final int[] digitDrawables;
    static final int[] smallDigitDrawables;

    static {
        digitDrawables = new int[]{
                R.drawable.dcw_0,
                R.drawable.dcw_1,
                R.drawable.dcw_2,
                R.drawable.dcw_3,
                R.drawable.dcw_4,
                R.drawable.dcw_5,
                R.drawable.dcw_6,
                R.drawable.dcw_7,
                R.drawable.dcw_8,
                R.drawable.dcw_9
        };
        smallDigitDrawables = new int[]{
                R.drawable.dcw_small_0,
                R.drawable.dcw_small_1,
                R.drawable.dcw_small_2,
                R.drawable.dcw_small_3,
                R.drawable.dcw_small_4,
                R.drawable.dcw_small_5,
                R.drawable.dcw_small_6,
                R.drawable.dcw_small_7,
                R.drawable.dcw_small_8,
                R.drawable.dcw_small_9
        };
    }

    public DigitDrawables() {
        super();
    }

    /**
     * Valid only for 0 to 9; any other index throws ArrayIndexOutOfBoundsException.
     */
    public static int getDigit(int digit) {
        return DigitDrawables.digitDrawables[digit];
    }

    public static int getSmallDigit(int digit) {
        return DigitDrawables.smallDigitDrawables[digit];
    }

    /**
     * Expects Calendar.DAY_OF_WEEK values, SUNDAY (1) to SATURDAY (7).
     */
    public static int getWeekdayDrawable(int weekday) {
        switch(weekday) {
            case Calendar.SUNDAY: {
                return R.drawable.dcw_sunday;
            }
            case Calendar.MONDAY: {
                return R.drawable.dcw_monday;
            }
            case Calendar.TUESDAY: {
                return R.drawable.dcw_tuesday;
            }
            case Calendar.WEDNESDAY: {
                return R.drawable.dcw_wednesday;
            }
            case Calendar.THURSDAY: {
                return R.drawable.dcw_thursday;
            }
            case Calendar.FRIDAY: {
                return R.drawable.dcw_friday;
            }
            case Calendar.SATURDAY: {
                return R.drawable.dcw_saturday;
            }
        }

        // Any value outside 1 to 7 gets -1, which is not a drawable id.
        return -1;
    }

    /**
     * Expects Calendar.MONTH values, which start at 0 for JANUARY, so passing a 1-based month
     * number picks the following month's image.
     */
    public static int getMonthDrawable(int month) {
        switch(month) {
            case Calendar.JANUARY: {
                return R.drawable.dcw_january;
            }
            case Calendar.FEBRUARY: {
                return R.drawable.dcw_february;
            }
            case Calendar.MARCH: {
                return R.drawable.dcw_march;
            }
            case Calendar.APRIL: {
                return R.drawable.dcw_april;
            }
            case Calendar.MAY: {
                return R.drawable.dcw_may;
            }
            case Calendar.JUNE: {
                return R.drawable.dcw_june;
            }
            case Calendar.JULY: {
                return R.drawable.dcw_july;
            }
            case Calendar.AUGUST: {
                return R.drawable.dcw_august;
            }
            case Calendar.SEPTEMBER: {
                return R.drawable.dcw_september;
            }
            case Calendar.OCTOBER: {
                return R.drawable.dcw_october;
            }
            case Calendar.NOVEMBER: {
                return R.drawable.dcw_november;
            }
            case Calendar.DECEMBER: {
                return R.drawable.dcw_december;
            }
        }

        // Values outside 0 to 11 fall through to -1.
        return -1;
    }

    /**
     * Uses the small digit set; for example, value 7 gives small 0 here and small 7 from
     * getLastSmallDigit.
     */
    public static int getLeadingSmallDigit(int value) {
        return DigitDrawables.getSmallDigit(DigitDrawables.leadingDigit(value));
    }

    public static int getLastSmallDigit(int value) {
        return DigitDrawables.getSmallDigit(DigitDrawables.lastDigit(value));
    }

    /**
     * Expects a 12-hour value such as Calendar.HOUR (0 to 11). Hour 0 becomes 12, which draws as 1
     * then 2, while hour 9 draws as 0 then 9. getLeadingDigit has no such substitution and would
     * draw 0 as 00.
     */
    public static int getLeadingHourDigit(int hour) {
        if(hour == 0) {
            hour = 12;
        }

        return DigitDrawables.getDigit(DigitDrawables.leadingDigit(hour));
    }

    public static int getLastHourDigit(int hour) {
        if(hour == 0) {
            hour = 12;
        }

        return DigitDrawables.getDigit(DigitDrawables.lastDigit(hour));
    }

    public static int getLeadingDigit(int value) {
        return DigitDrawables.getDigit(DigitDrawables.leadingDigit(value));
    }

    public static int getLastDigit(int value) {
        return DigitDrawables.getDigit(DigitDrawables.lastDigit(value));
    }

    /**
     * Calendar.AM is 0 and PM is 1; any other value returns 0 rather than the -1 used by the name
     * lookups.
     */
    public static int getAmPmDrawable(int amPm) {
        if(amPm == Calendar.AM) {
            return R.drawable.dcw_am;
        }

        if(amPm == Calendar.PM) {
            return R.drawable.dcw_pm;
        }

        return 0;
    }

    // Single-digit values get a leading zero
    private static int leadingDigit(int value) {
        // Negative values are also below 10, so they return 0 here.
        if(value < 10) {
            return 0;
        }

        // Repeated division keeps the most significant digit: 47 gives 4, and 123 gives 1. A
        // three-digit value is therefore drawn as its first and last digits only.
        while(value >= 10) {
            value /= 10;
        }

        return value;
    }

    private static int lastDigit(int value) {
        // 47 gives 7. A negative value gives a negative remainder, for example -3, which getDigit
        // cannot index.
        return value % 10;
    }
}
