package ble;

/** Whether the peripheral manager's advertiser runs. */
public enum AdvertiserState {
    IDLE,
    ADVERTISING
}
