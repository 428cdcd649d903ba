package app.ble.channel

/**
 * ActionTask kind 1's name for the GATT-server dispatcher: a [CallbackDispatcher] whose
 * owner holds the GattServiceHolder (its service is the add-service AdvertisingOperation), as
 * ChannelHandler kind 4 and CharacteristicReadCheck read it.
 */
typealias GattServerHandler = CallbackDispatcher
