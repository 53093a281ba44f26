// Stand-in for the phone's com.siemens.mp API: makes players on files of the phone's file system.
package com.siemens.mp.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

public class Manager
{
    /** Reads the whole file through the phone's file connection; a missing file throws. */
    public static Player createPlayer(String locator) throws IOException
    {
        InputConnection file = (InputConnection) Connector.open(locator);
        InputStream in = file.openInputStream();
        int length = 0;
        while (in.read() != -1)
            length++;
        in.close();
        file.close();
        return new Player(locator, length);
    }
}
