package quanoria.android.metronome;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import sk.quanenia.R;

/**
 * MetronomeDialog Class
 *
 * The class that displays and controls the Metronome
 *
 */
public class MetronomeDialog extends Dialog {

	// The speed of the metronome
	public static short speed = 100;

	// Does the metronome has started?
	public static boolean started = false;
	private final short minBpm = 40, maxBpm = 208;
	// Beats per minute
	private short bpm = 100;

	// Value of note
	// (The honourable 4 stands for quarter note)
	private final short noteValue = 4;

	// Number of beats - Usually goes up to 4
	// A 4/4 is a 2x2 bar (1 whole note)
	private final short beats = 4;

	// The Async Task that runs the Metronome
	private MetronomeAsyncTask metroTask;

	// Classes for retrieving and
	// inflating XML
	private LayoutInflater inflater;
	private AudioManager audio;
	
	// 2 Seekbars controling
	// Volume and speed
	private SeekBar volumebar, speedbar;
	
	// Volume of the metronome
	private short volume;
	
	// Initial volume of the music stream
	private short initialVolume;

	// Build an XML to display the views
	private View layout;
	
	// Display the bpm and the current status
	private TextView bpmText;
	
	// The main dialog
	private AlertDialog dialog;

	// The 2nd button
	// "Start"ing the Metronome
	private Button neutralButton, button;

	private String message;

	private Handler mHandler;

	// Frequencies in Hertz (Hz)
	private final double  beatSound = 2440, sound = 6440;

	// Context and menu instances
	private Context context;
	private MenuItem menuItem;
	
	// Constructor pass those two
	public MetronomeDialog(Context context, MenuItem menuItem) {
		super(context);
		this.context = context;
		this.menuItem = menuItem;
	}

	/**
	 * showMetronomeDialog
	 * 
	 * Control every action in the Dialog
	 * 
	 */
	public void showMetronomeDialog() {
		setUp();

		// The neutral button exists only once the dialog is shown. A listener set directly on it
		// keeps the dialog open on Start/Stop, unlike the builder's auto-dismissing buttons.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				neutralButton = ((AlertDialog) dialog)
						.getButton(AlertDialog.BUTTON_NEUTRAL);
				if (started) {
					neutralButton.setText(R.string.stop);
				}
				neutralButton.setOnClickListener(new View.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						// If it hasn't started
						if (!started) {

							// From Honeycomb on, run the task on the thread pool executor
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								// From Honeycomb the default executor is serial. The thread pool
								// keeps this task from queuing behind, or holding up, other
								// AsyncTasks.
								metroTask.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
							} else {
								metroTask.execute();
							}
							menuItem.setIcon(R.drawable.metronome_active);
							neutralButton.setText(R.string.stop);
							// started is static, so it is shared by every dialog instance.
							started = true;
						} 
						else {
							neutralButton.setText(R.string.start);
							metroTask.stop();
							// An AsyncTask can execute only once, and stop() nulls the old task's
							// metronome, so the next Start needs a fresh task. It reads the static
							// speed when it runs.
							metroTask = new MetronomeAsyncTask();
							Runtime.getRuntime().gc();
							menuItem.setIcon(R.drawable.metronome);
							started = false;
						}
					}
				});
			}
		});
		dialog.show();
	}

	/**
	 * setUp
	 * 
	 * Set up everything you will need and set up the views
	 * 
	 */
	public void setUp() {
		
		dialog = new AlertDialog.Builder(context)

		// Construct the OK dialog
		.setPositiveButton(context.getString(R.string.metronome_dialog_pos_butt_text),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				})

		// Throw a "Start" button in there
		.setNeutralButton(context.getString(R.string.metronome_dialog_neutr_butt_text), null)

		.setNegativeButton(context.getString(R.string.metronome_dialog_neg_butt_text),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				})
		.setOnKeyListener( new DialogInterface.OnKeyListener()
		{
			public boolean onKey( DialogInterface dialogInterface, int i, KeyEvent keyEvent )
			{
				// The bar is synced from the stream volume. Returning false lets the key continue
				// to normal handling.
				if ( i == KeyEvent.KEYCODE_VOLUME_UP ) {
					volume = (short) audio.getStreamVolume(AudioManager.STREAM_MUSIC);
					volumebar.setProgress(volume);
				}
				else if ( i == KeyEvent.KEYCODE_VOLUME_DOWN ) {
					volume = (short) audio.getStreamVolume(AudioManager.STREAM_MUSIC);
					volumebar.setProgress(volume);
				}
				else if ( i == KeyEvent.KEYCODE_BACK ) {
					dialogInterface.dismiss();
				}
				return false;
			}
		})
		.create();
		
		

		// Retrieve (Inflate the system service)
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Build a view from the XML
		layout = inflater.inflate(R.layout.metronome, null);
		
		// Set the dialog view to the built one
		dialog.setView(layout);

		// Set the title
		dialog.setTitle(context.getString(R.string.metronome_dialog_title));

		// Create the Async Task which runs in a separate thread, unless it runs already: shown
		// again, the dialog keeps it, so that Stop reaches it.
		if (!started || metroTask == null) {
			metroTask = new MetronomeAsyncTask();
		}

		// Initialize our bpm View
		bpmText = (TextView) layout.findViewById(R.id.bps);
		// speed is static, so this shows the tempo left by any earlier dialog.
		bpmText.setText(context.getString(R.string.bps)
				+ " (" + speed + ")");
		
		// Initialize the AudioManager and remember
		// the music stream volume
		audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// stop() writes this value back to the music stream.
		initialVolume = (short) audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		volume = initialVolume;
		// This is the volume controler
        // (If it hits 0, the metronome mutes)
		volumebar = (SeekBar) layout.findViewById(R.id.volumebar);

		// Set that in order to control the
		// maximum volume possible and retrieve'em
		volumebar.setMax(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		// The progress is set before the listener is attached, so setup does not call
		// setStreamVolume.
		volumebar.setProgress(volume);
		volumebar.setOnSeekBarChangeListener(volumeListener);

		// This is the bpm seekbar
		speedbar = (SeekBar) layout.findViewById(R.id.speedbar);

		// The bar runs 0..168 and progress maps to speed - minBpm. For example, speed 100 gives
		// progress 60, which the listener turns back into 100.
		speedbar.setMax(maxBpm - minBpm);
		// The listener is attached afterwards, so this does not fire a speed update.
		speedbar.setProgress(speed - minBpm);
		speedbar.setOnSeekBarChangeListener(speedListener);

		// get the TextView to display the status of the task in the UI thread
		bpmText = (TextView) layout.findViewById(R.id.bps);

		// Some inits
		metroTask.setBeat((short) 1);
		metroTask.setBpm(speed);
		
	}

	/**
	 * volumeListener
	 * 
	 * Listener for the volume seekbar
	 * 
	 */
	private final SeekBar.OnSeekBarChangeListener volumeListener = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			volume = (short) progress;
			// This changes the device's music stream volume, not a metronome-only level.
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}

		public void onStartTrackingTouch(SeekBar seekBar2){

		}

		public void onStopTrackingTouch(SeekBar seekBar2){

		}
	};

	/**
	 * speedListener
	 * 
	 * Listener for the bpm/speed seekbar
	 * 
	 */
	private final SeekBar.OnSeekBarChangeListener speedListener = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			speed = (short) progress;
			speed += minBpm;

			// progress + minBpm ends at maxBpm.
			if(speed >= maxBpm)
				speed = maxBpm;

			// This follows the cap, so the task never gets more than maxBpm.
			metroTask.setBpm(speed);
			bpmText.setText(context.getString(R.string.bps)
					+ " (" + speed + ")");
		}

		public void onStartTrackingTouch(SeekBar seekBar2){

		}

		public void onStopTrackingTouch(SeekBar seekBar2){

		}
	};

	/**
	 * onKeyDown
	 * 
	 * Consumes the volume keys
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The OnKeyListener from setUp sees these keys before this method does.
		return (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) ? true : super
				.onKeyDown(keyCode, event);
	}

	/**
	 * onKeyUp
	 * 
	 * Consumes the volume keys
	 * 
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) ? true : super
				.onKeyUp(keyCode, event);
	}

	/**
	 * Stops the metronome and restores the initial volume
	 */
	public void stop() {
		// After this the task's metronome is null, so setBpm on this task would throw until a new
		// task is made.
		metroTask.stop();
		Runtime.getRuntime().gc();
		// This restores the volume captured in setUp.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC,
				initialVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		menuItem.setIcon(R.drawable.metronome);
	}

	/**
	 * 
	 * MetronomeAsyncTask
	 * 
	 * Control the Metronome in a separated thread.
	 */
	private class MetronomeAsyncTask extends
			AsyncTask<Void, Void, String> {

		/**
		 * Each task owns one Metronome. Since a task runs once, a new one is needed per start.
		 */
		Metronome metronome = new Metronome();

		@Override
		protected String doInBackground(Void... params) {
			// The settings are applied when the task runs, so speed is read at start, not at
			// creation.
			metronome.setBeat(beats); // 4 beats
			metronome.setNoteValue(noteValue); // Value of note
			metronome.setBpm(speed); // Beats per minute
			metronome.setBeatSound(beatSound);// Hz
			metronome.setSound(sound);// Hz

			metronome.play();
			return null;
		}

		public void stop() {
			metronome.stop();
			// setBeat tolerates this null. setBpm needs a task that has not been stopped.
			metronome = null;
		}

		public void setBpm(short bpm) {
			metronome.setBpm(bpm);
			metronome.calcSilence();
		}

		public void setBeat(short beat) {
			if (metronome != null) {
				metronome.setBeat(beat);
			}
		}
	}

}
