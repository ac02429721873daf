/*
 * Stand-in for the Modbus library com.serotonin.modbus4j, which no registry here serves: a small
 * replacement over j2mod with only the members the program calls.
 */
package com.serotonin.modbus4j.ip;

/** The host and port of a Modbus TCP slave. */
public class IpParameters {
    private String host;
    /**
     * The port is 0 until set, unlike modbus4j, which starts at 502.
     */
    private int port;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
