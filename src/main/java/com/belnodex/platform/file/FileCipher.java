/*
 * Scrambles a file in place on disk and reads it back into memory. encryptFile streams the source
 * in 1024-byte reads and adds a counter to every byte, where the counter grows by one per read. It
 * writes the result to a ".tmp" sibling and then deletes the source. decryptFile repeats the same
 * read loop and subtracts the same counter, returning the restored bytes as an array.
 */
package com.belnodex.platform.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.belnodex.platform.log.AppLog;
import com.belnodex.platform.file2.FileUtils;

public class FileCipher {

	private static final String TAG = FileCipher.class.getSimpleName();

	/**
	 * File encryption logic.
	 * 
	 * Following logic demonstrates most primitive way of encrypting the file
	 * contents before storing on the disk. The original file is deleted.
	 * 
	 * @return encrypted file
	 */
	public static File encryptFile(File sourceFile) throws IOException {
		String path = sourceFile.getAbsolutePath();
		AppLog.logDebug(TAG, "path : " + path);

		final String TMP_EXTENSION = ".tmp";

		// The output sits beside the source with ".tmp" appended; for example, /x/a.dat becomes
		// /x/a.dat.tmp.
		String destinationPath = sourceFile.getAbsolutePath() + TMP_EXTENSION;
		AppLog.logDebug(TAG, "destinationPath : " + destinationPath);
		File encryptedFile = new File(destinationPath);

		InputStream origFileInputStream = new FileInputStream(sourceFile);
		OutputStream encryptedFileOutputStream = new FileOutputStream(
				encryptedFile);

		byte[] buffer = new byte[1024];
		int bytesRead = 0;
		int key = 0;
		while (true) {
			bytesRead = origFileInputStream.read(buffer);
			if (bytesRead <= 0) {
				break;
			}
			// The key counts reads, not bytes: the first chunk is shifted by 1 and the second by
			// 2, so a byte 0x10 in the second read is written as 0x12.
			key++;
			for (int i = 0; i < buffer.length; i++) {
				// Byte arithmetic wraps modulo 256, so 127 + 1 is stored as -128, and
				// decryptFile's subtraction turns it back into 127.
				buffer[i] += key;
			}
			// Only the first bytesRead bytes are written, so shifted leftovers in a short final
			// buffer never reach the file.
			encryptedFileOutputStream.write(buffer, 0, bytesRead);
		}

		origFileInputStream.close();
		encryptedFileOutputStream.close();

		// delete original file
		sourceFile.delete();
		return encryptedFile;
	}

	/**
	 * Simple decryption logic.
	 * 
	 * @return decrypted file into byte array 
	 */
	public static byte[] decryptFile(File sourceFile) throws IOException {
		InputStream encryptedFileInputStream = null;
		ByteArrayOutputStream decryptedByteArrayOutputStream = null;

		try {
			byte[] buffer = new byte[1024];
			int bytesRead = 0;

			encryptedFileInputStream = new FileInputStream(sourceFile);
			decryptedByteArrayOutputStream = new ByteArrayOutputStream();

			int key = 0;
			while (true) {
				bytesRead = encryptedFileInputStream.read(buffer);
				if (bytesRead <= 0) {
					break;
				}
				// This increments in step with encryptFile, so each chunk is shifted back by the
				// amount it was shifted forward.
				key++;
				for (int i = 0; i < buffer.length; i++) {
					buffer[i] -= key;
				}
				decryptedByteArrayOutputStream.write(buffer, 0, bytesRead);
			}
			return decryptedByteArrayOutputStream.toByteArray();

		} catch (IOException ex) {
			throw ex;
		} finally {
			// The finally block closes both streams whether reading succeeds or throws.
			FileUtils.closeInputStream(encryptedFileInputStream);
			FileUtils.closeOutputStream(decryptedByteArrayOutputStream);
		}
	}
}
