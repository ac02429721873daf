/*
 * Seeds the InfluxServer stub with an hour-old point of measurement Minecraft and one of Other,
 * then switches erasing on. It starts the logger and pushes a clock value. Only the Minecraft
 * point is expected to be gone, with the new point appended after KEEP.
 */
package ch.sysatec.isi.db;

import ch.sysatec.isi.MinecraftController;
import ch.sysatec.isi.core.FloatDataPoint;
import org.junit.jupiter.api.Test;
import stubs.InfluxServer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

class EraseTest {

    @Test
    void eraseDeletesTheEarlierMeasurementBeforeTheFirstPush() throws Exception {
        InfluxServer influx = new InfluxServer(0, System.getenv("SECRET_TOKEN"));
        String url = "http://localhost:" + influx.getPort();
        // Milliseconds an hour ago times 10^6 give the nanosecond timestamps of the line protocol.
        long anHourAgo = (System.currentTimeMillis() - 3_600_000) * 1_000_000;
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url + "/api/v2/write?org=org&bucket=grid"))
                .header("Authorization", "Token " + System.getenv("SECRET_TOKEN"))
                .POST(HttpRequest.BodyPublishers.ofString(
                        "Minecraft OLD=1 " + anHourAgo + "\nOther KEEP=2 " + anHourAgo)).build(),
                HttpResponse.BodyHandlers.discarding());

        // The flag and the connection fields are set before getMySelf, in the same order main
        // uses.
        MinecraftController.ERASE_PREVIOUS_DATA_INB_DB = true;
        DatabaseConnector.url = url;
        DatabaseConnector.org = "org";
        DatabaseConnector.bucket = "grid";
        DatabaseConnector.getMySelf();
        new FloatDataPoint("CLOCK_FLOAT", false).setValue(1.25f);

        // The points are read with no wait, so the test expects the delete and the push to be done
        // when setValue returns.
        List<String> fields = influx.points("grid").stream().map(InfluxServer.Point::field).collect(Collectors.toList());
        assertEquals(List.of("KEEP", "CLOCK_FLOAT"), fields);
    }
}
