package com.melredor;

import android.app.Activity;

/**
 * The base of the SDK's own screens.
 */
public class MLBaseActivity extends Activity {
}
