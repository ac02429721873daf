/*
 * Converts a game clock counted in days into nanoseconds since the epoch. The constructor fixes
 * day 0 once from today's UTC date, setTimestamp adds the clock's days to it, and getNanosForDB
 * returns the last result.
 */
package ch.sysatec.isi.db;

import java.time.LocalDate;
import java.time.ZoneOffset;

/**
 * Turns the game clock, which counts game days, into a timestamp for the database. Game day 0 is
 * placed at midnight UTC some days before the day the program started.
 */
public class TimeManager {
    /**
     * Nanoseconds in one day, 86,400 s × 10^9, kept as a double so the float clock is widened
     * before the product.
     */
    private static final double NANOS_PER_DAY = 86_400_000_000_000d;

    private final long dayZeroNanos;
    private long nanosForDB = 0;

    /**
     * @param daysBack how many days before the start day game day 0 is placed
     */
    public TimeManager(int daysBack) {
        long dayZeroSeconds = LocalDate.now(ZoneOffset.UTC).minusDays(daysBack)
                .atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        dayZeroNanos = dayZeroSeconds * 1_000_000_000L;
    }

    /**
     * @param clock the game clock in days, its fraction being the time of day
     */
    public void setTimestamp(float clock) {
        // With daysBack 1, clock 2.5 gives yesterday's midnight plus 60 h. The clock is a float,
        // so near day 1000 its step is 2^-14 day, about 5 s.
        nanosForDB = dayZeroNanos + Math.round(clock * NANOS_PER_DAY);
    }

    /**
     * @return the timestamp of the last clock value in nanoseconds since the epoch, 0 before the
     * first one
     */
    public long getNanosForDB() {
        return nanosForDB;
    }
}
