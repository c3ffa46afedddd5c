package com.branolio.common.fileformat;

import com.branolio.common.swing.ExtensionFileFilter;

import java.io.File;
import java.io.FileFilter;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;

/**
 * Provides an abstraction of a file format.
 */
public abstract class FileFormat 
{
	// Filter for the files of this format
	private FileFilter fileFilter;
	
	// Provides a description of this format
	private ExtensionFileFilter descriptor;
	
	// Uses the descriptor as the file filter too
	public FileFormat(ExtensionFileFilter descriptor)
	{
		this.fileFilter = descriptor;
		this.descriptor = descriptor;
	}
	
	/**
	 * Lets the filter that selects files differ from the filter that describes the format.
	 */
	public FileFormat(FileFilter fileFilter, ExtensionFileFilter descriptor)
	{
		this.fileFilter = fileFilter;
		this.descriptor = descriptor;
	}
	
	public FileFilter getFileFilter() 
	{
		return fileFilter;
	}
	
	public ExtensionFileFilter getDescriptor() 
	{
		return descriptor;
	}
	
	/**
	 * Renders obj with templateFile in the given locale and writes it to out. Each implementation
	 * decides which params it uses.
	 */
	public abstract void write(Object obj, File templateFile, Locale locale, OutputStream out, 
			Map<String, Object> params) throws Exception;
}
