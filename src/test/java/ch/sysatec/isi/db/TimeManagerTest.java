/*
 * Checks that the timestamp is 0 before any clock value, and that clock 2.5 with one day back
 * lands 60 h after yesterday's UTC midnight.
 */
package ch.sysatec.isi.db;

import org.junit.jupiter.api.Test;

import java.time.LocalDate;
import java.time.ZoneOffset;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TimeManagerTest {

    @Test
    void clockDaysCountFromMidnightUtcDaysBackAndZeroBeforeTheFirstValue() {
        TimeManager timeManager = new TimeManager(1);
        assertEquals(0, timeManager.getNanosForDB());
        timeManager.setTimestamp(2.5f);
        long yesterday = LocalDate.now(ZoneOffset.UTC).minusDays(1).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        assertEquals((yesterday + 60 * 3600) * 1_000_000_000L, timeManager.getNanosForDB());
    }
}
