/*
 * Stand-in for the game world, a game's server that is not rebuilt here: a Modbus TCP server on
 * localhost, unit 1, over j2mod, holding one register per line of ModbusMap.csv (a coil for type
 * B, two holding registers with a four-byte float, high word first, for type F).
 */
package stubs;

import ch.sysatec.isi.utils.Utility;
import com.ghgande.j2mod.modbus.procimg.SimpleDigitalOut;
import com.ghgande.j2mod.modbus.procimg.SimpleProcessImage;
import com.ghgande.j2mod.modbus.procimg.SimpleRegister;
import com.ghgande.j2mod.modbus.slave.ModbusSlave;
import com.ghgande.j2mod.modbus.slave.ModbusSlaveFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values are given and shown in the unit the program reads: a float register stores
 * (value - offset) / range.
 */
public class ModbusWorld {
    public static final int PORT = 1502;

    /** The columns of each line of the map, by label. */
    private final Map<String, String[]> columns = new LinkedHashMap<>();
    private final SimpleProcessImage image = new SimpleProcessImage(1);

    public ModbusWorld(int port) throws Exception {
        BufferedReader csv = Utility.fileParser(null, "ModbusMap.csv");
        csv.readLine();
        for (String line = csv.readLine(); line != null; line = csv.readLine()) {
            String[] c = line.split(";");
            columns.put(c[0], c);
            int address = Integer.parseInt(c[4]);
            if (c[1].equals("B")) {
                image.addDigitalOut(address, new SimpleDigitalOut());
            } else {
                image.addRegister(address, new SimpleRegister(0));
                image.addRegister(address + 1, new SimpleRegister(0));
            }
        }
        ModbusSlave slave = ModbusSlaveFactory.createTCPSlave(InetAddress.getLoopbackAddress(), port, 5, false);
        slave.addProcessImage(1, image);
        slave.open();
    }

    /**
     * @param assignment "LABEL=value"
     */
    public void set(String assignment) {
        String[] pair = assignment.trim().split("=", 2);
        String[] c = columns.get(pair[0]);
        if (c == null || pair.length < 2) {
            throw new IllegalArgumentException("Not LABEL=value with a label of the map: " + assignment);
        }
        int address = Integer.parseInt(c[4]);
        if (c[1].equals("B")) {
            image.getDigitalOut(address).set(Boolean.parseBoolean(pair[1]));
        } else {
            float raw = (Float.parseFloat(pair[1]) - Integer.parseInt(c[6])) / Integer.parseInt(c[5]);
            int bits = Float.floatToIntBits(raw);
            image.getRegister(address).setValue(bits >>> 16);
            image.getRegister(address + 1).setValue(bits & 0xFFFF);
        }
    }

    public String get(String label) {
        String[] c = columns.get(label);
        int address = Integer.parseInt(c[4]);
        if (c[1].equals("B")) {
            return String.valueOf(image.getDigitalOut(address).isSet());
        }
        int bits = image.getRegister(address).getValue() << 16 | image.getRegister(address + 1).getValue();
        return String.valueOf(Float.intBitsToFloat(bits) * Integer.parseInt(c[5]) + Integer.parseInt(c[6]));
    }

    /**
     * @param args initial values, "LABEL=value"; more such lines are read from standard input
     */
    public static void main(String[] args) throws Exception {
        ModbusWorld world = new ModbusWorld(PORT);
        for (String arg : args) {
            world.set(arg);
        }
        Thread input = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            try {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    try {
                        world.set(line);
                    } catch (IllegalArgumentException e) {
                        System.out.println(e.getMessage());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        input.setDaemon(true);
        input.start();
        System.out.println("Game world on localhost:" + PORT);

        // Prints each output whose value changed since the last look.
        Map<String, String> shown = new HashMap<>();
        while (true) {
            for (String[] c : world.columns.values()) {
                if (c[3].equals("Y")) {
                    String value = world.get(c[0]);
                    String before = shown.put(c[0], value);
                    if (before != null && !before.equals(value)) {
                        System.out.println(c[0] + "=" + value);
                    }
                }
            }
            Thread.sleep(100);
        }
    }
}
