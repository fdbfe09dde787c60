/*
 * Stand-in for the meta resolver, which no package registry serves: it hands each request to the
 * first data provider whose identifier pattern matches the identifier.
 */
package org.culturegraph.resolver.api;

import eu.europeanaconnect.erds.DataProvider;
import eu.europeanaconnect.erds.ResolverException;
import eu.europeanaconnect.erds.ResolverRequest;
import eu.europeanaconnect.erds.ResolverResponse;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Meta resolver over a fixed list of data providers, asked in order.
 */
public class DefaultMetaResolvingService implements MetaResolvingService {

    private final List<DataProvider<? extends ResolverResponse>> dataProviders;

    public DefaultMetaResolvingService(List<DataProvider<? extends ResolverResponse>> dataProviders) {
        this.dataProviders = dataProviders;
    }

    @Override
    public ResolverResponse getResponse(ResolverRequest request) throws ResolverException {
        String identifier = request.getIdentifier();
        if (identifier != null) {
            for (DataProvider<? extends ResolverResponse> provider : dataProviders) {
                if (Pattern.matches(provider.getIdentifierPattern(), identifier)) {
                    return provider.getResponse(request);
                }
            }
        }
        throw new ResolverException("No data provider takes the identifier: " + identifier,
                ResolverException.ResolverExceptionCode.INVALID_IDENTIFIER);
    }
}
