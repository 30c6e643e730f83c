/*
 * Holds a row's country code, which ServerListAdapter passes to MainActivity to get the flag and
 * name.
 */
package serverlist;

/**
 * One row of the server list: the country it connects to.
 */
public class ServerItem {
    public String countryCode;
}
