/*
 * Shows a seven-page usage guide in a ViewPager, with each page inflated from the same item layout
 * and given its own image and text. A radio group mirrors the pager: selecting a page checks the
 * matching button, and checking a button moves the pager to its page. Tapping the outer frame
 * closes the guide, and tapping the text on the last page opens a help page in a browser.
 */
package as.arc.aivideos.login_phase;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import as.arc.aivideos.R;
import as.arc.aivideos.com.FileGridDataPager;

public class UseNoteActivity extends Activity {

	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_use_note);
		// Locks the current orientation, so a rotation does not recreate the guide while it is
		// open.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
		// Tapping the frame closes the guide from any page.
		frameLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Each page is inflated without a parent, so it stays detached until the pager adapter
		// shows it.
		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout linearLayout = (LinearLayout) mInflater.inflate(R.layout.use_note_item, null);
		ImageView imageView = (ImageView) linearLayout.findViewById(R.id.imageView);
		imageView.setImageResource(R.drawable.use_note_welcome);
		TextView textView = (TextView) linearLayout.findViewById(R.id.textView);
		textView.setText(getString(R.string.WELCOME_PAGE));
		
		LinearLayout linearLayout2 = (LinearLayout) mInflater.inflate(R.layout.use_note_item, null);
		ImageView imageView2 = (ImageView) linearLayout2.findViewById(R.id.imageView);
		imageView2.setImageResource(R.drawable.use_note_imac_looksgood);
		TextView textView2 = (TextView) linearLayout2.findViewById(R.id.textView);
		textView2.setText(getString(R.string.USE_NOTE_LOOKSGOOD));
		
		LinearLayout linearLayout3 = (LinearLayout) mInflater.inflate(R.layout.use_note_item, null);
		ImageView imageView3 = (ImageView) linearLayout3.findViewById(R.id.imageView);
		imageView3.setImageResource(R.drawable.check_ezconnect);
		TextView textView3 = (TextView) linearLayout3.findViewById(R.id.textView);
		textView3.setText(getString(R.string.OPEN_LOOKSGOOD_PORT));

		LinearLayout linearLayout4 = (LinearLayout) mInflater.inflate(R.layout.use_note_item, null);
		ImageView imageView4 = (ImageView) linearLayout4.findViewById(R.id.imageView);
		imageView4.setImageResource(R.drawable.use_note_mxplayer);
		TextView textView4 = (TextView) linearLayout4.findViewById(R.id.textView);
		textView4.setText(getString(R.string.USE_NOTE_MXPLAYER));
		
		LinearLayout linearLayout5 = (LinearLayout) mInflater.inflate(R.layout.use_note_item, null);
		ImageView imageView5 = (ImageView) linearLayout5.findViewById(R.id.imageView);
		imageView5.setImageResource(R.drawable.use_note_dts);
		TextView textView5 = (TextView) linearLayout5.findViewById(R.id.textView);
		textView5.setText(getString(R.string.DTS_DECODER));
		
		LinearLayout linearLayout6 = (LinearLayout) mInflater.inflate(R.layout.use_note_item, null);
		ImageView imageView6 = (ImageView) linearLayout6.findViewById(R.id.imageView);
		imageView6.setImageResource(R.drawable.access_confirmed);
		TextView textView6 = (TextView) linearLayout6.findViewById(R.id.textView);
		textView6.setText(getString(R.string.PLEASE_SET_PERMISSION_ALLOW));
		
		LinearLayout linearLayout7 = (LinearLayout) mInflater.inflate(R.layout.use_note_item, null);
		ImageView imageView7 = (ImageView) linearLayout7.findViewById(R.id.imageView);
		imageView7.setImageResource(R.drawable.add_certification);
		TextView textView7 = (TextView) linearLayout7.findViewById(R.id.textView);
		textView7.setText(getString(R.string.PLEASE_SET_HTTPS_SECURE));
		// Only the last page's text reacts to taps; it starts an ACTION_VIEW intent, so the system
		// chooses an app for the link.
		textView7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/en/online/College_topic?topic=324#3"));
				startActivity(intent);
			}
		});
		
		
		// The order of the addView calls below fixes page positions 0 to 6, and the two switches
		// further down rely on that order.
		FileGridDataPager pagerAdapter = new FileGridDataPager();
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);

		// A page added here without its own radio button and a case in both switches would have no
		// indicator.
		pagerAdapter.addView(linearLayout);
		pagerAdapter.addView(linearLayout2);
		pagerAdapter.addView(linearLayout3);
		pagerAdapter.addView(linearLayout4);
		pagerAdapter.addView(linearLayout5);
		pagerAdapter.addView(linearLayout6);
		pagerAdapter.addView(linearLayout7);

		// Fires for page changes made by swiping as well as by setCurrentItem.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Refreshes the options menu on every page change.
				invalidateOptionsMenu();
				// Maps page positions to buttons, from 0 for radio_one up to 6 for radio_7; any
				// other position leaves the buttons as they are. Checking a button fires the group
				// listener, which sends the pager to the page it already shows, so the round trip
				// ends there.
				switch (position) {
				case 0:
					RadioButton radio = (RadioButton) findViewById(R.id.radio_one);
					radio.setChecked(true);
					break;

				case 1:
					radio = (RadioButton) findViewById(R.id.radio_two);
					radio.setChecked(true);
					break;

				case 2:
					radio = (RadioButton) findViewById(R.id.radio_three);
					radio.setChecked(true);
					break;
					
				case 3:
					radio = (RadioButton) findViewById(R.id.radio_four);
					radio.setChecked(true);
					break;
					
				case 4:
					radio = (RadioButton) findViewById(R.id.radio_five);
					radio.setChecked(true);
					break;
				case 5:
					radio = (RadioButton) findViewById(R.id.radio_6);
					radio.setChecked(true);
					break;
				case 6:
					radio = (RadioButton) findViewById(R.id.radio_7);
					radio.setChecked(true);
					break;
				default:
					break;
				}
			}

			// Scroll progress and scroll state are not used; only the final page selection
			// matters.
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

			

		// Checked before the group listener is attached, so setting this start state does not move
		// the pager.
		RadioButton radio_btn_one = (RadioButton) findViewById(R.id.radio_one);
		radio_btn_one.setChecked(true);

		RadioGroup radio_group = (RadioGroup) findViewById(R.id.radio_group);
		radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An unknown id keeps index 0 and sends the pager to the first page.
				int index = 0;
				switch (checkedId) {
				case R.id.radio_one:
					index = 0;
					break;
				case R.id.radio_two:
					index = 1;
					break;
				case R.id.radio_three:
					index = 2;
					break;
				case R.id.radio_four:
					index = 3;
					break;
				case R.id.radio_five:
					index = 4;
					break;
				case R.id.radio_6:
					index = 5;
					break;
				case R.id.radio_7:
					index = 6;
					break;
					
				default:
					break;
				}
				// Example: checking radio_five gives index 4, the fifth page.
				viewPager.setCurrentItem(index);
			}
		});
	}

}
