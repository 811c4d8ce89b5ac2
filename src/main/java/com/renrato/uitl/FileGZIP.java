/*
 * Writes a gzip copy of the file at path to path + ".gz". It overwrites any existing .gz and
 * leaves the source in place.
 */
package com.renrato.uitl;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

// 把文件压缩为同目录下的 .gz 文件
public class FileGZIP {

	public static void doCompressFile(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			OutputStream out = new GZIPOutputStream(new FileOutputStream(path + ".gz"));
			try {
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				// Closing the stream writes the gzip trailer, and this finally block closes it
				// even if the copy fails.
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
