package ble;

import java.util.LinkedHashMap;

/**
 * A session on the peripheral GATT server: the server it runs on (server()), the service it
 * serves (service()), its state, and its dispatchers by key. BleLayer holds the active one.
 */
public final class GattServerSession {
    /** The server side: the BluetoothGattServer, whether it is closed, the device lookup (GattLookup) and the blocked-address test (Function1). */
    public static final class Server {
        public Object gattServer;
        public boolean closed;
        public Object lookup;
        public Object isBlocked;
    }

    /** The served side: the BluetoothGattService and its device (BleGattDevice). */
    public static final class Service {
        public Object gattService;
        public Object device;
    }

    private final Server server;
    private final Service service;
    public final LinkedHashMap dispatchers = new LinkedHashMap();
    public boolean cancelled;
    public boolean ready;

    public GattServerSession(Server server, Service service) {
        this.server = server;
        this.service = service;
    }

    public final Server server() {
        return server;
    }

    public final Service service() {
        return service;
    }
}
