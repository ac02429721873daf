package ch.sysatec.isi.field;

import ch.sysatec.isi.core.DataPoint;

import java.util.HashMap;

/** The ModbusRegister handles it as a simple HashMap through which it manages the
 * read and write functions, for booleans and floats.*/
public abstract class ModbusRegister {

    private int address;

    /** Returns the address location of the register.
     * @return the address of the register*/
    public int getAddress(){
        return address;
    }

    /**
     * This map is shared by all registers and keyed by datapoint label, so labels must be unique;
     * a second put with the same label replaces the earlier register.
     */
    private final static HashMap<String,ModbusRegister> mapOfRegisters = new HashMap<>();

    /** Get a ModbusRegister from a datapoint.
     * @param dp the Datapoint, used to find in the hashmap
     * @return the register we have already added to the hashmap
     * or null if there is none.*/
    public static ModbusRegister getRegisterFromDatapoint(DataPoint dp){
        return mapOfRegisters.get(dp.getLabel());
    }

    /**Put the ModbusRegister type element in the HashMap
     * @param label name of the register
     * @param address address of the register*/
    public void updateMapOfRegisters(String label, int address){
        this.address = address;
        mapOfRegisters.put(label, this);
    }

    /** Run the read function on all the ModbusRegisters*/
    public static void poll(){
        // This runs on the Timer thread over the live map. Adding registers during a poll can
        // throw ConcurrentModificationException, so initialize() creates them all first.
        for (ModbusRegister mr : mapOfRegisters.values())
            mr.read();
    }

    /** Reads abstract function*/
    public abstract void read();

    /** Write abstract function
     * @param dp the DataPoint*/
    public abstract void write(DataPoint dp);
}
