/*
 * A thread-safe FIFO queue over a FastVector: postObject appends and wakes every waiting thread,
 * and getNextObject removes from the front, blocking while empty.
 */
package com.ibm.ive.midp;

public class BlockingQueue {
	private FastVector fVector;
	public BlockingQueue(){
		fVector = new FastVector();
	}
	public void postObject(Object object){
		synchronized(this){
			fVector.addElement(object);
			notifyAll();
		}		
	}
	public Object getNextObject(){
		synchronized(this){
			// Waits only once, so a wakeup or interrupt that leaves the queue empty returns null
			// instead of waiting again.
			if (fVector.size()==0)
				try {
					wait();
				} catch (InterruptedException e) {

				}
			if (fVector.size()==0)
				return null;
			Object result = fVector.elementAt(0);
			fVector.removeElementAt(0);
			return result;
		}
	}
	public Object getNextObjectNoWait(){
		synchronized(this){
	
			if (fVector.size()==0)
				return null;
			Object result = fVector.elementAt(0);
			fVector.removeElementAt(0);
			return result;
		}
	}
	public int size(){
		return fVector.size();
	}
}
