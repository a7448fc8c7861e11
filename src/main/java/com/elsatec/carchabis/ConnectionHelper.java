package com.elsatec.carchabis;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.orm.SugarContext;
import com.elsatec.carchabis.activity.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Picks which bike to connect with from the Sugar database and the phone's bonded devices, and
 * reports the choice through ConnectionHelperListener codes 0 to 3.
 */
public class ConnectionHelper {

    private Context context;
    private  List<BluetoothDevice> pairedBikes ;
    private boolean isCarOwner,isNewDevice;
    private List<BikeDTO> myBikes;

    private SharedPref sharedPref;
    private BluetoothDevice device;
    private ConnectionHelperListener connectionHelperListener;

    private BikeDTO makingConnectionWith;
    private String tag = "ConnectionHelper";

    public ConnectionHelper(Context context)
    {
        this.context = context;

        sharedPref = new SharedPref(context);

        //get the instance of the database
        SugarContext.init(context);
        isCarOwner = false;
        isNewDevice = false;
        makingConnectionWith=null;
        device = null;
        myBikes =new ArrayList<>();
        pairedBikes = new ArrayList<>();
        // The context must implement ConnectionHelperListener, or construction fails with
        // ClassCastException.
        connectionHelperListener = (ConnectionHelperListener) context;
    }

    /**
     * Loads bikes first, then paired keys, so a listener receiving code 3 can use listSize and
     * decideForConnection right away.
     */
    public void dataCollector()
    {
        fetchAllCarsFromDb();
        getPairedMoboKey();
        connectionHelperListener.connectionHelperCallback(3,null,null,false,false);
    }

    /**
     * Call dataCollector or updateData first; with empty lists every device keeps the caller's
     * flags and is unknown to the database lookup.
     */
    public void decideForConnection(boolean isNewDevice,boolean isCarOwner,BluetoothDevice device)
    {
        /* This will check which device is called from scanning list
         * if it is already paired as mobo key
         * We will keep it as mobo key
         * But if it is a new device and its car owner then we make connection as car owner*/

        if(device!=null) {

            // A bonded address overrides the caller's isNewDevice, so a paired key is never sent
            // down the registration path.
            for (BluetoothDevice device1 : pairedBikes) {
                // If the device is already paired then it is not new
                if (device1.getAddress().equals(device.getAddress()))
                    isNewDevice = false;
            }
            if(isNewDevice)
            {
                //It is assumed that all new devices found from scanning will be key devices by default.
                App.writeBugLogI(tag,"Registering New Device");
                this.isNewDevice = isNewDevice;
                this.isCarOwner = isCarOwner;
                this.device = device;
                connectWithNewDeviceAsOwner();
            }
            else if(!isNewDevice)
            {
                //It may be an old device which is already registered but not in paired list
                //We check if data is available in DB then we make connection as car owner else new registration is required
                App.writeBugLogI(tag,"Connect with master key");
                this.isNewDevice = isNewDevice;
                this.isCarOwner= isCarOwner;
                this.device = device;

                // A device that is not new but is missing from the database falls back to new
                // registration (code 1).
                makingConnectionWith = getDataAgainstDevice(this.device.getAddress());
                if(makingConnectionWith==null)    //check already registered device found un-registered or not
                    connectWithNewDeviceAsOwner();
                else
                    connectWithOldDeviceAsOwner();
            }

        }else { //This is for auto-connection. When app launched or come-in-foreground
            // A null device means auto-connect; code 0 reports the flags left over from the
            // previous call.
            this.device = findLastConnectedPairedMK();
            if (this.device == null)  //No paired device saved as last connected device or no device paired
                connectionHelperListener.connectionHelperCallback(0,null,null,this.isNewDevice,this.isCarOwner);
            else {  //Check if last connected device has data in DB.
                    // If data found then connect with it as car owner (master key),
                    // otherwise report that no connection can be made.
                    makingConnectionWith = getDataAgainstDevice(this.device.getAddress());
                    if (makingConnectionWith == null)
                        connectionHelperListener.connectionHelperCallback(0, null, null, this.isNewDevice, this.isCarOwner);
                    else {
                        // Auto-connecting to a known bike is always treated as the owner's
                        // existing device.
                        this.isCarOwner = true;
                        this.isNewDevice = false;
                        connectWithOldDeviceAsOwner();
                    }
            }
        }
    }

    public void updateData()
    {
        fetchAllCarsFromDb();
        getPairedMoboKey();
    }
    //This methods are used when we make connection with owner and then in the result what we need the values.
    public BikeDTO getMakingConnectionWith(String mac)
    {
        // A bike must already be chosen (code 2 or getNewRegCar), because makingConnectionWith
        // starts out null.
        if(makingConnectionWith.getMac().equals(mac)) {
            //if the bike we are connecting with matches the mac address then return that object
            return makingConnectionWith;
        }else
        {
            return null;
        }
    }
    //Reload bikes from DB and pick the newly registered car by its mac address
    public BikeDTO getNewRegCar(String mac)
    {
        // Reloads first so a record saved after the last fetch is found; a match also becomes the
        // current connection target.
        fetchAllCarsFromDb();
        for(BikeDTO bike:myBikes)
        {
            if(bike.getMac().equals(mac)){
                makingConnectionWith = bike;
                return bike;
            }
        }
        return null;
    }


    public BluetoothDevice getDevice() {
        return device;
    }

    public int listSize()
    {
        // Reflects the last database load, not the live table.
        if(myBikes== null || myBikes.isEmpty())
            return 0;
        else
            return myBikes.size();
    }
    //Method will fetch all bike(s) data from local database
    private boolean fetchAllCarsFromDb()
    {
        // Reset first so an empty table never leaves bikes from an earlier load. Returns true only
        // when at least one bike is stored.
        myBikes= new ArrayList<>();
        if((!BikeDTO.listAll(BikeDTO.class).isEmpty())&&(BikeDTO.listAll(BikeDTO.class)!=null))
        {
            myBikes = BikeDTO.listAll(BikeDTO.class);
            Log.i("BIKES: ", "" + myBikes.size());
            if(!myBikes.isEmpty()) {

                App.writeBugLogI(tag,"Data found in DB");
                return true;
            }else
            {
                App.writeBugLogI(tag,"No bike in DB");
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    //Method will get all paired list from android OS (paired with smartphone) and filter all paired devices to BCS KEYs
    private void getPairedMoboKey()
    {
        pairedBikes = new ArrayList<>();
        // Only bonded devices whose name exactly equals R.string.DeviceName are kept; the list is
        // rebuilt on every call.
        Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();

        if(!pairedDevices.isEmpty()) {

            for (BluetoothDevice device : pairedDevices) {
                if (device.getName() != null)
                    if (!device.getName().isEmpty())
                        if (device.getName().equals(context.getString(R.string.DeviceName))) {
                            pairedBikes.add(device);
                        }
            }

        }else
        {
            App.writeBugLogI(tag, "No paired BCS found");
        }
    }

    //Method will return bike object against a device address from the bikes loaded from DB.
    private BikeDTO getDataAgainstDevice(String mac)
    {
        // Searches only the bikes from the last fetch; the MAC comparison is exact and
        // case-sensitive.
        for(BikeDTO dto:myBikes)
        {
            if(dto.getMac().equals(mac)){
                return dto;
            }
        }
        //If device not found registered in our database
        return null;
    }
    //Method will find last connected Master key or null
    private BluetoothDevice findLastConnectedPairedMK()
    {
        BluetoothDevice lastConnectedMK = null;
        // Returns null when nothing was saved, or when the saved address is no longer bonded.
        String lastConnectedMac = sharedPref.readValue("lastConnected","0");//0 = Never touched + Null
        if(!lastConnectedMac.equals("0"))      //A device was connected before
        {
            // Refreshes the bonded keys so a device unpaired since the last fetch is not returned.
            getPairedMoboKey();
            for (BluetoothDevice pairedMK: pairedBikes)
            {
                //Check against all devices and their stored address
                if(pairedMK.getAddress().equals(lastConnectedMac)){
                    //if match found then it is the last connected MK
                    lastConnectedMK = pairedMK;
                }
            }
        }
        return lastConnectedMK;
    }

    //Use this method when found new device and start it new conection as owner
    private void connectWithNewDeviceAsOwner()
    {
        // Code 1 carries no bike record, only the device.
        connectionHelperListener.connectionHelperCallback(1,null,device,isNewDevice,isCarOwner);
    }

    //Use this method when found old device and already regestred in our database, and start it conection as master key
    private void connectWithOldDeviceAsOwner()
    {
        // Code 2 carries the database record that matches the device.
        connectionHelperListener.connectionHelperCallback(2,makingConnectionWith ,device,isNewDevice,isCarOwner);
    }
}
