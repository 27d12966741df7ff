/*
 * Reads a stream to its end in 1024-byte chunks and returns all the bytes, closing the stream even
 * when a read fails; a null stream gives null and an empty one gives an empty array.
 */
package com.garberia.cmdsbase.util.web;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StreamUtil {
	public static byte[] read(InputStream is) throws Exception{
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if( is != null ){
			final byte[] bs = new byte[1024];
			int length = 0;
			try{
				while( (length = is.read(bs)) != -1 ){
					baos.write(bs, 0, length);
				}
			}finally{
				is.close();
			}
			baos.close();
			return baos.toByteArray();
		}
		return null;
	}
}
