/*
 * Bundles many unrelated callbacks into one class. Its role follows from the constructor used and
 * the untyped payload it stores: merged media period preparation, a one-segment index, emoji text
 * handling, cascading menu hover and close handling, selection state, a GATT connection map, audio
 * sink errors and UWB client calls. Each method casts payload to the type its role needs, so
 * calling a method meant for another role throws ClassCastException. The int-only constructor
 * builds the empty container a role expects, while the others store a ready payload, and accept
 * switches on kind to pick a remote call.
 */
package app.nearby.parcel;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.SparseArray;
import android.view.MenuItem;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.e_2;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.nearby.uwb.RangingControleeParameters;

import app.audio.AudioRendererImpl;
import app.audio.DispatchTask;
import app.ble.channel.BleErrorCode;
import app.ble.channel.BleErrors;
import app.bytes.ByteSource;
import androidx.core.util.Preconditions;
import app.codec.CodecBuffer;
import app.codec.CodecConfig;
import app.common.KnownUuids;
import androidx.media3.common.TrackGroup;
import app.compat.EmojiRegistry;
import app.core.MainThread;
import app.emoji.EmojiKeyListener;
import app.emoji.EmojiWatcher;
import app.emoji.InitCallback;
import app.lang.ArgChecks;
import androidx.media3.common.util.Log;
import app.media.Loader;
import app.media.LoaderCallback;
import app.media.TrackGroups;
import app.menu.CascadingPopup;
import app.menu.HoverRunnable;
import app.menu.MenuBuilder;
import app.menu.MenuCallback;
import app.menu.MenuEntry;
import app.menu.MenuItemImpl;
import app.menu.NestedMenu;
import app.playback.dispatch.EventDispatcher;
import app.ranges.UriRange;
import app.run.PendingAction;
import app.segment.SegmentIndex;
import app.session.SessionToken;
import app.source.ChildPeriod;
import app.source.LruMap;
import app.source.MergedPeriod;
import app.state.SelectionState;
import app.tasks.TaskCompletion;
import app.widget.EditTextView;
import app.widget.MenuHoverListener;
import app.widget.MenuPresenter;
import app.widget.WidgetHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class TaggedHolder implements RemoteCall, e_2, MenuHoverListener, SegmentIndex, MenuCallback, WidgetHelper, LoaderCallback {

    // Selects which role this holder plays and how the payload is interpreted
    public final int kind;
    /**
     * Not final because only some constructors assign it; the int-and-boolean constructor leaves
     * it null.
     */
    public         Object payload;

    public TaggedHolder(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Kind 21 wraps the view in a ByteSource, and setEnabled and wrapKeyListener reach the view's
     * text watcher through that wrapper's delegate.
     */
    public TaggedHolder(EditTextView editTextView) {
        this.kind = 21;
        this.payload = new ByteSource(editTextView);
    }

    /**
     * The segment index methods describe a single segment: index 0, starting at time 0, spanning
     * the whole given duration, with one index always available.
     */
    @Override
    public long firstIndex() {
        return 0;
    }

    /**
     * Called once per child. pendingCount counts down and work starts only when it reaches zero or
     * below, so earlier calls return at once. The groups of all children are then flattened in
     * child order. For example, with children holding 2 and 3 groups, total is 5, the first child
     * fills slots 0 and 1, and the second fills slots 2 to 4.
     */
    public void onChildPrepared() {
        MergedPeriod mergedPeriod = (MergedPeriod) this.payload;
        int remaining = mergedPeriod.pendingCount - 1;
        mergedPeriod.pendingCount = remaining;
        if (remaining > 0) {
            return;
        }
        int total = 0;
        for (ChildPeriod child : mergedPeriod.children) {
            child.ensureReady();
            total += child.groups.length;
        }
        TrackGroup[] trackGroups = new TrackGroup[total];
        int index = 0;
        for (ChildPeriod child2 : mergedPeriod.children) {
            child2.ensureReady();
            int count = child2.groups.length;
            int groupIndex = 0;
            while (groupIndex < count) {
                child2.ensureReady();
                trackGroups[index] = child2.groups.get(groupIndex);
                groupIndex++;
                index++;
            }
        }
        // The callback is told only after trackGroups is set, so it can read the merged groups
        // immediately.
        mergedPeriod.trackGroups = new TrackGroups(trackGroups);
        mergedPeriod.callback.onPrepared(mergedPeriod);
    }

    public void onInput(CodecBuffer codecBuffer) {
    }

    @Override
    public long indexCount(long position) {
        return 1L;
    }

    @Override
    public long availableIndexCount(long position, long duration) {
        return 1L;
    }

    public boolean accepts(String str) {
        return false;
    }

    /**
     * Does nothing when the state is unchanged. Otherwise any init callback is first removed from
     * the shared registry under its write lock, which is released in finally even if removal
     * throws. The flag then changes, and enabling refreshes the view from the registry's current
     * load state.
     */
    public void setEnabled(boolean enabled) {
        EmojiWatcher watcher = (EmojiWatcher) ((MainThread) ((ByteSource) this.payload).delegate).textWatcher;
        if (watcher.enabled != enabled) {
            if (watcher.initCallback != null) {
                EmojiRegistry registry = EmojiRegistry.get();
                InitCallback initCallback = watcher.initCallback;
                Preconditions.checkNotNull(initCallback, "initCallback cannot be null");
                ReentrantReadWriteLock lock = registry.lock;
                lock.writeLock().lock();
                try {
                    registry.callbacks.remove(initCallback);
                } finally {
                    lock.writeLock().unlock();
                }
            }
            watcher.enabled = enabled;
            if (enabled) {
                EmojiWatcher.update(watcher.view, EmojiRegistry.get().loadState());
            }
        }
    }

    @Override
    public long timeAt(long position) {
        return 0;
    }

    /**
     * Closing a nested menu first closes the whole tree from its parent's root, passing false. The
     * presenter's callback, if set, is then told about the original menu.
     */
    @Override
    public void onCloseMenu(MenuBuilder menuBuilder, boolean closeAll) {
        if (menuBuilder instanceof NestedMenu) {
            ((NestedMenu) menuBuilder).parentMenu.getRoot().close(false);
        }
        MenuCallback callback = ((MenuPresenter) this.payload).callback;
        if (callback != null) {
            callback.onCloseMenu(menuBuilder, closeAll);
        }
    }

    @Override
    public long durationAt(long position, long duration) {
        return duration;
    }

    /**
     * Cancels only messages posted with this menu as token, which is the hover runnable that
     * onItemHoverEnter schedules.
     */
    @Override
    public void onItemHoverExit(MenuBuilder menuBuilder, MenuItem menuItem) {
        ((CascadingPopup) this.payload).handler.removeCallbacksAndMessages(menuBuilder);
    }

    @Override
    public long indexAt(long position, long duration) {
        return 0;
    }

    @Override
    public long nextAvailableTime(long position, long duration) {
        return -9223372036854775807L;
    }

    /**
     * Returns the payload range for any position, matching the single segment.
     */
    @Override
    public UriRange rangeAt(long position) {
        return (UriRange) this.payload;
    }

    /**
     * Returns false for the presenter's own menu. The NestedMenu cast and the getClass calls throw
     * if the menu is not nested or if its item or the presenter is null. Otherwise the callback
     * decides, and the result is false when there is no callback.
     */
    @Override
    public boolean onOpenSubMenu(MenuBuilder menuBuilder) {
        MenuPresenter presenter = (MenuPresenter) this.payload;
        if (menuBuilder == presenter.menu) {
            return false;
        }
        ((NestedMenu) menuBuilder).item.getClass();
        presenter.getClass();
        MenuCallback callback = presenter.callback;
        if (callback != null) {
            return callback.onOpenSubMenu(menuBuilder);
        }
        return false;
    }

    @Override
    public void onSelected(int i) {
    }

    /**
     * Forwards with the merged period rather than the child, so the outer callback always sees the
     * parent. The child cast throws if the loader is not a ChildPeriod.
     */
    @Override
    public void onContinueLoading(Loader loader) {
        ChildPeriod child = (ChildPeriod) loader;
        MergedPeriod mergedPeriod = (MergedPeriod) this.payload;
        mergedPeriod.callback.onContinueLoading(mergedPeriod);
    }

    /**
     * Clears every pending message on the handler, then finds the hovered menu among the shown
     * menus; a menu that is not shown yields -1 and stops here. The next entry is the one after
     * it, or null for the last: with shown menus A, B, C, hovering in B gives C and hovering in C
     * gives null. The runnable runs 200 ms later with the menu as token, so onItemHoverExit can
     * cancel it.
     */
    @Override
    public void onItemHoverEnter(MenuBuilder menuBuilder, MenuItemImpl menuItemImpl) {
        MenuEntry nextEntry = null;
        CascadingPopup popup = (CascadingPopup) this.payload;
        Handler handler = popup.handler;
        handler.removeCallbacksAndMessages(null);
        ArrayList arrayList = popup.shownMenus;
        int size = arrayList.size();
        int i = 0;
        while (true) {
            if (i >= size) {
                i = -1;
                break;
            } else if (menuBuilder == ((MenuEntry) arrayList.get(i)).menu) {
                break;
            } else {
                i++;
            }
        }
        if (i == -1) {
            return;
        }
        int next = i + 1;
        if (next < arrayList.size()) {
            nextEntry = (MenuEntry) arrayList.get(next);
        }
        handler.postAtTime(new HoverRunnable(this, nextEntry, menuItemImpl, menuBuilder), menuBuilder, SystemClock.uptimeMillis() + 200);
    }

    @Override
    public void onScrollStateChanged(int i) {
    }

    @Override
    public void onScrolled(int i, float f) {
    }

    @Override
    public long firstAvailableIndex(long position, long duration) {
        return 0;
    }

    public void onOutput(CodecBuffer codecBuffer) {
    }

    /**
     * Only a true value calls select; false leaves the selection as it was.
     */
    public void setChecked(int i, boolean checked) {
        SelectionState selectionState = (SelectionState) this.payload;
        if (checked) {
            selectionState.select(i);
        }
    }

    /**
     * The payload must be the ConcurrentHashMap made for kind 7. The id is checked first because
     * ConcurrentHashMap does not accept null keys, and an unknown id returns null.
     */
    public BluetoothGatt findGatt(String str) {
        ArgChecks.checkNotNull(str, "deviceId");
        return (BluetoothGatt) ((ConcurrentHashMap) this.payload).get(str);
    }

    /**
     * Turns a missing entry into a DEVICE_NOT_FOUND error that carries the id.
     */
    public BluetoothGatt requireGatt(String str) {
        BluetoothGatt bluetoothGatt = findGatt(str);
        if (bluetoothGatt != null) {
            return bluetoothGatt;
        }
        throw BleErrors.create(BleErrorCode.DEVICE_NOT_FOUND, "Unknown deviceId: ".concat(str), null);
    }

    public SessionToken getSession() {
        return null;
    }

    public CodecConfig getConfig() {
        return (CodecConfig) this.payload;
    }

    public UUID uuid() {
        return KnownUuids.DEFAULT;
    }

    public int getVersion() {
        return 1;
    }

    @Override
    public boolean isExplicit() {
        return true;
    }

    /**
     * Always logs the error. It is forwarded as a DispatchTask with code 8 only when the
     * dispatcher has a handler; otherwise it is dropped after logging.
     */
    public void onAudioSinkError(Exception exc) {
        Log.e("MediaCodecAudioRenderer", "Audio sink error", exc);
        EventDispatcher eventDispatcher = ((AudioRendererImpl) this.payload).eventDispatcher;
        Handler handler = eventDispatcher.handler;
        if (handler != null) {
            handler.post(new DispatchTask(eventDispatcher, exc, 8));
        }
    }

    /**
     * Kind 0 sends the controlee's address bytes, sub-session id and key with a callback stub as
     * transaction 1012, leaving that stub to complete the task. Kind 1 registers the payload as an
     * availability listener through transaction 1017 and completes the task with null at once,
     * without waiting for the service. Both of these calls are one-way. Any other kind runs the
     * pending action and then completes the task with null.
     */
    @Override
    public void accept(Object client, Object result) throws android.os.RemoteException {
        BaseGmsClient gmsClient = (UwbClient) client;
        switch (this.kind) {
            case 0: {
                TaskCompletion taskCompletion = (TaskCompletion) result;
                ProxyBase proxyBase = (UwbServiceProxy) gmsClient.getService();
                ControlCallbackAck controlCallbackAck = new ControlCallbackAck();
                RequestSession requestSession = new RequestSession();
                CipherKey cipherKey = new CipherKey();
                RangingControleeParameters rangingControleeParameters = (RangingControleeParameters) this.payload;
                cipherKey.address = rangingControleeParameters.getAddress().getAddress();
                requestSession.address = cipherKey;
                requestSession.subSessionId = rangingControleeParameters.getSubSessionId();
                requestSession.subSessionKey = rangingControleeParameters.getSubSessionKey();
                controlCallbackAck.session = requestSession;
                controlCallbackAck.callback = new TaskCallbackStub(taskCompletion);
                Parcel newParcelWithToken = proxyBase.newParcelWithToken();
                FragmentWriter.writeTyped(newParcelWithToken, controlCallbackAck);
                proxyBase.transactOneWay(1012, newParcelWithToken);
                return;
            }
            case 1: {
                TaskCompletion taskCompletion = (TaskCompletion) result;
                Api api = UwbClientImpl.API;
                ProxyBase proxyBase = (UwbServiceProxy) gmsClient.getService();
                UwbAvailabilityParcel uwbAvailabilityParcel = new UwbAvailabilityParcel();
                uwbAvailabilityParcel.listener = (AvailabilityListener) this.payload;
                Parcel newParcelWithToken = proxyBase.newParcelWithToken();
                FragmentWriter.writeTyped(newParcelWithToken, uwbAvailabilityParcel);
                proxyBase.transactOneWay(1017, newParcelWithToken);
                taskCompletion.setResult(null);
                return;
            }
            default: {
                PendingAction pendingAction = (PendingAction) this.payload;
                TaskCompletion taskCompletion = (TaskCompletion) result;
                pendingAction.run();
                taskCompletion.setResult(null);
                return;
            }
        }
    }

    /**
     * Number listeners and listeners that are already wrapped come back unchanged, and null stays
     * null. Any other listener is wrapped in an EmojiKeyListener, so wrapping twice never nests.
     */
    public KeyListener wrapKeyListener(KeyListener keyListener) {
        if (!(keyListener instanceof NumberKeyListener)) {
            ((MainThread) ((ByteSource) this.payload).delegate).getClass();
            if (keyListener instanceof EmojiKeyListener) {
                return keyListener;
            }
            if (keyListener == null) {
                return null;
            }
            return keyListener instanceof NumberKeyListener ? keyListener : new EmojiKeyListener(keyListener);
        }
        return keyListener;
    }

    /**
     * Kind 5 keeps only the UUID as its payload.
     */
    public TaggedHolder(UUID uuid, int i, byte[] bArr, UUID[] uuidArr) {
        this.kind = 5;
        this.payload = uuid;
    }

    /**
     * The payload stays null, so only roles that never read it fit this constructor.
     */
    public TaggedHolder(int i, boolean flag) {
        this.kind = i;
    }

    /**
     * Builds the kind 0 holder that accept uses to send the ranging parameters.
     */
    public TaggedHolder(UwbClientImpl uwbClient, RangingControleeParameters rangingControleeParameters) {
        this.kind = 0;
        this.payload = rangingControleeParameters;
    }

    /**
     * Chooses the empty container for the role: 7 gets a ConcurrentHashMap used by the GATT
     * lookups, 12 a HashMap, 25 an LruMap(5, 1.0f, false), 27 a SparseArray, and every other kind
     * a SelectionState, as setChecked expects.
     */
    public TaggedHolder(int i) {
        this.kind = i;
        switch (i) {
            case 7:
                this.payload = new ConcurrentHashMap();
                return;
            case 12:
                this.payload = new HashMap();
                return;
            case 25:
                this.payload = new LruMap(5, 1.0f, false);
                return;
            case 27:
                this.payload = new SparseArray();
                return;
            default:
                this.payload = new SelectionState();
                return;
        }
    }
}
