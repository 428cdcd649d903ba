// Stands in for the service key of a Flutter NSD (network service discovery) plugin, not in this
// repository, under the name its other version uses: one service, by its name and type.
package nsd;

public final class ServiceDescriptor {
    public final String name;
    public final String type;

    public ServiceDescriptor(String name, String type) {
        this.name = name;
        this.type = type;
    }
}
