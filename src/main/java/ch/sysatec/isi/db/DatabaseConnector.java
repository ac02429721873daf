package ch.sysatec.isi.db;

import ch.sysatec.isi.MinecraftController;
import ch.sysatec.isi.core.DataPoint;
import ch.sysatec.isi.core.DataPointListener;
import ch.sysatec.isi.core.FloatDataPoint;
import ch.sysatec.isi.utils.Utility;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

/**
 * Singleton that is used to push all logs into a database.
 */
public class DatabaseConnector implements DataPointListener {
    private final Properties properties = new Properties();

    private URL urlForWrite = null;
    private HttpURLConnection con = null;

    private boolean initialized = false;
    private final TimeManager _timeManager = new TimeManager(3);
    private long _timestamp = 0;
    /**
     * Read once, when the class loads.
     */
    public static String token = System.getenv("SECRET_TOKEN");
    /**
     * Adapt those parameters to fit your installation
    */
    public static String url = null;
    public static String org = null;
    public static String bucket = null;
    private static DatabaseConnector mySelf = null;

    /**
     * Private constructor, only called through getMySelf().
     */
    private DatabaseConnector() {
        /*
          This is registering the Class as a listener to the DatapointListener allowing to be notified for every new value
         */
        DataPointListener.subscribeUpdate(this);
    }

    /**
     * Lazy and unsynchronized. The first call also subscribes the instance, so only then are
     * updates received.
     */
    public static DatabaseConnector getMySelf() {
        if (mySelf == null) {

            mySelf = new DatabaseConnector();
        }
        return mySelf;
    }

    public void initialize(String url) {
        try {
            //Defining the url used to PUSH data to the database, doing it only once
            if (urlForWrite == null) {
                // Uses the url parameter, which shadows the static field. The write URL is built
                // once and kept for later calls.
                String fullURL = url + "/api/v2/write?org=" + org + "&bucket=" + bucket;
                Utility.pDebug("URL: " + fullURL);

                urlForWrite = new URL(fullURL);
            }
            initialized = true;
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }

        /**
         * This groups of instruction is used to delete the previous data on the dataBase,
         * when MinecraftController.ERASE_PREVIOUS_DATA_INB_DB is true.
         */
        if(MinecraftController.ERASE_PREVIOUS_DATA_INB_DB){

            /**
             * Establishing connection to the database
             */
            try {
                String fullURL = url + "/api/v2/delete?org=" + org + "&bucket=" + bucket;
                Utility.pDebug("URL: " + fullURL);

                URL urlForDelete = new URL(fullURL);
                // Storing the delete connection in con makes the sendDataToDatabase() call below
                // use it instead of the write URL. That method then resets con, so later sends go
                // to the write URL.
                con = (HttpURLConnection) urlForDelete.openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("Authorization", "Token " + token);
                con.setRequestProperty("Content-Type", "text/plain");
                con.setRequestProperty("Accept", "application/json");
                con.setDoOutput(true);

            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            /**
             * Specification of the data used to filter which data must be suppressed the the data base
             */
            String data = "{\n";
            data += "\"start\": \"2000-01-01T00:00:00Z\",\n";
            data += "\"stop\": \"" + java.time.Instant.now() + "\",\n";
            data += "\"predicate\": \"_measurement=\\\"Minecraft\\\"\"\n";
            data += "}";

            Utility.pDebug(data);

            sendDataToDatabase(data);
        }
    }

    /**
     * @param dp this method gets a points of data and generates a String respecting the line protocol to
     *           be pushed in the DataBase
     */
    private void pushToDatabase(DataPoint dp) {

        // Initialization is lazy. A null url yields "null/api/...", which has no protocol; new URL
        // throws MalformedURLException, which surfaces here as a RuntimeException.
        if(!initialized) initialize(url);

        String data = "Minecraft ";     // Mandatory String providing the _measurement section of the database (the equivalent of a table in a classic SQL)
        // Line format: "Minecraft <label>=<value> <timestamp in nanoseconds>"
        data += dp.toString();
        // The timestamp is the one derived from the most recent clock update.
        data += " " + _timestamp;

        sendDataToDatabase(data);
    }

    /**
     * This method establishes a connection to the data base (given by the url) and sends the data to the database
     * @param data the string to send to the database
     */
    private void sendDataToDatabase(String data)  {
        try {
            // A new connection is opened per request and dropped afterwards, because an
            // HttpURLConnection cannot be reused for another request.
            if (con == null) {
                con = (HttpURLConnection) urlForWrite.openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("Authorization", "Token " + token);
                con.setRequestProperty("Content-Type", "application/json");
                con.setDoOutput(true);
            }
            OutputStreamWriter writer = new OutputStreamWriter(con.getOutputStream());

            writer.write(data);
            writer.flush();

            int respondCode = con.getResponseCode();
            // The InfluxDB v2 write and delete endpoints answer 204 on success. Other codes are
            // only printed; the data is not resent.
            if (respondCode != 204) {
                System.out.println("Error: " + respondCode + ", Data: " + data);
            }
            else {
                Utility.pDebug(data + " -> Database");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            con.disconnect();
            con = null;
        }
    }

    /**
     * Called on every update of a datapoint; updates the timestamp from the clock and pushes the datapoint
     * to the database once a timestamp is known.
     * @param dp the new datapoint
     */
    @Override
    public void onNewValue(DataPoint dp) {
        // The timestamp is updated before pushing, so the clock point is stored with its own new
        // time.
        if (dp.getLabel().equals("CLOCK_FLOAT")) {
            FloatDataPoint fdp = (FloatDataPoint) dp;
            _timeManager.setTimestamp(fdp.getValue());
            _timestamp = _timeManager.getNanosForDB();
        }
        // Updates are dropped until a first clock value gives a nonzero timestamp. Each push is an
        // HTTP request made inside the caller's setValue().
        if (_timestamp != 0) {
            pushToDatabase(dp);
        }
    }
}
