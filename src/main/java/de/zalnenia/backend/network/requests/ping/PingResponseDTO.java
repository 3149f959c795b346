/*
 * Reply to the ping request. Gson fills in the IP address as the server sees it, the login state,
 * and a server address and port. Any key missing from the reply leaves its field null, false or 0.
 */
package de.zalnenia.backend.network.requests.ping;

import de.zalnenia.backend.network.requests.ResponseDTO;

public class PingResponseDTO extends ResponseDTO {
    private String ip;
    private boolean isLoggedIn;
    private String serverIP;
    private int serverPort;

    @Override
    public String toString() {
        // Appends the IP straight after the base text with no separator, for example
        // ResponseDTO{requestSuccessful=true}10.0.0.1.
        return super.toString() + getIp();
    }

    public String getIp() {
        return ip;
    }

    public String getServerIP() {
        return serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLoggedIn(boolean loggedIn) {
        isLoggedIn = loggedIn;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }
}
