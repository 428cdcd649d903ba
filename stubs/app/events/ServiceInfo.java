// Stands in for the service record of a Flutter NSD (network service discovery) plugin, not in
// this repository: one resolved service, sent to Dart as a map whose keys carry a prefix.
package app.events;

import java.util.HashMap;
import java.util.Map;

public final class ServiceInfo {
    public final String name;
    public final String type;
    public final String host;
    public final Integer port;

    public ServiceInfo(String name, String type, String host, Integer port) {
        this.name = name;
        this.type = type;
        this.host = host;
        this.port = port;
    }

    public Map<String, Object> toMap(String prefix) {
        Map<String, Object> map = new HashMap<>();
        map.put(prefix + "name", name);
        map.put(prefix + "type", type);
        map.put(prefix + "host", host);
        map.put(prefix + "port", port);
        return map;
    }
}
