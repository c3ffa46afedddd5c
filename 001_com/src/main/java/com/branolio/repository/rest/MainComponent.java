/*
 * Sets up the Restlet component that hosts MainApplication on the default host, listening on one
 * port over either HTTPS or plain HTTP. In secure mode it checks that the keystore file exists and
 * loads with the given password, logging each problem it finds. It then passes the path, the
 * password and the JKS type to the SSL context factory as server parameters. The CLAP client is
 * added so resources can be read through the class loader.
 */
package com.branolio.repository.rest;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;

import org.restlet.Component;
import org.restlet.Server;
import org.restlet.data.Protocol;
import org.restlet.util.Series;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainComponent extends Component {

	private static Logger logger = LoggerFactory.getLogger(MainComponent.class.getName());
	
	public MainComponent(int port, boolean secure, String keyStorePath, char[] keyStorePassword) throws Exception {

		if (secure) {
			Server server = getServers().add(Protocol.HTTPS, port);

			// Keystore problems are only logged; construction goes on and the SSL parameters below
			// are still set.
			if (keyStorePath == null) {
				logger.error("No keystore file has been set. Make sure the server uses a valid keystore file.");
			}
			else {
				File keyStoreFile = new File(keyStorePath);
				if (!keyStoreFile.exists() || !keyStoreFile.isFile()) {
					logger.error("The keystore file '" + keyStoreFile + "' doesn't exist. Make sure the server uses a valid keystore file.");
				}
			}
			
			FileInputStream keyStoreIn = null;
			try {
				keyStoreIn = new FileInputStream(keyStorePath);
				// The keystore is loaded only to check that the file and password work; the loaded
				// KeyStore object is not kept.
				KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				keyStore.load(keyStoreIn, keyStorePassword);
				keyStoreIn.close();
			} catch (Exception e) {
				logger.error("Failed to open the keystore file '" + keyStorePath + "'.", e);
			} finally {
				if (keyStoreIn != null) {
					try {
						keyStoreIn.close();
					} catch (Exception closeException) {
						logger.error("Failed to close the keystore file '" + keyStorePath + "'.", closeException);
					}
				}
			}
			
			Series params = server
			.getContext().getParameters();
			params.add("sslContextFactory",
			"org.restlet.engine.ssl.DefaultSslContextFactory");
			params.add("keyStorePath", keyStorePath);
			// The same password is given for the store and for the key inside it.
			params.add("keyStorePassword", new String(keyStorePassword));
			params.add("keyPassword", new String(keyStorePassword));
			params.add("keyStoreType", "JKS");
		}
		else {
			getServers().add(Protocol.HTTP, port);
		}

		getClients().add(Protocol.CLAP);
		
		getDefaultHost().attachDefault(new MainApplication());
	}
}
