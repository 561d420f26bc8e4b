package com.radaee.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;

import com.radaee.pdf.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import quanoria.android.metronome.MainActivity;
import quanoria.android.metronome.MetronomeDialog;
import sk.quanenia.AppTestBase;
import sk.quanenia.R;
import sk.quanenia.mysheets.MySheets;

public class PDFReaderActTest extends AppTestBase {

	private ActivityController<PDFReaderAct> openReader() throws Exception {
		storeSheet(12, "Ave Maria", "Schubert", "ave-maria");
		MySheets mySheets = startApp(MySheets.class);
		shadowOf((ListView) mySheets.findViewById(R.id.list_view)).performItemClick(0);
		return launch(mySheets, PDFReaderAct.class);
	}

	@Test
	public void metronomeClicksInBarsUntilStoppedAndStopsWhenTheReaderCloses() throws Exception {
		ActivityController<PDFReaderAct> reader = openReader();
		List<byte[]> writes = Collections.synchronizedList(new ArrayList<byte[]>());
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> writes.add(data));
		MenuItem item = menuOf(reader.get()).findItem(R.id.action_metronome);
		menuOf(reader.get()).performIdentifierAction(R.id.action_metronome, 0);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		Button startStop = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);

		startStop.performClick();
		assertTrue(MetronomeDialog.started);
		assertEquals(R.drawable.metronome_active, shadowOf(item.getIcon()).getCreatedFromResId());
		waitFor(() -> writes.size() >= 8);
		// 100 bpm: each beat is a 0.1 s click (1600 samples) and 0.5 s of silence (8000 samples)
		assertEquals(3200, writes.get(0).length);
		assertEquals(16000, writes.get(1).length);
		assertTrue(isSilent(writes.get(1)));
		assertFalse(isSilent(writes.get(2)));
		// the first beat of a 4/4 bar has its own tone
		assertFalse(java.util.Arrays.equals(writes.get(0), writes.get(2)));
		assertTrue(java.util.Arrays.equals(writes.get(2), writes.get(4)));

		// closed while it plays and opened again, the dialog offers Stop, which stops it
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		menuOf(reader.get()).performIdentifierAction(R.id.action_metronome, 0);
		shadowOf(Looper.getMainLooper()).idle();
		startStop = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("Stop", startStop.getText().toString());
		startStop.performClick();
		assertFalse(MetronomeDialog.started);
		assertEquals(R.drawable.metronome, shadowOf(item.getIcon()).getCreatedFromResId());
		assertNoMoreWrites(writes);

		startStop.performClick();
		assertTrue(MetronomeDialog.started);
		reader.destroy();
		assertFalse(MetronomeDialog.started);
		assertEquals(R.drawable.metronome, shadowOf(item.getIcon()).getCreatedFromResId());
		assertNoMoreWrites(writes);
	}

	private static void assertNoMoreWrites(List<byte[]> writes) throws InterruptedException {
		Thread.sleep(100);
		int written = writes.size();
		Thread.sleep(100);
		assertEquals(written, writes.size());
	}

	private static boolean isSilent(byte[] data) {
		for (byte b : data) {
			if (b != 0) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void lineWidthIsStoredAndReadBackWhenTheReaderStartsAgain() throws Exception {
		ActivityController<PDFReaderAct> reader = openReader();
		menuOf(reader.get()).performIdentifierAction(R.id.action_line_width, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) dialog.findViewById(R.id.line_height_bar)).setProgress(6);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(7f, Global.getInkWidth(), 0);
		assertEquals(7f, Global.prefs.getFloat("penLineHeight", 0), 0);
		assertFalse(dialog.isShowing());

		Global.setInkWidth(4);
		Robolectric.buildActivity(PDFReaderAct.class, reader.getIntent()).setup();
		assertEquals(7f, Global.getInkWidth(), 0);
	}

	@Test
	public void okWithoutMovingTheBarKeepsTheWidth() throws Exception {
		ActivityController<PDFReaderAct> reader = openReader();
		menuOf(reader.get()).performIdentifierAction(R.id.action_line_width, 0);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4f, Global.getInkWidth(), 0);
		assertFalse(Global.prefs.contains("penLineHeight"));
	}

	@Test
	public void metronomeAppStarts() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(activity.isFinishing());
		assertTrue(activity.getWindow().getDecorView().isAttachedToWindow());
	}
}
