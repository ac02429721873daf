package ch.sysatec.isi.field;

import ch.sysatec.isi.core.DataPoint;
import ch.sysatec.isi.core.DataPointListener;
import ch.sysatec.isi.utils.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;

/** The FieldConnector class implements itself a DataPointListener.
 * It's able to get all the created registers as well as the connexion to the simulator.
 */
public class FieldConnector implements DataPointListener {

    private static FieldConnector mySelf = null;

    /** Private constructor */
    private FieldConnector(){
        // The connection, the register map and the polling timer all exist before this connector
        // subscribes, so polling can start before any update arrives.
        initialize("LocalHost", 1502, "src/main/resources/ModbusMap.csv");
        DataPointListener.subscribeUpdate(this);
    }

    /** Get a type of FieldConnector if the object is not created.
     * @return the FieldConnector.*/
    public static FieldConnector getMySelf(){
        if (mySelf == null)
            mySelf = new FieldConnector();
        return mySelf;
    }

    /** Creates or updates a new register depending on its type.
     * It's based on the fileParser function.
     * It reads the .csv file and scans each of its lines until there is no more.
     * Then, it gets the datapoint type from the csv line and creates
     * the accordingly boolean or float register.
     * @param pathToFile the .csv file path to a Modbus Map file
     */
    public static void createRegister(String pathToFile){
        File mapFile = new File(pathToFile);
        try (BufferedReader csvFile = Utility.fileParser(mapFile.getParent(), mapFile.getName())) {
            // The first line is a header and is discarded.
            csvFile.readLine();
            while (csvFile.ready()) {
                String line = csvFile.readLine();
                // Columns are separated by ';': 0 label, 1 type B or F, 3 "Y" for an output, 4
                // address, 5 range, 6 offset. A short line or a non-numeric number field throws an
                // exception that is not caught here.
                String[] splitLine = line.split(";");

                //Datapoint's name
                String label = splitLine[0];
                //Whether the datapoint is an output
                boolean isOutput = splitLine[3].equals("Y");
                //Address integer of datapoint
                int address = new Integer(splitLine[4]);
                //Range integer of datapoint
                int range = new Integer(splitLine[5]);
                //Offset integer of datapoint
                int offset = new Integer(splitLine[6]);

                // Lines whose type is neither B nor F create no register.
                if (splitLine[1].equals("B")) {
                    //Creates a BooleanRegister
                    BooleanRegister b = new BooleanRegister
                            (label,isOutput,address);
                    b.updateMapOfRegisters(label,address);
                } else if (splitLine[1].equals("F")) {
                    //Creates a FloatRegister
                    FloatRegister f = new FloatRegister
                            (label,isOutput,address,range, offset );
                    f.updateMapOfRegisters(label,address);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Initializes the connection with the Modbus simulator.
     * It generates a new Master and creates different types of datapoints
     * which are the registers for Modbus.
     * @param host the address of the Simulator, localhost in ours
     * @param port the port used by the Modbus
     * @param pathToFile the .csv file path to a Modbus Map file*/
    public void initialize(String host, int port, String pathToFile){
        ModbusAccessor.getMySelf().connect(host, port);
        createRegister(pathToFile);
        startPeriodicalPolling();
    }

    /** This function displays on console the labels and their values.
     * @param label name of the label
     * @param value value of the label*/
    private void pushToField(String label, String value) {
        Utility.pDebug("Field: " + label + " " + value);
    }

    /** Overrides the onNewValue function.
     * Find the entered DataPoint in the register HashMap of Modbus
     * and check the value of the Data Point type and call the appropriate function.
     * Sets the entered Datapoint as a BooleanRegister if it's a boolean
     * or a FloatRegister if it's a float type.
     * @param dp the entered DataPoint*/
    @Override
    public void onNewValue(DataPoint dp){
        // Datapoints without a register in the map are ignored.
        ModbusRegister mR = ModbusRegister.getRegisterFromDatapoint(dp);
        if(mR == null) return;
        //If the register can be written (isOutput)
        //Check the type of it, and call the right register method.
        if(dp.isOutput()) {
            // The register type is chosen by label: only these four labels are treated as boolean.
            // Any other output label is cast to FloatRegister, so a boolean output under another
            // label would throw ClassCastException.
            if (dp.getLabel().equals("REMOTE_SOLAR_SW")
                    || dp.getLabel().equals("REMOTE_WIND_SW")
                    || dp.getLabel().equals("SOLAR_CONNECT_ST")
                    || dp.getLabel().equals("WIND_CONNECT_ST")) {
                //Boolean datapoint
                BooleanRegister br = (BooleanRegister)
                        ModbusRegister.getRegisterFromDatapoint(dp);
                br.write(dp);
            } else {
                //Float datapoint
                FloatRegister fr = (FloatRegister)
                        ModbusRegister.getRegisterFromDatapoint(dp);
                fr.write(dp);
            }
            // Only output points reach the field and this debug trace.
            pushToField(dp.getLabel(), dp.toString());
        }
    }


    /** Uses a Timer to read all registers at a fixed rate.
     * It executes the poll() method every 100 ms.*/
    public void startPeriodicalPolling(){
        Timer pollTimer = new Timer();
        PollTask pollTask = new PollTask();
        // The first poll runs at once, then every 100 ms on the Timer's own thread. With a fixed
        // rate, late runs are caught up in quick succession.
        pollTimer.scheduleAtFixedRate(pollTask, 0, 100);
    }

}
