/*
 * Keeps two timestamps, each as one eight-byte long at the start of its own file, with the paths
 * taken from AppConfig. The save methods get the file from DisplayUtils.createFile and write the
 * value at offset 0. The load methods look the file up with DisplayUtils.findFile and return 0
 * when it is absent or cannot be read. Every exception is printed and swallowed, so callers never
 * see a failure. A load returns what the matching save last wrote.
 */
package com.qq.reader.cservice.cloud;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.utils.DisplayUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SyncTimeStore {
    
    /**
     * The long is written as eight big-endian bytes at offset 0; mode "rw" does not truncate, so
     * any bytes after the eighth in an existing file stay as they were.
     */
    public static void saveSyncTime(long timeInMilli) {
        File f = DisplayUtils.createFile(AppConfig.cloudVersionDbPath);
        RandomAccessFile rf = null;   
        try {
            rf = new RandomAccessFile(f,"rw");     
            rf.writeLong(timeInMilli);
        } catch (java.io.UnsupportedEncodingException e) { 
            e.printStackTrace(); 
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            // rf stays null when opening failed, so there is nothing to close; errors raised while
            // closing are ignored.
            if(rf!=null)  {
                try {
                    rf.close();
                } catch (IOException e) {
                    
                }
            }
        }
    }

    /**
     * Returns 0 when findFile gives null, or when the file holds fewer than eight bytes, because
     * readLong then throws an EOFException before sTime is assigned.
     */
    public static long loadSyncTime() {
        long sTime = 0;
        File f = DisplayUtils.findFile(AppConfig.cloudVersionDbPath);
        if (f != null) {
            RandomAccessFile rf = null;   
            try {
                rf = new RandomAccessFile(f,"rw");
                sTime = rf.readLong(); 
            } catch (java.io.UnsupportedEncodingException e) { 
                e.printStackTrace(); 
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                if(rf!=null)  {
                    try {
                        rf.close();
                    } catch (IOException e) {
                        
                    }
                }
            }
        }
        return sTime;
    }
    
    /**
     * Same steps as saveSyncTime but on the backup-time file, so neither value overwrites the
     * other.
     */
    public static void saveBackupTime(long timeInMilli) {
        File f = DisplayUtils.createFile(AppConfig.cloudVersionBigDbPath);
        RandomAccessFile rf = null;   
        try {
            rf = new RandomAccessFile(f,"rw");     
            rf.writeLong(timeInMilli);
        } catch (java.io.UnsupportedEncodingException e) { 
            e.printStackTrace(); 
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            if(rf!=null)  {
                try {
                    rf.close();
                } catch (IOException e) {
                    
                }
            }
        }
    }
    
    /**
     * Mirrors loadSyncTime for the backup-time file, with 0 again meaning nothing could be read.
     */
    public static long loadBackupTime() {
        long sTime = 0;
        File f =  DisplayUtils.findFile(AppConfig.cloudVersionBigDbPath);
        if (f != null) {
            RandomAccessFile rf = null;   
            try {
                rf = new RandomAccessFile(f,"rw");
                sTime = rf.readLong(); 
            } catch (java.io.UnsupportedEncodingException e) { 
                e.printStackTrace(); 
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                if(rf!=null)  {
                    try {
                        rf.close();
                    } catch (IOException e) {
                        
                    }
                }
            }
        }
        return sTime;
    }
}
