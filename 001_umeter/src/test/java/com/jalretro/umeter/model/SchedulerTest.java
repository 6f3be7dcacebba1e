/*
 * The helpers build schedulers relative to the hour the test happens to run in. lastRunAt puts a
 * result into the Settings singleton that needToRun reads, which is why each test clears it
 * afterwards.
 */
package com.jalretro.umeter.model;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Scheduler.needToRun: the slot of the current hour decides, and a result already inside that
 * slot's window means no further run.
 */
class SchedulerTest {

    /** Index of the current hour's slot: 0..3 = 0-9h, 10-15h, 16-19h, 20-23h. */
    private static final int[] SLOT_START = {0, 10, 16, 20};

    /**
     * Must agree with SLOT_START: hour 9 gives slot 0, hour 10 slot 1, hour 19 slot 2 and hour 23
     * slot 3.
     */
    private static int slotNow() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour < 10 ? 0 : hour < 16 ? 1 : hour < 20 ? 2 : 3;
    }

    /** A scheduler with exactly the given slots ticked. */
    private static Scheduler ticked(boolean... slots) {
        Scheduler s = new Scheduler();
        s.setNightMorning(slots[0]);
        s.setMorningAfternoon(slots[1]);
        s.setAfternoonNight(slots[2]);
        s.setNight(slots[3]);
        return s;
    }

    /**
     * Ticks only the current slot when now is true, or only the other three when it is false; at
     * 14h, slot 1 is current, so onlyNow(false) ticks slots 0, 2 and 3.
     */
    private static Scheduler onlyNow(boolean now) {
        boolean[] slots = {!now, !now, !now, !now};
        slots[slotNow()] = now;
        return ticked(slots[0], slots[1], slots[2], slots[3]);
    }

    private static void lastRunAt(long millis) {
        // Only the timestamp matters here.
        TestResults results = new TestResults(true);
        results.setLastTestTimestamp(millis);
        Settings.getSingleton().setLastTestResults(results);
    }

    /**
     * The singleton outlives each test, so a leftover result would change later needToRun calls.
     */
    @AfterEach
    void noResults() {
        Settings.getSingleton().setLastTestResults(null);
    }

    @Test
    void withoutResultsOnlyTheCurrentSlotsBoxDecides() {
        Settings.getSingleton().setLastTestResults(null);
        assertTrue(onlyNow(true).needToRun());
        assertFalse(onlyNow(false).needToRun(), "the other three slots ticked do not count now");
    }

    @Test
    void aRunInsideTheSlotsWindowMeansNoOtherUntilTheNextSlot() {
        lastRunAt(System.currentTimeMillis() - 1000);
        assertFalse(onlyNow(true).needToRun());

        // One minute before the current slot begins, for example 15:59 for slot 2, which lies in
        // the previous slot; for slot 0 the time is 23:59 of the day before.
        Calendar beforeSlot = Calendar.getInstance();
        beforeSlot.set(Calendar.HOUR_OF_DAY, SLOT_START[slotNow()]);
        beforeSlot.set(Calendar.MINUTE, 0);
        beforeSlot.set(Calendar.SECOND, 0);
        beforeSlot.add(Calendar.MINUTE, -1);
        lastRunAt(beforeSlot.getTimeInMillis());
        assertTrue(onlyNow(true).needToRun(), "last run in the slot before");
        assertFalse(onlyNow(false).needToRun(), "due, but its box is not ticked");
    }
}
