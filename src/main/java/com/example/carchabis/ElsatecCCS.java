/*
 * Drives one Bluetooth LE device over a single GATT connection: it connects, discovers
 * characteristics, runs key-check and key-change handshakes, sends one-byte commands and reads
 * status back. Public methods write one byte to a characteristic picked by its index in
 * characteristicList. The write callback then reads a characteristic back, and the read callback
 * decodes that value according to whichever mode flags are set, sometimes writing again to
 * continue a handshake. Results go out through three listener interfaces, which the Context given
 * to the constructor must implement. Service discovery must finish (ConnectionResponse 1) before
 * any command, because every command indexes the discovered lists.
 */
package com.example.carchabis;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Holds all connection and handshake state; the caller threads and the GATT callback share these
 * fields without synchronization, and init() resets them.
 */
public class ElsatecCCS {
    /**
     * Every 4-digit key is split into two 2-digit halves, for example "1234" into "12" and "34",
     * and each half is sent as its own one-byte write.
     */
    private String MK1,MK2,RK1,RK2,newMK1,newMK2,newRK1,newRK2;
    /**
     * Mode flags: each one tells onCharacteristicRead how to interpret the next value that is read
     * back.
     */
    private boolean CheckRK , dummyConnection , ChangeRK , autoConnect;
    private boolean ChangeMK , OperationFeedback , CheckMK;
    private boolean reconnect,readStates , ReadRssi;
    private boolean isValidRk , isAutoLock,isSecurity,isEngineKill,isConnectionStatusValid;
    /**
     * timer_1 holds the last time accepted by MKEngineDeadTimer; ReadQueueIndex points at the last
     * unread entry of ReadQueue, because status reads run from the end of the queue toward index
     * 0.
     */
    private int timer_1 , ReadQueueIndex ;

    /**
     * The digit from the device's first reply in a master-key check; a reply of "[3]" stores "3".
     */
    private String KeyChange ;

    //--------------------Device info-----------------------------------
    private DeviceInfoDTO deviceInfoDTO ;
    /**
     * Characteristics of the third discovered service; entries 1, 2 and 3 are decoded as model,
     * device code and firmware text.
     */
    private List<BluetoothGattCharacteristic> infoCharacteristicList ;
    /**
     * Wrapped characteristics of the fourth discovered service; index 0 carries master-key halves,
     * 1 regular-key halves, 2 handshake starts and replies, 3 engine and lock commands, 4
     * auto-mode and timer settings.
     */
    private List<CharacteristicsModel> characteristicList ;
    /**
     * Characteristics still to be read for BKStatus; entries are removed as their reads complete.
     */
    private List<BluetoothGattCharacteristic> ReadQueue ;
    ///////////////////////////////////////////////////////////////////

    //-------------------BLE related-------------------------------------
    private BluetoothDevice bleDevice ;
    private BluetoothGatt bluetoothGatt ;
    /**
     * Runs the periodic RSSI read started by RegisterRssi.
     */
    private ScheduledExecutorService scheduleTask4Rsii;
    private Context context;
    //////////////////////////////////////////////////////////////////////

    //---------------Listener---------------------------------------------------------
    private ConnectionResponseListener connectionResponseListener ;
    private OperationsResponseListener operationsResponseListener ;
    private RssiResponseListner rssiResponseListner ;
    //////////////////////////////////////////////////////////////////////////////////


    public ElsatecCCS(Context context) {
        // initListener casts the context to all three listener types, so a context that lacks any
        // of them fails here with ClassCastException.
        this.context=context;
        init();
        initListener(context);
    }

    /**
     * Every GATT event for this connection arrives here, on the Bluetooth callback thread rather
     * than the caller's thread.
     */
    private BluetoothGattCallback gattCallback= new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            switch (newState)   {
                case BluetoothProfile.STATE_CONNECTED:
                    // Stores the live device and GATT handle; discoverServices leads to
                    // onServicesDiscovered, which fills the lists.
                    bleDevice=gatt.getDevice();
                    bluetoothGatt=gatt;
                    gatt.discoverServices();
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    // reconnect allows one automatic reconnect: it is cleared before
                    // gatt.connect() so a second disconnect does not reconnect again, and init()
                    // empties the lists so that rediscovery fills them afresh.
                    if (reconnect){
                        reconnect =false;
                        gatt.connect();
                        init();
                    }
                    // ConnectionResponse(0) is sent on every disconnect, including one followed by
                    // an automatic reconnect.
                    connectionResponseListener.ConnectionResponse(0,gatt.getDevice().getAddress());
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            characteristicList.clear();

            // Picks services by position in the discovered list, so the device must expose at
            // least four services in a fixed order.
            for ( BluetoothGattCharacteristic characteristic : gatt.getServices().get(3).getCharacteristics()){
                characteristicList.add(new CharacteristicsModel(false,characteristic,"0",0));
            }
                
            // This list is not cleared here; only init() empties it, so it grows on each discovery
            // that is not preceded by init().
            for (BluetoothGattCharacteristic allserv : gatt.getServices().get(2).getCharacteristics()) {
                infoCharacteristicList.add(allserv);
            }
             
           // ConnectionResponse(1) tells the caller that both lists are ready and commands may be
           // sent.
           connectionResponseListener.ConnectionResponse(1,gatt.getDevice().getAddress());
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            // For a one-byte value Arrays.toString gives text such as "[12]"; the handshake
            // branches compare against that text, and bytes above 127 appear negative, for example
            // "[-56]".
            String ReadValue= Arrays.toString(characteristic.getValue());

            // readStates is true only while BKStatus is reading its queue; each read is matched to
            // a queue entry by UUID.
            if (readStates) {
                if (characteristic.getUuid().equals(infoCharacteristicList.get(1).getUuid())) {
                    byte[] rcv = characteristic.getValue();
                    try {
                        String value = new String(rcv, "UTF-8");
                        deviceInfoDTO.setModel(value);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                else if (characteristic.getUuid().equals(infoCharacteristicList.get(3).getUuid())){
                    byte[] rcv = characteristic.getValue();
                    try {
                        String value = new String(rcv, "UTF-8");
                        deviceInfoDTO.setFirmware(value);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
                else if (characteristic.getUuid().equals(infoCharacteristicList.get(2).getUuid())){
                    byte[] rcv = characteristic.getValue();
                    try {
                        String value = new String(rcv, "UTF-8");
                        deviceInfoDTO.setDeviceCode(value);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
                else if (characteristic.getUuid().equals(characteristicList.get(3).getBluetoothGattCharacteristic().getUuid())) {
                    // One byte becomes two hex digits, for example 0x34 becomes "34": the first
                    // digit, from the high nibble, selects engine dead codes 8 or 9, and the
                    // second, from the low nibble, selects auto engine dead codes 12 or 13.
                    String Kill = bytesToHex(characteristic.getValue());
                    if (Kill.substring(1, 2).equals("3")){
                        operationsResponseListener.OperationsResponse(12);//Auto Engine Dead Off

                    }else if (Kill.substring(1, 2).equals("4")){
                        operationsResponseListener.OperationsResponse(13);//Auto Engine Dead On

                    }
                    if (Kill.substring(0,1).equals("3")){
                        isEngineKill = true;
                        operationsResponseListener.OperationsResponse(8);//Engine Dead Off

                    }else if (Kill.substring(0, 1).equals("4")){
                        isEngineKill = false;
                        operationsResponseListener.OperationsResponse(9);//Engine Dead On

                    }
                    characteristicList.get(3).setFeedBackValue(Kill);
                }
                else if (characteristic.getUuid().equals(characteristicList.get(4).getBluetoothGattCharacteristic().getUuid())){
                    String data = bytesToHex(characteristic.getValue());
                    characteristicList.get(4).setFeedBackValue(data);
                    // Keeps the raw bytes on the stored characteristic so getSecurityValue can
                    // decode them again later without a read.
                    characteristicList.get(4).getBluetoothGattCharacteristic().setValue(characteristic.getValue());
                    // Bits are listed most significant first, so position 6 is the value-2 bit and
                    // position 7 the value-1 bit; for example 0x02 gives "00000010", which means
                    // security on and auto lock off.
                    String binarydata = toBinary(characteristic.getValue());

                    if (binarydata.substring(6, 7).equals("0")){
                        isSecurity = false;
                        operationsResponseListener.OperationsResponse(10);//Security Off
                    }else if (binarydata.substring(6, 7).equals("1")){
                        isSecurity = true;
                        operationsResponseListener.OperationsResponse(11);//Security On
                    }
                    if (binarydata.substring(7, 8).equals("0")){
                        isAutoLock = false;
                        operationsResponseListener.OperationsResponse(14);//Auto Lock Off
                    }else if (binarydata.substring(7, 8).equals("1")){
                        isAutoLock = true;
                        operationsResponseListener.OperationsResponse(15);//Auto Lock On
                    }
                }
                // Removes the entry that was just read and moves the index down one. Removing from
                // the end keeps the earlier entries at their indices, so the reads run 4, 3, 2, 1,
                // 0: device code, firmware, model, characteristic 3, then characteristic 4.
                ReadQueue.remove(ReadQueue.get(ReadQueueIndex));
                if (ReadQueue.size() >= 0) {
                    ReadQueueIndex--;
                    // An index of -1 means all five queued reads have completed.
                    if (ReadQueueIndex== -1) {
                        readStates=false;
                        // Arms one automatic reconnect for the next disconnect.
                        reconnect = true;
                        // When engine kill or security is active, writes the byte 20 to
                        // characteristic 3, the same value FunctionalityOper(1) sends, and pauses
                        // 200 ms on the callback thread before reporting. With no handshake flag
                        // set, that write's completion arms OperationFeedback and reads
                        // characteristic 3 back.
                        if (isEngineKill || isSecurity) {
                            writeValue(3, "20");
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // ConnectionResponse(2) marks the end of the BKStatus read sequence.
                        connectionResponseListener.ConnectionResponse(2, gatt.getDevice().getAddress());
                    }else {
                        readNext();
                    }
                }


            }



            // checkRegularKey writes 1 to characteristic 2, and each write completion reads
            // characteristic 2 again. A reply of "[1]" sends RK1, "[11]" sends RK2, "[12]"
            // confirms the key, and any other reply ends the check as a mismatch.
            if (CheckRK){
                if (ReadValue.equals("[1]")){
                    writeValue(1, RK1);
                }else if (ReadValue.equals("[11]")){
                    writeValue(1, RK2);
                }else if (ReadValue.equals("[12]")){
                    CheckRK = false;
                    isConnectionStatusValid = true;
                    operationsResponseListener.OperationsResponse(1);//RK Confirmed
                }else {
                    CheckRK = false;
                    isConnectionStatusValid =false;
                    operationsResponseListener.OperationsResponse(0);//RK Mismatched
                }
            }

            // Set by the write callback after a command to characteristic 3 or 4; the one
            // read-back is decoded the same way as the status read, and the flag is cleared first
            // so that later reads are not decoded as feedback.
            if (OperationFeedback){
                OperationFeedback = false;
                if (characteristic.getUuid().equals(characteristicList.get(3).getBluetoothGattCharacteristic().getUuid())) {
                    String Kill = bytesToHex(characteristic.getValue());
                    if (Kill.substring(1, 2).equals("3")){
                        operationsResponseListener.OperationsResponse(12);//Auto Engine Dead Off

                    }else if (Kill.substring(1, 2).equals("4")){
                        operationsResponseListener.OperationsResponse(13);//Auto Engine Dead On

                    }
                    if (Kill.substring(0,1).equals("3")){
                        isEngineKill = true;

                        operationsResponseListener.OperationsResponse(8);//Engine Dead Off

                    }else if (Kill.substring(0, 1).equals("4")){
                        isEngineKill = false;

                        operationsResponseListener.OperationsResponse(9);//Engine Dead On

                    }
                    characteristicList.get(3).setFeedBackValue(Kill);
                } else if (characteristic.getUuid().equals(characteristicList.get(4).getBluetoothGattCharacteristic().getUuid())) {
                    String data = bytesToHex(characteristic.getValue());
                    characteristicList.get(4).setFeedBackValue(data);
                    characteristicList.get(4).getBluetoothGattCharacteristic().setValue(characteristic.getValue());
                    String binarydata = toBinary(characteristic.getValue());

                    if (binarydata.substring(6, 7).equals("0")){
                        isSecurity = false;
                        operationsResponseListener.OperationsResponse(10);//Security Off
                    }else if (binarydata.substring(6, 7).equals("1")){
                        isSecurity = true;
                        operationsResponseListener.OperationsResponse(11);//Security On
                    }
                    if (binarydata.substring(7, 8).equals("0")){
                        isAutoLock = false;
                        operationsResponseListener.OperationsResponse(14);//Auto Lock Off
                    }else if (binarydata.substring(7, 8).equals("1")){
                        isAutoLock = true;
                        operationsResponseListener.OperationsResponse(15);//Auto Lock On
                    }
                }
                }

            // changeRegularKey has already written newRK1. A reply of "[15]" sends newRK2, "[16]"
            // adopts the new halves as RK1 and RK2, and any other reply reports failure.
            if (ChangeRK){
                if (ReadValue.equals("[15]")){
                    writeValue(1, newRK2);
                }else if (ReadValue.equals("[16]")){
                    ChangeRK = false;
                    RK1 = newRK1;
                    RK2 = newRK2;
                    operationsResponseListener.OperationsResponse(4);//RK Change Successful
                }else {
                    ChangeRK = false;
                    operationsResponseListener.OperationsResponse(5);//RK Change Failure
                }
            }
            // Same two-step pattern for the master key: "[17]" sends newMK2 and "[18]" reports
            // success; MK1 and MK2 are not replaced by the new halves.
            if (ChangeMK){
                if (ReadValue.equals("[17]")){
                    writeValue(0, newMK2);
                }else if (ReadValue.equals("[18]")){
                    ChangeMK = false;
                    operationsResponseListener.OperationsResponse(6);//MK Change Successful
                }else {
                    ChangeMK = false;
                    operationsResponseListener.OperationsResponse(7);//MK Change Failure
                }
            }
            // The first reply echoes the mode digit ("[2]", "[3]" or "[4]"): it is stored in
            // KeyChange and MK1 is sent. Then "[13]" sends MK2, and "[14]" confirms the key and
            // unlocks the key-change methods. For example, MKCheckMasterKeyForConnection writes 4,
            // the device replies "[4]", and MK1 goes out.
            if (CheckMK){
                if (!ReadValue.equals("[3]") && !ReadValue.equals("[2]") && !ReadValue.equals("[4]")) {
                    if (ReadValue.equals("[13]")) {
                        writeValue(0, MK2);
                    } else if (ReadValue.equals("[14]")) {
                        CheckMK = false;
                        // On "[14]", code 3 is reported only when the stored mode digit is 2, 3 or
                        // 4; with any other digit the check ends with no response.
                        if (KeyChange.equals("2") || KeyChange.equals("3") || KeyChange.equals("4")){
                            isValidRk = true;
                            operationsResponseListener.OperationsResponse(3);//MK Confirmed
                        }
                    } else {
                        isValidRk = false;
                        CheckMK = false;
                        operationsResponseListener.OperationsResponse(2);//MK Mismatched
                    }
                }else {
                    KeyChange = ReadValue.substring(1,2);
                    writeValue(0, MK1);
                }

            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // During any handshake, each write completion fetches the device's reply from
            // characteristic 2. Otherwise a write to characteristic 3 or 4 is read back from the
            // same characteristic, and writes elsewhere trigger no read.
            if (CheckRK || ChangeRK || CheckMK || ChangeMK) {
                readValue(2);
            }else {
                if (characteristic.getUuid().equals(characteristicList.get(3).getBluetoothGattCharacteristic().getUuid())) {
                    OperationFeedback = true ;
                    readValue(3);
                } else if (characteristic.getUuid().equals(characteristicList.get(4).getBluetoothGattCharacteristic().getUuid())) {
                    OperationFeedback = true ;
                    readValue(4);
                }

            }

        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            // RSSI values are passed on only between RegisterRssi and DisconnectWithRssi.
            if (ReadRssi){
                rssiResponseListner.RssiResponse(rssi);
            }
        }
    };

    /**
     * Resets every flag and counter and replaces the lists and the device-info object with new
     * instances, so references taken earlier keep their old contents.
     */
    private void init(){
        isAutoLock = false;
        isEngineKill =false;
        isSecurity = false;
        isValidRk = false;
        isConnectionStatusValid = false;
        CheckRK = false;
        CheckMK =false;
        ChangeMK = false;
        ChangeRK =false;
        dummyConnection = false;
        ReadRssi = false ;
        autoConnect = false;
        OperationFeedback = false;
        ReadQueueIndex = 0 ;
        readStates = false ;
        reconnect =false;
        timer_1 = 0 ;
        deviceInfoDTO = new DeviceInfoDTO();
        ReadQueue=new ArrayList<>();
        infoCharacteristicList = new ArrayList<>();
        characteristicList = new ArrayList<>();
    }

    /**
     * All three listeners are the same context object, cast once per interface.
     */
    public void initListener(Context context){
    this.context=context;
    connectionResponseListener =(ConnectionResponseListener) context;
    operationsResponseListener = (OperationsResponseListener) context ;
    rssiResponseListner = (RssiResponseListner) context ;
    }

    /**
     * Returns true once a connection attempt has started, not once the device is connected; the
     * outcome arrives through ConnectionResponse.
     */
    public boolean ConnectWithBK(BluetoothDevice device, boolean autoConnect){
       return connect(device, autoConnect);
    }

    /**
     * Only a device whose advertised name equals the DeviceName string resource is accepted; a
     * null device or another name returns false.
     */
    private boolean connect(BluetoothDevice device, boolean autoConnect) {
        if (bluetoothGatt==null){
            this.autoConnect=autoConnect;
            if (device != null) {
                if (context.getResources().getString(R.string.DeviceName).equals(device.getName())){
                    bleDevice = device;
                    bluetoothGatt = device.connectGatt(context, autoConnect, gattCallback);
                    reconnect = true;
                    return true ;
                }
            }
        }else {
            // An existing connection is torn down and all state reset before the new attempt, and
            // even when the new device is rejected the old connection stays closed. init() leaves
            // reconnect false on this path.
            this.autoConnect=autoConnect;
            init();
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bleDevice=null;
            bluetoothGatt=null;
            bleDevice=device;
            if (device != null) {
                if (context.getResources().getString(R.string.DeviceName).equals(device.getName())) {
                    bluetoothGatt = device.connectGatt(context, this.autoConnect, gattCallback);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The value is parsed as a decimal number and sent as one byte: "20" becomes 0x14, and the key
     * half "34" becomes 0x22. Nothing is sent before discovery fills the list, and text that is
     * not a number throws NumberFormatException.
     */
    private void writeValue(int Posiotion , String value){
        if(!characteristicList.isEmpty()) {
            characteristicList.get(Posiotion).setOperation(true);
            characteristicList.get(Posiotion).setSubIndex(Integer.parseInt(value));
            byte[] values = new byte[1];
            values[0] = (byte) (Integer.parseInt(value) & 0xFF);
            characteristicList.get(Posiotion).getBluetoothGattCharacteristic().setValue(values);
            bluetoothGatt.writeCharacteristic(characteristicList.get(Posiotion).getBluetoothGattCharacteristic());
        }
    }

    /**
     * Has no empty-list check, so it must only run after service discovery; the result arrives in
     * onCharacteristicRead.
     */
    private void readValue(int Posiotion){
        bluetoothGatt.readCharacteristic(characteristicList.get(Posiotion).getBluetoothGattCharacteristic());
    }


    /**
     * Produces two lowercase hex digits per byte; a negative byte such as -1 gives "ff".
     */
    private String bytesToHex(byte[] bytes) {
        final StringBuilder stringBuilder = new StringBuilder(2 * bytes.length);
        for (byte byteChar : bytes)
            stringBuilder.append(String.format("%02x", byteChar));
        return stringBuilder.toString();
    }

    /**
     * Each step shifts the byte left by i mod 8 and tests the top bit, listing bits most
     * significant first: {0x05} gives "00000101", and an empty array gives "".
     */
    private String toBinary( byte[] bytes )
    {
        StringBuilder sb = new StringBuilder(bytes.length * Byte.SIZE);
        for(int i = 0; i<Byte.SIZE*bytes.length; i++ )
            sb.append((bytes[i/Byte.SIZE] << i%Byte.SIZE & 0x80) == 0 ? '0' : '1');
        return sb.toString();
    }

    /**
     * Reads the entry at ReadQueueIndex; onCharacteristicRead removes it and calls back here until
     * the queue is exhausted.
     */
    private void readNext(){
        readStates=true;
        bluetoothGatt.readCharacteristic(ReadQueue.get(ReadQueueIndex));
    }

    /**
     * Queues five reads and starts at the last entry, index 4; this needs at least five discovered
     * settings characteristics and four info characteristics.
     */
    private void readAllInfo(){
        ReadQueue.add(characteristicList.get(4).bluetoothGattCharacteristic);
        ReadQueue.add(characteristicList.get(3).bluetoothGattCharacteristic);

        ReadQueue.add(infoCharacteristicList.get(1));
        ReadQueue.add(infoCharacteristicList.get(3));
        ReadQueue.add(infoCharacteristicList.get(2));
        ReadQueueIndex=4;
        readNext();
    }

    /**
     * Accepts exactly four ASCII digits; "1234" sets RK1 to "12" and RK2 to "34", then writes 1 to
     * start the handshake. The return value says only that the check started, and the outcome
     * arrives as OperationsResponse 1 or 0.
     */
    private boolean checkRegularKey(String RegularKey){
        if (RegularKey!=null){
            if (RegularKey.length()==4){
                if (RegularKey.matches("[0-9]+")){
                    RK1 = RegularKey.substring(0,2);
                    RK2= RegularKey.substring(2,4);
                    CheckRK = true;
                    writeValue(2, "1");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends the mode digit that the device echoes back, and the CheckMK branch of the read
     * callback carries on from that reply.
     */
    private void checkMasterKey(String MasterKey){
            CheckMK = true;
            writeValue(2, MasterKey);
    }

    /**
     * Allowed only after a master-key check has ended with "[14]", which sets isValidRk; it writes
     * the first new half, and the read callback sends the second.
     */
    private boolean changeRegularKey(String NewRegularKey){
        if (isValidRk) {
            if (NewRegularKey != null) {
                if (NewRegularKey.length() == 4) {
                    if (NewRegularKey.matches("[0-9]+")) {
                        newRK1 = NewRegularKey.substring(0, 2);
                        newRK2 = NewRegularKey.substring(2, 4);
                        ChangeRK = true;
                        writeValue(1, newRK1);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same precondition and validation as changeRegularKey, but the halves go to characteristic 0.
     */
    private boolean changeMasterKey(String NewMasterKey){
        if (isValidRk) {
            if (NewMasterKey != null) {
                if (NewMasterKey.length() == 4) {
                    if (NewMasterKey.matches("[0-9]+")) {
                        newMK1 = NewMasterKey.substring(0, 2);
                        newMK2 = NewMasterKey.substring(2, 4);
                        ChangeMK = true;
                        writeValue(0, newMK1);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Takes the first hex digit of characteristic 4's last stored feedback and multiplies it by
     * 10: a stored "12" gives "10" and "a0" gives "100". Before any read, the initial feedback "0"
     * gives "0".
     */
    private String ProvideTimer(int Posiotion){
        if (Posiotion==1){
            String rcvvalue ;
            if (characteristicList != null && !characteristicList.isEmpty()) {
                rcvvalue = characteristicList.get(4).getFeedBackValue();
                String retvalue=rcvvalue.substring(0,1);
                if (retvalue.equals("a")){
                    retvalue = "10";
                }
                int val = 10 * Integer.parseInt(retvalue);
                return val+"";
            }else {
                return "";
            }
        }else {
            return "";
        }
    }

    /**
     * Maps an operation code to a characteristic index and a one-byte value; codes without a case
     * send nothing.
     */
    private void FunctionalityOper(int operation){
        switch (operation){
            case 0:
                writeValue(3, "10");//Engine Dead Off
                break;
            case 1:
                writeValue(3, "20");//Engine Dead On
                break;
            case 4:
                writeValue(4, "22");//Auto Engine Dead Mode Off
                break;
            case 5:
                writeValue(4, "23");//Auto Engine Dead Mode On
                break;
            case 8:
                // timer_1 holds a value from 10 to 19, guaranteed by MKEngineDeadTimer, and it is
                // sent as that byte.
                writeValue(4,timer_1+"");//Timer Engine Dead On
                break;
            case 9:
                writeValue(3, "1");//Lock
                break;
            case 10:
                writeValue(3, "2");//Unlock
                break;
            case 11:
                writeValue(4, "20");//Auto Lock Off
                break;
            case 12:
                writeValue(4, "21");//Auto Lock On
                break;
        }
    }


    /**
     * Needs finished service discovery and no other read in flight, because the read callback
     * decodes this sequence while readStates is set.
     */
    public void BKStatus(){
        readAllInfo();
    }

    public boolean CheckRegularKey(String RegularKey){
        return checkRegularKey(RegularKey);
    }

    /**
     * Key "1" uses mode 2 and Key "2" uses mode 3; any other Key only stores the halves. MasterKey
     * is not validated here, so text shorter than four characters throws.
     */
    public void MKCheckMasterKeyForKeyChange(String MasterKey , String Key){
        MK1 = MasterKey.substring(0,2);
        MK2= MasterKey.substring(2,4);
        if (Key.equals("1")){
            checkMasterKey("2");
        }else if (Key.equals("2")){
            checkMasterKey("3");
        }
    }
    /**
     * Mode 4 starts a master-key check whose confirmation allows the key-change methods.
     */
    public void MKCheckMasterKeyForConnection(String MasterKey){
        MK1 = MasterKey.substring(0,2);
        MK2= MasterKey.substring(2,4);
            checkMasterKey("4");
    }

    public boolean ChangeRegularKey(String NewRegularKey){
        return changeRegularKey(NewRegularKey);
    }

    public boolean ChangeMasterKey(String NewMasterKey){
        return changeMasterKey(NewMasterKey);
    }
    
    /**
     * Only position 1 has a value; every other position returns an empty string.
     */
    public String MKGetTimer(int position){
        if (position==1){
            return ProvideTimer(position);
        }else{
            return "";
        }
    }

    public void MKEngineDeadOn(){
        FunctionalityOper(0);
    }

    public void MKEngineDeadOff() {
        FunctionalityOper(1);
    }

    public void MKAutoEngineDeadOn(){  FunctionalityOper(5); }

    public void MKAutoEngineDeadOff(){  FunctionalityOper(4); }

    public void MKLock(){
        FunctionalityOper(9);
    }

    public void MKUnlock(){
        FunctionalityOper(10);
    }

    public void MKAutoLockOn(){
        FunctionalityOper(12);
    }

    public void MKAutoLockOff(){
        FunctionalityOper(11);
    }


    /**
     * Only 10 to 19 inclusive is accepted; other values are ignored without any response.
     */
    public void MKEngineDeadTimer(int time){
        if (time>9 && time<20){
            timer_1 = time;
            FunctionalityOper(8);
        }
    }

    /**
     * Decodes the value-2 bit of the first byte last stored for characteristic 4; it returns false
     * when nothing has been read yet.
     */
    public boolean getSecurityValue(){
        if (!characteristicList.isEmpty() && characteristicList != null && characteristicList.get(4).getBluetoothGattCharacteristic().getValue() != null) {
            String binarydata = toBinary(characteristicList.get(4).getBluetoothGattCharacteristic().getValue());
            if (binarydata.substring(6, 7).equals("1")) {
                return true ;
            } else if (binarydata.substring(6, 7).equals("0")) {
               return false ;
            }
        }
        return false;
    }

    /**
     * Reflects only the last decoded read of characteristic 4.
     */
    public boolean isAutoLock(){
        return isAutoLock;
    }

    /**
     * init() replaces this object, so a caller must fetch it again after a reconnect or a new
     * connect.
     */
    public DeviceInfoDTO getDeviceInfo() {
        return deviceInfoDTO;
    }

    /**
     * Shuts down any earlier poller so only one runs, then calls readRemoteRssi with a period of 3
     * milliseconds; bluetoothGatt must already be set.
     */
    public void RegisterRssi(){
        ReadRssi = true ;
        if (scheduleTask4Rsii != null) {
            scheduleTask4Rsii.shutdown();
        }
        scheduleTask4Rsii = Executors.newScheduledThreadPool(1);
        scheduleTask4Rsii.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
               bluetoothGatt.readRemoteRssi();
            }
        }, 0, 3, TimeUnit.MILLISECONDS);
    }
    /**
     * Must follow RegisterRssi, because it shuts the executor down directly. Clearing reconnect
     * first keeps the disconnect callback from reconnecting.
     */
    public void DisconnectWithRssi(){
        ReadRssi = false ;
        scheduleTask4Rsii.shutdown();
        reconnect = false;
        bluetoothGatt.disconnect();
    }

    /**
     * Pairs a discovered characteristic with the hex text of its last decoded read and the last
     * command value written to it.
     */
    private class CharacteristicsModel {

        boolean operation;
        BluetoothGattCharacteristic bluetoothGattCharacteristic;
        /**
         * Hex text of the last decoded read, "0" until the first read arrives; ProvideTimer parses
         * its first digit.
         */
        String FeedBackValue;
        int subIndex;


        private CharacteristicsModel(boolean operation, BluetoothGattCharacteristic bluetoothGattCharacteristic, String feedBackValue,int subIndex) {
            this.subIndex=subIndex;
            this.operation = operation;
            FeedBackValue=feedBackValue;
            this.bluetoothGattCharacteristic = bluetoothGattCharacteristic;
        }

        private int getSubIndex() {
            return subIndex;
        }

        private void setSubIndex(int subIndex) {
            this.subIndex = subIndex;
        }

        private boolean getOperation() {
            return operation;
        }

        private void setOperation(boolean operation) {
            this.operation = operation;
        }

        private BluetoothGattCharacteristic getBluetoothGattCharacteristic() {
            return bluetoothGattCharacteristic;
        }

        private void setBluetoothGattCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
            this.bluetoothGattCharacteristic = bluetoothGattCharacteristic;
        }

        private String getFeedBackValue() {
            return FeedBackValue;
        }

        private void setFeedBackValue(String feedBackValue) {
            FeedBackValue = feedBackValue;
        }
    }

}

/*
CheckRegularKey

Here we have to provide your Regular key in 4 digit form

Example:

1234

The result is reported through OperationsResponse (1 = matched, 0 = mismatched)

MKCheckMasterKeyForConnection

Here we have to provide your Master key in 4 digit form

Example:

1234

The result is reported through OperationsResponse (3 = matched, 2 = mismatched)

BKStatus

Reads the lock, engine dead and device information characteristics;
ConnectionResponse(2) is sent when all of them are read


ChangeRegularKey

Here we have to provide your new Regular key in 4 digit form

The result is reported through OperationsResponse (4 = changed, 5 = failed)

MKGetTimer

Here we have to provide your position which parameter we have to load like 1 etc

Returns the stored timer value multiplied by 10 (for changing into 10min format)


ChangeMasterKey

Here we have to provide your new MasterKey key in 4 digit form

The result is reported through OperationsResponse (6 = changed, 7 = failed)


MKEngineDeadOn
Actually Disables the Engine dead mode



MKEngineDeadOff
Actually Enables the Engine dead mode


MKUnlock

Unlocks the device






MKLock

Locks the device






MKAutoLockOn
Enables AutoLock


MKAutoLockOff
Disables AutoLock



getSecurityValue

Returns current Relay Feedback value

IsAutoLock()

Returns current AutoLock status Value


DisconnectWithRssi

Stops the RSSI reading and disconnects the connection



*/
