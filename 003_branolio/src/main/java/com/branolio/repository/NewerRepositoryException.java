package com.branolio.repository;

/**
 * Thrown when the repository being open has been saved by a newer version of this application.
 * 
 */
public class NewerRepositoryException extends Exception {

	private String databaseVersion;
	private String applicationVersion;
	
	/**
	 * The message embeds both versions as passed, so a null version appears as "null"; the getters
	 * return the same values.
	 */
	public NewerRepositoryException(String databaseVersion, String applicationVersion) {
		super("The database has a newer version (" + databaseVersion + 
				") than this version of the application can handle (" + applicationVersion + ").");
		this.applicationVersion = applicationVersion;
		this.databaseVersion = databaseVersion;
	}
	
	public String getDatabaseVersion() {
		return databaseVersion;
	}
	
	public String getApplicationVersion() {
		return applicationVersion;
	}
	
}
