/*
 * Polls a condition every 20 ms until it holds and fails the test after 10 s. It also reads float
 * data points by label, so tests can wait on values that other threads set.
 */
package ch.sysatec.isi;

import ch.sysatec.isi.core.DataPoint;
import ch.sysatec.isi.core.FloatDataPoint;

import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.fail;

/** Waits for what the poll timer and the stand-ins do on their own threads. */
public final class Await {

    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws, so the loop stops here.
                fail("not reached within 10 s");
            }
            Thread.sleep(20);
        }
    }

    /** @return the value of a float data point, NaN while it is not in the map */
    public static float value(String label) {
        DataPoint dp = DataPoint.getDataPointOnListFromLabel(label);
        // A point under this label that is not a FloatDataPoint throws ClassCastException.
        return dp == null ? Float.NaN : ((FloatDataPoint) dp).getValue();
    }
}
