/*
 * Stand-in for the meta resolver's service interface, which no package registry serves. It holds
 * only the members that this project calls.
 */
package org.culturegraph.resolver.api;

import eu.europeanaconnect.erds.ResolverException;
import eu.europeanaconnect.erds.ResolverRequest;
import eu.europeanaconnect.erds.ResolverResponse;

/**
 * Resolves a request with one of the data providers it knows.
 */
public interface MetaResolvingService {

    ResolverResponse getResponse(ResolverRequest request) throws ResolverException;
}
