// Stand-in for the phone's com.siemens.mp API: a loopback phone network for SMS to a port.
package com.siemens.mp.io;

import java.io.IOException;
import java.util.Hashtable;

public class Connection
{
    /** The listener set on each port of this phone. */
    private static final Hashtable listeners = new Hashtable();
    private final String number;
    private final String port;

    /** address is "SMS:number:port". */
    public Connection(String address)
    {
        int colon = address.lastIndexOf(':');
        number = address.substring(address.indexOf(':') + 1, colon);
        port = address.substring(colon + 1);
    }

    public void setListener(ConnectionListener listener)
    {
        if (listener == null)
            listeners.remove(port);
        else
            listeners.put(port, listener);
    }

    /** Sends to number:port; the network delivers it to the listener on that port. */
    public void send(byte[] data) throws IOException
    {
        boolean digit = false;
        for (int i = 0; i < number.length(); i++)
            digit |= Character.isDigit(number.charAt(i));
        if (!digit)
            throw new IOException("no such number: " + number);
        System.out.println("SMS to " + number + ":" + port + ": " + new String(data));
        ConnectionListener listener = (ConnectionListener) listeners.get(port);
        if (listener != null)
            listener.receiveData(data);
    }
}
