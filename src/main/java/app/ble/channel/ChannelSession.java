/*
 * Encodes and decodes the plugin's own values on the Pigeon channels. Each custom value is written
 * as a one-byte tag and then one standard value: an enum becomes its ordinal, and a value class
 * becomes the list of its fields. readValueOfType reverses this by reading that list back by
 * position, so both sides must agree on the tags and the field order. Any other value falls
 * through to StandardMessageCodec.
 */
package app.ble.channel;

import ble.CharacteristicInfo;
import ble.DescriptorInfo;
import ble.ServiceInfo;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * The message codec of the universal_ble Pigeon channels (ValueFactory kinds 19 to 22 and 24
 * build it): the standard codec plus the plugin's enums (written as their ordinal) and value
 * classes (written as the list of their fields, in declaration order).
 */
public final class ChannelSession extends StandardMessageCodec {
    /**
     * The type tags sit above the standard codec's own type bytes so they cannot collide with
     * them. A new type needs a tag that no other type here uses, and the same tag on the Dart
     * side.
     */
    static final byte PERIPHERAL_AVAILABILITY = (byte) 129;
    static final byte POWER_STATE = (byte) 130;
    static final byte PERMISSION = (byte) 131;
    static final byte SERVICE = (byte) 132;
    static final byte CHARACTERISTIC = (byte) 133;
    static final byte DESCRIPTOR = (byte) 134;
    static final byte SERVICE_SPEC = (byte) 135;
    static final byte PLATFORM_CONFIG = (byte) 136;
    static final byte ANDROID_OPTIONS = (byte) 137;
    static final byte SCAN_FILTER = (byte) 138;
    static final byte CONNECTION_OPTIONS = (byte) 139;
    static final byte BLE_DESCRIPTOR = (byte) 140;
    static final byte ADVERTISING_STATE = (byte) 141;
    static final byte DISCOVERED_SERVICE = (byte) 142;
    static final byte DISCOVERED_CHARACTERISTIC = (byte) 143;
    static final byte DISCOVERED_DESCRIPTOR = (byte) 144;

    @Override
    protected Object readValueOfType(byte type, ByteBuffer buffer) {
        // Each case reads exactly one nested value after the tag, either the ordinal or the field
        // list, and the cursor then moves on to the next value in the buffer.
        switch (type) {
            case PERIPHERAL_AVAILABILITY:
                // An enum is read back by ordinal. For example, an ordinal of 2 yields
                // values()[2], and a null ordinal yields null.
                return enumAt(PeripheralAvailability.values(), readValue(buffer));
            case POWER_STATE:
                return enumAt(PowerState.values(), readValue(buffer));
            case PERMISSION:
                return enumAt(ScanMode.values(), readValue(buffer));
            case ADVERTISING_STATE:
                return enumAt(ListenerEvent.values(), readValue(buffer));
            case SERVICE: {
                // Fields are taken by position, so their order must match the Arrays.asList order
                // of the same type in writeValue.
                List f = (List) readValue(buffer);
                return new PeripheralService((String) f.get(0), (Boolean) f.get(1), (List) f.get(2));
            }
            case CHARACTERISTIC: {
                List f = (List) readValue(buffer);
                return new PeripheralCharacteristic((String) f.get(0), (List) f.get(1), (List) f.get(2), (List) f.get(3), (byte[]) f.get(4));
            }
            case DESCRIPTOR: {
                List f = (List) readValue(buffer);
                return new PeripheralDescriptor((String) f.get(0), (byte[]) f.get(1), (List) f.get(2));
            }
            case SERVICE_SPEC: {
                List f = (List) readValue(buffer);
                // The company identifier may arrive as an Integer, because the standard codec uses
                // the smaller type for values that fit, so toLong widens any Number.
                return new ServiceSpec(toLong(f.get(0)), (byte[]) f.get(1));
            }
            case PLATFORM_CONFIG: {
                List f = (List) readValue(buffer);
                // The nested options object was already decoded by this same codec, through its
                // own tag, inside the list.
                return new PeripheralPlatformConfig((PeripheralAndroidOptions) f.get(0));
            }
            case ANDROID_OPTIONS: {
                List f = (List) readValue(buffer);
                return new PeripheralAndroidOptions((Boolean) f.get(0), (Boolean) f.get(1));
            }
            case SCAN_FILTER: {
                List f = (List) readValue(buffer);
                // All four filter fields are lists whose elements were decoded by the standard
                // rules or by this codec.
                return new UniversalScanFilter((List) f.get(0), (List) f.get(1), (List) f.get(2), (List) f.get(3));
            }
            case CONNECTION_OPTIONS: {
                List f = (List) readValue(buffer);
                return new AndroidConnectionOptions((Boolean) f.get(0));
            }
            case BLE_DESCRIPTOR: {
                List f = (List) readValue(buffer);
                return new UniversalBleDescriptor((String) f.get(0));
            }
            case DISCOVERED_SERVICE: {
                List f = (List) readValue(buffer);
                return new ServiceInfo((String) f.get(0), (List) f.get(1));
            }
            case DISCOVERED_CHARACTERISTIC: {
                List f = (List) readValue(buffer);
                return new CharacteristicInfo((String) f.get(0), (List) f.get(1), (List) f.get(2));
            }
            case DISCOVERED_DESCRIPTOR: {
                List f = (List) readValue(buffer);
                return new DescriptorInfo((String) f.get(0));
            }
            default:
                // Unknown tags, including the standard codec's own, are handled by the parent.
                return super.readValueOfType(type, buffer);
        }
    }

    @Override
    protected void writeValue(ByteArrayOutputStream stream, Object value) {
        // The instanceof chain decides the tag. A type not matched here is passed to the parent,
        // which cannot encode it.
        if (value instanceof PeripheralAvailability) {
            stream.write(PERIPHERAL_AVAILABILITY);
            writeValue(stream, ((Enum) value).ordinal());
        } else if (value instanceof PowerState) {
            stream.write(POWER_STATE);
            writeValue(stream, ((Enum) value).ordinal());
        } else if (value instanceof ScanMode) {
            stream.write(PERMISSION);
            writeValue(stream, ((Enum) value).ordinal());
        } else if (value instanceof ListenerEvent) {
            stream.write(ADVERTISING_STATE);
            writeValue(stream, ((Enum) value).ordinal());
        } else if (value instanceof PeripheralService) {
            PeripheralService v = (PeripheralService) value;
            stream.write(SERVICE);
            // Writing the list goes back through this override for each element, so the nested
            // characteristic objects are tagged and encoded in the same way.
            writeValue(stream, Arrays.asList(v.uuid, v.primary, v.characteristics));
        } else if (value instanceof PeripheralCharacteristic) {
            PeripheralCharacteristic v = (PeripheralCharacteristic) value;
            stream.write(CHARACTERISTIC);
            writeValue(stream, Arrays.asList(v.uuid, v.properties, v.permissions, v.descriptors, v.value));
        } else if (value instanceof PeripheralDescriptor) {
            PeripheralDescriptor v = (PeripheralDescriptor) value;
            stream.write(DESCRIPTOR);
            writeValue(stream, Arrays.asList(v.uuid, v.value, v.permissions));
        } else if (value instanceof ServiceSpec) {
            ServiceSpec v = (ServiceSpec) value;
            stream.write(SERVICE_SPEC);
            // The order companyIdentifier, data is the order that the SERVICE_SPEC case reads
            // back.
            writeValue(stream, Arrays.asList(v.companyIdentifier, v.data));
        } else if (value instanceof PeripheralPlatformConfig) {
            stream.write(PLATFORM_CONFIG);
            writeValue(stream, Arrays.asList(((PeripheralPlatformConfig) value).android));
        } else if (value instanceof PeripheralAndroidOptions) {
            PeripheralAndroidOptions v = (PeripheralAndroidOptions) value;
            stream.write(ANDROID_OPTIONS);
            writeValue(stream, Arrays.asList(v.addManufacturerDataInScanResponse, v.addServicesInScanResponse));
        } else if (value instanceof UniversalScanFilter) {
            UniversalScanFilter v = (UniversalScanFilter) value;
            stream.write(SCAN_FILTER);
            writeValue(stream, Arrays.asList(v.withServices, v.withNamePrefix, v.withManufacturerData, v.withServiceData));
        } else if (value instanceof AndroidConnectionOptions) {
            stream.write(CONNECTION_OPTIONS);
            writeValue(stream, Arrays.asList(((AndroidConnectionOptions) value).closeGattOnDetach));
        } else if (value instanceof UniversalBleDescriptor) {
            stream.write(BLE_DESCRIPTOR);
            writeValue(stream, Arrays.asList(((UniversalBleDescriptor) value).uuid));
        } else if (value instanceof ServiceInfo) {
            stream.write(DISCOVERED_SERVICE);
            writeValue(stream, Arrays.asList(((ServiceInfo) value).uuid, ((ServiceInfo) value).characteristics));
        } else if (value instanceof CharacteristicInfo) {
            CharacteristicInfo v = (CharacteristicInfo) value;
            stream.write(DISCOVERED_CHARACTERISTIC);
            writeValue(stream, Arrays.asList(v.uuid, v.properties, v.descriptors));
        } else if (value instanceof DescriptorInfo) {
            stream.write(DISCOVERED_DESCRIPTOR);
            writeValue(stream, Arrays.asList(((DescriptorInfo) value).uuid));
        } else {
            // Standard values such as strings, numbers, byte arrays, lists and maps are written by
            // the parent. Their elements come back here, so custom values inside a list are still
            // recognised.
            super.writeValue(stream, value);
        }
    }

    /**
     * An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException and does not
     * return null.
     */
    private static Object enumAt(Object[] values, Object ordinal) {
        return ordinal == null ? null : values[((Number) ordinal).intValue()];
    }

    /**
     * Null stays null, so an absent optional field survives a round trip.
     */
    private static Long toLong(Object number) {
        return number == null ? null : ((Number) number).longValue();
    }
}
