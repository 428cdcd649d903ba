/*
 * Records one registered discovery service by app id, instance name and service key. It starts
 * active, and its DiscoveryService is not set by the constructor.
 */
package app.discovery;

import fr.talremex.nonetchat.DiscoveryService;

public final class ServiceRegistration {

    public boolean active;

    public final String appId;
    public final String instanceName;
    public final String serviceKey;
    public DiscoveryService service;

    public ServiceRegistration(String str, String str2, String str3) {
        this.appId = str;
        this.instanceName = str2;
        this.serviceKey = str3;
        this.active = true;
    }
}
