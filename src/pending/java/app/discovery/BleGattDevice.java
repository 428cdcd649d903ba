/*
 * Holder whose gattService field takes a BluetoothGattService, a RecordingKey or a Context,
 * depending on the constructor. The fields are untyped, so readers must know which constructor
 * built the instance.
 */
package app.discovery;

import android.bluetooth.BluetoothGattService;
import android.content.Context;

import actions.IndexedAction;

import ble.AwareWriteTask;
import ble.CompletionJob;
import ble.ServiceAdvertisingCheck;

import callbacks.Continuation;

import tasks.IndexedTask;

public final class BleGattDevice {
  public final Object gattService;
  public Object delegate, reader, writer, notifier, session;
  public boolean connected;

  public BleGattDevice(BluetoothGattService service, ServiceAdvertisingCheck advertisingCheck, IndexedAction reader,
                AwareWriteTask writer, AwareWriteTask notifier, DispatchCallable dispatcher) {
    this.gattService = service;
    this.delegate = advertisingCheck;
    this.reader = reader;
    this.writer = writer;
    this.notifier = notifier;
    // The session job is wired with three callbacks bound to this device plus the caller's
    // dispatcher; the other constructors leave session, reader, writer and notifier null.
    this.session = new CompletionJob(
        new IndexedAction(18, this), new IndexedTask(10, this), new Continuation(4, this), dispatcher);
  }

  public BleGattDevice(RecordingKey key) {
    this.gattService = key;
  }

  public BleGattDevice(Context context) {
    this.gattService = context;
    this.delegate = m0.b_2.c;
  }}
