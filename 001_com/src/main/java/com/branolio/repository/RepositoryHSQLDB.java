/*
 * Keeps the application's data in an HSQLDB file database, named by a base path whose .properties
 * and .script files hold its content. On first use openImpl seeds those files from classpath
 * resources and checks that the database opens. It then starts Hibernate, first running Flyway
 * migrations if the database already existed, and writes an .access file that closeImpl removes
 * after shutdown. Backups are zip files holding a description entry plus both data files, which
 * restoreBackup extracts again by name.
 */
package com.branolio.repository;

import com.branolio.common.system.F;
import com.branolio.dao.hibernate.HibernateUtil;
import com.branolio.repository.migration.MigrationUtils;
import com.googlecode.flyway.core.Flyway;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.hsqldb.jdbc.JDBCDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RepositoryHSQLDB extends Repository {
	private static Logger log = LoggerFactory.getLogger(RepositoryHSQLDB.class.getName());

	private static final int BUFFER_SIZE = 512;
	private List<String> entityClasses;
		
	public RepositoryHSQLDB(List<String> entityClasses) {
		this.entityClasses = entityClasses;		
	}
	
	@Override
	protected void flush() {
		// CHECKPOINT DEFRAG makes HSQLDB write pending changes and compact its data file. A
		// failure is only logged, and the session is closed either way.
		Connection con = HibernateUtil.currentSession().connection();
		try {
			con.createStatement().execute("CHECKPOINT DEFRAG");
		} catch (Exception e) {
			log.warn("Failed to execute checkpoint. Some data may have not been flushed to the database.", e);
		}
		
		HibernateUtil.closeSession();
	}
	
	@Override
	protected void closeImpl() {
		// SHUTDOWN closes the database files first. The session is then closed and the .access
		// file from openImpl is deleted; if the delete fails, that is only logged.
		Connection con = HibernateUtil.currentSession().connection();
		try {
			con.createStatement().execute("SHUTDOWN");
		} catch (Exception e) {
			log.error("Failed shutdown Hypersonic", e);
		}
		
		HibernateUtil.closeSession();
		
		try {
			FileUtils.forceDelete(new File(database.getAbsolutePath()+".access"));
		} catch (Exception e) {
			log.warn("Cannot delete access file",e);
		}
	}
	
	@Override
	protected void openImpl(File database) throws Exception {
		File dbdir = database.getParentFile();
		File properties = new File(database.getAbsolutePath()+".properties");
		File script = new File(database.getAbsolutePath()+".script");
		
		// Set to true only for a newly created database. In that case migration is skipped and
		// true is passed as the last argument of HibernateUtil.init.
		boolean addSampleData = false;

		if(!script.exists()){
			// invoked for the first time, copy files from jar
			addSampleData = true;
			
			if(!dbdir.exists() && !dbdir.mkdirs()){ 
				log.error("Failed to create directory for '"+dbdir+"'.");
				throw new Exception("Failed to create directory for '"+dbdir+"'.");
			}
			
			// copy properties from jar file
			try {
				// If the resource is absent this returns null, so the copy throws and openImpl
				// stops with a copy failure.
				InputStream is = URLClassLoader.getSystemResourceAsStream("com/branolio/repository/hsqldb.properties");
				OutputStream os = null;
				try {
					os = new FileOutputStream(properties);
					IOUtils.copy(is, os);
					is.close();
					os.close();
				} finally {
					IOUtils.closeQuietly(is);
					IOUtils.closeQuietly(os);
				}
			} catch (Exception e) {
				log.error("Failed to copy database file " + properties.getName() + " from jar.",e);
				throw new Exception("Failed to copy database file " + properties.getName() + " from jar.", e);
			}
			
			// copy script from jar file
			try {
				InputStream is = URLClassLoader.getSystemResourceAsStream("com/branolio/repository/hsqldb.script");
				OutputStream os = new FileOutputStream(script);
				IOUtils.copy(is, os);
				is.close();
				os.close();
			} catch (Exception e) {
				log.error("Failed to copy database file " + script.getName() + " from jar.", e);
				throw new Exception("Failed to copy database file " + script.getName() + " from jar.", e);
			}
		}
			
		String driver = "org.hsqldb.jdbcDriver";
		String url = "jdbc:hsqldb:file:" + database.getAbsolutePath();
		String username = "sa";
		String password = "";
		
		// Opens and shuts the database once through plain JDBC before Hibernate, so a database
		// that cannot be opened fails here first.
		testDatabaseConnection(database);
		if(addSampleData){
			HibernateUtil.init(driver, url, username, password, entityClasses, true);
		} else {
			// Migration finishes before Hibernate opens its own connections to the database.
			migrateDatabase(createHsqlDataSource(url, username, password));
			HibernateUtil.init(driver, url, username, password, entityClasses, false);
		}
		
		// create access key
		byte[] dbbytes = F.I();
		// The .access file sits beside the database files and holds the bytes from F.I();
		// closeImpl deletes it.
		File lock = new File(database.getAbsolutePath()+".access");
		OutputStream os = new FileOutputStream(lock);
		os.write(dbbytes);
		os.close();
	}
	
	public static DataSource createHsqlDataSource(String dbUrl, String username, String password) {
		JDBCDataSource ds = new JDBCDataSource();
		ds.setDatabase(dbUrl);
		ds.setUser(username);
		ds.setPassword(password);
		return ds;
	}

	/**
	 * Applies the Flyway migrations stored in the MigrationUtils package. If no migration has been
	 * recorded yet, init() records the version from MigrationUtils.getMigrationVersion as the
	 * baseline, so migrate() applies only newer ones.
	 */
	public static void migrateDatabase(DataSource dataSource) throws Exception{
		Flyway flyway = new Flyway();
		
		// A ${currency} placeholder in the migrations becomes the currency code of the default
		// locale, for example USD for en_US. A default locale without a country makes
		// Currency.getInstance throw, which aborts the migration.
		Currency cur = Currency.getInstance(Locale.getDefault());
		Map<String,String> placeholders = new HashMap<String,String>();
		placeholders.put("currency", cur.getCurrencyCode());
		flyway.setPlaceholders(placeholders);
		
		flyway.setDataSource(dataSource);
		flyway.setLocations(new String[]{MigrationUtils.class.getPackage().getName()});
		flyway.setInitVersion(MigrationUtils.getMigrationVersion(dataSource.getConnection()));
		flyway.setInitOnMigrate(true);
		if(flyway.info().current()==null)
			flyway.init();
		flyway.migrate();
	}
	
	/**
	 * Loads the driver, opens a connection and issues SHUTDOWN, so the database is closed again
	 * afterwards. Any failure reaches the caller.
	 */
	public static void testDatabaseConnection(String driver, String url, String user, String password) throws Exception{
		Class.forName(driver); //Load the JDBC driver
		Connection con = DriverManager.getConnection(url, user, password); 
		con.createStatement().execute("SHUTDOWN");
		con.close();
	}
	
	public static void testDatabaseConnection(File database) throws Exception{
		String driver = "org.hsqldb.jdbcDriver";
		String url = "jdbc:hsqldb:file:" + database.getAbsolutePath();
		String username = "sa";
		String password = "";
		
		testDatabaseConnection(driver, url, username, password);
	}
	
	/**
	 * Extracts only the entries named backupName plus ".properties" and ".script" into dbdir,
	 * overwriting files already there. With backupName "db", these are db.properties and
	 * db.script, and the description entry is ignored. The presence checks run after extraction,
	 * so a found file is already written when the exception for the other is thrown.
	 */
	public static void restoreBackup(File backupFile, File dbdir, String backupName) throws Exception{
		ZipInputStream backup = null;
		boolean propertiesFound = false;
		boolean scriptFound = false;

		try {
			backup = new ZipInputStream(new FileInputStream(backupFile));
			ZipEntry entry;
			while ((entry = backup.getNextEntry()) != null) {
				String filename = entry.getName();
				File f = new File(dbdir,filename);
				
				if(filename.equals(backupName+".properties")){
					FileOutputStream fos = new FileOutputStream(f);
					try {
						// ZipInputStream reports end of stream at the end of each entry, so this
						// copies just the current entry.
						IOUtils.copy(backup, fos);
						fos.close();
					} finally {
						IOUtils.closeQuietly(fos);
					}
					propertiesFound = true;
				} else if(filename.equals(backupName+".script")){
					FileOutputStream fos = new FileOutputStream(f);
					try {
						IOUtils.copy(backup, fos);
						fos.close();
					} finally {
						IOUtils.closeQuietly(fos);
					}
					scriptFound = true;
				}
			}
			backup.close();
		} catch (Exception e) {
			log.error("Failed to restore backup file " +backupFile+". Data may be inconsistent. ", e);
			throw new Exception(e);
		} finally {
			IOUtils.closeQuietly(backup);
		} 
		
		if(!propertiesFound)
			throw new Exception("Failed to restore backup file " +backupFile+". Properties file is missing");
		if(!scriptFound)
			throw new Exception("Failed to restore backup file " +backupFile+". Script file is missing");
		
		log.info("Backup restored successfully.");
	}
	
	@Override
	protected void restoreImpl(File backupFile, File dbdir, String backupName) throws Exception {
		restoreBackup(backupFile, dbdir, backupName);
	}

	@Override
	protected void backupImpl(File database, File backupFile,String description) throws Exception {
		log.info("Backing up database to "+backupFile.getAbsolutePath());
		File[] files = new File[]{
			new File(database.getAbsolutePath()+".properties"),
			new File(database.getAbsolutePath()+".script")
		};
		
		ZipOutputStream backup = null;
		try {
			backup = new ZipOutputStream(new FileOutputStream(backupFile));
			backup.setLevel( Deflater.BEST_COMPRESSION );
			byte[] buf = new byte[BUFFER_SIZE];
			
			// The description goes into a properties entry named database.properties, placed ahead
			// of the data files; getBackupDescription reads it back.
			backup.putNextEntry(new ZipEntry("database.properties"));
			Properties dbproperties = new Properties();
			dbproperties.put("description", description);
			dbproperties.store(backup, "");
			backup.closeEntry();
			
			// Walks the array from the end, so .script is written before .properties. Each entry
			// takes the file's own name, which restoreBackup compares with backupName.
			int i = files.length;
			while(--i>=0){
				File f = files[i];
				if(f.exists()){
					backup.putNextEntry(new ZipEntry(f.getName()));
					FileInputStream fis = new FileInputStream(f);
					try {
						int len;
						while ((len = fis.read(buf)) > 0) {
							backup.write(buf, 0, len);
						}
						fis.close();
					} finally {
						IOUtils.closeQuietly(fis);
					}
				}
				// closeEntry does nothing when no entry is open, so a missing file leaves no entry
				// in the zip.
				backup.closeEntry();
			}
			
			backup.close();
		} catch (Exception e) {
			log.error("Failed create a backup file for the database.",e);
			throw new Exception(e);
		} finally {
			IOUtils.closeQuietly(backup);
		}
		
		log.info("Backup finished successfully.");
	}

	@Override
	protected String getBackupDescription(File backupFile) {
		ZipInputStream backup = null;
		// Stays "" when the zip cannot be read or has no description entry. It becomes null when
		// that entry has no description key.
		String description = "";
		try {
			backup = new ZipInputStream(new FileInputStream(backupFile));
			ZipEntry entry;
			while ((entry = backup.getNextEntry()) != null) {
				if(entry.getName().equals("database.properties")){
					Properties p = new Properties();
					p.load(backup);
					description = p.getProperty("description");
				}					
			}
			backup.close();
		} catch (Exception e) {
			log.warn("Failed to retrieve backup description for file " + backupFile, e);
		} finally {
			IOUtils.closeQuietly(backup);
		}
		return description;
	}
}
