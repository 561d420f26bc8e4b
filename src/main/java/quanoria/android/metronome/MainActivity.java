/*
 * Declares an empty Activity subclass with no behavior of its own.
 */
package quanoria.android.metronome;

import android.app.Activity;

public class MainActivity extends Activity { }
