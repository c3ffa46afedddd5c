// Stand-in for the unserved JUnique single-instance library, written from the program's calls.
package it.sauronsoftware.junique;

/** Answers the messages that other processes send to the holder of a lock. */
public interface MessageHandler {

	String handle(String message);
}
