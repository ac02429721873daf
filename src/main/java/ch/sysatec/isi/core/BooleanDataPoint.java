package ch.sysatec.isi.core;

public class BooleanDataPoint extends DataPoint {

    private boolean value;

    public BooleanDataPoint(String label, boolean isOutput) {
        super(label, isOutput);
    }

    /**
     * The value is stored before update() runs, so listeners notified there read the new value.
     */
    public void setValue(boolean value) {
        this.value = value;

        // Check if this Data Point is in the List
        if (DataPoint.getDataPointOnListFromLabel(getLabel()) == null) {
            // Do not exist, we create and add
            update(true);

        } else {
            // Exist we replace and update
            update(false);
        }
    }

    public boolean getValue() {
        return this.value;
    }

    /**
     * Method from the object Class that is used to print
     *
     * @return The String containing the datapoint value
     */
    @Override
    public String toString() {
        String s = super.getLabel();
        s += "=";
        // Produces the "label=1" or "label=0" field that DatabaseConnector appends to its line.
        s += this.getValue() ? "1" : "0";
        return s;
    }
}
