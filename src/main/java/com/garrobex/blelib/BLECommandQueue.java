/*
 * Holds pending BLECommand objects in first-in, first-out order. Every method is synchronized on
 * the queue object, so enqueue, dequeue, peek and the filtered removal can be called from
 * different threads.
 */
package com.garrobex.blelib;

import java.util.LinkedList;
import java.util.Queue;

class BLECommandQueue {
    private Queue<BLECommand> queue;

    BLECommandQueue() {
        queue = new LinkedList<>();
    }

    synchronized boolean enqueue(BLECommand item) {
        return queue.add(item);
    }
    /**
     * Throws NoSuchElementException when the queue is empty, so check peek or size first.
     */
    synchronized BLECommand dequeue() {
        return queue.remove();
    }
    // returns null when the queue is empty
    synchronized BLECommand peek() {
    	BLECommand ret = null;
    	try {
    		ret = queue.element();
    	} catch (Exception e) {    		
    	}
    	return ret;
    }
    synchronized int size() {
    	return queue.size();
    }
    synchronized void removeContaining(String argument) {
    	if((queue == null) || (queue.size() <= 0))
    		return;
    	Queue<BLECommand> new_queue;
    	new_queue = new LinkedList<>();
    	for (BLECommand item : queue) {
    		if(!(item.getName().contains(argument)))
    			new_queue.add(item);
    	}
    	queue.clear();
    	queue = new_queue;
    }
}
