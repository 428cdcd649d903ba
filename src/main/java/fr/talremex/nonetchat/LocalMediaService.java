/*
 * Runs a foreground service for the MediaOwner held by LocalMediaPlugin.instance. A start command
 * must carry the owner's token and pass the media gate, notification and permission checks. Only
 * then is the service promoted to the foreground, registered as the plugin's service and the
 * plugin's pending Flutter result answered with true. A stop command forwards its token to the
 * plugin, and onDestroy stops the media if this service's owner is still current and unfinished.
 */
package fr.talremex.nonetchat;

import app.discovery.LocalMediaPlugin;
import app.discovery.MediaOwner;
import app.discovery.MediaMode;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import io.flutter.plugin.common.MethodChannel;

/**
 * Service de premier plan de la lecture média locale.
 */
public final class LocalMediaService extends Service {
	public MediaOwner session;
	public int startId;

	/** LocalMediaPlugin's name for the owner this service runs for. */
	public MediaOwner getActiveOwner() {
		return session;
	}

	public void setActiveOwner(MediaOwner owner) {
		session = owner;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		MediaOwner s = session;
		session = null;
		if (s != null) {
			LocalMediaPlugin p = LocalMediaPlugin.instance;
			if (p != null && p.owner == s && !s.retired) {
				// The notification is detached rather than removed before the media is stopped.
				stopForeground(STOP_FOREGROUND_DETACH);
				LocalMediaPlugin p2 = LocalMediaPlugin.instance;
				if (p2 != null && p2.owner == s) {
					p2.stopMedia(s.token);
				}
			}
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final LocalMediaPlugin p = LocalMediaPlugin.instance;
		final String token = intent == null ? null : intent.getStringExtra("token");
		if ("fr.talremex.nonetchat.STOP_LOCAL_MEDIA".equals(intent == null ? null : intent.getAction())) {
			if (p != null) p.stopMedia(token);
			if (session == null) {
				stopSelf(startId);
				return START_NOT_STICKY;
			}
			return START_NOT_STICKY;
		}
		// A finished owner is dropped so that a new start command can take its place.
		if (session != null && session.retired) {
			session = null;
		}
		if (session == null) {
			// L'owner courant doit correspondre au token et passer la porte, les notifications et les permissions.
			MediaOwner o = p == null ? null : p.owner;
			if (o != null && !o.token.equals(token)) {
				o = null;
			}
			if (o == null || !p.mediaGate.allows(o) || !p.notificationsAllowed() || !p.hasPermissions(o)) {
				o = null;
			}
			// The camera type is requested only for a monitor owner that asks for the camera on
			// API 30 or later.
			final boolean wantCamera = o != null && o.mode == MediaMode.MONITOR && Build.VERSION.SDK_INT >= 30 && o.camera;
			if (!"fr.talremex.nonetchat.START_LOCAL_MEDIA".equals(intent == null ? null : intent.getAction()) || p == null || o == null) {
				stopSelf(startId);
				return START_NOT_STICKY;
			}
			boolean started = false;
			try {
				Notification n = p.buildNotification(o, false, false);
				if (Build.VERSION.SDK_INT >= 29) {
					int fgsType = ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE;
					if (o.mode == MediaMode.MONITOR && Build.VERSION.SDK_INT >= 30) {
						fgsType = ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE | (wantCamera ? ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA : 0);
					}
					startForeground(889, n, fgsType);
				} else {
					startForeground(889, n);
				}
				session = o;
				this.startId = startId;
				// Owner and gate are checked again after the foreground start; a replaced owner or
				// a closed gate cancels that owner and undoes the start, leaving the pending
				// result unanswered.
				boolean stillOwned = p.owner == o;
				boolean gateHeld = false;
				if (stillOwned) {
					// Revérifier la porte après le démarrage au premier plan.
					gateHeld = p.mediaGate.allows(o);
				}
				if (stillOwned && gateHeld) {
					o.confirmed = true;
					p.mediaService = this;
					MethodChannel.Result res = p.pendingResult;
					p.pendingResult = null;
					if (res != null) res.success(true);
					started = true;
				} else {
					p.cancelOwner(o);
				}
				if (!started) {
					session = null;
					stopForeground(STOP_FOREGROUND_REMOVE);
					stopSelfResult(startId);
					return START_NOT_STICKY;
				}
				return START_NOT_STICKY;
			} catch (Exception e) {
				try {
					// Any failure while building the notification or going to the foreground
					// cancels the owner; the finally still stops the service even if cancelOwner
					// throws.
					p.cancelOwner(o);
				} finally {
					stopSelf(startId);
				}
				return START_NOT_STICKY;
			}
		}
		return START_NOT_STICKY;
	}
}
