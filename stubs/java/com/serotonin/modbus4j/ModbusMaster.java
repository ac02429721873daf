/*
 * Stand-in for the Modbus library com.serotonin.modbus4j, which no registry here serves: a small
 * replacement over j2mod with only the members the program calls.
 */
package com.serotonin.modbus4j;

import com.ghgande.j2mod.modbus.Modbus;
import com.ghgande.j2mod.modbus.ModbusException;
import com.ghgande.j2mod.modbus.ModbusSlaveException;
import com.ghgande.j2mod.modbus.facade.ModbusTCPMaster;
import com.ghgande.j2mod.modbus.procimg.Register;
import com.ghgande.j2mod.modbus.procimg.SimpleRegister;
import com.serotonin.modbus4j.exception.ErrorResponseException;
import com.serotonin.modbus4j.exception.ModbusInitException;
import com.serotonin.modbus4j.exception.ModbusTransportException;
import com.serotonin.modbus4j.ip.IpParameters;
import com.serotonin.modbus4j.locator.BaseLocator;

/**
 * A Modbus TCP master. Access is synchronized, as several threads share one master. A request
 * made while not connected first tries to connect.
 */
public class ModbusMaster {
    private final ModbusTCPMaster master;

    ModbusMaster(IpParameters params, boolean keepAlive) {
        master = new ModbusTCPMaster(params.getHost(), params.getPort(), Modbus.DEFAULT_TIMEOUT, !keepAlive);
    }

    public synchronized void init() throws ModbusInitException {
        try {
            master.connect();
        } catch (Exception e) {
            throw new ModbusInitException(e);
        }
    }

    /**
     * @return a Boolean for a coil, a Float for a four-byte float
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getValue(BaseLocator<T> locator)
            throws ModbusTransportException, ErrorResponseException {
        try {
            connectIfNeeded();
            if (locator.isCoil()) {
                return (T) Boolean.valueOf(master.readCoils(locator.getSlaveId(), locator.getOffset(), 1).getBit(0));
            }
            Register[] words = master.readMultipleRegisters(locator.getSlaveId(), locator.getOffset(), 2);
            // This always reads two registers as one float, high word first, whereas modbus4j
            // decodes by the locator's data type.
            return (T) Float.valueOf(Float.intBitsToFloat(words[0].getValue() << 16 | words[1].getValue()));
        } catch (ModbusSlaveException e) {
            throw new ErrorResponseException(e);
        } catch (ModbusException e) {
            throw new ModbusTransportException(e);
        }
    }

    /**
     * @param value a Boolean for a coil, a Number for a four-byte float
     */
    public synchronized <T> void setValue(BaseLocator<T> locator, Object value)
            throws ModbusTransportException, ErrorResponseException {
        try {
            connectIfNeeded();
            if (locator.isCoil()) {
                master.writeCoil(locator.getSlaveId(), locator.getOffset(), (Boolean) value);
                return;
            }
            // Any Number is written as a float, whatever data type the locator was made with,
            // unlike modbus4j.
            int bits = Float.floatToIntBits(((Number) value).floatValue());
            master.writeMultipleRegisters(locator.getSlaveId(), locator.getOffset(), new Register[] {
                    new SimpleRegister(bits >>> 16), new SimpleRegister(bits & 0xFFFF)});
        } catch (ModbusSlaveException e) {
            throw new ErrorResponseException(e);
        } catch (ModbusException e) {
            throw new ModbusTransportException(e);
        }
    }

    private void connectIfNeeded() throws ModbusTransportException {
        if (!master.isConnected()) {
            try {
                master.connect();
            } catch (Exception e) {
                throw new ModbusTransportException(e);
            }
        }
    }
}
