// Stands in for the service record of a Flutter NSD (network service discovery) plugin, not in
// this repository, under the name its other version uses: one resolved service, read by Dart as a
// map whose keys carry a prefix.
package app.events;

import java.util.HashMap;
import java.util.Map;

public final class ServiceDetails {
    public final String name;
    public final String type;
    public final String host;
    public final Integer port;

    public ServiceDetails(String name, String type, String host, Integer port) {
        this.name = name;
        this.type = type;
        this.host = host;
        this.port = port;
    }

    /** The record as a map, each key led by the prefix. */
    public Object get(String prefix) {
        Map<String, Object> map = new HashMap<>();
        map.put(prefix + "name", name);
        map.put(prefix + "type", type);
        map.put(prefix + "host", host);
        map.put(prefix + "port", port);
        return map;
    }
}
