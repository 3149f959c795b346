/*
 * Finds the board among the attached USB devices, gets permission for it and hands an opened
 * serial port to the hardware thread. Steps move through two phases held in targetDevice and
 * confirmedDevice. First, a step scans the device list for the vendor id and confirms the device
 * if permission is already held. If it is not, the step requests permission and clears the target,
 * so the scan repeats. On a later step the confirmed device's serial drivers are probed, the first
 * port that opens is set up and handed off, and the thread switches to the running controller.
 * onDestroy clears all three device fields.
 */
package de.zalnenia.backend.hardware.controllers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.IBinder;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HardwareDisplayState;
import de.zalnenia.backend.hardware.HardwareState;
import de.zalnenia.backend.hardware.HardwareThread;
import de.zalnenia.backend.hardware.simulation.Simulator;
import de.zalnenia.backend.hardware.usb.UsbSerialDriver;
import de.zalnenia.backend.hardware.usb.UsbSerialPort;
import de.zalnenia.backend.hardware.usb.UsbSerialProber;
import de.zalnenia.backend.persistence.HardwareControllerConnectingUSBSlaveStorage;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

import timber.log.Timber;

/**
 * Finds the board attached over USB, confirms it and hands its serial port to the hardware thread.
 */
public class HardwareControllerConnectingUSBSlave extends HardwareControllerConnecting {


    public static final String TAG = "HardwareControllerCo...";

    private final boolean connecting = false;
    /**
     * Which device are we targeting.
     */
    private UsbDevice targetDevice = null;
    private UsbDevice confirmedDevice = null; // set once the target device has been confirmed
    private UsbDevice reconnectingDevice = null; // set if we have been reconnecting

    /**
     * the mac adress of the target device
     */
    private String MAC_ADDRESS = "";


    public HardwareControllerConnectingUSBSlave(HardwareThread aThread) {
        super(aThread);
    }

    /**
     * Confirms the target device and stores a generated ergo id, unless a valid one exists already.
     */
    public void confirmUsbDevice() {
        // With no current target this sets confirmedDevice to null, so the next step scans again.
        confirmedDevice = targetDevice;
        if (!ErgoApplication.hasValidErgoID()) {
            String generated = ErgoApplication.generateUSBId("usb0");
            HardwareControllerConnectingUSBSlaveStorage.setActionErgoFound(true);
            HardwareControllerConnectingUSBSlaveStorage.setLastDevice("usb1");
            HardwareControllerConnectingUSBSlaveStorage.setExtraErgoId(generated);
        }
    }

    @Override
    public void step() {
        Timber.d("USB config V4 - connecting running ! ");

        // if the device has been confirmed, we can add a usb conenction !
        if (confirmedDevice != null) {

            // Without a hardware instance the confirmation is kept and the step returns, so the
            // connect is retried on a later step.
            if (ErgoApplication.getHardware() == null) {
                return;
            }

            // try to find the confirmed device !
            UsbManager manager = (UsbManager) ErgoApplication.getInstance().getSystemService(Context.USB_SERVICE);
            final List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(manager);
            // The same happens when no serial driver is found: the confirmation stays and the next
            // step probes again.
            if (availableDrivers.isEmpty()) {
                return;
            }
            mThread.notifyHardwareState(HardwareState.CONNECTING);

            // Display information about the connected devices
            for (final UsbSerialDriver driver : availableDrivers) {
                Timber.d("Flash: name : %s \n manufacturer :%s \n", driver.getDevice().getDeviceName(), driver.getDevice().toString());
            }

            // only the first driver is used
            final UsbSerialDriver driver = availableDrivers.get(0);
            UsbDevice device = driver.getDevice();
            UsbDeviceConnection connection = manager.openDevice(device);

            // A null connection is treated as missing permission: the step requests it and
            // returns, keeping the confirmation so it can retry.
            if (connection == null) {
                Timber.e("I do not have the permission to automatically connect ! ");
                grantAutomaticPermission(device);
                return;
            }

            Timber.d("Connected with device %s", driver.getDevice().toString());

            // Ports are tried in order; the first that opens and accepts its parameters is handed
            // off, and a port that throws IOException is logged before the next one is tried.
            for (UsbSerialPort port : driver.getPorts()) {
                Timber.d("Available ports %d", port.getPortNumber());
                try {
                    port.open(connection);
                    port.setParameters(250000, UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE); // 250kbps

                    // Clearing both fields means a later step on this controller starts with a
                    // fresh scan, while reconnectingDevice keeps the device that was handed off.
                    confirmedDevice = null;
                    targetDevice = null;
                    reconnectingDevice = device;

                    // hand off the port
                    mThread.setUSBPort(port);
                    mThread.notifyHardwareState(HardwareState.CONNECTED);
                    mThread.switchToController(mThread.getRunningController());

                    return; // leave loop & return

                } catch (IOException mIOException) {
                    Timber.d(mIOException, "Flash:Usb: error");
                }

            }
            // When no port opened, the connection is closed; targetDevice is still set, so the
            // scan below is skipped and the confirmed branch runs again on the next step.
            connection.close();
        }


        // look for a potential USB target
        if (targetDevice == null) {

            UsbManager usbManager = (UsbManager) ErgoApplication.getInstance().getSystemService(Context.USB_SERVICE);
            // Every attached device is logged. The first device with vendor id 9025 becomes the
            // target and ends the step.
            for (UsbDevice dev : usbManager.getDeviceList().values()) {

                String text = dev.toString();

                // if it's on the exclude list, we still dont care, just display.
                if (text.contains("USB 10/100 LAN")) {
                    text = " ---- Filtered --- ";
                }

                Timber.i("Found usb device %s : %s", dev.getDeviceName(), text);

                if (dev.getVendorId() == 9025) {
                    Timber.i("We found our device ! ");
                    reconnectingDevice = null;
                    targetDevice = dev;

                    // With permission the device is confirmed at once, so the next step connects
                    // to it; without permission the request is made and the target cleared, so the
                    // following scan checks the permission again.
                    if (usbManager.hasPermission(targetDevice)) {
                        Timber.d("Permission is granted. Auto confirming the device");
                        confirmUsbDevice();
                    } else {
                        Timber.d("Permisison must be accepted!");
                        grantAutomaticPermission(targetDevice);
                        targetDevice = null;
                    }

                    return;
                } else {
                    Timber.d("This device %s does not peek our interest", dev.getDeviceName());
                }
            }

            // Reached only when the scan found no matching device, so the label here is "usb?".
            mThread.notifyHardwareDisplayState(new HardwareDisplayState.Connecting(targetDevice == null ? "usb?" : targetDevice.getDeviceName()));
        }
        mThread.notifyHardwareDisplayState(new HardwareDisplayState.Connecting("USB connection"));

    }

    /**
     * Tries to grant the usb permission to this app through the hidden IUsbManager service.
     *
     * @param device the device to grant the permission for
     */
    private boolean grantAutomaticPermission(UsbDevice device) {
        try {

            Context ctx = ErgoApplication.getInstance().getApplicationContext();

            // The app's own uid from its ApplicationInfo is the uid the permission is granted to.
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // ServiceManager and IUsbManager are not public SDK types, so reflection fetches the
            // USB service binder and turns it into an IUsbManager proxy through Stub.asInterface.
            Class<?> clazz = Class.forName("android.os.ServiceManager");
            Method method = clazz.getDeclaredMethod("getService", String.class);
            method.setAccessible(true);
            IBinder b = (IBinder) method.invoke(null, Context.USB_SERVICE);
            Class<?> c = Class.forName("android.hardware.usb.IUsbManager");
            Class<?> stub = Class.forName("android.hardware.usb.IUsbManager$Stub");
            Method asInterface = stub.getDeclaredMethod("asInterface", IBinder.class);
            asInterface.setAccessible(true);
            Object obj = asInterface.invoke(null, b);


            Timber.d("UID : " + info.uid + " " + info.processName + " " + info.permission);
            Method grantMethod = c.getDeclaredMethod("grantDevicePermission", UsbDevice.class, int.class);
            grantMethod.setAccessible(true);
            // Both callers ignore the boolean result and rely on the next step's permission check
            // instead.
            grantMethod.invoke(obj, device, info.uid);

            Timber.d("Method OK : " + b + "  " + obj);

            Timber.d("We granted the usb permission !");

            return true;

        } catch (Exception ex) {
            // Any exception, such as a missing hidden class or a refused call, puts the thread
            // into the SETUP state and returns false.
            Timber.e(ex, "Error trying to assing automatic usb permission : ");
            mThread.notifyHardwareState(HardwareState.SETUP);
            return false;
        }
    }


    public void setMacAdress(String adress) {
        Timber.d("assigning %s  to this device", adress);
        this.MAC_ADDRESS = adress;
    }

    public String getMacAddress() {
        // A fixed all-F address under the simulator; otherwise never null, with a null address
        // returned as an empty string.
        if (Simulator.active()) {
            return "FF:FF:FF:FF:FF:FF";
        }

        return MAC_ADDRESS == null ? "" : MAC_ADDRESS;
    }

    @Override
    public long getInterval() {
        return 500;
    }

    /**
     * The device last handed to the thread; it is null again once a new target is found or
     * onDestroy has run.
     */
    public UsbDevice getReconnectable() {
        return reconnectingDevice;
    }

    public UsbDevice getTargetDevice() {
        return targetDevice;
    }

    @Override
    public void onDestroy() {
        reconnectingDevice = null;
        confirmedDevice = null;
        targetDevice = null;

    }

}
