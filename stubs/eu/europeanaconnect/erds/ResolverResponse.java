/*
 * Stand-in for the ERDS resolving framework's response, which no package registry serves. It
 * holds only the members that this project calls.
 */
package eu.europeanaconnect.erds;

/**
 * The answer of a data provider.
 */
public abstract class ResolverResponse {

    public abstract String getUrl();

    public abstract void setUrl(String url);

    public abstract ResourceDescription getResourceDescription();

    public abstract void setResourceDescription(ResourceDescription resourceDescription);

    public abstract String getDataProviderId();

    public abstract void setDataProviderId(String dataProviderId);
}
