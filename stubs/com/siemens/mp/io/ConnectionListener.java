// Stand-in for the phone's com.siemens.mp API: receives the SMS that arrive on a port.
package com.siemens.mp.io;

public interface ConnectionListener
{
    void receiveData(byte[] data);
}
