/*
 * Three connection states: none, WLAN, or internet.
 */
package de.zalnenia.backend.network;

public enum ConnectionState
{
	NONE, WLAN, INTERNET;
}
