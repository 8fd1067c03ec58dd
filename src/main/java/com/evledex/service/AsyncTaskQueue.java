package com.evledex.service;

import java.util.Collection;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Bounded queue that refills itself from the callback when it is empty.
 */
public class AsyncTaskQueue<E> {
	
	private LinkedBlockingQueue<E> taskQueue;
	private int maxQueueSize;
	private EmptyDataCallBack callBack;
	
	public AsyncTaskQueue(int taskQueueSize){
		this.maxQueueSize = taskQueueSize;
		taskQueue = new LinkedBlockingQueue<E>(maxQueueSize);
	}
	public AsyncTaskQueue(int taskQueueSize,EmptyDataCallBack callBack){
		this(taskQueueSize);
		this.callBack=callBack;
	}
	
	public E get() throws InterruptedException{
		// A refill happens only when the queue is empty and a callback is set, by one consumer at
		// a time, so that two consumers do not both refill it.
		synchronized (this) {
			if (this.getTaskQueueSize()<=0 && callBack!=null) {
				this.set(callBack.getData());
			}
		}
		// Waits at most two seconds and returns null if nothing arrives.
		return taskQueue.poll(2, TimeUnit.SECONDS);
	}
	
	public synchronized void set(Collection<E> collections){
		// addAll on a bounded LinkedBlockingQueue throws IllegalStateException once capacity is
		// reached.
		taskQueue.addAll(collections);
	}
	
	private int getTaskQueueSize(){
		return this.taskQueue.size();
	}
	
	private int getTaskQueueMaxSize(){
		return maxQueueSize;
	}
	
	public interface EmptyDataCallBack{
		abstract Collection getData();
	}
}
