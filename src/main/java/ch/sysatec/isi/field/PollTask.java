package ch.sysatec.isi.field;

import java.util.TimerTask;

/** PollTask extends the TimerTask
 * that allows to schedule a task using a Timer
 * with certain delay and period.
 * Runs the poll() function on all ModbusRegisters.
 */
public class PollTask extends TimerTask {

    @Override
    public void run() {
        // Runs on the Timer thread at the period set in startPeriodicalPolling.
        ModbusRegister.poll();
    }
}
