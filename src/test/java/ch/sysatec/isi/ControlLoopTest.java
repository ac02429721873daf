/*
 * Runs SmartControl against ModbusWorld through the real field connector. Each test sets world
 * inputs, waits until polling has copied them into data points, runs one cycle and reads the
 * outputs back from the world.
 */
package ch.sysatec.isi;

import ch.sysatec.isi.field.FieldConnector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.ModbusWorld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class ControlLoopTest {
    private static ModbusWorld world;

    @BeforeAll
    static void connect() throws Exception {
        // One world and one connector serve every test in the class, so each test sets the inputs
        // it depends on.
        world = new ModbusWorld(ModbusWorld.PORT);
        FieldConnector.getMySelf();
    }

    /** Sets the world's inputs and waits until they are polled. */
    private static SmartControl polled(float charge, float voltage) throws InterruptedException {
        world.set("BATT_CHRG_FLOAT=" + charge);
        world.set("GRID_U_FLOAT=" + voltage);
        // Polling runs on its own thread, so both values are awaited before a SmartControl reads
        // them.
        Await.until(() -> Await.value("BATT_CHRG_FLOAT") == charge && Await.value("GRID_U_FLOAT") == voltage);
        return new SmartControl();
    }

    private static float output(String label) {
        return Float.parseFloat(world.get(label));
    }

    @Test
    void batteryChargeDrivesTheSetPointsInTheWorld() throws Exception {
        polled(0.35f, 800f).run();
        assertEquals(0.7f, output("REMOTE_COAL_SP"), 1e-4);
        assertEquals(0f, output("REMOTE_FACTORY_SP"));
        assertEquals(0.55f, output("IGP_BATTERY_LEVEL"), 1e-6);
        assertEquals("true", world.get("REMOTE_SOLAR_SW"));
        assertEquals("true", world.get("REMOTE_WIND_SW"));
    }

    @Test
    void gridProtectionCutsAndReconnectsInTheWorld() throws Exception {
        // 900 V lies above the 875 V limit that SmartControlTest checks, so run reports a fault,
        // cuts solar and wind, and drives coal to 0 and factory to 1.
        assertFalse(polled(0.5f, 900f).run());
        assertEquals("false", world.get("SOLAR_CONNECT_ST"));
        assertEquals("false", world.get("WIND_CONNECT_ST"));
        assertEquals(0f, output("REMOTE_COAL_SP"));
        assertEquals(1f, output("REMOTE_FACTORY_SP"));

        // 700 V lies below 750 V, which reconnects solar and wind and drives coal to 1 and factory
        // to 0.
        assertFalse(polled(0.5f, 700f).run());
        assertEquals("true", world.get("SOLAR_CONNECT_ST"));
        assertEquals("true", world.get("WIND_CONNECT_ST"));
        assertEquals(1f, output("REMOTE_COAL_SP"));
        assertEquals(0f, output("REMOTE_FACTORY_SP"));
    }
}
