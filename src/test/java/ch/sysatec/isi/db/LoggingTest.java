/*
 * Checks the database logger across a dropped connection. An update made before any clock value
 * pushes nothing. The polled clock 1.25 then sets the timestamp, and once the stub takes the same
 * port, the voltage and a boolean are expected there, stamped 30 h after day 0, three UTC days
 * back.
 */
package ch.sysatec.isi.db;

import ch.sysatec.isi.Await;
import ch.sysatec.isi.core.BooleanDataPoint;
import ch.sysatec.isi.core.FloatDataPoint;
import ch.sysatec.isi.field.FieldConnector;
import org.junit.jupiter.api.Test;
import stubs.InfluxServer;
import stubs.ModbusWorld;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LoggingTest {

    @Test
    void updatesArePushedWithTheGameClockTimeOnceItIsKnown() throws Exception {
        // The database first drops the connection without an answer, then comes back.
        ServerSocket down = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // The socket on a free loopback port accepts one connection and closes it without
        // answering. Try-with-resources also closes the server socket, which frees the port.
        AtomicBoolean dropped = new AtomicBoolean();
        Thread dropper = new Thread(() -> {
            try (down; Socket s = down.accept()) {
                dropped.set(true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        dropper.start();
        DatabaseConnector.url = "http://localhost:" + down.getLocalPort();
        DatabaseConnector.org = "org";
        DatabaseConnector.bucket = "grid";
        DatabaseConnector.getMySelf();

        new FloatDataPoint("GRID_U_FLOAT", false).setValue(1f);
        // This is checked right after setValue, while the dropper still waits for its one
        // connection.
        assertFalse(dropped.get(), "nothing is pushed before the first clock value");

        ModbusWorld world = new ModbusWorld(ModbusWorld.PORT);
        world.set("CLOCK_FLOAT=1.25");
        world.set("GRID_U_FLOAT=800");
        FieldConnector.getMySelf();
        // join returns once the drop has happened and the port is free, so InfluxServer can bind
        // to it.
        dropper.join();
        InfluxServer influx = new InfluxServer(down.getLocalPort(), System.getenv("SECRET_TOKEN"));
        Await.until(() -> influx.points("grid").stream().anyMatch(p -> p.field().equals("GRID_U_FLOAT")));
        new BooleanDataPoint("REMOTE_SOLAR_SW", true).setValue(true);

        long dayZero = LocalDate.now(ZoneOffset.UTC).minusDays(3).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        // Clock 1.25 days is 30 h after day 0, converted to nanoseconds.
        long expected = (dayZero + 30 * 3600) * 1_000_000_000L;
        InfluxServer.Point grid = influx.points("grid").stream()
                .filter(p -> p.field().equals("GRID_U_FLOAT")).findFirst().orElseThrow();
        assertEquals(new InfluxServer.Point("Minecraft", "GRID_U_FLOAT", 800, expected), grid);
        // The boolean is stored as value 1 with the same timestamp, since the clock has not
        // changed.
        assertTrue(influx.points("grid").contains(new InfluxServer.Point("Minecraft", "REMOTE_SOLAR_SW", 1, expected)));
    }
}
