/*
 * Drives SmartControl without Modbus. Inputs are written straight into the shared DataPoint list
 * and outputs are read from it. Each test pins the inputs, then checks set points, printed day
 * lines and the grid check across successive run calls.
 */
package ch.sysatec.isi;

import ch.sysatec.isi.core.DataPoint;
import ch.sysatec.isi.core.FloatDataPoint;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The control rules alone: the inputs are set as data points, as polling would set them. */
class SmartControlTest {

    /** Updates the point a SmartControl reads, as a poll does, or creates it. */
    private static void input(String label, float value) {
        // An existing point is cast to FloatDataPoint and updated. A missing one is created, and
        // setValue enters it in the list.
        DataPoint dp = DataPoint.getDataPointOnListFromLabel(label);
        (dp == null ? new FloatDataPoint(label, false) : (FloatDataPoint) dp).setValue(value);
    }

    /** Sets all inputs to a fine grid with no solar and wind power. */
    private static SmartControl control(float charge) {
        // Earlier tests leave their inputs in the shared list, so these are zeroed. 800 V lies
        // inside the 775–850 V band that counts as fine.
        for (String label : new String[] {"CLOCK_FLOAT", "BATT_P_FLOAT", "COAL_AMOUNT", "SOLAR_P_FLOAT", "WIND_P_FLOAT"}) {
            input(label, 0f);
        }
        input("BATT_CHRG_FLOAT", charge);
        input("GRID_U_FLOAT", 800f);
        return new SmartControl();
    }

    private static void assertSetPoints(float coal, float factory) {
        assertEquals(coal, Await.value("REMOTE_COAL_SP"), 1e-5, "coal");
        assertEquals(factory, Await.value("REMOTE_FACTORY_SP"), 1e-5, "factory");
    }

    @Test
    void formulasAreClampedToZeroAndOne() {
        // The expected ends: charge 0.25 gives coal 1 and factory 0, and 0.8 gives coal 0.175 and
        // factory 1.
        control(0.25f).run();
        assertSetPoints(1f, 0f);
        control(0.8f).run();
        assertSetPoints(0.175f, 1f);
    }

    @Test
    void setPointsRampAcrossCycles() {
        SmartControl control = control(0.75f);
        control.run();
        // Between these two cycles the expected coal rises 0.02, from 0.18 to 0.2, and the factory
        // falls 0.01, from 1 to 0.99.
        assertSetPoints(0.2f - 0.02f, 1f);
        input("BATT_CHRG_FLOAT", 0.45f);
        control.run();
        assertSetPoints(0.2f, 0.99f);
        // With 500 W of solar and wind, coal keeps its value and above 0.6 keeps falling.
        input("SOLAR_P_FLOAT", 500f);
        input("BATT_CHRG_FLOAT", 0.5f);
        control.run();
        assertSetPoints(0.2f, 0.985f);
        input("BATT_CHRG_FLOAT", 0.65f);
        control.run();
        // Two runs at 0.65 take the expected coal from 0.2 to 0.18 and the factory from 0.985 to
        // 0.5.
        control.run();
        assertSetPoints(0.18f, 0.5f);
    }

    @Test
    void gameDaysAreCountedOncePerMidnightAndRestartWithNewCoal() {
        SmartControl control = control(0.5f);
        // Expected: 1.01, 1.015 and 1.99 all print Day 2, and 2.01 prints Day 3 once. At 2.5 the
        // coal amount changing from 0 to 2 restarts the count at Day 1.
        float[] clocks = {1.01f, 1.015f, 1.99f, 2.01f, 2.5f};
        String[] days = {"Day 2 ", "Day 2 ", "Day 2 ", "Day 3 ", "Day 1 "};
        PrintStream out = System.out;
        try {
            for (int i = 0; i < clocks.length; i++) {
                input("CLOCK_FLOAT", clocks[i]);
                if (i == 4) {
                    input("COAL_AMOUNT", 2f);
                }
                ByteArrayOutputStream printed = new ByteArrayOutputStream();
                System.setOut(new PrintStream(printed));
                control.run();
                // Every expected line is exactly one line ending in the charge note, as 0.5 stays
                // below 0.55.
                assertEquals(days[i] + "- BattChrg < 0.55f", printed.toString().trim(), "clock " + clocks[i]);
            }
        } finally {
            System.setOut(out);
        }
    }

    @Test
    void gridVoltageThresholdsOverrideTheSetPoints() {
        SmartControl control = control(0.65f);
        // voltage, grid fine, coal, factory, solar and wind connected (-1 when unchanged)
        float[][] cases = {
            {850f, 1, 0.19f, 0.5f, -1},
            {775f, 1, 0.19f, 0.5f, -1},
            {875f, 0, 0f, 0.5f, 0},
            {875.5f, 0, 0f, 1f, 0},
            {750f, 0, 1f, 0.5f, 1},
            {749.5f, 0, 1f, 0f, 1},
        };
        // 850 and 775 V still count as fine. At 875 and 750 V run reports a fault and coal is
        // forced, but only beyond them, at 875.5 and 749.5 V, does the factory go to 1 or 0.
        for (float[] c : cases) {
            input("GRID_U_FLOAT", c[0]);
            assertEquals(c[1] == 1, control.run(), "fine at " + c[0]);
            assertSetPoints(c[2], c[3]);
            if (c[4] >= 0) {
                for (String label : new String[] {"SOLAR_CONNECT_ST", "WIND_CONNECT_ST"}) {
                    // A true BooleanDataPoint is expected to print 1, and a false one 0.
                    assertEquals(label + (c[4] == 1 ? "=1" : "=0"),
                            DataPoint.getDataPointOnListFromLabel(label).toString());
                }
            }
        }
    }
}
