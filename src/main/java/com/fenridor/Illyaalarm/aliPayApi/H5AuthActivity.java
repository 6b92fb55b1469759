/*
 * Declares an Android Activity subclass that adds no behavior of its own.
 */
package com.fenridor.Illyaalarm.aliPayApi;

import android.app.Activity;

public class H5AuthActivity extends Activity {
}
