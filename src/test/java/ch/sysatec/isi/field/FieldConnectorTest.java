/*
 * Checks the field connector against ModbusWorld. Polled inputs appear as data points and keep
 * being refreshed, output points are written to the world, and inputs or labels without a register
 * are not written.
 */
package ch.sysatec.isi.field;

import ch.sysatec.isi.Await;
import ch.sysatec.isi.core.BooleanDataPoint;
import ch.sysatec.isi.core.FloatDataPoint;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.ModbusWorld;

import static org.junit.jupiter.api.Assertions.assertEquals;

class FieldConnectorTest {
    private static ModbusWorld world;

    @BeforeAll
    static void connect() throws Exception {
        world = new ModbusWorld(ModbusWorld.PORT);
        FieldConnector.getMySelf();
    }

    @Test
    void pollingReadsInputsScaledByRangeAndOffset() throws Exception {
        world.set("GRID_U_FLOAT=800");
        world.set("BATT_P_FLOAT=1500");
        world.set("CLOCK_FLOAT=2.5");
        Await.until(() -> Await.value("GRID_U_FLOAT") == 800f);
        Await.until(() -> Await.value("BATT_P_FLOAT") == 1500f);
        Await.until(() -> Await.value("CLOCK_FLOAT") == 2.5f);
        // Polling goes on after the first values.
        world.set("GRID_U_FLOAT=700");
        Await.until(() -> Await.value("GRID_U_FLOAT") == 700f);
    }

    @Test
    void settingOutputsWritesThemToTheWorld() {
        new FloatDataPoint("REMOTE_FACTORY_SP", true).setValue(0.4f);
        new BooleanDataPoint("WIND_CONNECT_ST", true).setValue(true);
        assertEquals("0.4", world.get("REMOTE_FACTORY_SP"));
        assertEquals("true", world.get("WIND_CONNECT_ST"));
        // An output with a range and offset is written as the raw value that reads back the same.
        new FloatRegister("SCALED_SP", true, 24, 100, -50);
        new FloatDataPoint("SCALED_SP", true).setValue(0f);
        assertEquals("0.5", world.get("IGP_BATTERY_LEVEL"));
    }

    @Test
    void pointsWithoutRegisterAndInputsAreNotWritten() {
        // A label with no register is expected to be skipped without an exception. An input
        // point's value never reaches the world, which keeps 0.0.
        new FloatDataPoint("NO_SUCH_REGISTER", true).setValue(1f);
        new FloatDataPoint("HOME_P_FLOAT", false).setValue(5f);
        assertEquals("0.0", world.get("HOME_P_FLOAT"));
    }
}
