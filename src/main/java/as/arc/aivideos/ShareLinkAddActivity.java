/*
 * Collects a share link's audience and expiry in a form and posts it to the server as an add or an
 * edit request. onCreate fills the radio group and the two text fields either with defaults or
 * from the intent extras, and each text field opens a picker seeded through getNumbers. Tapping OK
 * runs send_sl, which builds the request map from the extras and the form and passes it to
 * executeHttpAsyncTack. The reply comes back in onHttpTaskCompleted, which closes the progress
 * dialog, ignores replies older than break_http_time, and then handles the exception status, the
 * re-login message and success, in that order.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.mediaStation.AsyncTaskHttpPost;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates (is_add true) or edits (is_add false) a share link. Extras: sl_type 1 with gp_id, m_id
 * and files ("[f_id,...]") for media files; sl_type 0 with pl_id for a playlist; for an edit sl_id,
 * share_to, expiry_date ("yyyy-mm-dd") and expiry_time ("hh:mm:ss"). The top-right OK sends
 * add_sl or edit_sl; the reply's msg.url is shown in the share-link dialog and RESULT_OK is set
 * (ShareLinkActivity reloads on its request 15 either way).
 */
public class ShareLinkAddActivity extends Activity implements OnHttpTaskCompleted {

	private Context mContext;
	private ProgressDialog progressDialog;
	/**
	 * Time in ms of the last cancel of the progress dialog or the last retry; a reply whose time
	 * is earlier is ignored, and the initial 0 lets every reply through.
	 */
	private long break_http_time = 0;

	/**
	 * Read in onCreate for the form's starting values and again in send_sl for sl_type and the
	 * ids.
	 */
	private Bundle extras;
	private boolean is_add;
	private RadioGroup radio_share_to;
	private TextView txt_expiry_date, txt_expiry_time;
	/**
	 * Kept as a field so a successful reply can hide the OK area.
	 */
	private FrameLayout frameLayoutForPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_link_add);
		mContext = this;

		progressDialog = new ProgressDialog(mContext);
		// Cancelling only records the time so that the pending reply is dropped when it arrives;
		// the request itself keeps running.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				break_http_time = System.currentTimeMillis();
			}
		});

		extras = getIntent().getExtras();
		is_add = extras.getBoolean("is_add");

		//top bar layout
		View topLl = findViewById(R.id.RelativeLayout_Main).findViewById(R.id.topLinearLayout);
		((ImageView) topLl.findViewById(R.id.imageView)).setImageResource(R.drawable.tool_bar_back);
		((TextView) topLl.findViewById(R.id.mainTitle)).setText(R.string.SHARE_LINK);
		((LinearLayout) topLl.findViewById(R.id.linearLayoutLeft)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((ImageView) topLl.findViewById(R.id.imageView2)).setImageResource(R.drawable.tool_bar_ok);
		frameLayoutForPopup = (FrameLayout) topLl.findViewById(R.id.frameLayoutForPopup);
		frameLayoutForPopup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send_sl();
			}
		});

		radio_share_to = (RadioGroup) findViewById(R.id.scr1_radio_share_to);
		txt_expiry_date = (TextView) findViewById(R.id.scr1_txt_expiry_date);
		txt_expiry_time = (TextView) findViewById(R.id.scr1_txt_expiry_time);

		if (is_add) {
			// A new link is open to anyone and expires in 7 days.
			Calendar calendar = Calendar.getInstance();
			// Example: a form opened at 14:35 on day 28 of a 30-day month shows day 5 of the next
			// month at 14:35:00, because Calendar rolls the month and year over.
			calendar.add(Calendar.DAY_OF_MONTH, 7);
			radio_share_to.check(R.id.scr1_radio_share_to_0);
			// Calendar.MONTH counts from 0, hence the +1; Locale.US keeps the digits ASCII
			// whatever the device language.
			txt_expiry_date.setText(String.format(Locale.US, "%04d-%02d-%02d", calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
			txt_expiry_time.setText(String.format(Locale.US, "%02d:%02d:00",
					calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
		} else {
			// Any share_to other than 1, including a missing extra that getInt reads as 0, selects
			// the first radio button.
			radio_share_to.check(extras.getInt("share_to") == 1 ? R.id.scr1_radio_share_to_1 : R.id.scr1_radio_share_to_0);
			txt_expiry_date.setText(extras.getString("expiry_date"));
			txt_expiry_time.setText(extras.getString("expiry_time"));
		}

		txt_expiry_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar now = Calendar.getInstance();
				// The picker opens at the date already in the field; each part that cannot be read
				// falls back to today's value. DatePickerDialog wants a 0-based month, hence
				// ymd[1] - 1.
				int[] ymd = getNumbers(txt_expiry_date, "-", new int[]{now.get(Calendar.YEAR),
						now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)});
				new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
						// onDateSet gives a 0-based month, so it is raised by 1 before formatting.
						txt_expiry_date.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
					}
				}, ymd[0], ymd[1] - 1, ymd[2]).show();
			}
		});
		txt_expiry_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar now = Calendar.getInstance();
				// Only hour and minute are read, because getNumbers stops at the length of the
				// defaults array; the picker always writes seconds as 00 and runs in 24-hour mode.
				int[] hms = getNumbers(txt_expiry_time, ":", new int[]{now.get(Calendar.HOUR_OF_DAY),
						now.get(Calendar.MINUTE)});
				new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						txt_expiry_time.setText(String.format(Locale.US, "%02d:%02d:00", hourOfDay, minute));
					}
				}, hms[0], hms[1], true).show();
			}
		});
	}

	/**
	 * Reads the numbers of "2019-05-15" or "23:59:00"; a part that is missing or does not parse
	 * keeps its value from numbers (the current date or time).
	 */
	private int[] getNumbers(TextView textView, String separator, int[] numbers) {
		// split takes a regex, but "-" and ":" have no special meaning in it. Example: "23:59:00"
		// with two defaults gives {23, 59}; an empty field splits into one empty part, which fails
		// to parse and keeps its default.
		String[] parts = textView.getText().toString().split(separator);
		for (int i = 0; i < parts.length && i < numbers.length; i++) {
			try {
				numbers[i] = Integer.parseInt(parts[i].trim());
			} catch (NumberFormatException e) {
				// A bad part keeps its default, and later parts are still read.
				Log.e("ShareLinkAdd", e.getMessage());
			}
		}
		return numbers;
	}

	private void send_sl() {
		progressDialog.setMessage(getString(R.string.loading));
		// Shown before the request goes out and dismissed at the start of onHttpTaskCompleted.
		progressDialog.show();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("url", "index");
		map.put("act", is_add ? MediaStationDefine.add_sl : MediaStationDefine.edit_sl);
		map.put("sl_type", extras.getInt("sl_type"));
		// 1 only when the second radio button is checked, otherwise 0.
		map.put("share_to", radio_share_to.getCheckedRadioButtonId() == R.id.scr1_radio_share_to_1 ? 1 : 0);
		map.put("expiry_date", txt_expiry_date.getText().toString());
		map.put("expiry_time", txt_expiry_time.getText().toString());
		// An edit is identified only by sl_id. An add carries its target: gp_id, m_id and files
		// for sl_type 1, and pl_id for any other sl_type.
		if (!is_add) {
			map.put("sl_id", extras.getInt("sl_id"));
		} else if (extras.getInt("sl_type") == 1) {
			map.put("gp_id", extras.getInt("gp_id"));
			map.put("m_id", extras.getInt("m_id"));
			map.put("files", extras.getString("files"));
		} else {
			map.put("pl_id", extras.getInt("pl_id"));
		}
		executeHttpAsyncTack(map);
	}

	@Override
	public void onHttpTaskCompleted(JSONObject json, String act, long time, final HashMap hashMapCache) throws JSONException {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// The dialog is dismissed before this check, so even a dropped reply closes it.
			if (break_http_time > time) {
				return;
			}

			// OK resends the same request map the failed call used and then moves break_http_time
			// to now; LOGOUT leaves through CommonClass.exit.
			if (json.getInt("ret") == MediaStationDefine.int_http_exception_status) {
				String strTemp = CommonClass.set_exception_status_msg(json.getString("msg"), (Activity) mContext);
				new AlertDialog.Builder(mContext)
						.setMessage(strTemp)
						.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								executeHttpAsyncTack(hashMapCache);
								break_http_time = System.currentTimeMillis();
							}
						})
						.setNegativeButton(getResources().getString(R.string.LOGOUT), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								CommonClass.exit(mContext);
							}
						}).show();
				return;
			}

			// This dialog cannot be cancelled, and its only button exits.
			if (CommonClass.booReLogin(json.getString("msg"))) {
				new AlertDialog.Builder(mContext)
						.setMessage(getResources().getString(R.string.SERVER_LOGOUT))
						.setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								CommonClass.exit(mContext);
							}
						})
						.show();
				return;
			}

			// Replies for any other act fall through with no effect.
			if (MediaStationDefine.add_sl.equals(act) || MediaStationDefine.edit_sl.equals(act)) {
				// The result is set before the dialog is shown, so the caller sees RESULT_OK
				// however the screen is closed later.
				setResult(RESULT_OK);
				JSONObject msg = json.optJSONObject("msg");
				// optString returns "" for a missing url, so a reply without a link closes the
				// screen at once.
				String url = msg == null ? "" : msg.optString("url");
				if ("".equals(url)) {
					finish();
				} else {
					// The link exists now; OK is hidden so that a second tap does not add another.
					frameLayoutForPopup.setVisibility(View.INVISIBLE);
					CommonClass.getSharelinkDialog(mContext, url);
				}
			}
		} catch (JSONException ex) {
			// A malformed reply is only logged; the dialog is already closed and the form stays
			// open.
			Log.e(act + "  ShareLinkAdd JSON", ex.getMessage());
		}
	}

	@Override
	public void executeHttpAsyncTack(HashMap hashMap) {
		// A new task is made per call because an AsyncTask runs only once; the activity serves
		// both as its context and as the listener for the reply.
		AsyncTaskHttpPost asyncTaskHttpPost = new AsyncTaskHttpPost(this, this);
		asyncTaskHttpPost.execute(hashMap);
	}
}
