// Stand-in for the unserved NetBeans wizard library, written from this program's calls.
package org.netbeans.spi.wizard;

/** Thrown by a result producer when the wizard's result cannot be made. */
public class WizardException extends Exception {
	public WizardException(String localizedMessage) {
		super(localizedMessage);
	}
}
