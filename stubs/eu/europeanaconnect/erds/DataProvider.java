/*
 * Stand-in for the ERDS resolving framework's data provider interface, which no package registry
 * serves. It holds only the members that this project calls.
 */
package eu.europeanaconnect.erds;

import java.util.List;

/**
 * A source that answers resolver requests for the identifiers its pattern matches.
 */
public interface DataProvider<T extends ResolverResponse> {

    T getResponse(ResolverRequest request) throws ResolverException;

    String getId();

    /**
     * @return A regular expression matching the identifiers this provider answers.
     */
    String getIdentifierPattern();

    List<String> getSupportedNamespaces();
}
