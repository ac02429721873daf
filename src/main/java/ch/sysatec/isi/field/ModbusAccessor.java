package ch.sysatec.isi.field;

import com.serotonin.modbus4j.ModbusFactory;
import com.serotonin.modbus4j.ModbusMaster;
import com.serotonin.modbus4j.exception.ErrorResponseException;
import com.serotonin.modbus4j.exception.ModbusInitException;
import com.serotonin.modbus4j.exception.ModbusTransportException;
import com.serotonin.modbus4j.ip.IpParameters;
import com.serotonin.modbus4j.locator.BaseLocator;

/**The ModbusAccessor is responsible to directly initialize a Modbus master connection
 * with the slave simulator. It's the ultimate bridge between the Java application
 * and the Modbus slave simulator.*/
public class ModbusAccessor {

    private static ModbusAccessor mySelf = null;
    private ModbusMaster master = null;

    /** Private constructor*/
    private ModbusAccessor(){}

    /** Get a type of ModbusAccessor if the object is not created.
     * @return a type of ModbusAccessor*/
    public static ModbusAccessor getMySelf(){
        if (mySelf == null)
            mySelf = new ModbusAccessor();
        return mySelf;
    }

    /**Connect to the Modbus master and initializing it */
    public void connect(String ipAddress, int port){
        //Factory for creating various modbus masters.
        // It manages shared ThreadPools and shared Timers.
        ModbusFactory modbusFactory = new ModbusFactory();
        //The IP parameters are set to the one corresponding
        //to the Modbus slave simulator connection.
        IpParameters ipParameters = new IpParameters();
        ipParameters.setHost(ipAddress);
        ipParameters.setPort(port);
        // Passing true keeps the TCP connection open between requests.
        master = modbusFactory.createTcpMaster(ipParameters,true);
        //Attempts to initialize a connection to the slave.
        //Throws a ModbusInitException upon error.
        try {
            // An init failure is only printed, and connect() returns normally either way.
            master.init();
        } catch (ModbusInitException e) {
            e.printStackTrace();
        }
    }

    /** Writes a boolean in the designated location of the register
     * @param register where the data has to be stored.
     * @param value the value of the boolean */
    public void writeBoolean(int register, boolean value){
        try {
            //Writes a Boolean type in the output
            master.setValue(BaseLocator.coilStatus(1,register), value);
        } catch (ModbusTransportException e) {
            e.printStackTrace();
        } catch (ErrorResponseException e) {
            e.printStackTrace();
        }
    }

    /** Writes a float in the designated location of the register
     * @param register where the data has to be stored.
     * @param value the value of the float */
    public void writeFloat(int register, float value){
        try {
            //Writes a float type in the output of the modbus
            //data type 8 is a four-byte float
            master.setValue
                    (BaseLocator.holdingRegister(1,register, 8), value);
        } catch (ModbusTransportException e) {
            e.printStackTrace();
        } catch (ErrorResponseException e) {
            e.printStackTrace();
        }
    }

    /** Read a Boolean value on the Modbus simulator, at the
     * specified register address.
     * @param register The unique address of the Boolean register, to be read.
     * @return Returns the boolean value corresponding to the register.*/
    public boolean readBoolean(int register){
        try {
            //Gets the value of the register @ address  offset
            return master.getValue(BaseLocator.coilStatus(1, register));
        } catch (ModbusTransportException e) {
            e.printStackTrace();
        } catch (ErrorResponseException e) {
            e.printStackTrace();
        }
        // After a failure is printed, false is returned, so a failed read looks the same as a real
        // false.
        return false;
    }

    /** Read a Float value on the Modbus simulator,
     * at the specified register address.
     * @param register The unique address of the Float register to be read.
     * @return Returns the float value corresponding to the register. */
    public float readFloat(int register){
        try {
            //Gets the value of the register @ address  offset
            //data type 8 is a four-byte float
            return (Float) master.getValue(BaseLocator.holdingRegister(1, register, 8));
        } catch (ModbusTransportException e) {
            e.printStackTrace();
        } catch (ErrorResponseException e) {
            e.printStackTrace();
        }
        // After a failure is printed, 0 is returned, so a failed read looks the same as a real
        // zero.
        return 0;
    }
}
