/*
 * Supplies comparators that sort log files and zip archives newest first, plus a routine that
 * prints one file's CRC-32. The two log comparators apply one rule to java.io.File and to
 * DocumentFile: the live device log first, then the live main log, then numbered backups by
 * descending suffix. Any name without a numeric suffix falls back to newer modification time
 * first. Each call returns a fresh anonymous comparator with no shared state.
 */
package com.evdalio.ble.activity;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.Comparator;

import app.ble.support.Crc32Util;
import app.ble.support.BytesFileWriter;

public class LogFileComparators {
    public static Comparator<File> logFileComparator() {
        return new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // The fixed names are tested before any parsing, so both live logs rank ahead of
                // every backup. Returning 1 when o2 matches puts o2 before o1, and the device log
                // beats the main log because it is tested first.
                if (o2.getName().equals("XiaomiFit.device.log")){
                    return 1;
                }
                if (o1.getName().equals("XiaomiFit.device.log")){
                    return -1;
                }
                if (o2.getName().equals("XiaomiFit.main.log")){
                    return 1;
                }
                if (o1.getName().equals("XiaomiFit.main.log")){
                    return -1;
                }
                // Either backup prefix is stripped from both names and the rest is parsed as an
                // int. For example "XiaomiFit.device.log.bak.3" vs "XiaomiFit.main.log.bak.7"
                // gives 3 and 7, so 7 - 3 = 4 puts the .7 file first. A name that stays
                // non-numeric throws NumberFormatException and drops to the timestamp order.
                try{
                    String f1=o1.getName();
                    String f2=o2.getName();
                    f1=f1.replace("XiaomiFit.device.log.bak.","");
                    f2=f2.replace("XiaomiFit.device.log.bak.","");
                    f1=f1.replace("XiaomiFit.main.log.bak.","");
                    int f2Vale=Integer.parseInt(f2.replace("XiaomiFit.main.log.bak.",""));
                    int f1Vale=Integer.parseInt(f1);
                    return f2Vale-f1Vale;
                }catch (Exception e){
                    e.printStackTrace();
                    return  Long.compare(o2.lastModified(),o1.lastModified());
                }
            }
        };
    }
    /**
     * Sorts archives by name in descending string order after removing "log.zip", ".zip" and
     * "research-". For example "research-b.zip" vs "a.zip" compares "b" with "a", so the b archive
     * comes first. The comparison is lexical, so "9" sorts ahead of "10".
     */
    public static Comparator<File> zipFileComparator() {
        return new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                try{
                    String f1=o1.getName();
                    String f2=o2.getName();
                    f1=f1.replace("log.zip","").replace(".zip","").replace("research-","");
                    f2=f2.replace("log.zip","").replace(".zip","").replace("research-","");
                    return f2.compareTo(f1);
                }catch (Exception e){
                    e.printStackTrace();
                    return  Long.compare(o2.lastModified(),o1.lastModified());
                }
            }
        };
    }

    /**
     * Same ordering rules as logFileComparator, applied to DocumentFile names and lastModified
     * values.
     */
    public static Comparator<DocumentFile> documentFileComparator() {
        return new Comparator<DocumentFile>() {
            @Override
            public int compare(DocumentFile o1, DocumentFile o2) {
                if (o2.getName().equals("XiaomiFit.device.log")){
                    return 1;
                }
                if (o1.getName().equals("XiaomiFit.device.log")){
                    return -1;
                }
                if (o2.getName().equals("XiaomiFit.main.log")){
                    return 1;
                }
                if (o1.getName().equals("XiaomiFit.main.log")){
                    return -1;
                }
                try{
                    String f1=o1.getName();
                    String f2=o2.getName();
                    f1=f1.replace("XiaomiFit.device.log.bak.","");
                    f2=f2.replace("XiaomiFit.device.log.bak.","");
                    f1=f1.replace("XiaomiFit.main.log.bak.","");
                    int f2Vale=Integer.parseInt(f2.replace("XiaomiFit.main.log.bak.",""));
                    int f1Vale=Integer.parseInt(f1);
                    return f2Vale-f1Vale;
                }catch (Exception e){
                    e.printStackTrace();
                    return  Long.compare(o2.lastModified(),o1.lastModified());
                }
            }
        };
    }

    /**
     * Reads the whole file at the fixed path and prints its CRC-32 as the signed int Crc32Util
     * returns, so values above 2^31-1 print as negative numbers.
     */
    public static void printCrc32(String[] arg){
        String path="D:\\android\\WatchFace-APP\\app\\src\\main\\assets\\apps\\__UNI__APPID\\www\\app-service.js";
        byte[] value=BytesFileWriter.readBytes(path);
        int crc=Crc32Util.crc32(value);
        System.out.println("CRC32 = "+crc);
    }
}
