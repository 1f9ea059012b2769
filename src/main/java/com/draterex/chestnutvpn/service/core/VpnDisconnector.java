package com.draterex.chestnutvpn.service.core;

/**
 * Ends the running VPN: stops the tunnel engine and the service. Does nothing when no service runs.
 */
public class VpnDisconnector {
    public static void disconnect() {
        // Read once into a local, so onDestroy clearing instance cannot turn it null between the
        // check and the call.
        ChestNutService service = ChestNutService.instance;
        if (service != null)
            service.stopVpn();
    }
}
