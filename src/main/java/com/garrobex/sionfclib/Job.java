package com.garrobex.sionfclib;

import java.util.LinkedList;

/** A queue of task codes that make up one chip job. dequeue() gives -1 when empty. */
public class Job {
    private final int jobId;
    private final LinkedList<Integer> tasks = new LinkedList<>();
    private boolean active = false;

    public Job(int jobId) {
        this.jobId = jobId;
    }

    public int getJobId() {
        return jobId;
    }

    public void enqueue(int task) {
        tasks.add(task);
    }

    public int dequeue() {
        // -1 is the empty marker, so no task code may be -1.
        return tasks.isEmpty() ? -1 : tasks.removeFirst();
    }

    public void startJob() {
        active = true;
    }

    public void endJob() {
        // Unlike BasicTask.end(), ending a job also drops the tasks left in it.
        tasks.clear();
        active = false;
    }

    public boolean isJobActive() {
        return active;
    }
}
