/*
 * Starts main on its own thread against ModbusWorld and the InfluxServer stub. It then waits until
 * a set point reaches the world and a polled value reaches the database. A second test checks that
 * too few arguments only print the usage.
 */
package ch.sysatec.isi;

import org.junit.jupiter.api.Test;
import stubs.InfluxServer;
import stubs.ModbusWorld;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MinecraftControllerTest {

    @Test
    void startJoinsFieldControlLoopAndLogger() throws Exception {
        ModbusWorld world = new ModbusWorld(ModbusWorld.PORT);
        for (String input : new String[] {"BATT_CHRG_FLOAT=0.35", "GRID_U_FLOAT=800", "CLOCK_FLOAT=1.25"}) {
            world.set(input);
        }
        // Port 0 lets the system pick a free port, which getPort reports for the url.
        InfluxServer influx = new InfluxServer(0, System.getenv("SECRET_TOKEN"));
        String[] args = {"http://localhost:" + influx.getPort(), "org", "grid"};
        // With enough arguments main never returns, so it runs on a daemon thread that does not
        // keep the JVM alive after the test.
        Thread controller = new Thread(() -> {
            try {
                MinecraftController.main(args);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        controller.setDaemon(true);
        controller.start();

        // Charge 0.35 is expected to give coal set point 0.7, as in ControlLoopTest.
        Await.until(() -> Math.abs(Float.parseFloat(world.get("REMOTE_COAL_SP")) - 0.7f) < 1e-4);
        assertEquals("true", world.get("REMOTE_SOLAR_SW"));
        Await.until(() -> influx.points("grid").stream()
                .anyMatch(p -> p.field().equals("GRID_U_FLOAT") && p.value() == 800));
    }

    @Test
    void tooFewArgumentsOnlyPrintTheUsage() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            MinecraftController.main(new String[] {"http://localhost:8086", "org"});
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("Usage: MinecraftController <url> <org> <bucket>"));
    }
}
