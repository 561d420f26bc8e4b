/*
 * Builds and at once shows an AlertDialog in which the user sets the ink line width with a seek
 * bar, while a preview strip in the current ink color changes height to match. The seek bar
 * progress is the width minus OFFSET. On OK, if the bar was moved, the chosen width goes to Global
 * and to the shared preferences under "penLineHeight", and the context is then notified through
 * OnOkDialogButtonClickedListener. Cancel only dismisses.
 */
package net.margaritov.preference.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.radaee.pdf.Global;
import com.radaee.reader.OnOkDialogButtonClickedListener;

import sk.quanenia.R;

/**
 * 
 * A dialog that lets the user pick the ink line width.
 * 
 */
public class LineHeightDialog extends Dialog {
	/**
	 * The onColorChangedListener whom you will tell the new picked color.
	 */
	private OnColorChangedListener mListener;
	private ColorStateList mHexDefaultTextColor;

	/**
	 * EditText field for entering the hex color code
	 */
	private EditText mHexVal;
	/**
	 * Enables/disables the hex edit text.
	 */
	private final boolean mHexValueEnabled = false;
	private ColorPickerView mColorPicker;

	private ColorPickerPanelView mOldColor;
	private ColorPickerPanelView mNewColor;

	/**
	 * The context.
	 */
	private final Context context;

	/**
	 * Constructor of the line width dialog. The dialog is shown right away.
	 * 
	 * @param context
	 *            The context; it must implement
	 *            {@link OnOkDialogButtonClickedListener}.
	 * @param lineHeight
	 *            passed on to the initialization.
	 */
	public LineHeightDialog(Context context, float lineHeight) {
		super(context);
		this.context = context;
		init(lineHeight);
	}

	// / Both buttons
	private Button posButton;
	private Button negButton;

	private SeekBar lineHeightBar;
	private RelativeLayout prevLine;

	private final int OFFSET = 1;

	private final int INIT_VAL = 4;

	private final int MAX_VAL = 12;

	/**
	 * Before any change this holds the truncated current ink width; after a change it holds the
	 * raw seek bar progress, which is one less than the width.
	 */
	private int actualSeekVal = -1;

	/**
	 * Lets OK skip the save, so confirming without touching the bar leaves the stored width as it
	 * was.
	 */
	private boolean seekBarChanged = false;

	/**
	 * Initialization. Builds and shows the dialog with a preview line and a
	 * seek bar for the current ink width.
	 */
	private void init(float lineHeight) {
		AlertDialog.Builder b = new AlertDialog.Builder(context)
				.setPositiveButton(
						context.getString(R.string.pdf_viewer_menu_line_width_dialog_ok_butt),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
                                // The width is progress plus OFFSET. For example, an initial width
                                // of 5 gives progress 4; dragging to 7 makes OK store 8.
                                if (seekBarChanged) {
                                    Global.setInkWidth(actualSeekVal + OFFSET);
                                    SharedPreferences.Editor editor = Global.prefs.edit();
                                    editor.putFloat("penLineHeight", actualSeekVal + OFFSET);
                                    editor.commit();
                                }
								// This cast throws ClassCastException if the context does not
								// implement the listener, and it runs after any save.
								OnOkDialogButtonClickedListener target = (OnOkDialogButtonClickedListener) context;
								target.onOkDialogButtonClickedListener();
								dialog.dismiss();
							}
						})
				.setNegativeButton(
						context.getString(R.string.pdf_viewer_menu_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						});

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.line_width_dialog, null);
		b.setView(layout);
		b.setTitle(context.getString(R.string.pdf_viewer_menu_line_width_dialog));
		// The cast drops the fraction, so a width of 4.7 becomes 4.
		actualSeekVal = (int) Global.getInkWidth();
		prevLine = (RelativeLayout) layout.findViewById(R.id.prev_line);
		prevLine.setBackgroundColor(Global.getInkColor());
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) prevLine.getLayoutParams();
		params.height = actualSeekVal;
		prevLine.setLayoutParams(params);
		lineHeightBar = (SeekBar) layout.findViewById(R.id.line_height_bar);
		// With OFFSET 1, progress 0..12 maps to widths 1..13.
		lineHeightBar.setMax(MAX_VAL);
		lineHeightBar.setProgress(actualSeekVal - OFFSET);
		// The listener is attached only after setProgress, so setting the initial progress does
		// not set seekBarChanged.
		lineHeightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) { }

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { }

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) prevLine.getLayoutParams();
				actualSeekVal = progress;
				params.height = actualSeekVal + OFFSET;
				prevLine.setLayoutParams(params);
                seekBarChanged = true;
			}
		});
		// Shows the built AlertDialog, which is a separate window from this Dialog instance.
		b.show();
	}

	public interface OnColorChangedListener {
		public void onColorChanged(int color);
	}

}
