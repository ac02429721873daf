/*
 * Copies the database url, org and bucket from the command line into DatabaseConnector's static
 * fields and sets the erase flag. It then creates the database and field connector instances and
 * runs one SmartControl forever, sleeping SmartControl.TIME_BETWEEN_UPDATES milliseconds between
 * cycles.
 */
package ch.sysatec.isi;

import ch.sysatec.isi.db.DatabaseConnector;
import ch.sysatec.isi.field.FieldConnector;

/**
 * Starts the controller: the database logger, the field connector and the control loop.
 */
public class MinecraftController {

    /**
     * When true, the data of the measurement is deleted from the database before the first push.
     */
    public static boolean ERASE_PREVIOUS_DATA_INB_DB = false;

    /**
     * @param args the database url, org and bucket, and "erase" to delete the earlier data. The
     *             token is read from the SECRET_TOKEN environment variable.
     */
    public static void main(String[] args) throws InterruptedException {
        if (args.length < 3) {
            System.out.println("Usage: MinecraftController <url> <org> <bucket> [erase]");
            return;
        }
        DatabaseConnector.url = args[0];
        DatabaseConnector.org = args[1];
        DatabaseConnector.bucket = args[2];
        // Erasing is on only when a fourth argument equals "erase" exactly; any other fourth
        // argument is ignored.
        ERASE_PREVIOUS_DATA_INB_DB = args.length > 3 && args[3].equals("erase");

        DatabaseConnector.getMySelf();
        FieldConnector.getMySelf();
        SmartControl smartControl = new SmartControl();
        while (true) {
            // The boolean that run returns is not used here. The loop ends only when the sleep is
            // interrupted, which throws out of main.
            smartControl.run();
            Thread.sleep(SmartControl.TIME_BETWEEN_UPDATES);
        }
    }
}
