// Stands in for the service key of a Flutter NSD (network service discovery) plugin, not in this
// repository, under the name a third version of it uses: one service, by its name and type.
package callbacks;

public final class ServiceCallback {
    public final String name;
    public final String type;

    public ServiceCallback(String name, String type) {
        this.name = name;
        this.type = type;
    }
}
