/*
 * Scans for bands only while the screen is in front: onResume starts a low-energy scan with this
 * screen as listener, and onPause stops it. Found bands come in through onWristBandFind and are
 * merged into the list on the UI thread, one row per address. A tap stops the scan, stores the
 * band's name and address in UserConfig, hands the band to WristBandDevice, starts the connection
 * and opens the main screen.
 */
package com.telrevio.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.telrevio.adapter.AbsListAdapter;
import com.telrevio.bluebooth.OnWristBandListener;
import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.common.UI;
import com.telrevio.moldel.WristBand;
import com.telrevio.wolder.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Device search: lists the bands the scan finds; a tap binds that band (its name and address
 * are stored), connects it and opens the main screen.
 */
public class DeviceManagerActivity extends BaseActivity implements OnWristBandListener, AdapterView.OnItemClickListener {
	@ViewInject(R.id.device_list)
	private ListView deviceList;
	@ViewInject(R.id.button_back_menu)
	private Button backTomenu;
	/**
	 * The adapter's backing list; it changes only on the UI thread, and the adapter is notified
	 * after each change.
	 */
	private List<WristBand> bands = new ArrayList<WristBand>();
	private DeviceAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_manager);
		ViewUtils.inject(this);
		setTitleText(R.string.app_device_search);
		adapter = new DeviceAdapter(this, bands);
		deviceList.setAdapter(adapter);
		deviceList.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This form of getInstance passes this screen as listener, so scan results reach
		// onWristBandFind; onPause uses the one-argument form.
		WristBandDevice.getInstance(this, this, null).startLeScan();
	}

	@Override
	protected void onPause() {
		super.onPause();
		WristBandDevice.getInstance(this).stopLeScan();
	}

	@OnClick(R.id.button_back_menu)
	public void backTomenu(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		WristBand dev = adapter.getItem(position);
		WristBandDevice device = WristBandDevice.getInstance(this);
		// The scan is stopped first, so no more results arrive while connecting.
		device.stopLeScan();
		getUserConfig().setDerviceName(dev.getName());
		getUserConfig().setDerviceAddress(dev.getAddress());
		// The name and address are saved before connecting, so the choice is stored whatever the
		// connection does.
		getUserConfig().save(this);
		device.setLeDevice(dev);
		device.connect();
		// The main screen opens at once, without waiting for onWristBandConnected, which this
		// screen leaves empty.
		UI.startMain(this);
		finish();
	}

	@Override
	public void onWristBandFind(final WristBand dev) {
		// Results may come off the UI thread, and the list and adapter may only change on it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < bands.size(); i++) {
					// A band seen again replaces its old row, so its name and rssi are refreshed
					// without a duplicate; the same address found twice keeps one row, holding the
					// newer values.
					if (bands.get(i).getAddress().equals(dev.getAddress())) {
						bands.set(i, dev);
						adapter.notifyDataSetChanged();
						return;
					}
				}
				bands.add(dev);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Connection, write and characteristic events are not used while scanning, so these callbacks
	 * are empty.
	 */
	@Override
	public void onWristBandConnected() {
	}

	@Override
	public void onWristBandWriteLit(boolean bd) {
	}

	@Override
	public void onWristBandCharacteristic() {
	}

	private static class DeviceAdapter extends AbsListAdapter<WristBand> {

		DeviceAdapter(Context context, List<WristBand> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused: only a missing view is inflated, and every text is set again for
			// the band now shown.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_device, null);
			}
			WristBand band = getItem(position);
			((TextView) convertView.findViewById(R.id.device_item_name)).setText(band.getName());
			((TextView) convertView.findViewById(R.id.device_item_address)).setText(band.getAddress());
			((TextView) convertView.findViewById(R.id.device_item_rssi))
					.setText(mContext.getString(R.string.app_device_rssi, band.getRssi()));
			return convertView;
		}
	}
}
