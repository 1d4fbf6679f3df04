/*
 * Counting semaphore built on this object's monitor. waitSemaphore decrements the count and blocks
 * while it is negative. notifySemaphore increments it and wakes one waiter if the count is still
 * zero or below.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * A VapSemaphore is used to hold up a thread until a certain condition
 * becomes true.
 */
 
public final class VapSemaphore {
	private int count = 0;
public VapSemaphore() {
	super();
	this.count = 0;
}
public VapSemaphore(int anInteger) {
	super();
	this.count = anInteger;
}
public boolean hasWaiters() {
	if (this.count < 0) {
		return true;
	} else {
		return false;
	}
}
public boolean isZero() {
	if (this.count == 0) {
		return true;
	} else {
		return false;
	}
}
public static VapSemaphore mutex() {
	return new VapSemaphore(1);
}
public synchronized void notifyAllWaiters() {
	notifyAll();
}
public synchronized void notifySemaphore() {
	this.count++;
	if (this.count <= 0) {
		notify();
	}
}
public synchronized String toString() {
	StringBuffer buf = new StringBuffer();
	buf.append(ClassShortName.name(this));
	buf.append("(");
	buf.append(this.count);
	buf.append(")");
	return buf.toString();
}
public synchronized void waitSemaphore() {
	// Example: mutex() starts at 1. The first caller drops it to 0 and continues. A second caller
	// drops it to -1 and blocks until notifySemaphore raises it to 0.
	this.count--;
	if (this.count < 0) {
		boolean interrupted = false;
		while (true) {
			try {
				wait();
				break;
			} catch (InterruptedException e) {
				// An interrupt does not end the wait; the loop waits again and the interrupt flag
				// is set once it finishes.
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}
}
}
