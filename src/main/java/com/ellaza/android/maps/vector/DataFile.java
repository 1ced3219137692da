package com.ellaza.android.maps.vector;

import com.ellaza.android.maps.util.ByteReader;
import com.ellaza.android.maps.vector.local.MVFReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * The offline data set: the bundled world blob and the .mvf files of a folder, each read through
 * its own TileIndexReader. A data file is the 100-byte .mvf header (version at byte 0, see
 * MVFReader.getDescription) followed by the tile index that TileIndexReader reads.
 */
public final class DataFile {
	private static final int HEADER_SIZE = 100;

	private Vector readers = new Vector();
	private Vector names = new Vector();

	public static DataFile fromBytes(byte[] data, String name) {
		DataFile file = new DataFile();
		file.addReader(new TileIndexReader(data, name, 0, HEADER_SIZE, ByteReader.readInt(data, 0)), name);
		return file;
	}

	private synchronized void addReader(TileIndexReader reader, String name) {
		if (!reader.isClosed()) {
			readers.addElement(reader);
			names.addElement(name);
		}
	}

	/**
	 * Registers this data set with MVFReader, so that the folders opened later
	 * (MVFReader.loadDataFile) reach it, and loads the given folder if there is one.
	 */
	public final void load(String path) {
		MVFReader.addDataFile(this);
		if (path != null) {
			load(new File(path));
		}
	}

	/**
	 * Loads one .mvf file, or every .mvf file of a folder. True when at least one was read.
	 */
	public final boolean load(File path) {
		boolean loaded = false;
		File[] files = path.isDirectory() ? path.listFiles() : new File[] { path };
		if (files == null) {
			return false;
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (!file.getName().toLowerCase().endsWith(MVFReader.EXTENSION) || names.contains(file.getPath())) {
				continue;
			}
			try {
				RandomAccessFile in = new RandomAccessFile(file, "r");
				int version;
				try {
					version = in.readInt();
				} finally {
					in.close();
				}
				TileIndexReader reader = new TileIndexReader(file, 0, HEADER_SIZE, version);
				addReader(reader, file.getPath());
				loaded |= !reader.isClosed();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return loaded;
	}

	public final synchronized boolean supports(int zoom) {
		for (int i = 0; i < readers.size(); i++) {
			if (((TileIndexReader) readers.elementAt(i)).containsLevel(zoom)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The record of the first file that holds the tile, or null. offline is not needed here: the
	 * files are local either way.
	 */
	public final synchronized byte[] fetch(int zoom, int gridY, int gridX, boolean offline) {
		for (int i = 0; i < readers.size(); i++) {
			TileIndexReader reader = (TileIndexReader) readers.elementAt(i);
			if (reader.containsLevel(zoom) && reader.containsTile(gridX, gridY)) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				reader.writeTileData(out, gridX, gridY);
				if (out.size() > 0) {
					return out.toByteArray();
				}
			}
		}
		return null;
	}

	public final synchronized void add(DataFile other) {
		for (int i = 0; i < other.readers.size(); i++) {
			readers.addElement(other.readers.elementAt(i));
			names.addElement(other.names.elementAt(i));
		}
	}

	public final synchronized void clear() {
		for (int i = 0; i < readers.size(); i++) {
			((TileIndexReader) readers.elementAt(i)).close();
		}
		readers.clear();
		names.clear();
	}

	public final String toString() {
		return names.toString();
	}
}
