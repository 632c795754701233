package com.iflytek.mobi.ui.activity;

/**
 * Posted to close the app's open screens at once (exit); BaseActivity and its kin finish on it.
 */
public class ForceCloseEvent {
}
