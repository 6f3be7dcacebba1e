/*
 * Decides whether a scheduled connection test should run now by splitting the local day into four
 * hour windows, each of which can be switched on or off. needToRun reads the last result timestamp
 * from the Settings singleton. It allows a run only when the current window is enabled and no
 * stored run already falls inside that window.
 */
package com.jalretro.umeter.model;

import java.util.Calendar;

public class Scheduler {

    /**
     * Enable flags for the windows 00–09h, 10–15h, 16–19h and 20–23h, in that order; all start
     * false, so needToRun returns false until at least one is set.
     */
    private boolean nightMorning;
    private boolean morningAfternoon;
    private boolean afternoonNight;
    private boolean night;

    /**
     * Checks if the test need to be run based on last test results date.
     *
     * @return true if test needs to be run, false otherwise
     */
    public boolean needToRun() {

        // Stays null when no results are stored, and then only the window flag decides.
        Calendar lastRun = null;
        if (Settings.getSingleton().getLastTestResults() != null) {
            //there are results
            Long resultTime = Settings.getSingleton().getLastTestResults().getLastTestTimestamp();

            lastRun = Calendar.getInstance();
            lastRun.setTimeInMillis(resultTime);
        }

        boolean running;

        // Both bounds keep today's date and the current milliseconds; the hour is filled in below,
        // giving hh:00:00 to hh:59:59.
        Calendar maxDate = Calendar.getInstance();
        maxDate.set(Calendar.MINUTE, 59);
        maxDate.set(Calendar.SECOND, 59);

        Calendar minDate = Calendar.getInstance();
        minDate.set(Calendar.MINUTE, 0);
        minDate.set(Calendar.SECOND, 0);

        int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        if (hourOfDay >= 0 && hourOfDay < 10) {
            //night/morning
            maxDate.set(Calendar.HOUR_OF_DAY, 9);
            minDate.set(Calendar.HOUR_OF_DAY, 0);
            running = nightMorning;
        } else if (hourOfDay >= 10 && hourOfDay < 16) {
            //morning/afternoon
            maxDate.set(Calendar.HOUR_OF_DAY, 15);
            minDate.set(Calendar.HOUR_OF_DAY, 10);
            running = morningAfternoon;
        } else if (hourOfDay >= 16 && hourOfDay < 20) {
            //afternoon/night
            maxDate.set(Calendar.HOUR_OF_DAY, 19);
            minDate.set(Calendar.HOUR_OF_DAY, 16);
            running = afternoonNight;
        } else {
            //night
            maxDate.set(Calendar.HOUR_OF_DAY, 23);
            minDate.set(Calendar.HOUR_OF_DAY, 20);
            running = night;
        }

        if (lastRun != null) {
            // Each compareTo result is negative, zero or positive, so the product is positive only
            // when lastRun lies strictly inside the window. At 11:30 with a run at 08:00 it is 1 *
            // -1 = -1, so the test runs; with a run at 12:00 it is -1 * -1 = 1, so it doesn't. A
            // run on an earlier day falls before minDate and also allows a run.
            return running && minDate.compareTo(lastRun) * lastRun.compareTo(maxDate) <= 0;
        } else {
            return running;
        }
    }

    public boolean isNightMorning() {
        return nightMorning;
    }

    public void setNightMorning(boolean nightMorning) {
        this.nightMorning = nightMorning;
    }

    public boolean isMorningAfternoon() {
        return morningAfternoon;
    }

    public void setMorningAfternoon(boolean morningAfternoon) {
        this.morningAfternoon = morningAfternoon;
    }

    public boolean isAfternoonNight() {
        return afternoonNight;
    }

    public void setAfternoonNight(boolean afternoonNight) {
        this.afternoonNight = afternoonNight;
    }

    public boolean isNight() {
        return night;
    }

    public void setNight(boolean night) {
        this.night = night;
    }
}
