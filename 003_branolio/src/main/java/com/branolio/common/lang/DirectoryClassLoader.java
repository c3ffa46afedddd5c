package com.branolio.common.lang;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a {@link ClassLoader} scanning several directories to find classes
 * and resources. Resources are looked up in the added directories first and then
 * in the parent class loader. 
 */
public class DirectoryClassLoader extends URLClassLoader {

	private static Logger log = LoggerFactory.getLogger(
			DirectoryClassLoader.class.getName());

	public DirectoryClassLoader() {
		// Starts with no URLs; directories are added later through addDirectory.
		super(new URL[] {}, getParentLoader());
	}

	public void addDirectory(File file) {
		try {
			// A missing directory is skipped without a log entry; only a malformed URL is logged.
			if (file.exists())
				addURL(file.toURI().toURL());

		} catch (MalformedURLException e) {
			log.error("Failed to add directory " + file + " to classloader", e);
		}
	}

	private static ClassLoader getParentLoader() {
		ClassLoader parent = DirectoryClassLoader.class.getClassLoader();
		// A null loader stands for the bootstrap loader, so the system loader is used as parent.
		if (parent == null) {
			parent = ClassLoader.getSystemClassLoader();
		}

		return parent;
	}

	public URL getResource(String resource) {
		// Resources look in the added directories before the parent. Classes still follow
		// URLClassLoader's parent-first order.
		URL url = findResource(resource);
		if (url == null)
			url = super.getResource(resource);

		return url;
	}
}
