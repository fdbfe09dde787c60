/*
 * Holds one institution row as DatabaseUtils.toInstitution fills it, with a getter and setter for
 * each column and no logic of its own. created and last_modified are set only when the lookup
 * asked for extended data, so they can be null while every other field is filled.
 */
package org.miriRel.database.model;

import java.util.Date;

/**
 * A row of table institution.
 */
public class TableINSTITUTION {

    /**
     * Primary key, the id that namespace_institution and url rows refer to.
     */
    private int institution_id;
    private String sign;
    private String name;
    private String street;
    private String office_box;
    private String zip;
    private String city;
    private String country;
    /**
     * The boolean read from check_checksum; it is false when the column is SQL NULL, as
     * ResultSet.getBoolean gives.
     */
    private boolean check_checksum;
    private String checksum_algorithm;
    /**
     * The java.sql.Timestamp values from the result set are stored here as Date.
     */
    private Date created;
    private Date last_modified;

    public int getInstitution_id() {
        return institution_id;
    }

    public void setInstitution_id(final int institution_id) {
        this.institution_id = institution_id;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(final String sign) {
        this.sign = sign;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(final String street) {
        this.street = street;
    }

    public String getOffice_box() {
        return office_box;
    }

    public void setOffice_box(final String office_box) {
        this.office_box = office_box;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(final String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(final String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(final String country) {
        this.country = country;
    }

    public boolean isCheck_checksum() {
        return check_checksum;
    }

    public void setCheck_checksum(final boolean check_checksum) {
        this.check_checksum = check_checksum;
    }

    public String getChecksum_algorithm() {
        return checksum_algorithm;
    }

    public void setChecksum_algorithm(final String checksum_algorithm) {
        this.checksum_algorithm = checksum_algorithm;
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
