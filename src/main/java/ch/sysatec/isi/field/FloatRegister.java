package ch.sysatec.isi.field;

import ch.sysatec.isi.core.DataPoint;
import ch.sysatec.isi.core.FloatDataPoint;

/** The FloatRegister class inherits from the ModbusRegister class.
 * It handles float type datapoints.*/
public class FloatRegister extends ModbusRegister{

    private Float value;

    private FloatDataPoint fdp;

    private int range;
    private int offset;

    /** The constructor initialises a FloatDataPoint and calls a function
     * to update the ModbusRegister's HashMap.
     * @param label the name of the FloatDataPoint
     * @param isOutput indicates whether the datapoint is an output
     * @param address location of the register
     * @param range range of the datapoint
     * @param offset offset of the datapoint
     */
    public FloatRegister(String label, boolean isOutput,
                         int address, int range, int offset){
        this.fdp = new FloatDataPoint(label,isOutput);
        updateMapOfRegisters(label,address);
        this.range = range;
        this.offset = offset;
    }

    /** Overrides the read() abstract function and implements its own.
     * In this function it reads the value of the register, scales it
     * with the range and offset and sets it on the datapoint.*/
    @Override
    public void read() {
        // Output points are written by the application, so polling never overwrites them.
        if(fdp.isOutput()){
            return;
        }
        Float value = ModbusAccessor.getMySelf().
                readFloat(getAddress());
        // The field value is raw * range + offset. For example, raw 0.5 with range 1000 and offset
        // -500 gives 0.
        value = value * range;
        value = value + offset;
        fdp.setValue(value);
    }

    /** Overrides the write() abstract function.
     * In this function, it calls the writeFloat()
     * function and provides it with the getAddress() variable in parameters
     * and the entering DataPoint translated to a float.
     * @param dp the DataPoint*/
    @Override
    public void write(DataPoint dp) {
        // The passed datapoint replaces the held one; it must be a FloatDataPoint or the cast
        // throws ClassCastException.
        this.fdp = (FloatDataPoint) dp;
        this.value = fdp.getValue();
        // The field value is sent as the raw value (value - offset) / range, the inverse of read().
        ModbusAccessor.getMySelf()
                .writeFloat(getAddress(),(fdp.getValue() - offset) / range);

    }
}
