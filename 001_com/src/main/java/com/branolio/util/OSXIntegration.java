/*
 * Registers the application's About, Preferences, Quit and reopen handling with the platform at
 * construction, forwarding each callback to an ActionManager action. On Java 9 or later it uses
 * java.awt.Desktop with the java.awt.desktop interfaces; otherwise it uses
 * com.apple.eawt.Application. Every class and method is reached by reflection, and one dynamic
 * proxy implements the four handler interfaces, with DesktopHandler or LegacyHandler choosing by
 * method name what to run. Any failure, such as a missing class, is swallowed and leaves the
 * remaining handlers unregistered.
 */
package com.branolio.util;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.actions.ActionIds;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.apache.commons.lang.SystemUtils;

public class OSXIntegration {

    /**
     * Serves the java.awt.desktop proxy; dispatch is by method name alone, so an unlisted callback
     * does nothing and returns null.
     */
    class DesktopHandler implements InvocationHandler {

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

	    if (method.getName().equals("handleAbout")) {
		ActionManager.getInstance().getAction(ActionIds.HELP_ABOUT).actionPerformed(null);
	    } else if (method.getName().equals("handlePreferences")) {
		ActionManager.getInstance().getAction(ActionIds.APPLICATION_OPTIONS).actionPerformed(null);
	    } else if (method.getName().equals("handleQuitRequestWith")) {
		// handleQuitRequestWith receives the QuitResponse as its second argument; cancelling it
		// stops the platform from ending the process, and the APPLICATION_EXIT action then decides
		// whether and how to quit.
		Class<?> quitResponseClazz = Class.forName("java.awt.desktop.QuitResponse");
		quitResponseClazz.getDeclaredMethod("cancelQuit", new Class[] {}).invoke(args[1],
			new Object[] {});
		ActionManager.getInstance().getAction(ActionIds.APPLICATION_EXIT).actionPerformed(null);
	    } else if (method.getName().equals("appReopened")) {
		ActionManager.getInstance().getAction(ActionIds.WINDOW_SHOW).actionPerformed(null);
	    }

	    return null;
	}
    }

    /**
     * Same dispatch for the com.apple.eawt proxy; it differs only in the QuitResponse class and in
     * the reopen callback being spelled appReOpened.
     */
    class LegacyHandler implements InvocationHandler {

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

	    if (method.getName().equals("handleAbout")) {
		ActionManager.getInstance().getAction(ActionIds.HELP_ABOUT).actionPerformed(null);
	    } else if (method.getName().equals("handlePreferences")) {
		ActionManager.getInstance().getAction(ActionIds.APPLICATION_OPTIONS).actionPerformed(null);
	    } else if (method.getName().equals("handleQuitRequestWith")) {
		Class<?> quitResponseClazz = Class.forName("com.apple.eawt.QuitResponse");
		quitResponseClazz.getDeclaredMethod("cancelQuit", new Class[] {}).invoke(args[1],
			new Object[] {});
		ActionManager.getInstance().getAction(ActionIds.APPLICATION_EXIT).actionPerformed(null);
	    } else if (method.getName().equals("appReOpened")) {
		ActionManager.getInstance().getAction(ActionIds.WINDOW_SHOW).actionPerformed(null);
	    }

	    return null;
	}
    }

    public OSXIntegration() {

	try {

	    // java.awt.desktop listeners
	    if (SystemUtils.isJavaVersionAtLeast(9f)) {

		// getDesktop is static, hence the null target.
		Class<?> desktopClazz = Class.forName("java.awt.Desktop");
		Object desktopObj = desktopClazz.getDeclaredMethod("getDesktop", new Class[] {})
			.invoke(null, new Object[] {});

		Class<?> aboutHandlerClazz = Class.forName("java.awt.desktop.AboutHandler");
		Class<?> prefHandlerClazz = Class.forName("java.awt.desktop.PreferencesHandler");
		Class<?> quitHandlerClazz = Class.forName("java.awt.desktop.QuitHandler");
		// AppReopenedListener extends SystemEventListener, so the proxy fits this parameter type
		// of addAppEventListener.
		Class<?> appListenerClazz = Class.forName("java.awt.desktop.SystemEventListener");
		Class<?> reopenHandlerClazz = Class.forName("java.awt.desktop.AppReopenedListener");

		// The single proxy object is handed to every setter below.
		Object proxyInstance = Proxy.newProxyInstance(
			ActionManager.class.getClassLoader(),
			new Class[] { aboutHandlerClazz, prefHandlerClazz, quitHandlerClazz,
				reopenHandlerClazz }, new DesktopHandler());

		desktopClazz.getDeclaredMethod("setAboutHandler", aboutHandlerClazz).invoke(desktopObj,
			proxyInstance);
		desktopClazz.getDeclaredMethod("setPreferencesHandler", prefHandlerClazz).invoke(desktopObj,
			proxyInstance);
		desktopClazz.getDeclaredMethod("setQuitHandler", quitHandlerClazz).invoke(desktopObj,
			proxyInstance);
		// Adding the proxy as an app event listener is what delivers the appReopened calls.
		desktopClazz.getDeclaredMethod("addAppEventListener", appListenerClazz).invoke(desktopObj,
			proxyInstance);

		// legacy apple listeners
	    } else {

		// Legacy path: the same sequence against com.apple.eawt.Application and its interfaces.
		Class<?> applicationClazz = Class.forName("com.apple.eawt.Application");
		Object applicationObj = applicationClazz.getDeclaredMethod("getApplication", new Class[] {}).invoke(
			null, new Object[] {});

		Class<?> aboutHandlerClazz = Class.forName("com.apple.eawt.AboutHandler");
		Class<?> prefHandlerClazz = Class.forName("com.apple.eawt.PreferencesHandler");
		Class<?> quitHandlerClazz = Class.forName("com.apple.eawt.QuitHandler");
		Class<?> appListenerClazz = Class.forName("com.apple.eawt.AppEventListener");
		Class<?> reopenHandlerClazz = Class.forName("com.apple.eawt.AppReOpenedListener");

		Object proxyInstance = Proxy.newProxyInstance(
			ActionManager.class.getClassLoader(),
			new Class[] { aboutHandlerClazz, prefHandlerClazz, quitHandlerClazz,
				reopenHandlerClazz }, new LegacyHandler());

		applicationClazz.getDeclaredMethod("setAboutHandler", aboutHandlerClazz).invoke(
			applicationObj, proxyInstance);
		applicationClazz.getDeclaredMethod("setPreferencesHandler", prefHandlerClazz).invoke(
			applicationObj, proxyInstance);
		applicationClazz.getDeclaredMethod("setQuitHandler", quitHandlerClazz).invoke(applicationObj,
			proxyInstance);
		applicationClazz.getDeclaredMethod("addAppEventListener", appListenerClazz).invoke(
			applicationObj, proxyInstance);
	    }

	} catch (Exception ex) {
	    // ignore
	}
    }
}
