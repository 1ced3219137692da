/*
 * Wraps a DiskCache named MapsVectorCaches under the given directory, logging and absorbing its
 * exceptions instead of passing them to callers.
 */
package com.ellaza.android.maps.vector;

import java.io.File;

public final class VectorCache
{
	private DiskCache cache = null;

	public VectorCache(File location)
	{
		try
		{
			// If construction fails, cache stays null; clear, put, get and remove then only log,
			// and get returns null.
			cache = new DiskCache(location, "MapsVectorCaches");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void clear()
	{
		try
		{
			cache.clearMemory();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void remove(final String key)
	{
		try
		{
			cache.remove(key);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void put(final String key, final byte data[])
	{
		// Null or empty arrays are not stored, so putting one leaves any existing entry for the
		// key as it was.
		if(data != null && data.length != 0)
		{
			try
			{
				cache.put(key, data);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	public final byte[] get(final String key)
	{
		byte[] data = null;
		try
		{
			data = cache.get(key);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return data;
	}
}
