package com.branolio.common.lang;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Class loader that finds resources as files in one folder, after its parent has not found them.
 * I18nSupport loads the user's translation bundles through it.
 */
public class FolderClassLoader extends ClassLoader {
	private File folder;

	public FolderClassLoader() {
		super(FolderClassLoader.class.getClassLoader());
	}

	public void setFolder(File folder) {
		this.folder = folder;
	}

	@Override
	protected URL findResource(String name) {
		if (folder == null) {
			return null;
		}
		File file = new File(folder, name);
		try {
			return file.isFile() ? file.toURI().toURL() : null;
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
