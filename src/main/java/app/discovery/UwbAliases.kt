/*
 * Names under which the finding plugin and the UWB coroutines reach the UWB classes of this
 * package: the ranging handler, the permission handler, the binding record and the complex
 * channel.
 */
package app.discovery

typealias ChannelHolder = UwbMethodHandler
typealias UwbPermissionController = UwbPermissionHandler
typealias CapabilityHandle = PeerRecord
typealias UwbCapability = PeerRecord
typealias FrameSize = NetworkRole
typealias RangingExecutor = DispatchExecutor
typealias ValueProvider = RequestTask
typealias RangingObserver = ChunkCloser
typealias TimeoutCallback = DispatchExecutor
typealias PermissionValidator = HostCallbackAdapter
typealias EventCallback = ServiceStateChecker
typealias CountHolder = UwbPermissionWork
typealias WakeResultCallback = ForegroundServiceStarter
typealias ActivityPermissionDriver = UwbRangingManager
typealias NoOpPermissionDriver = NoForegroundActivityProvider
typealias PermissionCallback = DispatchExecutor
typealias UwbClientFactory = UwbMethodHandler
typealias UwbOwner = PeerSession
typealias UwbSessionConfig = PeerRecord
