package com.garrobex.sionfclib;

import java.util.LinkedList;

/** A queue of command codes that make up one chip task. dequeue() gives -1 when empty. */
public class BasicTask {
    protected final BasicChip chip;
    private final int taskId;
    private final LinkedList<Integer> commands = new LinkedList<>();
    private boolean active = false;

    public BasicTask(BasicChip chip, int taskId) {
        this.chip = chip;
        this.taskId = taskId;
    }

    public int getTaskId() {
        return taskId;
    }

    public void enqueue(int command) {
        commands.add(command);
    }

    public int dequeue() {
        // -1 is the empty marker, so -1 must never be enqueued as a command.
        return commands.isEmpty() ? -1 : commands.removeFirst();
    }

    public void start() {
        active = true;
    }

    /** Normal end: the task is done. */
    public void end() {
        active = false;
    }

    /** Abort: drops what is left. */
    public void stop() {
        // Unlike end(), this clears the queue; after end(), leftover commands are still given out
        // by dequeue.
        commands.clear();
        active = false;
    }

    public boolean isTaskActive() {
        return active;
    }
}
