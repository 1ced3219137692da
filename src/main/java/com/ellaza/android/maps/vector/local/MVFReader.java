/*
 * Keeps a registry of DataFile handlers and reads .mvf headers. loadDataFile passes an existing
 * path to every registered handler in registration order. getDescription reads the first 100 bytes
 * of a file into an MVFDescription holding version, name and description.
 */
package com.ellaza.android.maps.vector.local;

import com.ellaza.android.common.MVFDescription;
import com.ellaza.android.maps.util.ByteReader;
import com.ellaza.android.maps.vector.DataFile;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

public final class MVFReader {
    
    public static String EXTENSION = ".mvf";

    /**
     * Duplicates are rejected through contains, which compares with equals.
     */
    private static Vector dataFiles = new Vector();

    public static void addDataFile(DataFile file) {
        if (file != null && !dataFiles.contains(file)) {
            dataFiles.addElement(file);
        }
    }
    
    public static void removeDataFile(DataFile file) {
        if (file != null && dataFiles.contains(file)) {
            dataFiles.remove(file);
        }
    }
    
    public static MVFDescription getDescription(String filename){
        MVFDescription mvfDes = null;
        FileInputStream  in = null;
        try{
            // The extension check ignores case. A null filename throws inside the try, so null is
            // returned.
            if(!filename.toLowerCase().endsWith(EXTENSION)){
                return null;
            }
            mvfDes = new MVFDescription();
            mvfDes.setFileName(filename);
            in = new FileInputStream(filename);
            // Header layout: a big-endian int version at 0, a name byte count at 32 with UTF-16LE
            // text at 36, and a description byte count at 64 with text at 66. The 100-byte buffer
            // limits how long the text can be.
            byte [] byteBuf=new byte[100];
            in.read(byteBuf);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(byteBuf));
            int version = dis.readInt();
            mvfDes.setVersion(version);
            int nameSize = ByteReader.readInt(byteBuf,32);
            if (nameSize > 0) {
                // The size is in bytes, so 8 bytes give 4 characters. If 36 + nameSize exceeds
                // 100, the constructor throws and later fields stay unset.
                String name = new String(byteBuf, 36, nameSize, "UTF-16LE");
                mvfDes.setName(name);
            }
            int descSize = ByteReader.readInt(byteBuf,64);
            if (descSize > 0) {
                String descStr = new String(byteBuf, 66, descSize, "UTF-16LE");
                mvfDes.setDescription(descStr);
            }
            dis.close();
            in.close();
        }catch(Exception e){
            // On failure the partly filled description is still returned.
            e.printStackTrace();
        }finally{
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mvfDes;
        
    }
    
    public static synchronized boolean loadDataFile(String filename) {
        boolean loaded = false;
        try {
            File parent = new File(filename);
            // A path that does not exist returns false without calling any handler.
            if (parent.exists()) {
                for (int i = 0; i < dataFiles.size(); i++) {
                    // The non-short-circuit |= calls load on every handler; the result is true if
                    // any handler loaded.
                    loaded |= ((DataFile) dataFiles.elementAt(i)).load(parent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loaded;
    }

}
