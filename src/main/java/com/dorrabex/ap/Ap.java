package com.dorrabex.ap;

import android.app.Application;

/**
 * The application: holds the unit's state that every screen and BluetoothManager share.
 */
public class Ap extends Application {
    public SystemAp systemAp;
    public AudioAp audioAp;
    public RadioAp radioAp;
    public RgbAp rgbAp;
    public UsbAp usbAp;

    @Override
    public void onCreate() {
        super.onCreate();
        systemAp = new SystemAp();
        audioAp = new AudioAp();
        radioAp = new RadioAp();
        rgbAp = new RgbAp();
        usbAp = new UsbAp();
        systemAp.setCustomerCode();
    }
}
