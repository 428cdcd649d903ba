// Stands in for the Flutter embedding: an engine (no renderer, no Dart VM) holding the messenger, textures and plugins.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.view.TextureRegistry;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class FlutterEngine {
    private static final String TAG = "FlutterEngine";

    private final DartExecutor dartExecutor = new DartExecutor();
    private final Textures textures = new Textures();
    private final Plugins plugins;
    private final Set<EngineLifecycleListener> engineLifecycleListeners = new CopyOnWriteArraySet<>();

    public FlutterEngine(Context context) {
        Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        plugins = new Plugins(new FlutterPlugin.FlutterPluginBinding(applicationContext, dartExecutor, textures));
        registerGeneratedPlugins();
    }

    /** As the real engine does, registers the app's GeneratedPluginRegistrant when it has one. */
    private void registerGeneratedPlugins() {
        // A missing registrant passes silently here, while Flutter's embedding logs an error for
        // it as for any other lookup or invocation failure.
        try {
            Class<?> registrant = Class.forName("io.flutter.plugins.GeneratedPluginRegistrant");
            registrant.getDeclaredMethod("registerWith", FlutterEngine.class).invoke(null, this);
        } catch (ClassNotFoundException e) {
            // The app has no generated registrant.
        } catch (InvocationTargetException e) {
            Log.w(TAG, "GeneratedPluginRegistrant.registerWith failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            Log.w(TAG, "GeneratedPluginRegistrant has no usable registerWith(FlutterEngine)", e);
        }
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public Plugins getPlugins() {
        return plugins;
    }

    public void addEngineLifecycleListener(EngineLifecycleListener listener) {
        engineLifecycleListeners.add(listener);
    }

    /** Tells the listeners, then detaches every plugin from the activity and the engine. */
    public void destroy() {
        for (EngineLifecycleListener listener : engineLifecycleListeners) {
            listener.onEngineWillDestroy();
        }
        plugins.destroy();
        textures.releaseAll();
    }

    public interface EngineLifecycleListener {
        /**
         * Never called in this stub, which has no Dart VM to restart; Flutter's engine calls it
         * before a hot restart.
         */
        void onPreEngineRestart();

        void onEngineWillDestroy();
    }

    /**
     * The engine's plugins. FlutterFragmentActivity attaches its activity here and forwards the activity results
     * that plugins listen to.
     */
    public static final class Plugins implements PluginRegistry {
        private final FlutterPlugin.FlutterPluginBinding pluginBinding;
        private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new LinkedHashMap<>();
        private ActivityBinding activityBinding;
        private boolean detachedForConfigChanges;

        Plugins(FlutterPlugin.FlutterPluginBinding pluginBinding) {
            this.pluginBinding = pluginBinding;
        }

        @Override
        public void add(FlutterPlugin plugin) {
            if (plugins.containsKey(plugin.getClass())) {
                Log.w(TAG, "Plugin " + plugin.getClass().getName() + " is already attached; ignored.");
                return;
            }
            plugins.put(plugin.getClass(), plugin);
            plugin.onAttachedToEngine(pluginBinding);
            // Only ActivityAware plugins get a component binding here; Flutter's registry also
            // attaches ServiceAware, BroadcastReceiverAware and ContentProviderAware plugins to
            // their components.
            if (plugin instanceof ActivityAware && activityBinding != null) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }

        private List<ActivityAware> activityAware() {
            List<ActivityAware> aware = new ArrayList<>();
            for (FlutterPlugin plugin : plugins.values()) {
                if (plugin instanceof ActivityAware) {
                    aware.add((ActivityAware) plugin);
                }
            }
            return aware;
        }

        /** Attaches the ActivityAware plugins to the activity (as a re-attach after a configuration change). */
        public void attachToActivity(Activity activity) {
            if (activityBinding != null) {
                detachFromActivity(activityBinding.activity, false);
            }
            activityBinding = new ActivityBinding(activity);
            boolean reattach = detachedForConfigChanges;
            detachedForConfigChanges = false;
            for (ActivityAware plugin : activityAware()) {
                if (reattach) {
                    plugin.onReattachedToActivityForConfigChanges(activityBinding);
                } else {
                    plugin.onAttachedToActivity(activityBinding);
                }
            }
        }

        /** Detaches the ActivityAware plugins from the activity, if they are attached to it. */
        public void detachFromActivity(Activity activity, boolean forConfigChanges) {
            if (activityBinding == null || activityBinding.activity != activity) {
                return;
            }
            for (ActivityAware plugin : activityAware()) {
                if (forConfigChanges) {
                    plugin.onDetachedFromActivityForConfigChanges();
                } else {
                    plugin.onDetachedFromActivity();
                }
            }
            activityBinding = null;
            detachedForConfigChanges = forConfigChanges;
        }

        /** Offers the result to the listeners in turn until one handles it. */
        public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (activityBinding == null) {
                return false;
            }
            // Unlike Flutter's embedding, which hands the result to every listener and reports
            // whether any took it, this loop stops at the first that returns true, so later
            // listeners never see it.
            for (io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener listener
                    : new ArrayList<>(activityBinding.permissionListeners)) {
                if (listener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                    return true;
                }
            }
            return false;
        }

        /** Offers the result to the listeners in turn until one handles it. */
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (activityBinding == null) {
                return false;
            }
            // Stops at the first listener that handles the result, as above, where Flutter's
            // embedding offers it to all of them.
            for (io.flutter.plugin.common.PluginRegistry.ActivityResultListener listener
                    : new ArrayList<>(activityBinding.activityResultListeners)) {
                if (listener.onActivityResult(requestCode, resultCode, data)) {
                    return true;
                }
            }
            return false;
        }

        void destroy() {
            if (activityBinding != null) {
                detachFromActivity(activityBinding.activity, false);
            }
            detachedForConfigChanges = false;
            for (FlutterPlugin plugin : new ArrayList<>(plugins.values())) {
                plugin.onDetachedFromEngine(pluginBinding);
            }
            plugins.clear();
        }
    }

    private static final class ActivityBinding implements ActivityPluginBinding {
        private final Activity activity;
        final Set<io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener> permissionListeners =
                new CopyOnWriteArraySet<>();
        final Set<io.flutter.plugin.common.PluginRegistry.ActivityResultListener> activityResultListeners =
                new CopyOnWriteArraySet<>();

        ActivityBinding(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public void addRequestPermissionsResultListener(io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener listener) {
            permissionListeners.add(listener);
        }

        @Override
        public void removeRequestPermissionsResultListener(io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener listener) {
            permissionListeners.remove(listener);
        }

        @Override
        public void addActivityResultListener(io.flutter.plugin.common.PluginRegistry.ActivityResultListener listener) {
            activityResultListeners.add(listener);
        }

        @Override
        public void removeActivityResultListener(io.flutter.plugin.common.PluginRegistry.ActivityResultListener listener) {
            activityResultListeners.remove(listener);
        }
    }

    /** Textures backed by a SurfaceTexture each; nothing is drawn. */
    private static final class Textures implements TextureRegistry {
        private final List<Producer> producers = new ArrayList<>();
        private long nextId;

        @Override
        public synchronized SurfaceProducer createSurfaceProducer() {
            Producer producer = new Producer(nextId++);
            producers.add(producer);
            return producer;
        }

        synchronized void releaseAll() {
            for (Producer producer : producers) {
                producer.release();
            }
            producers.clear();
        }
    }

    private static final class Producer implements TextureRegistry.SurfaceProducer {
        private final long id;
        private int width = 1;
        private int height = 1;
        private SurfaceTexture texture;
        private Surface surface;
        private Callback callback;
        private boolean released;

        Producer(long id) {
            this.id = id;
        }

        @Override
        public long id() {
            return id;
        }

        @Override
        public synchronized void setSize(int width, int height) {
            this.width = width;
            this.height = height;
            if (texture != null) {
                texture.setDefaultBufferSize(width, height);
            }
        }

        @Override
        public synchronized Surface getSurface() {
            if (released) {
                return null;
            }
            if (surface == null) {
                texture = new SurfaceTexture(0);
                texture.setDefaultBufferSize(width, height);
                surface = new Surface(texture);
            }
            return surface;
        }

        @Override
        public synchronized void setCallback(Callback callback) {
            // The callback is only stored and nothing here calls it, whereas Flutter's engine
            // calls a producer's callback when its surface is cleaned up and when it is available
            // again.
            this.callback = callback;
        }

        @Override
        public synchronized void release() {
            released = true;
            callback = null;
            if (surface != null) {
                surface.release();
                surface = null;
            }
            if (texture != null) {
                texture.release();
                texture = null;
            }
        }
    }
}
