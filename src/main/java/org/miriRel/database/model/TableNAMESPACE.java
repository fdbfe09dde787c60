/*
 * Holds one namespace row as DatabaseUtils.getNamespaceList fills it, with plain getters and
 * setters and no checks. Unlike the other row beans, every field, the dates included, is always
 * filled by that query.
 */
package org.miriRel.database.model;

import java.util.Date;

/**
 * A row of table namespace.
 */
public class TableNAMESPACE {

    /**
     * Primary key, which urn and namespace_institution rows refer to.
     */
    private int ns_id;
    private String name;
    private String country;
    /**
     * Kept as the raw integer from column ns_status; no value is interpreted here.
     */
    private int ns_status;
    private boolean active;
    private boolean dig_signed;
    private String public_key;
    /**
     * Holds the Timestamp read from the row as a Date.
     */
    private Date created;
    private Date last_modified;

    public int getNs_id() {
        return ns_id;
    }

    public void setNs_id(final int ns_id) {
        this.ns_id = ns_id;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(final String country) {
        this.country = country;
    }

    public int getNs_status() {
        return ns_status;
    }

    public void setNs_status(final int ns_status) {
        this.ns_status = ns_status;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    public boolean isDig_signed() {
        return dig_signed;
    }

    public void setDig_signed(final boolean dig_signed) {
        this.dig_signed = dig_signed;
    }

    public String getPublic_key() {
        return public_key;
    }

    public void setPublic_key(final String public_key) {
        this.public_key = public_key;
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
}
