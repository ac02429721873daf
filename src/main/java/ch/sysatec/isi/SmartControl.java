package ch.sysatec.isi;

import ch.sysatec.isi.core.BooleanDataPoint;
import ch.sysatec.isi.core.DataPoint;
import ch.sysatec.isi.core.FloatDataPoint;

/**
 * Regulates the grid by setting the coal power plant and factory set points
 * from the battery level and the grid voltage.
 */

public class SmartControl {
    /**
     * Together with the tolerance this gives two inner thresholds, 775 V and 850 V, used by
     * checkIfGridIsFine().
     */
    private static final float GRID_VOLTAGE_MIN = 750F;         // Minimum nominal voltage of the grid 750V
    private static final float GRID_VOLTAGE_MAX = 875F;         // Maximum nominal voltage of the grid 875V
    private static final float GRID_VOLTAGE_TOLERANCE = 25F;    // Tolerance in voltage to not disconnect the factory just at the limit   
    public static final long TIME_BETWEEN_UPDATES = 100L;          // Time between updates

    private float spCoal = 0f;
    private float spFactory = 0f;                        //Demand a set point of 0 to the factory.
    private FloatDataPoint clock;
    private FloatDataPoint battChrg;
    private FloatDataPoint battPwrIn;
    private FloatDataPoint remoteCoalSp;
    private FloatDataPoint remoteFactorySp;
    private FloatDataPoint coalAmount;
    private FloatDataPoint gridVoltage;

    private float igpBatteryLevel = 0f;
    private int day = 1;                                 // Day of the game
    private boolean dayChanged = false;                       // Flag to avoid counting the day multiple times
    private float previousCoalAmount = 0f;

    final float kpiFactory = 0.1f;
    final float kpiCoal = 0.1f;

    /**
     * Blocks the constructor, polling every 20 ms, until all seven labels are in the data point
     * map. An interrupt is only printed and polling goes on.
     */
    private void defineDataPoints() {
        do {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            clock = (FloatDataPoint) DataPoint.getDataPointOnListFromLabel("CLOCK_FLOAT");
            battChrg = (FloatDataPoint) DataPoint.getDataPointOnListFromLabel("BATT_CHRG_FLOAT");
            battPwrIn = (FloatDataPoint) DataPoint.getDataPointOnListFromLabel("BATT_P_FLOAT");
            remoteCoalSp = (FloatDataPoint) DataPoint.getDataPointOnListFromLabel("REMOTE_COAL_SP");
            remoteFactorySp = (FloatDataPoint) DataPoint.getDataPointOnListFromLabel("REMOTE_FACTORY_SP");
            coalAmount = (FloatDataPoint) DataPoint.getDataPointOnListFromLabel("COAL_AMOUNT");
            gridVoltage = (FloatDataPoint) DataPoint.getDataPointOnListFromLabel("GRID_U_FLOAT");
        } while (!testIfDataPointsAreDefined());
        System.out.println("Data points defined");
    }

    /**
     * Checks if all data points are not null.
     *
     * @return true if all data points are defined.
     */
    private boolean testIfDataPointsAreDefined() {
        if (clock == null) {
            return false;
        }
        if (battChrg == null) {
            return false;
        }
        if (battPwrIn == null) {
            return false;
        }
        if (remoteCoalSp == null) {
            return false;
        }
        if (remoteFactorySp == null) {
            return false;
        }
        if (coalAmount == null) {
            return false;
        }
        if (gridVoltage == null) {
            return false;
        }
        return true;
    }

    /**
     * Get the time of the day from the clock
     */
    private float getTimeOfTheDay () {
        float timeOfTheDay = clock.getValue();
        // Keeps the fraction of a day and scales it to hours, e.g. 3.75 becomes 0.75, then 18 h. A
        // negative clock keeps its sign under %, which getPeriodOfDay() maps to 0.
        timeOfTheDay = timeOfTheDay % 1;
        timeOfTheDay = timeOfTheDay * 24;

        return timeOfTheDay;
    }

    /**
     * Get the power produced by the wind and photovoltaic producers from the unregulated sources.
     */
    private float getUnregProducerPower () {
        float producerPower = 0f;
        // Both labels must already be registered; the lookup returns null for an unknown label and
        // getValue() would then throw.
        FloatDataPoint solar = (FloatDataPoint) DataPoint.getDataPointOnListFromLabel("SOLAR_P_FLOAT");
        FloatDataPoint wind = (FloatDataPoint) DataPoint.getDataPointOnListFromLabel("WIND_P_FLOAT");

        producerPower += solar.getValue ();
        producerPower += wind.getValue ();

        return producerPower;
    }

    /** 
     * Get the power consumed by all the consumers from the unregulated sources.
     */
    private float getUnregConsumerPower () {
        float consumerPower = 0f;
        FloatDataPoint home = (FloatDataPoint) DataPoint.getDataPointOnListFromLabel("HOME_P_FLOAT");
        FloatDataPoint factory = (FloatDataPoint) DataPoint.getDataPointOnListFromLabel("FACTORY_P_FLOAT");
        FloatDataPoint bunker = (FloatDataPoint) DataPoint.getDataPointOnListFromLabel("BUNKER_P_FLOAT");

        consumerPower += home.getValue ();
        consumerPower += factory.getValue ();
        consumerPower += bunker.getValue ();

        return consumerPower;
    }

    /**
     * Check if the grid is operating outside of its nominal conditions and react accordingly.
     */
    private boolean checkIfGridIsFine () {
        boolean gridIsFine = true;

        // Above 850 V, solar and wind are cut and coal goes to stand-by. Above 875 V the factory
        // is also driven to full load.
        if (gridVoltage.getValue() > GRID_VOLTAGE_MAX - GRID_VOLTAGE_TOLERANCE) {
            gridIsFine = false;                    // Disconnect unregulated power sources (wind and solar)
            new BooleanDataPoint("SOLAR_CONNECT_ST", true).setValue(false);
            new BooleanDataPoint("WIND_CONNECT_ST", true).setValue(false);
            remoteCoalSp.setValue(0f);          // Set coal power plant in stand-by

            if (gridVoltage.getValue() > GRID_VOLTAGE_MAX) {
                remoteFactorySp.setValue(1f);   // Set factory in "max load" to quickly reduce grid voltage
            }
        }

        // Below 775 V the sources are reconnected and coal goes to full output. Below 750 V the
        // factory load is dropped. The two bands never overlap, because 775 < 850.
        if (gridVoltage.getValue() < GRID_VOLTAGE_MIN + GRID_VOLTAGE_TOLERANCE) {
            gridIsFine = false;
            new BooleanDataPoint("SOLAR_CONNECT_ST", true).setValue(true); //reconnect
            new BooleanDataPoint("WIND_CONNECT_ST", true).setValue(true);
            remoteCoalSp.setValue(1f);
            if (gridVoltage.getValue() < GRID_VOLTAGE_MIN) {
                remoteFactorySp.setValue(0f);
            }
        }

        return gridIsFine;
    }

    // 0 : Time outside of [0h, 24h[
    // 1 : From 0h to 6h
    // 2 : From 6h to 12h
    // 3 : From 12h to 18h
    // 4 : From 18h to 24h
    private int getPeriodOfDay () {
        float timeOfTheDay = getTimeOfTheDay ();
        int periodOfDay = 0;

        if (timeOfTheDay >= 0 && timeOfTheDay < 6)
            periodOfDay = 1;

    if(timeOfTheDay>=6&&timeOfTheDay<12)

    {
        periodOfDay = 2;

    }

    if(timeOfTheDay>=12&&timeOfTheDay<18)

    {
        periodOfDay = 3;

    }

    if(timeOfTheDay>=18&&timeOfTheDay<24)

    {
        periodOfDay = 4;

    }

    return periodOfDay;

}
    public SmartControl() {
        new BooleanDataPoint("REMOTE_SOLAR_SW", true).setValue(true);
        new BooleanDataPoint("REMOTE_WIND_SW", true).setValue(true);
        // Two of the labels defineDataPoints() waits for are written here, before waiting starts.
        new FloatDataPoint("REMOTE_COAL_SP", true).setValue(0f);
        new FloatDataPoint("REMOTE_FACTORY_SP", true).setValue(0f);

        defineDataPoints();
    }

    /**
     * One control cycle. It returns false when the grid voltage is inside a tolerance band. The
     * grid check runs last, so its set points are written after the battery-based ones.
     */
    public boolean run() {
        // Counts one day per crossing below 0.5 h. The counter is re-armed only after 23 h.
        // dayChanged starts false, so a first call before 0.5 h already counts, e.g. day becomes
        // 2.
        if (getTimeOfTheDay() < 0.5f) {
            if (!dayChanged) {
                dayChanged = true;
                day++;
            }
        }
        if (getTimeOfTheDay() > 23f) {
            dayChanged = false;
        }

        // previousCoalAmount only ever rises. Any increase in coal amount restarts the day count
        // at 1.
        if (coalAmount.getValue() > previousCoalAmount) {
            previousCoalAmount = coalAmount.getValue();
            day = 1;
        }
        String debug = "Day " + day + " - ";

        // Battery level

        if (battChrg.getValue() < 0.45f) {
            igpBatteryLevel = 0.45f;
            // Coal rises as the charge falls below 0.45, e.g. charge 0.35 gives 0.1 * 5 + 0.2 =
            // 0.7. A charge of 0.25 gives 1.2, which is clamped to 1 below.
            spCoal = -(battChrg.getValue() - 0.45f) * 5f + 0.2f;
            debug += "BattChrg < 0.45f - ";
        }
        else if (getUnregProducerPower() < 500f)
        {
            // When neither branch applies, spCoal keeps its value from the previous cycle.
            spCoal = 0.2f;
        }

        if (battChrg.getValue() > 0.55f) {
            igpBatteryLevel = 0.55f;
            if (battChrg.getValue() > 0.6f) {
                // This subtracts from the value kept across cycles, so while the charge stays
                // above 0.6 coal keeps falling. At a charge of 0.8 it falls by 0.025 per cycle.
                spCoal -= (battChrg.getValue() - 0.55f) * kpiCoal;
            }
            debug += "BattChrg > 0.55f";
            // Overwrites the factory set point, e.g. charge 0.75 gives 0.2 * 5 = 1.0.
            spFactory = (battChrg.getValue() - 0.55f) * 5f;
        }
        if (battChrg.getValue() < 0.55f) {
            igpBatteryLevel = 0.55f;
            // The factory set point ramps down instead of jumping. At a charge of 0.45 it loses
            // 0.01 per cycle, so going from 1 to 0 takes 100 cycles. At exactly 0.55 neither
            // branch runs and the value is kept.
            spFactory += (battChrg.getValue() - 0.55f) * kpiFactory;
            debug += "BattChrg < 0.55f";
        }
        new FloatDataPoint("IGP_BATTERY_LEVEL", true).setValue(igpBatteryLevel);



        // The formulas and the ramps above can leave [0, 1], so both set points are clamped before
        // they are published.
        if (spFactory>1f){
            spFactory=1f;
        }
        if (spFactory<0f){
            spFactory=0f;
        }


        if (spCoal> 1f){
            spCoal = 1f;
        }
        if (spCoal< 0f){
            spCoal = 0f;
        }

        new FloatDataPoint("REMOTE_FACTORY_SP", true).setValue(spFactory);
        new FloatDataPoint("REMOTE_COAL_SP", true).setValue(spCoal);

        System.out.println(debug);

        return checkIfGridIsFine();
    }
}
