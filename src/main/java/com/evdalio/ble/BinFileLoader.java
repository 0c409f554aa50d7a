/*
 * Reads a fixed local .bin file into memory, prints its byte length packed by
 * BandTimeCodec.encodeInt32 as a hex dump, then passes the bytes to FirmwareTypeDetector.detect().
 * Every exception is printed, not thrown, and the stream is closed in finally.
 */
package com.evdalio.ble;

import app.devices.FirmwareTypeDetector;
import app.ble.support.BandTimeCodec;
import app.ble.support.ByteHexDump;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BinFileLoader {
    public static void loadBin(String[] args){
        FileInputStream in= null;
        try {
            in = new FileInputStream("C:\\Users\\sampleuser\\Desktop\\mi7\\原始\\火星.bin");
            // The buffer is sized from available() and filled by one read(), so the length packed
            // below is this buffer's length.
            byte[] buf=new byte[in.available()];
            in.read(buf);
            byte[] packedData = BandTimeCodec.encodeInt32(buf.length);
            ByteHexDump.dump(packedData);
            new FirmwareTypeDetector(buf).detect();
        }catch (FileNotFoundException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                // in stays null when the constructor throws, so the guard avoids closing a stream
                // that was never opened.
                if(in!=null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
