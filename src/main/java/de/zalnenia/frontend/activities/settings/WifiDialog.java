/*
 * Shows a dialog for the one Wi-Fi network named by the "SSID" argument. onCreateView finds the
 * scan result for that name, then chooses one of three cases: connect to a new network, connect to
 * an already configured network, or edit the network currently connected. It then shows the
 * matching layout group and wires its buttons. Each button calls WifiManager through connect,
 * disconnect or forget and then dismisses the dialog. A connect always disconnects the current
 * network first. It then either re-enables the stored configuration or removes every stored entry
 * for the name and adds a new one. setBackground must be called before the view is created for the
 * image to appear.
 */
package de.zalnenia.frontend.activities.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.List;

import de.zalnenia.R;
import de.zalnenia.backend.tools.LogCatcher;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoDialogFragment;
import de.zalnenia.frontend.custumviews.DialogHeader;

import timber.log.Timber;

public class WifiDialog extends ErgoDialogFragment {
    private final String TAG = WifiDialog.class.getSimpleName();
    /**
     * Kept exactly as passed in, possibly with surrounding double quotes. It is compared unchanged
     * with the connection info and configured networks, and with quotes stripped against scan
     * results.
     */
    private String ssid;
    private View view;
    /**
     * Chosen in onCreateView. It decides which view group is shown and, in connectPSK, whether an
     * empty password means "reuse the stored configuration".
     */
    private DialogType type;
    /**
     * Stays null when no scan result carries the name, and onCreateView then dismisses the dialog.
     */
    private AccessPoint accessPoint = null;
    /**
     * Assigned only on the PSK path, which is the only path that reads it.
     */
    private EditText passwordEditText;
    private DialogInterface.OnClickListener listener;
    private DialogHeader dialogHeader;
    /**
     * Applied in onCreateView, so a value set afterwards has no effect on the current view.
     */
    private BitmapDrawable backgroundImage;

    /**
     * Unknown is only the starting value. It remains only when no access point is found and the
     * dialog is dismissed.
     */
    private enum DialogType {
        Unknown,
        ConnectToKnownNetwork,
        ConnectToNewNetwork,
        EditConnectedNetwork;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ssid = getArguments().getString("SSID");
        this.type= DialogType.Unknown;
        WifiManager wifiManager = (WifiManager) getActivity().getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        this.view = inflater.inflate(R.layout.wifi_dialog, container, false);

        // The loop does not stop at a match, so when several results share the name the last one
        // is used.
        List<ScanResult> scanResultList = wifiManager.getScanResults();
        for (ScanResult result:scanResultList) {
            // Scan results hold the bare name. An argument of "\"Home\"" therefore becomes Home
            // here and matches.
            if(result.SSID.equals(ssid.replace("\"",""))) {
                this.accessPoint = new AccessPoint(this.getActivity(),result);
            }
        }
        // The inflated view is still returned so onCreateView has a value, but no group or header
        // is set up.
        if(this.accessPoint==null) {
            // no station found for given ssid
            this.dismiss();
            return this.view;
        }
        // check if we already have a connection to this network
        if (wifiInfo != null && wifiInfo.getSSID().equals(ssid) && isWifiConsideredConnected(wifiManager)) {

            // Reached only when the connection info names exactly this network and the supplicant
            // is in a connecting or connected state.
            this.type=DialogType.EditConnectedNetwork;

        } else {
            // Defaults to a new network, and is upgraded to known if any configured entry has the
            // same name.
            this.type=DialogType.ConnectToNewNetwork;
            //check if we have already configured it
            List<WifiConfiguration>  networkList =wifiManager.getConfiguredNetworks();
            for (WifiConfiguration w: networkList) {
                if(w.SSID.equals(ssid)) {
                    this.type=DialogType.ConnectToKnownNetwork;
                }
            }
        }

        this.view.setBackground(this.backgroundImage);
        this.dialogHeader = this.view.findViewById(R.id.dialogHeader);
        dialogHeader.setTitle(ssid.replace("\"", ""));

        dialogHeader.setCloseBtnOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View v) {
                dismiss();
            }
        });

        // The type is always one of the three real cases here, because the Unknown case returned
        // above.
        if(type==DialogType.ConnectToNewNetwork|| type==DialogType.ConnectToKnownNetwork) {
            // either connect to new network or connect to a known network
            createViewForConnect();
        } else if(type==DialogType.EditConnectedNetwork)
            createViewForEdit();

        return this.view;

    }
    /**
     * Returns true for ASSOCIATING, ASSOCIATED, AUTHENTICATING and COMPLETED. A connection still
     * being set up therefore already counts as connected, while states such as SCANNING or
     * DISCONNECTED do not.
     */
    public boolean isWifiConsideredConnected(WifiManager wm){

        SupplicantState state = wm.getConnectionInfo().getSupplicantState();
        switch (state) {
            case ASSOCIATED:
            case ASSOCIATING:
            case AUTHENTICATING:
            case COMPLETED:
                return true;
            default:
                return false;
        }

    }



    /**
     * Security other than "PSK" or "OPEN" shows the unsupported group and returns before any
     * Connect button is added, so the user can only close the dialog.
     */
    public void createViewForConnect() {
        if(this.accessPoint.getSecurity().equals("PSK")) {
            createViewForConnectPSK();
        } else if(this.accessPoint.getSecurity().equals("OPEN")) {
            createViewForConnectOpen();
        } else {
            createViewForConnectUnsupported();
            return;
        }
        this.dialogHeader = this.view.findViewById(R.id.dialogHeader);
        this.dialogHeader.setBtnRight("Connect");
        this.dialogHeader.setBtnRightOnClickListener(new ErgoOnClickListener("dialog_header") {
            @Override
            public void onClickEvent(View v) {
                LogCatcher.dropBreadCrump("Click", "connect Wifi", null, 0);
                // connect reads the password field and the activity's WifiManager, so it runs
                // before dismiss.
                connect();
                dismiss();
            }
        });
    }

    private void createViewForConnectPSK() {
        ViewGroup connectGroup = this.view.findViewById(R.id.passwordGroup);
        connectGroup.setVisibility(View.VISIBLE);

        this.passwordEditText = this.view.findViewById(R.id.passwordEditText);

        CheckBox checkBox = this.view.findViewById(R.id.showPasswordCheckBox);
        checkBox.setOnClickListener(new ErgoOnClickListener("show-password-checkbox-wifi-dialog") {
            @Override
            public void onClickEvent(View v) {
                // The selection is saved because changing the input type can move the cursor, and
                // it is restored afterwards.
                int cursorIndexStart  = passwordEditText.getSelectionStart();
                int cursorIndexEnd = passwordEditText.getSelectionEnd();
                // Toggles between hidden and visible password. Any other current type also
                // switches to hidden.
                if(passwordEditText.getInputType()==(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)){
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                passwordEditText.setSelection(cursorIndexStart,cursorIndexEnd);
            }
        });

        // For a stored network the hint signals that leaving the field empty keeps the saved
        // password (see connectPSK).
        if(this.type == DialogType.ConnectToKnownNetwork){
            this.passwordEditText.setHint(R.string.wifi_password_unchanged);
        }
    }
    private void createViewForConnectOpen() {
        ViewGroup connectGroup = this.view.findViewById(R.id.openSecurityGroup);
        connectGroup.setVisibility(View.VISIBLE);
    }
    private void createViewForConnectUnsupported() {
        ViewGroup connectGroup = this.view.findViewById(R.id.unsupportedSecurityGroup);
        connectGroup.setVisibility(View.VISIBLE);
    }
    public void createViewForEdit() {
        ViewGroup editGroup = this.view.findViewById(R.id.editGroup);
        editGroup.setVisibility(View.VISIBLE);

        Button disconnectButton = this.view.findViewById(R.id.disconnectButton);
        disconnectButton.setOnClickListener(new ErgoOnClickListener("disconnect-button-wifi-dialog") {
            @Override
            public void onClickEvent(View v) {
                disconnect();
                dismiss();
            }
        });

        Button forgetButton = this.view.findViewById(R.id.forgetButton);
        forgetButton.setOnClickListener(new ErgoOnClickListener("forget-button-wifi-dialog") {
            @Override
            public void onClickEvent(View v) {

                LogCatcher.dropBreadCrump("Click", "forget click", null, 0);
                forget();

                dismiss();
            }
        });
    }
    /**
     * Disables, then removes, every configured entry with this exact name, and saves the
     * configuration even when nothing matched. The result is true only if at least one entry
     * matched and every removal succeeded. Two matches where the first is removed and the second
     * fails gives false, and no match also gives false. A failed disable is only logged.
     */
    private boolean removeAllNetworks(){

        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> networkList = wifiManager.getConfiguredNetworks();
        boolean res = false;
        boolean previousRes = true;
        for (WifiConfiguration w: networkList){
            if(w.SSID.equals(this.ssid)) {
                boolean successfulyDisabled = wifiManager.disableNetwork(w.networkId);
                if(!successfulyDisabled){
                    Timber.e("Failed to disable network %s", w.toString());
                }
                boolean successfulyRemoved = wifiManager.removeNetwork(w.networkId);
                if (!successfulyRemoved){
                    Timber.e("Failed to remove network %s", w.toString());
                    res = false;
                }
                // previousRes is true only for the first match, so only the first successful
                // removal can set res to true.
                if (previousRes && successfulyRemoved){
                    res = true;
                }
                previousRes = false;
            }
        }
        wifiManager.saveConfiguration();
        return res;
    }
    /**
     * Disconnects from whichever network is active, not necessarily this dialog's network.
     */
    private void disconnectCurrentNetwork() {
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boolean success = wifiManager.disconnect();
        if(!success){
            Timber.e("Failed to disconnectByUsersDesire from currently connected network");
        }
        wifiManager.saveConfiguration();
    }
    /**
     * Security types other than PSK and OPEN only get the disconnect, since neither branch runs.
     */
    public void connect(){
        Timber.d("Trying to connect to %s",this.ssid);
        disconnectCurrentNetwork();
        if(this.accessPoint.getSecurity().equals("PSK"))
            connectPSK();
        else if (this.accessPoint.getSecurity().equals("OPEN"))
            connectOpen();
    }
    private void connectPSK() {
        // A stored network with an empty field re-enables its saved entry. Typing a password, even
        // for a stored network, replaces that entry with a new configuration.
        if(this.passwordEditText.getText().toString().isEmpty() && this.type==DialogType.ConnectToKnownNetwork ) {
            connectPSKToConfiguredNetwork();
        } else
            connectPSKWithNewConfiguration();

    }
    private void connectOpen() {
        // Existing entries for the name are removed first, so only the newly added configuration
        // remains for it.
        this.removeAllNetworks();
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        // The name is assigned as given from the argument, without the quoting that the key below
        // receives.
        wifiConfiguration.SSID=this.ssid;
        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        this.connectToWifiConfiguration(wifiConfiguration);
    }

    private void connectPSKWithNewConfiguration() {
        this.removeAllNetworks();

        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        wifiConfiguration.SSID=this.ssid;
        // Wrapping the key in double quotes makes WifiConfiguration treat it as an ASCII
        // passphrase rather than a hex key.
        wifiConfiguration.preSharedKey="\""+this.passwordEditText.getText().toString()+"\"";
        this.connectToWifiConfiguration(wifiConfiguration);

    }
    /**
     * addNetwork returns a negative id on failure. enableNetwork with true also disables the other
     * networks so this one is tried. The configuration is saved only when enabling succeeds.
     */
    void connectToWifiConfiguration(WifiConfiguration wifiConfiguration) {

        WifiManager  wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null)
            return;
        int netId = wifiManager.addNetwork(wifiConfiguration);
        if (netId >= 0) {
            Timber.d("Trying to enable network %s",wifiConfiguration.toString());
            boolean worked = wifiManager.enableNetwork(netId, true);
            if(worked) {
                wifiManager.saveConfiguration();
                Timber.d("Added netword %s", wifiConfiguration.toString());
            } else
                Timber.e("Failed to enable network");
        } else {
            Timber.e( "addNetwork() failed");
        }
    }
    /**
     * Enables every configured entry with this name, each with the others disabled, and logs once
     * if none exists.
     */
    private void connectPSKToConfiguredNetwork() {
        WifiManager  wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration>  networkList =wifiManager.getConfiguredNetworks();

        boolean found =false;
        for (WifiConfiguration w:networkList) {
            if(w.SSID.equals(this.ssid))
            {
                boolean success =  wifiManager.enableNetwork(w.networkId,true);
                if(!success){
                    Timber.e("Failed to enable configured network");
                }
                found = true;
            }
        }
        if(!found) {
            Timber.e("Couldn't find configured network to connect to");
        }

    }
    /**
     * A false result from removeAllNetworks means no entry matched or a removal failed. It is only
     * logged.
     */
    public void forget(){
        Timber.d("Trying to forget %s",this.ssid);
        disconnectCurrentNetwork();
        boolean success = this.removeAllNetworks();
        if (!success){
            Timber.e("Can't forget network: not configured in the first place?!");
        }
    }
    /**
     * Disables the stored entries for this name so the device does not rejoin them, and then drops
     * the current connection.
     */
    public void disconnect() {

        WifiManager  wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration>  networkList =wifiManager.getConfiguredNetworks();
        boolean found = false;

        for (WifiConfiguration w: networkList){
            if(w.SSID.equals(this.ssid)) {
                boolean success = wifiManager.disableNetwork(w.networkId);
                if(!success){
                    Timber.e("Failed to disable network");
                }
                found = true;
            }
        }
        if (!found){
            Timber.e("Failed to find a network to disable");
        }
        this.disconnectCurrentNetwork();
    }
    /**
     * Must be called before the dialog creates its view.
     */
    public void setBackground(BitmapDrawable image) {
        this.backgroundImage= image;
    }
}
