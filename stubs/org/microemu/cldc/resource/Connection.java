// Stand-in for the phone's "resource:" connection: reads a resource of the running MIDlet.
package org.microemu.cldc.resource;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.InputConnection;

import org.microemu.MIDletBridge;
import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, InputConnection
{
    private byte[] data;

    /** resource://sound/x.mid names the MIDlet's resource /sound/x.mid. */
    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException
    {
        String path = name.substring(name.indexOf(':') + 1);
        while (path.startsWith("//"))
            path = path.substring(1);
        InputStream in = MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(path);
        if (in == null)
            throw new ConnectionNotFoundException(name);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; )
            bytes.write(b);
        in.close();
        data = bytes.toByteArray();
        return this;
    }

    /** The stream holds the whole resource, so available() tells its length. */
    public InputStream openInputStream()
    {
        return new java.io.ByteArrayInputStream(data);
    }

    public DataInputStream openDataInputStream()
    {
        return new DataInputStream(openInputStream());
    }

    public void close()
    {
    }
}
