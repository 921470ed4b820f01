// Stand-in for the IQ1204 (DC Solar) dive computer, a Bluetooth LE device that cannot be had here:
// it plugs into Robolectric's Bluetooth shadows as the device would. It advertises as IQ1204-...,
// accepts a GATT connection, exposes the DA14580 serial service (RX notify, TX write, flow control)
// and answers each command written to TX from the dives and settings it holds, in the device's
// framing: 6-bit encoded payload, hex length and checksum, CR last. Set commands change its settings.
package iq1204;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class IQ1204 {

	private static final String BASE = "c4acde54-23a2-4008-99ae-8c4297647a1";
	private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	// notifications carry at most 20 bytes (default ATT MTU)
	private static final int CHUNK = 20;

	public final String name;
	public final String address;
	// dives in the order they were recorded, the oldest first; the device numbers its memory
	// from the latest, so log number n is dives.get(dives.size() - n)
	public final List<Dive> dives = new ArrayList<>();
	// settings as held by the device: group header -> its fields in the read layout
	public final Map<String, String> settings = new LinkedHashMap<>();

	private Handler air = new Handler(Looper.getMainLooper());
	private boolean xon = false;

	public IQ1204(String name, String address) {
		this.name = name;
		this.address = address;
		settings.put("fv", "001021");
		settings.put("pr", "20240715103000TYO02");
		settings.put("fb", "130cm");
		settings.put("fd", "d1200130");
		settings.put("fa", "07001080000900010000000511");
		settings.put("ft", "0130");
		settings.put("fw", "LON1");
	}

	/** One logged dive; the summary is what the device records from its profile. */
	public static class Dive {
		public int year, month, day, hour, minute, bottomTime;
		public int safetyFactor = 1, n2 = 2, o2 = 1, countPerDay = 1, po2 = 13, interval = 10;
		public int maxM, warnings, o2t, ht, otu, cns;
		public int maxDepth, aveDepth, waterTemp;	// 0.1 m, 0.1 m, 0.1 deg C
		public final int[] depths, temps;			// profile, 0.1 m and 0.1 deg C

		public Dive(int year, int month, int day, int hour, int minute, int bottomTime, int[] depths, int[] temps) {
			this.year = year; this.month = month; this.day = day; this.hour = hour; this.minute = minute;
			this.bottomTime = bottomTime; this.depths = depths; this.temps = temps;
			int sum = 0;
			waterTemp = Integer.MAX_VALUE;
			for (int i = 0; i < depths.length; i++) {
				maxDepth = Math.max(maxDepth, depths[i]);
				waterTemp = Math.min(waterTemp, temps[i]);
				sum += depths[i];
			}
			aveDepth = depths.length == 0 ? 0 : Math.round((float) sum / depths.length);
			if (depths.length == 0) waterTemp = 0;
		}

		byte[] record() {
			byte[] b = new byte[25 + 4 * depths.length];
			b[0] = (byte) (year - 2000);
			b[1] = (byte) (safetyFactor << 4 | month);
			b[2] = (byte) day; b[3] = (byte) hour; b[4] = (byte) minute;
			put16(b, 5, bottomTime);
			b[7] = (byte) (n2 << 4 | o2);
			b[8] = (byte) ((po2 - 1) << 4 | countPerDay);	// max PO2 in 0.1 bar, sent less 0.1
			put16(b, 9, maxDepth);
			put16(b, 11, waterTemp + 200);
			put16(b, 13, aveDepth);
			b[15] = (byte) interval; b[16] = (byte) maxM; b[17] = (byte) warnings;
			b[18] = (byte) o2t; b[19] = (byte) ht;
			put16(b, 20, otu);
			b[22] = (byte) cns;
			put16(b, 23, depths.length);
			for (int k = 0; k < depths.length; k++) {
				int d = depths[k], t = temps[k] + 200, o = 25 + 4 * k;
				b[o] = (byte) d;
				b[o + 1] = (byte) t;
				b[o + 3] = (byte) ((t >> 8 & 0x03) << 4 | (d >> 8 & 0x0F));
			}
			return b;
		}

		private static void put16(byte[] b, int i, int v) {
			b[i] = (byte) (v >> 8);
			b[i + 1] = (byte) v;
		}
	}

	/**
	 * The link runs on a thread of its own, as a phone's Bluetooth stack calls back on its Binder
	 * threads, not on the app's main thread; returns that thread's looper.
	 */
	public Looper ownThread() {
		HandlerThread link = new HandlerThread(name);
		link.start();
		air = new Handler(link.getLooper());
		return link.getLooper();
	}

	/** Starts advertising: the phone's LE scanner reports this device from now on. */
	public IQ1204 advertise() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -60, 0));
		return this;
	}

	// A phone called connectGatt: set up the GATT database; the link comes up a moment later.
	private void accept(BluetoothGatt gatt) {
		BluetoothGattService service = new BluetoothGattService(UUID.fromString(BASE + "2"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(UUID.fromString(BASE + "3"),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(UUID.fromString(BASE + "4"),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		BluetoothGattCharacteristic fc = new BluetoothGattCharacteristic(UUID.fromString(BASE + "5"),
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		int ccc = BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE;
		rx.addDescriptor(new BluetoothGattDescriptor(CCC, ccc));
		fc.addDescriptor(new BluetoothGattDescriptor(CCC, ccc));
		service.addCharacteristic(rx);
		service.addCharacteristic(tx);
		service.addCharacteristic(fc);

		ShadowBluetoothGatt link = shadowOf(gatt);
		link.addDiscoverableService(service);
		link.allowCharacteristicNotification(rx);
		link.allowCharacteristicNotification(fc);
		BluetoothGattCallback phone = link.getGattCallback();
		// the device sees each write the phone makes
		link.setGattCallback(new BluetoothGattCallback() {
			@Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) { phone.onConnectionStateChange(g, status, state); }
			@Override public void onServicesDiscovered(BluetoothGatt g, int status) { phone.onServicesDiscovered(g, status); }
			@Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { phone.onDescriptorWrite(g, d, status); }
			@Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				byte[] value = c.getValue();
				if (c == fc) {
					xon = value[0] == 1;
				} else if (c == tx && xon) {
					int end = 0;
					while (end < value.length && value[end] != '\r') end++;
					String command = new String(value, 0, end);
					// the reply goes out after the phone's own work of this moment
					air.post(() -> answer(gatt, phone, rx, command));
				}
				phone.onCharacteristicWrite(g, c, status);
			}
		});
		air.post(() -> link.notifyConnection(address));
	}

	private void answer(BluetoothGatt gatt, BluetoothGattCallback phone, BluetoothGattCharacteristic rx, String command) {
		if (shadowOf(gatt).isClosed() || !xon) return;
		String reply = reply(command);
		if (reply == null) return;
		byte[] bytes = reply.getBytes();
		for (int i = 0; i < bytes.length; i += CHUNK) {
			byte[] chunk = Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + CHUNK));
			rx.setValue(chunk);
			phone.onCharacteristicChanged(gatt, rx, chunk);
		}
	}

	private String reply(String command) {
		if (command.equals("i")) {
			byte[] index = new byte[1 + 5 * dives.size()];
			index[0] = (byte) dives.size();
			for (int k = 0; k < dives.size(); k++) {
				Dive d = dives.get(dives.size() - 1 - k);
				byte[] when = { (byte) (d.year - 2000), (byte) d.month, (byte) d.day, (byte) d.hour, (byte) d.minute };
				System.arraycopy(when, 0, index, 1 + 5 * k, 5);
			}
			return frame('i', index);
		}
		if (command.startsWith("l")) {
			int n = Integer.parseInt(command.substring(1), 16);
			return n < 1 || n > dives.size() ? null : frame('l', dives.get(dives.size() - n).record());
		}
		if (command.length() < 3) return null;
		String group = command.substring(0, 2);
		if (!settings.containsKey(group)) return null;
		if (command.charAt(2) == 'w') {
			settings.put(group, command.substring(3));
		}
		return group + settings.get(group) + "\r";
	}

	// 'type' | 4 hex digits byte count | 6-bit encoded bytes | 2 hex digits checksum | CR
	static String frame(char type, byte[] data) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < data.length; i += 3) {
			int b0 = data[i] & 0xFF;
			int b1 = i + 1 < data.length ? data[i + 1] & 0xFF : 0;
			int b2 = i + 2 < data.length ? data[i + 2] & 0xFF : 0;
			int[] symbols = { b0 >> 2, (b0 & 0x03) << 4 | b1 >> 4, (b1 & 0x0F) << 2 | b2 >> 6, b2 & 0x3F };
			for (int v : symbols) {
				text.append((char) (v == 0 ? '`' : v + 32));
			}
		}
		int sum = 0;
		for (int i = 0; i < text.length(); i++) {
			sum += text.charAt(i);
		}
		return String.format(Locale.US, "%c%04X%s%02X\r", type, data.length, text, sum & 0xFF);
	}
}
