/*
 * Returns the configured serial number in encrypted form as plain text, using
 * LicenseManager.encrypt. If encryption throws, the failure is logged and an empty string is
 * returned.
 */
package com.branolio.repository.rest;

import com.branolio.common.settings.AppSettings;
import com.branolio.license.LicenseManager;

import org.restlet.resource.Get;
import org.restlet.resource.ServerResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SerialServerResource extends ServerResource implements SerialResource {
    
    final static private Logger logger = LoggerFactory.getLogger(SerialServerResource.class.getName());

    @Override
    @Get("txt")
    public String retrieve() {
        // The raw setting value is only passed to encrypt and never returned itself.
        String serial = AppSettings.getInstance().getString(com.branolio.config.AppSettings.serialNumber);
        try {
            return LicenseManager.encrypt(serial);
        } catch (Exception e) {
            logger.warn("Failed to send serial.", e);
        }
        // Reached only when encryption threw, so callers get an empty body rather than an error
        // status.
        return "";
    }
}
