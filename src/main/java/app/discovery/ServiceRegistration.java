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

    /**
     * The beacon notice's texts as the foreground notification shows them: the title, the body
     * and the notice key it carries in its extras. BeaconController calls the active flag posted.
     */
    public String getDisplayName() {
        return this.appId;
    }

    public String getServiceName() {
        return this.instanceName;
    }

    public String getNotice() {
        return this.serviceKey;
    }

    /** The same three texts under the names BeaconController matches the posted notice by. */
    public String getTitle() {
        return this.appId;
    }

    public String getText() {
        return this.instanceName;
    }

    public String getKey() {
        return this.serviceKey;
    }

    public boolean getPosted() {
        return this.active;
    }

    public void setPosted(boolean posted) {
        this.active = posted;
    }
}
