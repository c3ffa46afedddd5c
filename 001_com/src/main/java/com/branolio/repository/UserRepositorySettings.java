/*
 * Holds one user's settings for a repository: server URL, login, encrypted password, local
 * repository and backup folders, serial and last access time. A process-wide static list keeps all
 * of them. The password field stores CryptoUtil's encrypted text; setPlainPassword and
 * getPlainPassword convert to and from char arrays, and authenticate compares through that
 * conversion. Static methods find entries by server and username, pick the most recently accessed
 * one, and create settings for a new login whose local folder name does not clash with an existing
 * one. The XStream alias names the element used when the class is serialized with XStream.
 */
package com.branolio.repository;

import com.branolio.common.crypto.CryptoUtil;
import com.branolio.util.SystemUtilities;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Branolio repository. A repository can be a database in a local folder or a remote server.
 */
@XStreamAlias("userrepositorysettings")
public class UserRepositorySettings {

    private static Logger log = LoggerFactory.getLogger(UserRepositorySettings.class);

    private java.net.URL serverAddress;

    private String username;

    /**
     * Encrypted text from CryptoUtil.encrypt, or null for settings made by
     * createUserRepositorySettings.
     */
    private String password;

    private boolean rememberPassword;

    private File repositoryFolder;

    private File backupFolder;

    private String serial;

    private Date lastAccessDate;

    public UserRepositorySettings(java.net.URL serverAddress, String username, String password, boolean rememberPassword, File repositoryFolder, File backupFolder, String serial, Date lastAccessDate) {
        this.serverAddress = serverAddress;
        this.username = username;
        this.password = password;
        this.rememberPassword = rememberPassword;
        this.repositoryFolder = repositoryFolder;
        this.backupFolder = backupFolder;
        this.serial = serial;
        this.lastAccessDate = lastAccessDate;
    }

    /**
     * A shallow copy: the URL, File and Date objects are shared with the original, so changing the
     * Date returned by getLastAccessDate changes both.
     */
    public UserRepositorySettings makeCopy() {
        UserRepositorySettings ret = new UserRepositorySettings(this.serverAddress, this.username, this.password, this.rememberPassword, this.repositoryFolder, this.backupFolder, this.serial, this.lastAccessDate);
        return ret;
    }

    /**
     * @return the lastAccessDate
     */
    public Date getLastAccessDate() {
        return lastAccessDate;
    }

    public void setLastAccessDate(Date lastAccessDate) {
        this.lastAccessDate = lastAccessDate;
    }

    /**
     * @return the URL of the server where the repository is located.
     */
    public java.net.URL getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(java.net.URL serverAddress) {
        this.serverAddress = serverAddress;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Gets the password in plain text form. WARNING: this way of getting
     * passwords only works correctly if the password was set to its plain text
     * forms using setPlainPassword(). Otherwise, a null value is returned.
     */
    public char[] getPlainPassword() {
        // Returns null whenever decryption throws, and logs the reason.
        try {
            return CryptoUtil.decrypt(password);
        } catch (Exception ex) {
            log.warn("Failed to decrypt password", ex);
            return null;
        }
    }

    public void setPlainPassword(char[] plainPassword) {
        try {
            // A copy is encrypted, so nothing encrypt does to its argument reaches the caller's
            // array. If anything throws, including a null array, the failure is logged and
            // password keeps its previous value.
            password = CryptoUtil.encrypt(Arrays.copyOf(plainPassword, plainPassword.length));
        } catch (Exception ex) {
            log.warn("Failed to encrypt password", ex);
        }
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return the rememberPassword
     */
    public boolean isRememberPassword() {
        return rememberPassword;
    }

    /**
     * @param rememberPassword the rememberPassword to set
     */
    public void setRememberPassword(boolean rememberPassword) {
        this.rememberPassword = rememberPassword;
    }

    /**
     * Throws an exception if the specified password doesn't match the password
     * stored in this repository.
     */
    public void authenticate(char[] password) throws Exception {
        // Compares the decrypted stored chars with the given chars element by element. A
        // decryption failure yields null, which fails against any non-null password.
        if (!Arrays.equals(getPlainPassword(), password)) {
            throw new Exception("Password doesn't match.");
        }
    }

    public File getRepositoryFolder() {
        return repositoryFolder;
    }

    public void setRepositoryFolder(File repositoryFolder) {
        this.repositoryFolder = repositoryFolder;
    }

    public File getBackupFolder() {
        return backupFolder;
    }

    public void setBackupFolder(File backupFolder) {
        this.backupFolder = backupFolder;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    /**
     * Shared by every static method. setUserRepositorySettingsList puts the caller's list itself
     * in its place.
     */
    private static List<UserRepositorySettings> userRepositorySettingsList = new ArrayList<UserRepositorySettings>();

    public static List<UserRepositorySettings> makeCopy(List<UserRepositorySettings> settings) {
        List<UserRepositorySettings> copy = new ArrayList<UserRepositorySettings>();
        for (UserRepositorySettings setting : settings) {
            copy.add(setting.makeCopy());
        }
        return copy;
    }

    public static List<UserRepositorySettings> getUserRepositorySettingsList() {
        return userRepositorySettingsList;
    }

    public static void setUserRepositorySettingsList(List<UserRepositorySettings> settings) {
        UserRepositorySettings.userRepositorySettingsList = settings;
    }

    public static void addUserRepositorySettingsList(UserRepositorySettings setting) {
        userRepositorySettingsList.add(setting);
    }

    /**
     * Returns the first entry whose URL and username both match, or null. java.net.URL.equals
     * compares resolved hosts, so it may do a name lookup.
     */
    public static UserRepositorySettings findUserRepositorySettings(java.net.URL url, String username) {
        UserRepositorySettings user = null;
        for (UserRepositorySettings user2 : userRepositorySettingsList) {
            if (user2.getServerAddress().equals(url) && user2.getUsername().equals(username)) {
                user = user2;
                break;
            }
        }
        return user;
    }

    /**
     * Finds a free local folder under user_repositories. Example: for login u on host h it tries
     * u@h, then u@h-1, u@h-2, and so on until no folder by that name exists. Nothing is created on
     * disk or added to the list. The result has a null password, an empty serial, the backup
     * subfolder and the current time as last access.
     */
    public static UserRepositorySettings createUserRepositorySettings(java.net.URL url, String login) {
        File fUserRepositories = new File(SystemUtilities.getUserDataDirectory(), "user_repositories");
        File userDirectory = new File(fUserRepositories, login + "@" + url.getHost());
        int i = 1;
        while (userDirectory.exists()) {
            userDirectory = new File(fUserRepositories, login + "@" + url.getHost() + "-" + i);
            ++i;
        }
        File fBackup = new File(userDirectory, "backup");
        UserRepositorySettings user = new UserRepositorySettings(url, login, null, false, userDirectory, fBackup, "", new Date());
        return user;
    }

    /**
     * Collects the distinct server URLs. Duplicates collapse through URL.equals and hashCode.
     */
    public static Set<java.net.URL> getAllServerAddresses() {
        Set<java.net.URL> servers = new HashSet<java.net.URL>();
        for (UserRepositorySettings user : UserRepositorySettings.getUserRepositorySettingsList()) {
            servers.add(user.getServerAddress());
        }
        return servers;
    }

    /**
     * Returns null for an empty list. Otherwise Collections.max picks the latest lastAccessDate,
     * and among equal dates the earliest one in list order.
     */
    public static UserRepositorySettings getLatestUserRepositorySettings() {
        UserRepositorySettings latestSettings = null;
        if (!userRepositorySettingsList.isEmpty()) {
            latestSettings = Collections.max(userRepositorySettingsList, new Comparator<UserRepositorySettings>() {
                @Override
                public int compare(UserRepositorySettings s1, UserRepositorySettings s2) {
                    return s1.getLastAccessDate().compareTo(s2.getLastAccessDate());
                }

                ;
            });
        }
        return latestSettings;
    }

    /**
     * Considers only entries for the given server and returns null if none match.
     */
    public static UserRepositorySettings getLatestUserRepositorySettings(java.net.URL server) {
        UserRepositorySettings latestSettings = null;
        List<UserRepositorySettings> userRepositorySettingsToCheck = new ArrayList<UserRepositorySettings>();
        for (UserRepositorySettings userRepositorySettings : userRepositorySettingsList) {
            if (userRepositorySettings.getServerAddress().equals(server)) {
                userRepositorySettingsToCheck.add(userRepositorySettings);
            }
        }
        if (!userRepositorySettingsToCheck.isEmpty()) {
            latestSettings = Collections.max(userRepositorySettingsToCheck, new Comparator<UserRepositorySettings>() {
                @Override
                public int compare(UserRepositorySettings s1, UserRepositorySettings s2) {
                    return s1.getLastAccessDate().compareTo(s2.getLastAccessDate());
                }

                ;
            });
        }
        return latestSettings;
    }

}
