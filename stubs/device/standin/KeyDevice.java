package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.elsatec.carchabis.R;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the car's Bluetooth LE key device (a device, absent here). Under Robolectric's
 * Bluetooth shadows it advertises under R.string.DeviceName, accepts GATT connections and plays
 * the key's side of the protocol from its own state: regular and master keys, lock, engine kill,
 * auto lock, security, timer, model, firmware and device code. Services 2 (device info) and 3
 * (key) are the ones the app indexes; every write is answered before the app's write callback runs.
 */
public class KeyDevice {
    private static final int CHECK_REGULAR = 1, CHANGE_REGULAR = 5, CHANGE_MASTER = 6;

    public final String model = "CK-100";
    public final String firmware = "2.1.0";
    public final String deviceCode;
    private final BluetoothDevice device;
    private final BluetoothGattService[] services = new BluetoothGattService[4];
    private final BluetoothGattCharacteristic[] info = new BluetoothGattCharacteristic[4];
    private final BluetoothGattCharacteristic[] key = new BluetoothGattCharacteristic[5];
    private final Handler main = new Handler(Looper.getMainLooper());

    private String regularKey = "1010", masterKey = "1010", newKeyHalf;
    private boolean locked = true, engineKilled, autoLock, security, inRange = true;
    private int timer, mode, step, rssi = -50;
    private BluetoothGatt gatt;

    public KeyDevice(Context context, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        deviceCode = address.replace(":", "").substring(6);
        shadowOf(device).setName(context.getString(R.string.DeviceName));
        for (int s = 0; s < services.length; s++) {
            services[s] = new HandleOrderedService(s);
        }
        String[] infoValues = {"CarKey", model, deviceCode, firmware};
        for (int c = 0; c < info.length; c++) {
            info[c] = characteristic(2, c);
            info[c].setValue(infoValues[c].getBytes(StandardCharsets.UTF_8));
        }
        for (int c = 0; c < key.length; c++) {
            key[c] = characteristic(3, c);
            key[c].setValue(new byte[]{0});
        }
        showState();
        shadowOf(device).setGattConnectionInterceptor(newGatt -> {
            if (!inRange) {
                return;
            }
            gatt = newGatt;
            shadowOf(newGatt).setGattCallback(new KeySide(shadowOf(newGatt).getGattCallback()));
            shadowOf(newGatt).setRssi(rssi);
            for (BluetoothGattService service : services) {
                shadowOf(newGatt).addDiscoverableService(service);
            }
            shadowOf(newGatt).notifyConnection(address);
            // The phone's pairing leaves the key bonded after its first connection.
            Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
            bonded.add(device);
            shadowOf(adapter).setBondedDevices(bonded);
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        });
    }

    private BluetoothGattCharacteristic characteristic(int service, int index) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(
                new UUID(0x4b45590000000000L + service, index),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        services[service].addCharacteristic(c);
        return c;
    }

    /** Makes the key show up in BLE scans. */
    public KeyDevice advertise() {
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, null, rssi, SystemClock.elapsedRealtimeNanos()));
        return this;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** Factory keys: four digits each. */
    public void setKeys(String regular, String master) {
        regularKey = regular;
        masterKey = master;
    }

    public String getRegularKey() {
        return regularKey;
    }

    public String getMasterKey() {
        return masterKey;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isEngineKilled() {
        return engineKilled;
    }

    public boolean isAutoLock() {
        return autoLock;
    }

    public boolean isSecurity() {
        return security;
    }

    public int getTimer() {
        return timer;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
        if (gatt != null) {
            shadowOf(gatt).setRssi(rssi);
        }
    }

    /** The key goes out of range: the link drops and connection attempts go unanswered. */
    public void leaveRange() {
        inRange = false;
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(device.getAddress());
            gatt = null;
        }
    }

    public void returnToRange() {
        inRange = true;
    }

    private int half(String fourDigits, int which) {
        return Integer.parseInt(fourDigits.substring(2 * which, 2 * which + 2));
    }

    /** Acts on a write from the phone and sets the value the phone reads next. */
    private void answer(BluetoothGattCharacteristic c) {
        int value = c.getValue()[0] & 0xFF;
        if (c == key[2]) {
            mode = value;
            step = 0;
            key[2].setValue(new byte[]{(byte) value});
        } else if (c == key[1]) {
            key[2].setValue(new byte[]{(byte) keyStep(value, true)});
        } else if (c == key[0]) {
            key[2].setValue(new byte[]{(byte) keyStep(value, false)});
        } else if (c == key[3]) {
            if (value == 1 || value == 2) {
                locked = value == 1;
            } else if (value == 10 || value == 20) {
                engineKilled = value == 10;
            }
        } else if (c == key[4]) {
            if (value == 20 || value == 21) {
                autoLock = value == 21;
            } else if (value == 22 || value == 23) {
                security = value == 23;
            } else if (value >= 9 && value <= 19) {
                timer = value - 9;
            }
        }
        showState();
    }

    /** The lock and engine byte (hex digits 3 or 4) and the settings byte that the phone reads. */
    private void showState() {
        key[3].setValue(new byte[]{(byte) ((engineKilled ? 0x30 : 0x40) | (locked ? 0x03 : 0x04))});
        key[4].setValue(new byte[]{(byte) (timer << 4 | (security ? 2 : 0) | (autoLock ? 1 : 0))});
    }

    /** One half of a key written to the regular (1) or master (0) key characteristic. */
    private int keyStep(int value, boolean regular) {
        int first = step++ == 0 ? 1 : 0;
        if (regular && mode == CHECK_REGULAR && value == half(regularKey, 1 - first)) {
            if (first == 0) {
                mode = 0;
            }
            return first == 1 ? 11 : 12;
        }
        if (!regular && mode >= 2 && mode <= 4 && value == half(masterKey, 1 - first)) {
            if (first == 0) {
                mode = mode == 2 ? CHANGE_REGULAR : mode == 3 ? CHANGE_MASTER : 0;
                step = 0;
            }
            return first == 1 ? 13 : 14;
        }
        if (mode == (regular ? CHANGE_REGULAR : CHANGE_MASTER)) {
            if (first == 1) {
                newKeyHalf = String.format("%02d", value);
                return regular ? 15 : 17;
            }
            String newKey = newKeyHalf + String.format("%02d", value);
            if (regular) {
                regularKey = newKey;
            } else {
                masterKey = newKey;
            }
            mode = 0;
            return regular ? 16 : 18;
        }
        mode = 0;
        return 0;
    }

    /** A service reported in the key's handle order (index 0 to 3), as a phone's stack lists them. */
    private static class HandleOrderedService extends BluetoothGattService {
        private final int handle;

        HandleOrderedService(int handle) {
            super(new UUID(0x4b45590000000000L + handle, 0xffff), SERVICE_TYPE_PRIMARY);
            this.handle = handle;
        }

        @Override
        public int hashCode() {
            return handle;
        }
    }

    /** The key's side of one connection: answers each write, then hands every event to the app. */
    private class KeySide extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        KeySide(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState != BluetoothProfile.STATE_CONNECTED) {
                app.onConnectionStateChange(g, status, newState);
            } else if (inRange) {
                // A link comes up later than the call that asked for it.
                main.post(() -> app.onConnectionStateChange(g, status, newState));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            answer(c);
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }
    }
}
