package com.branolio.data;

import com.branolio.repository.EntityCache;
import com.branolio.repository.dao.DAOAccess;

/**
 * Person invite entity.
 */
public class PersonInvitation extends BaseObject {

    private Business business;

    public static final int NAME_SIZE_MAX = 128;
    @Size(max = NAME_SIZE_MAX)
    protected String name;
    public static final int EMAIL_SIZE_MAX = 255;
    @Size(max = EMAIL_SIZE_MAX)
    protected String email;
    public static final int TOKEN_SIZE_MAX = 128;
    @Size(max = TOKEN_SIZE_MAX)
    protected String token;

    private PersonRole role;

    private PersonInvitationStatus status;

    /**
     * Constructor.
     */
    public PersonInvitation() {
        // Defaults are empty name, email and token, the ADMIN role and PENDING status.
        this("", "", "", PersonRole.ADMIN, PersonInvitationStatus.PENDING);
    }

    /**
     * Constructor.
     *
     * @param name person name
     * @param email person email
     * @param token invitation token
     * @param role person role to be assigned
     * @param status invitation status
     */
    public PersonInvitation(String name, String email, String token, PersonRole role, PersonInvitationStatus status) {
        this.name = name;
        this.email = email;
        this.token = token;
        this.role = role;
        this.status = status;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public PersonRole getRole() {
        return role;
    }

    public void setRole(PersonRole role) {
        this.role = role;
    }

    public PersonInvitationStatus getStatus() {
        return status;
    }

    public void setStatus(PersonInvitationStatus status) {
        this.status = status;
    }

    /**
     * Is this invitation accepted.
     *
     * @return true if invitation is accepted, otherwise false
     */
    public boolean isAccepted() {
        // A null status throws NullPointerException here and in the two checks below.
        return getStatus().equals(PersonInvitationStatus.ACCEPTED);
    }

    /**
     * Is this invitation pending.
     *
     * @return true if invitation is pending, otherwise false
     */
    public boolean isPending() {
        return getStatus().equals(PersonInvitationStatus.PENDING);
    }

    /**
     * Is this invitation revoked.
     *
     * @return true if invitation is revoked, otherwise false
     */
    public boolean isRevoked() {
        return getStatus().equals(PersonInvitationStatus.REVOKED);
    }

    /**
     * Make a copy for the given person.
     *
     * @param person person the copy is made for
     * @return object copy, or null if the person is not an admin
     */
    @Override
    public BaseObject makeCopyFor(Person person) {
        // Non-admins get null instead of a copy.
        if (!person.isAdmin()) {
            return null;
        }
        PersonInvitation copy = new PersonInvitation();
        copy.copyFrom(this);
        // Person parent properties should be copied only for allowed users.
        copy.setBusiness(getBusiness());
        return copy;
    }

    /**
     * Copy business object from another business object.
     * <p>
     * Original identifier is not copied.
     *
     * @param object business object reference used as source
     * @param person person instance performing the copy operation
     * @param dao DAO access
     */
    @Override
    public void copyFrom(BaseObject object, Person person, DAOAccess dao) {
        // Resolve cached instances for child objects.
        PersonInvitation source = (PersonInvitation) object;
        super.copyFrom(source);
        // The creator comes from the entity cache. The business is not copied here.
        setCreator(EntityCache.resolve(source.getCreator(), dao));
        setName(source.getName());
        setEmail(source.getEmail());
        setToken(source.getToken());
        setRole(source.getRole());
        setStatus(source.getStatus());
    }

    /**
     * Copy business object from another business object.
     * <p>
     * Original identifier is not copied.
     *
     * @param object business object reference used as source
     */
    public void copyFrom(PersonInvitation object) {
        super.copyFrom(object);
        setName(object.getName());
        setEmail(object.getEmail());
        // The invitation token is copied too, so the copy carries the same token as the source.
        setToken(object.getToken());
        setRole(object.getRole());
        setStatus(object.getStatus());
    }

    @Override
    public BaseObject getParent() {
        return business;
    }
}
