/*
 * Stand-in for the Modbus library com.serotonin.modbus4j, which no registry here serves: a small
 * replacement over j2mod with only the members the program calls.
 */
package com.serotonin.modbus4j.locator;

/**
 * Where a value lies on a slave: a coil, or a four-byte IEEE float (data type 8, the only one the
 * program uses) in two holding registers, high word first.
 * @param <T> the type of the value
 */
public class BaseLocator<T> {
    private final int slaveId;
    private final int offset;
    private final boolean coil;

    private BaseLocator(int slaveId, int offset, boolean coil) {
        this.slaveId = slaveId;
        this.offset = offset;
        this.coil = coil;
    }

    public static BaseLocator<Boolean> coilStatus(int slaveId, int offset) {
        return new BaseLocator<>(slaveId, offset, true);
    }

    /**
     * Ignores dataType and always uses a four-byte float, whereas modbus4j decodes by the given
     * data type.
     */
    public static BaseLocator<Number> holdingRegister(int slaveId, int offset, int dataType) {
        return new BaseLocator<>(slaveId, offset, false);
    }

    public int getSlaveId() {
        return slaveId;
    }

    public int getOffset() {
        return offset;
    }

    public boolean isCoil() {
        return coil;
    }
}
