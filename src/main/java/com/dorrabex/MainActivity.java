/*
 * Lists the phone's bonded Bluetooth devices and connects BluetoothChatService to the one tapped.
 * A main-thread handler passes the link's state changes and received bytes to the shared
 * BluetoothManager, which starts its first handshake once the link is connected. From then on the
 * unit's main view arrives through onSwitchModeChange, which moves to the matching screen, and its
 * home source arrives through onHomeFocusChange, which marks the matching button.
 */
package com.dorrabex;

import java.util.ArrayList;
import java.util.List;

import com.dorrabex.BluetoothManager.OnHomeFocusChangeListener;
import com.dorrabex.BluetoothManager.OnSunplusDataChangeListener;
import com.dorrabex.utils.EventUtils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The start screen: picks the head unit among the bonded devices, connects, and follows the unit's
 * main view. One button per main view asks the unit for that source.
 */
public class MainActivity extends Activity implements OnSunplusDataChangeListener, OnHomeFocusChangeListener {
	/**
	 * Paired with MAIN_VIEW_IDS by index, so both arrays must keep the same length and order.
	 */
	private static final int[] MAIN_VIEW_BUTTONS = { R.id.main_radio_btn, R.id.main_disc_btn, R.id.main_usb_btn,
			R.id.main_sd_btn, R.id.main_bt_music_btn, R.id.main_aux_btn, R.id.main_avin_btn, R.id.main_sxm_btn,
			R.id.main_setup_btn };
	/**
	 * Main view codes as EventUtils.switchMainView maps them: 1 radio, 2 to 4 USB, 5 Bluetooth
	 * music, 6 AUX-IN, 7 AV-IN, 8 SXM, 0xA1 setup.
	 */
	private static final int[] MAIN_VIEW_IDS = { 1, 2, 3, 4, 5, 6, 7, 8, 0xA1 };
	/**
	 * Indexed directly by the state code in arg1, so link states must be numbered 0 to 3 in this
	 * order.
	 */
	private static final int[] STATE_TEXTS = { R.string.link_none, R.string.link_listen, R.string.link_connecting,
			R.string.link_connected };

	private BluetoothManager m_BluetoothManager;
	private BluetoothChatService mChatService;
	private TextView mLinkStatus;
	private final List<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();

	/**
	 * Bound to the main looper so the status text can be set whatever thread posts the message.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BluetoothChatService.MESSAGE_STATE_CHANGE:
				mLinkStatus.setText(STATE_TEXTS[msg.arg1]);
				m_BluetoothManager.setBt_Status(msg.arg1);
				if (msg.arg1 == BluetoothChatService.STATE_CONNECTED) {
					// The handshake starts only on the change to connected, not on every state
					// message.
					m_BluetoothManager.firstSyncShakeHands();
				}
				break;
			case BluetoothChatService.MESSAGE_READ:
				m_BluetoothManager.analyzeCommand((byte[]) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mLinkStatus = (TextView) findViewById(R.id.link_status);
		m_BluetoothManager = BluetoothManager.getInstance();
		mChatService = new BluetoothChatService(this, mHandler);
		m_BluetoothManager.init(this, mChatService, mHandler);

		for (int i = 0; i < MAIN_VIEW_BUTTONS.length; i++) {
			// Copied into a final local on each pass, so each listener keeps its own button's
			// code.
			final int mode = MAIN_VIEW_IDS[i];
			findViewById(MAIN_VIEW_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					m_BluetoothManager.sendBeeVoice();
					m_BluetoothManager.gotoDestActivity(mode);
				}
			});
		}

		List<String> names = new ArrayList<String>();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// With no adapter or with Bluetooth off, the list stays empty.
		if (adapter != null && adapter.isEnabled()) {
			for (BluetoothDevice device : adapter.getBondedDevices()) {
				// mDevices and names are filled in the same order, so a list position indexes
				// mDevices directly.
				mDevices.add(device);
				names.add(device.getName() + "\n" + device.getAddress());
			}
		}
		ListView list = (ListView) findViewById(R.id.device_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mChatService.connect(mDevices.get(position));
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered again on every start, because other screens register themselves with the same
		// singleton in their onStart.
		m_BluetoothManager.setonSunplusDataChangeListener(this);
		m_BluetoothManager.setonHomeFocusChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		mChatService.stop();
		m_BluetoothManager.stop();
		super.onDestroy();
	}

	@Override
	public void onSwitchModeChange(int nMode) {
		EventUtils.switchMainView(this, nMode);
	}

	@Override
	public void onHomeFocusChange(int nSource) {
		for (int i = 0; i < MAIN_VIEW_BUTTONS.length; i++) {
			// One button is selected when nSource matches an entry, e.g. 0xA1 selects setup; an
			// unknown source clears them all.
			findViewById(MAIN_VIEW_BUTTONS[i]).setSelected(MAIN_VIEW_IDS[i] == nSource);
		}
	}
}
