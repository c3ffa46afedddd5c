package com.branolio.data;

import com.branolio.repository.EntityCache;
import com.branolio.repository.dao.DAOAccess;

import java.util.Date;
import java.util.UUID;

/**
 * Entity to represent a relationship between a {@link Person} and a {@link Project}.
 */
public class ProjectMembership extends BaseObject {

    private Person person;

    private Project project;

    /**
     * Constructor.
     */
    public ProjectMembership() {
    }

    /**
     * Constructor.
     */
    public ProjectMembership(Person person, Project project) {
        this.person = person;
        this.project = project;
    }

    /**
     * The person is copied but the project is not, so the copy has no parent until setProject is
     * called. It also gets a new UUID, a creation time of now and no update time.
     */
    public ProjectMembership makeCopy() {
        ProjectMembership copy = new ProjectMembership();
        copy.copyFrom(this);
        copy.setUuid(UUID.randomUUID());
        copy.setCreated(new Date());
        copy.setUpdated(null);
        return copy;
    }

    @Override
    public ProjectMembership makeCopyFor(Person person) {
        // There is no admin check here: every person gets a copy that includes the project and the
        // person.
        ProjectMembership copy = new ProjectMembership();
        copy.copyFrom(this);
        // Project parent properties should be copied for all.
        copy.setProject(getProject());
        copy.setPerson(getPerson());
        return copy;
    }

    /**
     * Copy business object from another business object.
     * <p>
     * The project is not copied.
     *
     * @param object business object reference used as source
     */
    public void copyFrom(ProjectMembership object) {
        // The project is left for the caller to set.
        super.copyFrom(object);
        setPerson(object.getPerson());
    }

    @Override
    public void copyFrom(BaseObject object, Person person, DAOAccess dao) {
        // Resolve cached instances for child objects.
        ProjectMembership source = (ProjectMembership) object;
        super.copyFrom(source);
        setCreator(EntityCache.resolve(source.getCreator(), dao));
        // Both creator and person are replaced by their entity cache instances.
        setPerson(EntityCache.resolve(source.getPerson(), dao));
    }

    @Override
    public BaseObject getParent() {
        return project;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }
}
