/*
 * Stand-in for the ERDS resolving framework's request, which no package registry serves. It holds
 * only the members that this project calls.
 */
package eu.europeanaconnect.erds;

import java.util.HashMap;
import java.util.Map;

/**
 * A request to resolve an identifier: the action, the identifier and further parameters.
 */
public class ResolverRequest {

    private String action;
    private String identifier;
    /**
     * Never null, so callers can read or put parameters directly.
     */
    private final Map<String, Object> parameters = new HashMap<String, Object>();

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }
}
