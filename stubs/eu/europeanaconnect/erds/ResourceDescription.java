/*
 * Stand-in for the ERDS resolving framework's resource description, which no package registry
 * serves. This project only passes it around, so it has no members.
 */
package eu.europeanaconnect.erds;

/**
 * Metadata describing a resolved resource.
 */
public class ResourceDescription {
}
