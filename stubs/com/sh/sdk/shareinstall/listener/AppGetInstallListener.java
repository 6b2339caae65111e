package com.sh.sdk.shareinstall.listener;

/** Stand-in for ShareInstall's install-parameter callback (see ShareInstall). */
public interface AppGetInstallListener {
    void onGetInstallFinish(String params);
}
