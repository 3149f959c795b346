/*
 * Static helpers for converting bytes and text, reading a file into a string, and querying local
 * network interfaces for a MAC or IP address. The two interface helpers catch any exception and
 * return an empty string, so an error looks the same as a missing address.
 */
package de.zalnenia.backend.network;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class Utils {

    /**
     * Builds a HEX representation of a byte[]
     *
     * @param bytes the byte array
     * @return the hexadecimal representation
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a negative byte into a value from 0 to 255; for example,
            // byte -1 becomes ff and is printed as FF. Values below 16 get a leading zero, so
            // every byte takes exactly two characters.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() < 2)
                hexString.append("0");
            hexString.append(hex.toUpperCase());
        }
        return hexString.toString();
    }

    public static byte[] getUTF8Bytes(String str)
    {
        // Returns null instead of throwing if the encoding cannot be used.
        try { return str.getBytes("UTF-8"); } catch (Exception ex) { return null; }
    }

    public static String loadFileAsString(String fileName) throws java.io.IOException
    {
        BufferedInputStream reader = new BufferedInputStream(new FileInputStream(fileName), 1024);
        try
        {
            ByteArrayOutputStream writer = new ByteArrayOutputStream(1024);

            boolean UTF8BOM = false;
            byte[] tmp = new byte[1024];
            int total = 0;
            int length;

            // The file is read in 1024-byte chunks; total only serves to recognise the first
            // chunk.
            while((length = reader.read(tmp)) != -1)
            {                                          //utf8-BOM: EF BB BF
                // A UTF-8 byte-order mark at the very start is skipped, and its presence alone
                // decides the charset used below.
                if (total == 0 && tmp[0] == (byte)0xEF && tmp[1] == (byte)0xBB && tmp[2] == (byte)0xBF)
                {
                    writer.write(tmp, 3, length - 3);
                    UTF8BOM = true;
                }
                else writer.write(tmp, 0, length);

                total += length;
            }

            // With a byte-order mark the text is decoded as UTF-8; without one, the platform's
            // default charset is used.
            return UTF8BOM ? new String(writer.toByteArray(), "UTF-8") : new String(writer.toByteArray());
        }
        finally { try { reader.close(); } catch (Exception ex) {} }
    }

    public static String getMACAddress(String interfaceName) {

        try {

            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // A null name matches the first interface listed; otherwise names are compared
                // without regard to case.
                if (interfaceName != null && !intf.getName().equalsIgnoreCase(interfaceName)) {
                    continue;
                }
                byte[] mac = intf.getHardwareAddress();

                // The first matching interface decides the result: if it has no hardware address,
                // an empty string is returned and no other interface is tried.
                if (mac == null) {
                    return "";
                }

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    // Each byte becomes two upper-case hex digits and a colon, and the last colon
                    // is removed, giving text such as AA:BB:CC:DD:EE:FF.
                    buf.append(String.format("%02X:", aMac));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }

                return buf.toString();
            }

            return "";
        } catch (Exception ex) {
            return "";
        }
    }

    public static String getIPAddress(boolean useIPv4) {
        try {

            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface intf : interfaces) {

                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());

                for (InetAddress addr : addrs) {

                    // Returns the first non-loopback address of the requested family, taken in
                    // interface order.
                    if (!addr.isLoopbackAddress()) {

                        String sAddr = addr.getHostAddress();

                        // Only the text of an IPv6 address contains a colon, which is how the two
                        // address families are told apart.
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        } else {
                            if (!isIPv4) {
                                // The %zone suffix of a scoped IPv6 address is removed; for
                                // example, fe80::1%wlan0 becomes FE80::1.
                                int delim = sAddr.indexOf('%');
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
