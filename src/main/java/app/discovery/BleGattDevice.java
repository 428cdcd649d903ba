/*
 * Holder whose gattService field takes a BluetoothGattService, a RecordingKey or a Context,
 * depending on the constructor. The fields are untyped, so readers must know which constructor
 * built the instance.
 */
package app.discovery;

import android.bluetooth.BluetoothGattService;
import android.content.Context;

import app.sqlite.TaskRunner;

import gatt.ChannelCallback;
import ble.CompletionJob;
import ble.ServiceAdvertisingCheck;

import callbacks.ActionCallback;

import semaphore.Callback;

public final class BleGattDevice {
  public final Object gattService;
  public Object delegate, reader, writer, notifier, session;
  public boolean connected;

  public BleGattDevice(BluetoothGattService service, ServiceAdvertisingCheck advertisingCheck, TaskRunner reader,
                ChannelCallback writer, ChannelCallback notifier, DispatchCallable dispatcher) {
    this.gattService = service;
    this.delegate = advertisingCheck;
    this.reader = reader;
    this.writer = writer;
    this.notifier = notifier;
    // The session job is wired with three callbacks bound to this device plus the caller's
    // dispatcher; the other constructors leave session, reader, writer and notifier null.
    this.session = new CompletionJob(
        new TaskRunner(18, this), new Callback(10, this), new ActionCallback(4, this), dispatcher);
  }

  public BleGattDevice(RecordingKey key) {
    this.gattService = key;
  }

  public BleGattDevice(Context context) {
    this.gattService = context;
    this.delegate = defaults.DefaultCallbacks.DEFAULT;
  }}
