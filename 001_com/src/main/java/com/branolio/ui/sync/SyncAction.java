/*
 * F9-bound toolbar action that starts a synchronization on a background thread. It changes its
 * large icon to follow the synchronization manager's state.
 */
package com.branolio.ui.sync;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.IconFactory;

import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SyncAction extends BaseAction {

	private final Icon dimmedSyncIcon = IconFactory.getInstance().loadIconWithOpacity(
			"com/branolio/ui/images/branolio-icons-sync-32dp.svg", 32, 0.4f);
	private final Icon syncIcon = IconFactory.getInstance().loadIcon(
			"com/branolio/ui/images/branolio-icons-sync-32dp.svg", 32);

	private final Icon syncErrorIcon = IconFactory.getInstance().loadIcon(
			"com/branolio/ui/images/branolio-icons-sync-error-32dp.svg", 32);

	public SyncAction() {

		super(I18nSupport.getString("slaverepository.action.synchronize"));

		putValue("LargeIcon", syncIcon);
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));

		// Shows the dimmed icon while a sync runs; afterwards it shows the normal icon if the last
		// sync succeeded and the error icon if it failed.
		SynchronizationManager.getInstance().addChangeListener(
				new ChangeListener() {
					@Override
					public void stateChanged(ChangeEvent e) {
						if (SynchronizationManager.getInstance()
								.isSynchronizing()) {

							putValue("LargeIcon", dimmedSyncIcon);

						} else {

							// Check the sync status
							if (SynchronizationManager.getInstance()
									.isLastSyncOk()) {

								putValue("LargeIcon", syncIcon);

							} else {
								putValue("LargeIcon", syncErrorIcon);
							}
						}
					}
				});
	}

	@Override
	public void perform() {

		// Runs on a new thread so the event-dispatch thread stays responsive while the sync runs.
		new Thread(new Runnable() {
			public void run() {
				SynchronizationManager.getInstance().synchronize(false);
			}
		}).start();
	}
}
