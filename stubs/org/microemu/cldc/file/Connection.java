// Stand-in for the phone's "file:" connection: file://NAME is NAME in the folder target/phone,
// which stands for the phone's file system.
package org.microemu.cldc.file;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, StreamConnection
{
    public static final File FOLDER = new File("target/phone");
    private File file;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
    {
        file = new File(FOLDER, name.substring(name.indexOf(':') + 1).replaceFirst("^/+", ""));
        return this;
    }

    /** A missing file throws, as on the phone. */
    public InputStream openInputStream() throws IOException
    {
        return new FileInputStream(file);
    }

    public DataInputStream openDataInputStream() throws IOException
    {
        return new DataInputStream(openInputStream());
    }

    public OutputStream openOutputStream() throws IOException
    {
        FOLDER.mkdirs();
        return new FileOutputStream(file);
    }

    public DataOutputStream openDataOutputStream() throws IOException
    {
        return new DataOutputStream(openOutputStream());
    }

    public void close()
    {
    }
}
