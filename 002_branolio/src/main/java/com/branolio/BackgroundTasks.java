package com.branolio;

/**
 * Stand-in for the background worker that Main starts after the UI is up. What the worker does
 * cannot be told from the code (the older start ran a class of another name in its place), so it
 * runs no task.
 */
final class BackgroundTasks implements Runnable {

	@Override
	public void run() {
	}
}
