/*
 * Stand-in for com.google.android.vending.expansion.downloader.IStub (the client side of the
 * connection to the Play expansion-file download service).
 * Only the members the built code calls.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    Messenger getMessenger();

    void connect(Context c);

    void disconnect(Context c);
}
