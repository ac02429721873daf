/*
 * Stand-in for the Modbus library com.serotonin.modbus4j, which no registry here serves: a small
 * replacement over j2mod with only the members the program calls.
 */
package com.serotonin.modbus4j;

import com.serotonin.modbus4j.ip.IpParameters;

/** Creates Modbus masters. */
public class ModbusFactory {

    /**
     * @param params the host and port of the slave
     * @param keepAlive true to keep the TCP connection open between requests
     * @return a master, not yet connected
     */
    public ModbusMaster createTcpMaster(IpParameters params, boolean keepAlive) {
        return new ModbusMaster(params, keepAlive);
    }
}
