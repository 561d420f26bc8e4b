package sk.quanenia.downl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.PaymentMethodActivity;
import com.paypal.android.sdk.payments.ProofOfPayment;
import com.radaee.reader.PDFReaderAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;

import sk.quanenia.AppTestBase;
import sk.quanenia.R;
import sk.quanenia.credit.CreditIncrease;
import sk.quanenia.data.SheetsDataSource;
import sk.quanenia.data.User;
import sk.quanenia.data.dao.SongDao;
import sk.quanenia.mysheets.MySheets;

public class BuyTest extends AppTestBase {

	/** Anna, logged in with 10 € on the SK shop, in its folk songs: Tancuj, tancuj (1.50 €), a songbook (50 €). */
	private DownSongList openFolkSongs() {
		logInAnna(10);
		DownSongList songList = openCategory(openShop(), 1);
		menuOf(songList);
		return songList;
	}

	private AlertDialog tap(DownSongList songList, int position) {
		return alertAfter(() -> shadowOf((ListView) songList.findViewById(R.id.list_view)).performItemClick(position));
	}

	private AlertDialog yes(AlertDialog dialog) {
		return alertAfter(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
	}

	private Context context() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void buysASheetThatThenOpensFromMySheets() {
		DownSongList songList = openFolkSongs();
		AlertDialog confirm = tap(songList, 0);
		assertEquals("Buy \"Tancuj, tancuj\" for 1,50 €?", message(confirm));
		AlertDialog done = yes(confirm);

		assertEquals("The sheet is in My sheets now.", message(done));
		assertTrue(new File(context().getFilesDir(), "pdfs/102_sk.pdf").exists());
		assertEquals(8.5, User.getInstance().getCredit(), 1e-9);
		assertEquals(8.5, shop.getCredit(1), 1e-9);
		assertEquals("Credit: 8,50 €", menuOf(songList).findItem(R.id.action_credit).getTitle().toString());

		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MySheets mySheets = follow(songList, MySheets.class);
		ListView sheets = mySheets.findViewById(R.id.list_view);
		assertEquals(1, sheets.getCount());
		shadowOf(sheets).performItemClick(0);
		PDFReaderAct reader = follow(mySheets, PDFReaderAct.class);
		assertEquals("ľudová - Tancuj, tancuj", reader.getSupportActionBar().getTitle());
		assertEquals("Pages: 1", ((TextView) reader.findViewById(R.id.pdf_pages)).getText().toString());
	}

	@Test
	public void buyingASheetAgainAsksToOverwriteAndKeepsOneRow() {
		DownSongList songList = openFolkSongs();
		yes(tap(songList, 0));
		AlertDialog again = tap(songList, 0);
		assertEquals("You have \"Tancuj, tancuj\" already. Buy it again for 1,50 €?", message(again));
		yes(again);

		assertEquals(1, new SheetsDataSource(context()).getAllSheets().size());
		assertEquals(7.0, shop.getCredit(1), 1e-9);
	}

	@Test
	public void aDoubleTapOnASongLeavesNoProgressShowing() {
		ListView songs = openFolkSongs().findViewById(R.id.list_view);
		shadowOf(songs).performItemClick(0);
		shadowOf(songs).performItemClick(0);
		waitFor(() -> ShadowDialog.getShownDialogs().stream().filter(dialog -> !(dialog instanceof ProgressDialog)).count() == 2);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}
	}

	@Test
	public void tooLittleCreditLeadsToTheTopUp() {
		DownSongList songList = openFolkSongs();
		AlertDialog low = tap(songList, 1);
		assertEquals("Your credit is too low for this sheet. Do you want to top it up?", message(low));
		low.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		follow(songList, CreditIncrease.class);
	}

	@Test
	public void theShopRefusesADownloadWithAWrongKeyOrTooLittleCredit() {
		DownSongList songList = openFolkSongs();
		User.getInstance().setKeyStorePass("wrong");
		tap(songList, 0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("The server could not be reached. Please try again.", ShadowToast.getTextOfLatestToast());

		logInAnna(10);
		ShadowToast.reset();
		SongDao songbook = (SongDao) ((ListView) songList.findViewById(R.id.list_view)).getItemAtPosition(1);
		PdfDataManager.getInstance().getSheet(songbook, null, songList);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertTrue(new SheetsDataSource(context()).getAllSheets().isEmpty());
		assertEquals(10.0, shop.getCredit(1), 1e-9);
		assertEquals(10.0, User.getInstance().getCredit(), 1e-9);
	}

	/** What PayPal hands back for an approved payment of the given id. */
	private static Intent confirmation(String paymentId) throws Exception {
		Constructor<ProofOfPayment> proof = ProofOfPayment.class.getDeclaredConstructor(String.class, String.class,
				String.class, String.class, String.class);
		Constructor<PaymentConfirmation> confirmation = PaymentConfirmation.class.getDeclaredConstructor(String.class,
				PayPalPayment.class, ProofOfPayment.class);
		proof.setAccessible(true);
		confirmation.setAccessible(true);
		PayPalPayment payment = new PayPalPayment(new BigDecimal("5"), "EUR", "Top up credit", PayPalPayment.PAYMENT_INTENT_SALE);
		return new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, confirmation.newInstance("mock", payment,
				proof.newInstance("approved", paymentId, "2026-12-17T10:00:00Z", "sale", null)));
	}

	@Test
	public void aTopUpCountsOnlyWhenTheShopKnowsThePayPalPayment() throws Exception {
		DownSongList songList = openFolkSongs();
		menuOf(songList).performIdentifierAction(R.id.action_credit, 0);
		CreditIncrease credit = follow(songList, CreditIncrease.class);
		TextView vat = credit.findViewById(R.id.credit_vat_text);
		waitFor(() -> vat.getText().length() > 0);
		assertEquals("Credit is bought in euros. The price includes 20 % VAT.", vat.getText().toString());

		((EditText) credit.findViewById(R.id.amount)).setText("5");
		credit.findViewById(R.id.pay_button).performClick();
		ShadowActivity.IntentForResult payPal = shadowOf(credit).getNextStartedActivityForResult();
		assertEquals(PaymentActivity.class.getName(), payPal.intent.getComponent().getClassName());
		Intent service = new Intent(credit, PayPalService.class).putExtras(payPal.intent);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(credit, PayPalService.class),
				Robolectric.buildService(PayPalService.class, service).create().get().onBind(service));
		PaymentActivity payPalScreen = Robolectric.buildActivity(PaymentActivity.class, payPal.intent).setup().get();
		waitFor(() -> PaymentMethodActivity.class.getName()
				.equals(shadowOf(payPalScreen).peekNextStartedActivity().getComponent().getClassName()));

		AlertDialog unpaid = alertAfter(() -> receive(credit, payPal, "PAY-UNKNOWN"));
		assertEquals("The payment was not confirmed, so your credit is unchanged.", message(unpaid));
		assertEquals(10.0, shop.getCredit(1), 1e-9);

		shop.registerPayment("PAY-5", 5);
		AlertDialog paid = alertAfter(() -> receive(credit, payPal, "PAY-5"));
		assertEquals("Your payment was received and your credit topped up.", message(paid));
		assertEquals(15.0, shop.getCredit(1), 1e-9);
		MenuItem creditItem = menuOf(Robolectric.buildActivity(DownSongList.class, songList.getIntent()).setup().get())
				.findItem(R.id.action_credit);
		waitFor(() -> creditItem.getTitle().toString().equals("Credit: 15,00 €"));
	}

	private static void receive(CreditIncrease credit, ShadowActivity.IntentForResult payPal, String paymentId) {
		try {
			shadowOf(credit).receiveResult(payPal.intent, Activity.RESULT_OK, confirmation(paymentId));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private CBarCodeScannerActivity openScanner() {
		DownSongList songList = openFolkSongs();
		menuOf(songList).performIdentifierAction(R.id.qr_code, 0);
		return follow(songList, CBarCodeScannerActivity.class);
	}

	private AlertDialog scan(CBarCodeScannerActivity scanner, String text) {
		return alertAfter(() -> scanner.handleDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null, 1f));
	}

	@Test
	public void aScannedLinkOfTheShopShowsItsSheetToBuy() {
		CBarCodeScannerActivity scanner = openScanner();
		assertEquals("Scan a QR code of a sheet from music-sk.example.",
				((TextView) scanner.findViewById(R.id.qrCodeScaningUpperText)).getText().toString());

		AlertDialog sheet = scan(scanner, "https://www.music-sk.example/sheet/ticha-noc-" + 103 * 31);
		assertEquals("Tichá noc", shadowOf(sheet).getTitle().toString());
		assertEquals("Vianočné piesne", ((TextView) sheet.findViewById(R.id.category)).getText().toString());
		assertEquals("2,50 €", ((TextView) sheet.findViewById(R.id.price)).getText().toString());

		AlertDialog confirm = yes(sheet);
		assertEquals("Buy \"Tichá noc\" for 2,50 €?", message(confirm));
		AlertDialog done = yes(confirm);
		assertEquals("The sheet is in My sheets now.", message(done));
		assertEquals(7.5, shop.getCredit(1), 1e-9);
		assertEquals("Tichá noc", new SheetsDataSource(context()).getAllSheets().get(0).getSongName());
	}

	@Test
	public void anyOtherCodeIsNotFoundOnTheShop() {
		CBarCodeScannerActivity scanner = openScanner();
		for (String text : new String[] { "https://www.music-sk.example/sheet/ticha-noc-103",
				"https://www.music-cz.example/sheet/ticha-noc-3193", "hello" }) {
			AlertDialog notFound = scan(scanner, text);
			assertEquals("This code is not a sheet of www.music-sk.example.", message(notFound));
			notFound.dismiss();
		}
		assertFalse(scanner.isFinishing());
	}
}
