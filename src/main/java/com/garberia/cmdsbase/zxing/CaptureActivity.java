/*
 * Lets the user pick an image, reads the QR code in it as a card number and sends a wireless
 * activation request, showing a progress dialog meanwhile. The activation call reports back
 * through the handler built in initHandler, whose message code decides between success, a fixed
 * no-answer message and the server's own text. On success it clears the activity stack down to
 * MonitorMainActivity_new, moves WIRELESS to the head of the saved device order and opens the
 * wireless test screen.
 */
package com.garberia.cmdsbase.zxing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.monitoring.MonitorMainActivity_new;
import com.garberia.cmdsbase.monitoring.wirelesstest.WirelessTestStepOneActivity;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.constant.ActivateConstant;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.dialog.MyProgressBarDialogUtil;
import com.garberia.cmdsbase.util.json.HypnotistWSUtil;
import com.garberia.cmdsbase.util.json.ReErrorCode;
import com.garberia.cmdsbase.util.myactivity.ActivityStack;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;
import com.garberia.cmdsbase.util.other.OMEToast;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Wireless device activation (opened by MonitorGuidePillow for type 5, which MonitorActivatePillow
 * does not handle): the QR code in a picture the user chooses is the card number; success opens the
 * wireless device test.
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Checked in onActivityResult, so results for any other request are ignored.
	 */
	private static final int REQUEST_PICK_IMAGE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		initTitlebar();
		// Built before the button is wired, so handler exists when the activation call posts its
		// reply.
		initHandler();
		findViewById(R.id.activity_capture_button).setOnClickListener(this);
	}

	@Override
	protected void initTitlebar() {
		super.initTitlebar();
		TitlebarUtil.setBackgroundTransparent(this);
		TitlebarUtil.showTitleName(this, R.string.monitor_guide_wireless_title);
		TitlebarUtil.showIbLeft(this, R.drawable.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				anim = 2;
				finish();
			}
		});
	}

	@Override
	protected void initHandler() {
		super.initHandler();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Same replies as MonitorActivatePillow: 0 activated, 2000 no answer, else the server text.
				switch (msg.what) {
				case 0:
					MyProgressBarDialogUtil.dismiss2Msg(R.string.bone_activate_success_title);
					// The 500 ms wait leaves the success message on screen before the stack is
					// cleared.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							ActivityStack.getScreenManager().popAllActivityExceptOne(MonitorMainActivity_new.class);
							addEquitSequence();
							finish();
							startActivity(new Intent(context, WirelessTestStepOneActivity.class));
							overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
						}
					}, 500);
					break;
				case 2000:
					OMEToast.show(context, ReErrorCode.reString(context, 2000));
					MyProgressBarDialogUtil.dismiss();
					break;
				default:
					// A reply with no text only closes the progress dialog.
					if (msg.obj != null) {
						OMEToast.show(context, msg.obj.toString());
					}
					MyProgressBarDialogUtil.dismiss();
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or an empty result leaves the screen as it was.
		if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null) {
			return;
		}
		String cardNumber = decode(data.getData());
		if (cardNumber == null) {
			OMEToast.show(context, R.string.activity_capture_no_code);
			return;
		}
		MyProgressBarDialogUtil.show(context, R.string.processing);
		// The code carries the card number only; no PIN is entered for the wireless device.
		HypnotistWSUtil.Activate(context, handler, cardNumber, "", ActivateConstant.WIRELESS);
	}

	/** The text of the QR code in the picture, or null when it holds none. */
	private String decode(Uri uri) {
		// Any failure, such as an unreadable URI, a null bitmap from decodeStream or a picture
		// with no QR code, lands in a catch and returns null, which the caller shows as the
		// no-code toast.
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// One int per pixel: a 4000 x 3000 photo needs 12 million ints, about 48 MB, so
			// OutOfMemoryError is caught as well.
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)));
			return new QRCodeReader().decode(binaryBitmap).getText();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The newly activated device goes to the head of the list (as in MonitorActivatePillow). */
	private void addEquitSequence() {
		// Copied into an ArrayList because the list from Arrays.asList cannot grow or shrink.
		List<ActivateConstant> list = new ArrayList<ActivateConstant>(
				Arrays.asList(SharedPreferencesUtil.getMonitorEquitSequence(context)));
		// Removing first keeps WIRELESS once: [A, WIRELESS, B] becomes [WIRELESS, A, B].
		list.remove(ActivateConstant.WIRELESS);
		list.add(0, ActivateConstant.WIRELESS);
		// With fewer than 6 entries the trailing slots of the array are null; with more, toArray
		// returns a new larger array.
		SharedPreferencesUtil.addMonitorEquitSequence(context, list.toArray(new ActivateConstant[6]));
	}
}
