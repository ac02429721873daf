package ch.sysatec.isi.field;

import ch.sysatec.isi.core.BooleanDataPoint;
import ch.sysatec.isi.core.DataPoint;

/** The BooleanRegister class inherits from the ModbusRegister class.
 * It generates a BooleanDataPoint which is boolean type (0 or 1).*/
public class BooleanRegister extends ModbusRegister {
    private boolean value;

    private BooleanDataPoint bdp;

    /** The constructor initialises a BooleanDataPoint and calls a function
     * to update the ModbusRegister's HashMap.
     * @param label the name of the BooleanDataPoint
     * @param isOutput indicates whether the datapoint is an output
     * @param address location of the register*/
    public BooleanRegister(String label, boolean isOutput, int address) {
        this.bdp = new BooleanDataPoint(label, isOutput);
        updateMapOfRegisters(label, address);
    }

    /** Overrides the read() abstract function and implements its own.
     * In this function it calls the readBoolean() function
     * and provides it with the getAddress() variable in parameters.*/
    @Override
    public void read() {
        // Output points are driven only from the application side, so polling skips them and never
        // overwrites a value set through write().
        if (bdp.isOutput()){
            return;
        }
        bdp.setValue(ModbusAccessor.getMySelf().
                readBoolean(getAddress()));
    }

    /** Overrides the write() abstract function.
     * In this function, it calls the writeBoolean()
     * function and provides it with the getAddress() variable in parameters
     * and the value of the entering DataPoint as a boolean.
     * @param dp the entering Data Point */
    @Override
    public void write(DataPoint dp) {
        // The passed datapoint replaces the held one; it must be a BooleanDataPoint or the cast
        // throws ClassCastException.
        this.bdp = (BooleanDataPoint) dp;
        this.value = bdp.getValue();
        ModbusAccessor.getMySelf()
                .writeBoolean(getAddress(), bdp.getValue());
    }
}
