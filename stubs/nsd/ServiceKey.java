// Stands in for the service key of a Flutter NSD (network service discovery) plugin, not in this
// repository: one service, by its name and type.
package nsd;

public final class ServiceKey {
    public final String name;
    public final String type;

    public ServiceKey(String name, String type) {
        this.name = name;
        this.type = type;
    }
}
