package com.radaee.reader;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;

import net.margaritov.preference.colorpicker.LineHeightDialog;

import quanoria.android.metronome.MetronomeDialog;
import sk.quanenia.R;
import sk.quanenia.mysheets.MySheets;

/**
 * Shows one stored sheet, opened through the PDF renderer, under the sheet's title. Its menu opens
 * the metronome and the ink line width dialog.
 */
public class PDFReaderAct extends ActionBarActivity implements OnOkDialogButtonClickedListener {

	private Document document = new Document();
	private MetronomeDialog metronomeDialog;
	private TextView pagesView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdf_reader);
		pagesView = (TextView) findViewById(R.id.pdf_pages);
		Global.prefs = getSharedPreferences("pdf_reader", MODE_PRIVATE);
		Global.setInkWidth(Global.prefs.getFloat("penLineHeight", Global.getInkWidth()));

		Bundle extras = getIntent().getExtras();
		getSupportActionBar().setTitle(extras.getString(MySheets.MY_SHEET_NAME_EXTRA));
		if (document.Open(extras.getString(MySheets.MY_SHEET_ID_EXTRA), null) == 0) {
			pagesView.setText(getString(R.string.pdf_viewer_pages, document.GetPageCount()));
		} else {
			pagesView.setText(R.string.pdf_viewer_open_failed);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pdf_reader, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_metronome) {
			// The reader keeps one metronome, so that its Stop and onDestroy reach a running one.
			if (metronomeDialog == null) {
				metronomeDialog = new MetronomeDialog(this, item);
			}
			metronomeDialog.showMetronomeDialog();
		} else if (item.getItemId() == R.id.action_line_width) {
			new LineHeightDialog(this, Global.getInkWidth());
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onOkDialogButtonClickedListener() {
		// The new ink width is in Global; the view is drawn again with it.
		pagesView.invalidate();
	}

	@Override
	public void onDestroy() {
		if (MetronomeDialog.started && metronomeDialog != null) {
			metronomeDialog.stop();
			MetronomeDialog.started = false;
		}
		document.Close();
		super.onDestroy();
	}
}
