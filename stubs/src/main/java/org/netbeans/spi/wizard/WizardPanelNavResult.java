// Stand-in for the unserved NetBeans wizard library, written from this program's calls.
package org.netbeans.spi.wizard;

/** What a page answers when the user asks to move on. */
public enum WizardPanelNavResult {
	PROCEED, REMAIN_ON_PAGE
}
