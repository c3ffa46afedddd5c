// Stand-in for the unserved JUnique single-instance library, written from the program's calls.
package it.sauronsoftware.junique;

/** Another process, or this one, already holds the lock of the id. */
public class AlreadyLockedException extends Exception {

	public AlreadyLockedException(String id) {
		super("The lock " + id + " is already held");
	}
}
