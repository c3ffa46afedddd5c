/*
 * Represents a repository user with a login name, a display name, an email, a hashed password, an
 * active flag and a role, tied to a business that also serves as its parent. Both copyFrom
 * overloads share copyFields, and only copyFrom(Person) also takes the password. makeCopy builds a
 * detached duplicate with a fresh identity, while makeCopyFor keeps the business link. Each is*
 * check compares the role with one constant.
 */
package com.branolio.data;

import com.branolio.repository.dao.DAOAccess;

import java.util.Date;
import java.util.UUID;

/**
 * A user of a multi-user repository: login name, hashed password, contact and role. The role
 * decides what the person may see and change (see {@link Permissions}).
 */
public class Person extends BaseObject {

    /**
     * Owning business: getParent returns it, and makeCopy leaves it null on the copy.
     */
    private Business business;

    public static final int NAME_SIZE_MAX = 128;
    @Size(max = NAME_SIZE_MAX)
    protected String name;

    public static final int USERNAME_SIZE_MAX = 128;
    @Size(max = USERNAME_SIZE_MAX)
    protected String username;

    public static final int EMAIL_SIZE_MAX = 255;
    @Size(max = EMAIL_SIZE_MAX)
    protected String email;

    /**
     * The password hash.
     */
    public static final int PASSWORD_SIZE_MAX = 255;
    @Size(max = PASSWORD_SIZE_MAX)
    protected String password;

    private boolean active;

    private PersonRole role;

    public Person() {
        // Defaults are empty strings for all four texts, active, and the INDIVIDUAL role, so a new
        // Person has no null text fields and no admin rights.
        this("", "", "", "", true, PersonRole.INDIVIDUAL);
    }

    public Person(String username, String name, String email, String password, boolean active, PersonRole role) {
        this.username = username;
        this.name = name;
        this.email = email;
        this.password = password;
        this.active = active;
        this.role = role;
    }

    /**
     * The copy gets a new uuid and creation time; the business is not copied.
     */
    public Person makeCopy() {
        Person copy = new Person();
        copy.copyFrom(this);
        // Identity and timestamps are set after copyFrom, so they replace whatever copyFrom put
        // there, and updated is cleared.
        copy.setUuid(UUID.randomUUID());
        copy.setCreated(new Date());
        copy.setUpdated(null);
        return copy;
    }

    @Override
    public Person makeCopyFor(Person person) {
        // The person argument is not read here: every caller gets a full copy, password hash
        // included, plus the business link.
        Person copy = new Person();
        copy.copyFrom(this);
        copy.setBusiness(getBusiness());
        return copy;
    }

    public void copyFrom(Person other) {
        super.copyFrom(other);
        copyFields(other);
        setPassword(other.getPassword());
    }

    /**
     * The password hash is kept: a person synchronised from another repository carries none.
     */
    @Override
    public void copyFrom(BaseObject object, Person person, DAOAccess dao) {
        // The cast throws ClassCastException for any other BaseObject, and person and dao are not
        // used.
        Person source = (Person) object;
        super.copyFrom(source);
        copyFields(source);
    }

    private void copyFields(Person other) {
        setUsername(other.getUsername());
        setName(other.getName());
        setEmail(other.getEmail());
        setActive(other.getActive());
        setRole(other.getRole());
    }

    @Override
    public BaseObject getParent() {
        return business;
    }

    public Business getBusiness() {
        return business;
    }

    public void setBusiness(Business business) {
        this.business = business;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public PersonRole getRole() {
        return role;
    }

    public void setRole(PersonRole role) {
        this.role = role;
    }

    /**
     * Each check is an exact match on one role, so an ADMIN is neither a manager nor a coworker by
     * these checks.
     */
    public boolean isAdmin() {
        return role == PersonRole.ADMIN;
    }

    public boolean isManager() {
        return role == PersonRole.MANAGER;
    }

    public boolean isCoworker() {
        return role == PersonRole.COWORKER;
    }

    public boolean isIndividual() {
        return role == PersonRole.INDIVIDUAL;
    }

    @Override
    public String toString() {
        // Returns the display name, which is empty for a Person built with the no-argument
        // constructor and null after setName(null).
        return name;
    }
}
