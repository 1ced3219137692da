/*
 * Reads a tile index from a byte array or a read-only file, both addressed from a base offset, and
 * copies a tile's stored record to an output stream. The constructor reads a 20-byte header, only
 * for version 18 and above, which gives level and tile bounds, grid cell size, data and index
 * offsets, and optional section offsets. writeTileData then goes from a tile's x,y to its grid
 * block entry, then to a 3-byte pointer inside the block, then to a length-prefixed record. File
 * reads and close synchronize on the RandomAccessFile, so seek and read pairs from several threads
 * do not interleave.
 */
package com.ellaza.android.maps.vector;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public final class TileIndexReader
{
	/**
	 * Added to every offset given to readBytes, so header and data offsets are relative to it.
	 */
	private int baseOffset = 0;
	public int maxX = 0;
	public int maxY = 0;
	public int minX = 0;
	public int minY = 0;
	public int maxGridY = 0;
	public int minGridX = 0;
	public int minGridY = 0;
	public int maxLevel = 0;
	public int minLevel = 0;
	public int gridSize = 0;
	public int dataOffset = 0;
	public int indexOffset = 0;
	private RandomAccessFile file = null;
	private byte data[] = null;
	private int version = 0;

	/**
	 * Boundaries, relative to dataOffset, at which record pointers move up by 2^24 bytes; null
	 * when the header lists no sections.
	 */
	public int sectionOffsets[] = null;

	public TileIndexReader(byte data[], String name, int startLevel, int startOffset, int version)
	{
		// The array is kept, not copied, so later changes to it show up in reads.
		this.data = data;
		baseOffset = startOffset;
		this.version = version;
		readHeader();
	}

	public TileIndexReader(File file, int startLevel, int startOffset, int version)
	{
		try
		{
			file.getName();
			baseOffset = startOffset;
			this.version = version;
			// If opening fails, the exception is logged and file stays null, so later reads return
			// zero-filled arrays.
			this.file = new RandomAccessFile(file, "r");
			readHeader();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Little-endian 16-bit read; results of 32768 and above become negative, e.g. bytes 0xFF,0xFF give
	 * 65535, returned as -1.
	 */
	private static int readShort(byte b1, byte b2)
	{
		int result = (b1 & 0xFF) + ((b2 & 0xFF) << 8);
		if(result >= 32768)
			result -= 65536;
		return result;
	}

	private int readValue(int offset, int numBytes)
	{
		byte data[] = readBytes(offset, numBytes);
		return decodeValue(data, 0, numBytes);
	}

	private static int decodeValue(byte data[], int offset, int numBytes)
	{
		// Little-endian and unsigned for 2 and 3 bytes; any other count reads 4 bytes, and values
		// of 2^31 or more come back negative.
		if(numBytes == 3)
		{
			return (data[offset] & 0xFF) +
				((data[offset + 1] & 0xFF) << 8) +
				((data[offset + 2] & 0xFF) << 16);
		}
		else if(numBytes == 2)
		{
			return (data[offset] & 0xFF) + ((data[offset + 1] & 0xFF) << 8);
		}
		else
		{
			return (data[offset] & 0xFF) +
				((data[offset + 1] & 0xFF) << 8) +
				((data[offset + 2] & 0xFF) << 16) +
				((data[offset + 3] & 0xFF) << 24);
		}
	}

	private byte[] readBytes(int offset, int numBytes)
	{
		// On any failure the zero-filled buffer is returned, which callers see as a 0 pointer or
		// length.
		byte result[] = new byte[numBytes];
		try
		{
			if(data != null)
				System.arraycopy(data, baseOffset + offset, result, 0, numBytes);
			else if(file != null)
			{
				// Holding the lock keeps this seek and read together when threads share the
				// reader.
				synchronized(file)
				{
					try
					{
						file.seek(baseOffset + offset);
						file.read(result);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}

	private void readHeader()
	{
		try
		{
			// Older versions skip the header, so every bound and offset stays 0.
			if(version >= 18)
			{
				// 20字节文件头
				// 0        - 地图最小级别
				// 1        - 地图最大级别
				// 2 : 3    - 图幅最小X
				// 4 : 5    - 图幅最小Y
				// 6 : 7    - 图幅最大X
				// 8 : 9    - 图幅最大Y
				// 10 : 13  - 数据偏移
				// 14 : 17  - 属性索引偏移
				// 18       - 取图分辩率
				// 19       - 段落数
				byte header[] = readBytes(0, 20);
				minLevel = (header[0] & 0xFF);
				maxLevel = (header[1] & 0xFF);
				minX = readShort(header[2], header[3]);
				minY = readShort(header[4], header[5]);
				maxX = readShort(header[6], header[7]);
				maxY = readShort(header[8], header[9]);
				// Signed byte; 0 selects the default cell size of 3.
				final int resolution = header[18]; // gridSize
				gridSize = resolution == 0 ? 3 : resolution;
				// floor keeps negative coordinates in the lower cell: x = -1 with size 3 gives -1,
				// where integer division would give 0.
				minGridX = (int)Math.floor(minX / (double)gridSize);
				minGridY = (int)Math.floor(minY / (double)gridSize);
				Math.floor(maxX / (double)gridSize);
				maxGridY = (int)Math.floor(maxY / (double)gridSize);
				dataOffset = decodeValue(header, 10, 4);
				indexOffset = decodeValue(header, 14, 4);
				// Signed byte, so only 1 to 127 sections are read; their 4-byte offsets sit just
				// before dataOffset, e.g. two sections at dataOffset-8 and dataOffset-4.
				final byte numSections = header[19];
				if(numSections > 0)
				{
					sectionOffsets = new int[numSections];
					int offset = dataOffset - (numSections << 2);
					int index = 0;
					while(index < numSections)
					{
						sectionOffsets[index] = readValue(offset + (index << 2), 4);
						++index;
					}
				}				
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	//--------------------------------------------------------------------------
	public final void close()
	{
		try
		{
			if(data != null)
				data = null;
			if(file != null)
			{
				synchronized(file)
				{
					file.close();
				}
				file = null;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final boolean isClosed()
	{
		// Also reports closed for version 0, whatever source is held.
		return (file == null && data == null) || version == 0;
	}

	//--------------------------------------------------------------------------
	public final boolean containsLevel(int z)
	{
		return (z >= minLevel && z <= maxLevel);
	}

	public final boolean containsTile(int x, int y)
	{
		// Bounds are inclusive at both ends.
		return (x <= maxX && x >= minX && y <= maxY && y >= minY);
	}

	public final void writeTileData(OutputStream stream, int x, int y)
	{
		if(x < minX || x > maxX || y < minY || y > maxY)
			return;
		final int gridX = (int)Math.floor(x / (double)gridSize);
		final int gridY = (int)Math.floor(y / (double)gridSize);
		// Block entries are 3 bytes each from offset 20, ordered by grid column then row, so
		// gridWidth is the row count. E.g. size 3, minima 0, maxY 8: tile (4,7) is cell (1,2),
		// with its entry at (1*3+2)*3+20 = 35.
		final int gridWidth = maxGridY - minGridY + 1;
		final int blockOffset = readValue(((gridX - minGridX) * gridWidth + (gridY - minGridY)) * 3 + 20, 3);
		// A zero block offset means the block holds no data.
		if(blockOffset == 0) return;

		// A block holds gridSize×gridSize 3-byte pointers ordered by x then y; in the same
		// example, (4%3*3)*3 + (7%3)*3 = 12 bytes into the block.
		final int index = blockOffset + dataOffset + ((x - minGridX*gridSize) % gridSize * gridSize) * 3 + (y - minGridY*gridSize) % gridSize * 3;
		int offset = 0;
		// Pointers hold only 3 bytes, so each section boundary at or before this entry adds 2^24 =
		// 16777216 to reach the record.
		if(sectionOffsets != null)
		{
			final int baseOffset = index - dataOffset;
			int i = 0;
			while(i < sectionOffsets.length)
			{
				if(baseOffset >= sectionOffsets[i])
					offset += 16777216;
				++i;
			}
		}
		final int pointer = readValue(index, 3);
		if(pointer != 0)
		{
			try
			{
				final int srcpos = offset + pointer + indexOffset;
				final byte buffer[] = readBytes(srcpos, 2);
				// The record starts with a little-endian 2-byte length, so it holds at most 65535
				// bytes; a length of 0 writes nothing.
				final int len = (buffer[0] & 0xFF) + ((buffer[1] & 0xFF) * 256);
				if(len > 0)
				{
					stream.write(readBytes(srcpos + 2, len));
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
