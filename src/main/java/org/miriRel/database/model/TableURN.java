/*
 * Holds one urn row as DatabaseUtils.getURNInfo fills it, with getters and setters and no checks.
 * toString gives a one-line summary of the urn, its id, namespace, status and successor.
 */
package org.miriRel.database.model;

import java.util.Date;

/**
 * A row of table urn. active: 0 inactive, 1 active, 2 reserved; newer_version is the id of the
 * URN that replaces this one, or 0.
 */
public class TableURN {

    private long urn_id;
    private String urn;
    private int ns_id;
    /**
     * Kept as an int, not a boolean, because it has three states.
     */
    private int active;
    /**
     * A NULL column reads as 0 through getLong, which matches the 0 for no successor.
     */
    private long newer_version;
    private Date created;
    private Date last_modified;

    public long getUrn_id() {
        return urn_id;
    }

    public void setUrn_id(final long urn_id) {
        this.urn_id = urn_id;
    }

    public void setUrn(final String urn) {
        this.urn = urn;
    }

    public int getNs_id() {
        return ns_id;
    }

    public void setNs_id(final int ns_id) {
        this.ns_id = ns_id;
    }

    public int getActive() {
        return active;
    }

    public void setActive(final int active) {
        this.active = active;
    }

    public long getNewer_version() {
        return newer_version;
    }

    public void setNewer_version(final long newer_version) {
        this.newer_version = newer_version;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(final Date created) {
        this.created = created;
    }

    public Date getLast_modified() {
        return last_modified;
    }

    public void setLast_modified(final Date last_modified) {
        this.last_modified = last_modified;
    }

    @Override
    public String toString() {
        return "URN " + urn + " (id " + urn_id + ", namespace " + ns_id + ", active " + active
                + ", newer version " + newer_version + ")";
    }
}
