/*
 * Routes one kind of platform-channel message, chosen by the variant fixed at construction, to a
 * PeripheralHostApi call and sends back the outcome. Each branch reads positional arguments from
 * the message list and makes the call. It then replies with a one-element list holding the result,
 * or null for calls that return nothing, or with the three-element list from wrapError. Variant 0
 * replies later through ReplyCallback, while the other branches call reply themselves. Several
 * branches cast the api to PeripheralHostApiImpl and read its fields directly.
 */
package app.ble.channel

import io.flutter.plugin.common.BasicMessageChannel
import support.HashUtil

/**
 * variant picks the branch in onMessage, and any value outside 0 through 9 falls to the
 * startAdvertising branch.
 */
class BleMessageHandler(val api: PeripheralHostApi, val variant: Int) :
    BasicMessageChannel.MessageHandler<Any?> {

  override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
    when (variant) {
      0 -> {
        // The argument casts sit outside the try here and in the other branches that read args, so
        // a message of the wrong shape throws out of onMessage instead of becoming an error reply.
        val args = message as List<Any?>
        val centralId = args[0] as String
        val value = args[1] as ByteArray
        val characteristicId = args[2] as String?
        try {
          // The callback sends the reply once the message has been handled.
          api.sendMessage(centralId, value, characteristicId, ReplyCallback(reply, 1))
        } catch (exception: Throwable) {
          // Only a throw during the sendMessage call itself lands here, and it is replied at once.
          reply.reply(wrapError(exception))
        }
      }

      1 -> {
        val args = message as List<Any?>
        val characteristicId = args[0] as String
        val wrapped: List<Any?> = run {
          try {
            listOf(api.readCharacteristic(characteristicId))
          } catch (exception: Throwable) {
            wrapError(exception)
          }
        }
        reply.reply(wrapped)
      }

      2 -> {
        val wrapped: List<Any?> = run {
          try {
            // The cast is inside the try, so an api of another class produces a ClassCastException
            // error reply.
            listOf((api as PeripheralHostApiImpl).services)
          } catch (exception: Throwable) {
            wrapError(exception)
          }
        }
        reply.reply(wrapped)
      }

      3 -> {
        val args = message as List<Any?>
        val deviceId = args[0] as String
        val wrapped: List<Any?> = run {
          try {
            val impl = api as PeripheralHostApiImpl
            // The read locks on the map itself. For example, a stored 23 gives 20, a stored 2
            // gives 0, and an unknown device gives null.
            val mtu = synchronized(impl.mtuByDevice) { impl.mtuByDevice[deviceId] }
            // The stored MTU minus 3, never below zero.
            listOf(if (mtu != null) maxOf(mtu - 3, 0).toLong() else null)
          } catch (exception: Throwable) {
            wrapError(exception)
          }
        }
        reply.reply(wrapped)
      }

      4 -> {
        val wrapped: List<Any?> = run {
          try {
            val impl = api as PeripheralHostApiImpl
            val adapter = impl.bluetoothManager.adapter
            // The checks run in order: a missing adapter wins over missing permissions, and
            // permissions are checked before the adapter is queried. Only a SecurityException from
            // the adapter maps to UNAUTHORIZED. Any other throw reaches the outer catch and
            // becomes an error reply.
            val availability = if (adapter == null) {
              PeripheralAvailability.UNSUPPORTED
            } else if (!impl.hasPermissions()) {
              PeripheralAvailability.UNAUTHORIZED
            } else {
              try {
                if (!adapter.isEnabled) {
                  PeripheralAvailability.BLUETOOTH_OFF
                } else if (adapter.bluetoothLeAdvertiser == null) {
                  PeripheralAvailability.UNSUPPORTED
                } else {
                  PeripheralAvailability.READY
                }
              } catch (e: SecurityException) {
                PeripheralAvailability.UNAUTHORIZED
              }
            }
            listOf(availability)
          } catch (exception: Throwable) {
            wrapError(exception)
          }
        }
        reply.reply(wrapped)
      }

      5 -> {
        val wrapped: List<Any?> = run {
          try {
            api.stopAdvertising()
            listOf(null)
          } catch (exception: Throwable) {
            wrapError(exception)
          }
        }
        reply.reply(wrapped)
      }

      6 -> {
        val args = message as List<Any?>
        val service = args[0] as PeripheralService
        val wrapped: List<Any?> = run {
          try {
            api.addService(service)
            listOf(null)
          } catch (exception: Throwable) {
            wrapError(exception)
          }
        }
        reply.reply(wrapped)
      }

      7 -> {
        val args = message as List<Any?>
        val deviceId = args[0] as String
        val wrapped: List<Any?> = run {
          try {
            api.removeDevice(deviceId)
            listOf(null)
          } catch (exception: Throwable) {
            wrapError(exception)
          }
        }
        reply.reply(wrapped)
      }

      8 -> {
        val wrapped: List<Any?> = run {
          try {
            val impl = api as PeripheralHostApiImpl
            // Scanning stops before the services are cleared, so if stop throws, clearServices is
            // skipped and the error is replied.
            impl.scanner.stop()
            impl.peripheralManager().clearServices()
            listOf(null)
          } catch (exception: Throwable) {
            wrapError(exception)
          }
        }
        reply.reply(wrapped)
      }

      9 -> {
        val wrapped: List<Any?> = run {
          try {
            listOf(api.getConnectedDevices())
          } catch (exception: Throwable) {
            wrapError(exception)
          }
        }
        reply.reply(wrapped)
      }

      else -> {
        val args = message as List<Any?>
        val services = args[0] as List<String>
        // Arguments 1 to 4 may be null, but the list still needs five elements or the indexing
        // throws.
        val manufacturerId = args[1] as String?
        val manufacturerData = args[2] as Long?
        val serviceSpec = args[3] as ServiceSpec?
        val platformConfig = args[4] as PeripheralPlatformConfig?
        val wrapped: List<Any?> = run {
          try {
            api.startAdvertising(services, manufacturerId, manufacturerData, serviceSpec, platformConfig)
            listOf(null)
          } catch (exception: Throwable) {
            wrapError(exception)
          }
        }
        reply.reply(wrapped)
      }
    }
  }
}

// Turns a thrown error into the [code, message, details] list sent back over the channel.
private fun wrapError(exception: Throwable): List<Any?> {
  // A ChannelError keeps its own code, message and details. Any other throwable uses its simple
  // class name as the code, its toString as the message, and the describeCause text as the
  // details.
  return if (exception is ChannelError) {
    listOf(exception.code, exception.message, exception.details)
  } else {
    listOf(
      exception.javaClass.simpleName,
      exception.toString(),
      HashUtil.describeCause(exception, StringBuilder("Cause: "), ", Stacktrace: ", exception),
    )
  }
}
