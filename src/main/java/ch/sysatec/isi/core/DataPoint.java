package ch.sysatec.isi.core;

import java.util.HashMap;
import java.util.Map;

public abstract class DataPoint {

    /**
     * One global map keyed by label. The instance written last under a label is the one found.
     * HashMap is not synchronized.
     */
    public static Map<String, DataPoint> dataPointMap = new HashMap<>();

    private final String label;
    private final boolean isOutput;

    protected DataPoint(String label, boolean isOutput) {
        this.label = label;
        this.isOutput = isOutput;
    }


    /**
     * Trigger an update of the specified Value of the DataPoint and store it in the list
     *
     */
    protected void update(boolean isNewValue) {
        if (isNewValue) {
            dataPointMap.put(label, this);
        } else {
            // replace() only acts on an existing key. Callers check the map first, so either
            // branch leaves this instance stored.
            dataPointMap.replace(label, this);
        }

        // Call onNewValue for every registered listener
        DataPointListener.listeners.forEach((listener) -> {
            listener.onNewValue(this);
        });
    }

    /**
     * Method that can be used by the user to find a specific datapoint on the list ( allow to shorten the code)
     *
     *
     */
    public static DataPoint getDataPointOnListFromLabel(String label) {
        if (!dataPointMap.containsKey(label)) {
            return null;
        } else return dataPointMap.get(label);
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isOutput() {
        return this.isOutput;
    }
}
