/*
 * Holds one url row as DatabaseUtils.getURLs fills it; the bean only stores values and checks
 * nothing, so status and origin keep whatever integers the row had. The lookups that fill it
 * select only rows with status 1, so a TableURL from them is active. created and last_modified are
 * null unless extended was asked for.
 */
package org.miriRel.database.model;

import java.util.Date;

/**
 * A row of table url. A URL is active when its status is 1.
 */
public class TableURL {

    /**
     * Priority and url_id are not kept, so the order of a list from getURLs is the only trace of
     * the priority.
     */
    private String url;
    private int institution_id;
    private String mimeType;
    /**
     * Marks a URN's frontpage URL; getFrontpage selects on this column.
     */
    private boolean n2c;
    /**
     * DatabaseUtils.ORIGIN_ARCHIVE (2) marks an archive copy; getArchive selects on this column.
     */
    private int origin;
    private int status;
    /**
     * 0 when the column is SQL NULL, as ResultSet.getLong gives.
     */
    private long filesize;
    private boolean checksum_check;
    private String checksum;
    private boolean checksum_error;
    private Date last_checksum_check;
    /**
     * Null when the column is NULL.
     */
    private Date blocking_time;
    private Date created;
    private Date last_modified;

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public int getInstitution_id() {
        return institution_id;
    }

    public void setInstitution_id(final int institution_id) {
        this.institution_id = institution_id;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(final String mimeType) {
        this.mimeType = mimeType;
    }

    public boolean isN2c() {
        return n2c;
    }

    public void setN2c(final boolean n2c) {
        this.n2c = n2c;
    }

    public int getOrigin() {
        return origin;
    }

    public void setOrigin(final int origin) {
        this.origin = origin;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(final long filesize) {
        this.filesize = filesize;
    }

    public boolean isChecksum_check() {
        return checksum_check;
    }

    public void setChecksum_check(final boolean checksum_check) {
        this.checksum_check = checksum_check;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(final String checksum) {
        this.checksum = checksum;
    }

    public boolean isChecksum_error() {
        return checksum_error;
    }

    public void setChecksum_error(final boolean checksum_error) {
        this.checksum_error = checksum_error;
    }

    public Date getLast_checksum_check() {
        return last_checksum_check;
    }

    public void setLast_checksum_check(final Date last_checksum_check) {
        this.last_checksum_check = last_checksum_check;
    }

    public Date getBlocking_time() {
        return blocking_time;
    }

    public void setBlocking_time(final Date blocking_time) {
        this.blocking_time = blocking_time;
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
