/*
 * Uses one listener to check three things: each setValue notifies with the new value, the last
 * point set under a label replaces the earlier one in the list, and an unknown label gives null.
 */
package ch.sysatec.isi.core;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

class DataPointTest {

    @Test
    void theLastPointSetUnderALabelIsStoredAndEveryListenerSeesItsNewValue() {
        List<String> seen = new ArrayList<>();
        DataPointListener.subscribeUpdate(dp -> seen.add(dp.toString()));

        new FloatDataPoint("P", false).setValue(1f);
        FloatDataPoint second = new FloatDataPoint("P", true);
        second.setValue(2f);
        new BooleanDataPoint("B", true).setValue(true);

        assertSame(second, DataPoint.getDataPointOnListFromLabel("P"));
        assertNull(DataPoint.getDataPointOnListFromLabel("UNKNOWN"));
        // Both P values appear in order, and a true boolean prints as 1.
        assertEquals(List.of("P=1.0", "P=2.0", "B=1"), seen);
    }
}
