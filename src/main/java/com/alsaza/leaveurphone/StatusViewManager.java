package com.alsaza.leaveurphone;

/**
 * Manager of the lock screen's status views; PickupService keeps one in a static field and calls
 * none of its members.
 */
public class StatusViewManager {
}
