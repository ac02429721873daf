package ch.sysatec.isi.db;

import ch.sysatec.isi.Await;
import ch.sysatec.isi.core.BooleanDataPoint;
import ch.sysatec.isi.core.FloatDataPoint;
import ch.sysatec.isi.field.FieldConnector;
import org.junit.jupiter.api.Test;
import stubs.InfluxServer;
import stubs.ModbusWorld;

import java.time.LocalDate;
import java.time.ZoneOffset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LoggingTest {

    @Test
    void updatesArePushedWithTheGameClockTimeOnceItIsKnown() throws Exception {
        InfluxServer influx = new InfluxServer(0, System.getenv("SECRET_TOKEN"));
        DatabaseConnector.url = "http://localhost:" + influx.getPort();
        DatabaseConnector.org = "org";
        DatabaseConnector.bucket = "grid";
        DatabaseConnector.getMySelf();

        new FloatDataPoint("GRID_U_FLOAT", false).setValue(1f);
        assertTrue(influx.points("grid").isEmpty(), "nothing is pushed before the first clock value");

        ModbusWorld world = new ModbusWorld(ModbusWorld.PORT);
        world.set("CLOCK_FLOAT=1.25");
        world.set("GRID_U_FLOAT=800");
        FieldConnector.getMySelf();
        Await.until(() -> influx.points("grid").stream().anyMatch(p -> p.field().equals("GRID_U_FLOAT")));
        new BooleanDataPoint("REMOTE_SOLAR_SW", true).setValue(true);

        long dayZero = LocalDate.now(ZoneOffset.UTC).minusDays(3).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        long expected = (dayZero + 30 * 3600) * 1_000_000_000L;
        InfluxServer.Point grid = influx.points("grid").stream()
                .filter(p -> p.field().equals("GRID_U_FLOAT")).findFirst().orElseThrow();
        assertEquals(new InfluxServer.Point("Minecraft", "GRID_U_FLOAT", 800, expected), grid);
        assertTrue(influx.points("grid").contains(new InfluxServer.Point("Minecraft", "REMOTE_SOLAR_SW", 1, expected)));
    }
}
