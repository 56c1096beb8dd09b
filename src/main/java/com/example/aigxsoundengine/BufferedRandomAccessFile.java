package com.example.aigxsoundengine;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * The random-access file the WAV and MP3 writers use; its callers need only RandomAccessFile's
 * seek, read, write and close.
 */
public class BufferedRandomAccessFile extends RandomAccessFile {
    public BufferedRandomAccessFile(String name, String mode) throws FileNotFoundException {
        super(name, mode);
    }
}
