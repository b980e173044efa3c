/*
 * Collects the IrSendTasks started for one button press so they can be cancelled together and
 * checked for a repeat.
 */
package net.lorronix.android.irplus;

import java.util.ArrayList;
import java.util.List;

/**
 * The send tasks of the current button press.
 */
public class SendTasks {
    public List<IrSendTask> tasks = new ArrayList<>();

    public void addTask(IrSendTask task) {
        tasks.add(task);
    }

    public void cancelTasks() {
        for (IrSendTask task : tasks) {
            // cancel(true) interrupts a task that is sleeping; the list is then emptied for the
            // next press.
            task.cancel(true);
        }
        tasks.clear();
    }

    /**
     * True once a task has sent again while the button stayed pressed.
     */
    public boolean isRepeating() {
        for (IrSendTask task : tasks) {
            if (task.repeating) {
                return true;
            }
        }
        return false;
    }
}
