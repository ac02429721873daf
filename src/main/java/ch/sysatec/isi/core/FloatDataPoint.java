/*
 * Keeps a float under a label. Each set stores the value, then passes the point to DataPoint's
 * update, and toString gives the label=value text that listeners and tests compare.
 */
package ch.sysatec.isi.core;

public class FloatDataPoint extends DataPoint {

    private float value;

    public FloatDataPoint(String label, boolean isOutput) {
        super(label, isOutput);
    }

    /**
     * The value is stored before update() runs, so listeners notified there read the new value.
     * A label not yet in the list is added, otherwise it is replaced.
     */
    public void setValue(float value) {
        this.value = value;
        update(DataPoint.getDataPointOnListFromLabel(getLabel()) == null);
    }

    public float getValue() {
        return this.value;
    }

    /**
     * Method from the object Class that is used to print
     *
     * @return The String containing the datapoint value, as "label=value"
     */
    @Override
    public String toString() {
        // The value is printed with Java's float formatting, so 1f gives "P=1.0".
        return super.getLabel() + "=" + this.getValue();
    }
}
