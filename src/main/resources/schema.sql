-- Schema of the EPICUR database that the resolver reads. It can be loaded again without failing.

CREATE TABLE IF NOT EXISTS institution (
    institution_id     SERIAL PRIMARY KEY,
    sign               VARCHAR(64),           -- GND identifier of the institution
    name               VARCHAR(255) NOT NULL,
    street             VARCHAR(255),
    office_box         VARCHAR(64),
    zip                VARCHAR(16),
    city               VARCHAR(128),
    country            VARCHAR(64),
    check_checksum     BOOLEAN NOT NULL DEFAULT FALSE,
    checksum_algorithm VARCHAR(16),
    created            TIMESTAMP DEFAULT now(),
    last_modified      TIMESTAMP
);

CREATE TABLE IF NOT EXISTS namespace (
    ns_id         SERIAL PRIMARY KEY,
    name          VARCHAR(255) NOT NULL UNIQUE,   -- e.g. urn:nbn:de:0001
    country       VARCHAR(64),
    ns_status     SMALLINT NOT NULL DEFAULT 0,
    active        BOOLEAN NOT NULL DEFAULT TRUE,
    dig_signed    BOOLEAN NOT NULL DEFAULT FALSE,
    public_key    TEXT,
    created       TIMESTAMP DEFAULT now(),
    last_modified TIMESTAMP
);

-- The institutions that own a namespace.
CREATE TABLE IF NOT EXISTS namespace_institution (
    ns_id          INTEGER NOT NULL REFERENCES namespace ON DELETE CASCADE,
    institution_id INTEGER NOT NULL REFERENCES institution ON DELETE CASCADE,
    PRIMARY KEY (ns_id, institution_id)
);

CREATE TABLE IF NOT EXISTS urn (
    urn_id        BIGSERIAL PRIMARY KEY,
    urn           VARCHAR(255) NOT NULL UNIQUE,
    ns_id         INTEGER NOT NULL REFERENCES namespace,
    active        SMALLINT NOT NULL DEFAULT 1,    -- 0 inactive, 1 active, 2 reserved
    newer_version BIGINT,                         -- urn_id of the URN that replaces this one
    created       TIMESTAMP DEFAULT now(),
    last_modified TIMESTAMP
);

CREATE TABLE IF NOT EXISTS url (
    url_id              BIGSERIAL PRIMARY KEY,
    urn_id              BIGINT NOT NULL REFERENCES urn ON DELETE CASCADE,
    url                 VARCHAR(2048) NOT NULL,
    institution_id      INTEGER NOT NULL REFERENCES institution,
    mimetype            VARCHAR(128),
    n2c                 BOOLEAN NOT NULL DEFAULT FALSE,  -- the URL is the frontpage of the resource
    origin              SMALLINT NOT NULL DEFAULT 0,     -- 2: an archive copy
    status              SMALLINT NOT NULL DEFAULT 1,     -- 1: active
    priority            INTEGER NOT NULL DEFAULT 0,      -- highest first
    filesize            BIGINT NOT NULL DEFAULT 0,
    checksum_check      BOOLEAN NOT NULL DEFAULT FALSE,
    checksum            VARCHAR(128),
    checksum_error      BOOLEAN NOT NULL DEFAULT FALSE,
    last_checksum_check TIMESTAMP,
    blocking_time       TIMESTAMP,
    created             TIMESTAMP DEFAULT now(),
    last_modified       TIMESTAMP
);
