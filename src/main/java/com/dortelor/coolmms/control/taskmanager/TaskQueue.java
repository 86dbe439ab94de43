/*
 * Blocking LIFO task queue guarded by this object's monitor: putTask appends and wakes every
 * waiter, and getTask waits until the list is nonempty, then removes the newest task.
 */
package com.dortelor.coolmms.control.taskmanager;

import java.util.LinkedList;
import java.util.List;

public class TaskQueue {

    private List queue = new LinkedList();

    public synchronized WorkerThread.Task getTask() {
        while (queue.size() == 0) {
            try {
                wait();
            } catch (InterruptedException e) {
                // Interruption ends the wait with null rather than a task.
                return null;
            }
        }
        return (WorkerThread.Task) queue.remove(queue.size() - 1);
    }

    public synchronized void putTask(WorkerThread.Task task) {
        queue.add(task);
        notifyAll();
    }

    public synchronized int Taskcount() {
        return queue.size();
    }

    public synchronized List getTaskQueue() {
        return queue;
    }
}
