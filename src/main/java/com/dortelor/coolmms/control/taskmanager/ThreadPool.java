package com.dortelor.coolmms.control.taskmanager;

import java.util.ArrayList;

/**
 * Worker threads sharing one TaskQueue, at most MAX_WORKERS at a time.
 */
public class ThreadPool {
	private static final int MAX_WORKERS = 4;
	private TaskQueue m_Queue;
	private ArrayList<WorkerThread> m_Workers = new ArrayList<WorkerThread>();

	public ThreadPool(TaskQueue queue) {
		m_Queue = queue;
	}

	public synchronized void addWorkerThread() {
		if (m_Workers.size() < MAX_WORKERS) {
			WorkerThread worker = new WorkerThread(m_Queue);
			m_Workers.add(worker);
			worker.start();
		}
	}

	public synchronized void removeWorkerThread() {
		if (m_Workers.size() > 0) {
			m_Workers.remove(m_Workers.size() - 1).interrupt();
		}
	}

	/**
	 * Stops every worker and expires the tasks still waiting in the queue.
	 */
	public synchronized void shutdownAll() {
		while (m_Workers.size() > 0) {
			removeWorkerThread();
		}
		synchronized (m_Queue) {
			for (Object task : m_Queue.getTaskQueue()) {
				((WorkerThread.Task) task).expire();
			}
			m_Queue.getTaskQueue().clear();
		}
	}

	public synchronized void currentStatus() {
		System.out.println("ThreadPool workers:" + m_Workers.size() + " tasks:" + m_Queue.Taskcount());
	}
}
