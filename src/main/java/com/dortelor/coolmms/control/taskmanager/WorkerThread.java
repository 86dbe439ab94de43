package com.dortelor.coolmms.control.taskmanager;

/**
 * A pool thread: takes tasks from its TaskQueue and runs them until it is interrupted.
 */
public class WorkerThread extends Thread {

	/**
	 * A unit of work for the queue; expire() is called on a task the pool drops unrun.
	 */
	public interface Task extends TimedRunnable {
	}

	private TaskQueue m_Queue;

	public WorkerThread(TaskQueue queue) {
		m_Queue = queue;
		setDaemon(true);
	}

	public void run() {
		while (!isInterrupted()) {
			Task task = m_Queue.getTask();
			if (task == null) {
				return;
			}
			task.run();
		}
	}
}
