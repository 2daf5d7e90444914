/*
 * Static helpers that move bytes between the network, the app's private storage and the file
 * system: they download a URL to a path, copy single files or whole trees, serialize objects into
 * the app's files directory, write byte arrays and text, unzip into a directory, and delete or
 * empty trees. copyFile and writeBytes write into a per-thread ".part" sibling and rename it over
 * the target only after every byte is written and the streams are closed. The other writers stream
 * straight into their target. The close helpers log instead of throwing, so a failing close in a
 * finally block never replaces the exception already leaving the try block.
 */
package com.belnodex.platform.file2;

import android.content.Context;
import android.os.Build;

import com.belnodex.platform.exception.ApiException;
import com.belnodex.platform.exception.ServiceException;
import com.belnodex.platform.log.AppLog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class FileUtils {

    /**
     * Tag for the debug traces of the internal-storage read and save. LOG_TAG is used only when a
     * close fails.
     */
    private static final String TAG = "FsUtils";
    private static final String LOG_TAG = "TAG_GENERIC";

    /**
     * Sends a GET and streams the response body into saveDir in 4 KiB chunks. saveDir is the full
     * path of the output file, not a directory. Both exception types are rethrown unchanged, and
     * the finally block closes whichever streams were opened.
     */
    public static void downloadFile(String fileURL, String saveDir) throws MalformedURLException, IOException {
        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(fileURL);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.connect();
            File file = new File(saveDir);
            fos = new FileOutputStream(file);
            inputStream = urlConnection.getInputStream();
            int totalSize = urlConnection.getContentLength();
            byte[] buffer = new byte[1024 * 4];
            int bufferLength = 0;
            // The loop ends when read returns -1 at end of stream, and also on a zero-length read.
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, bufferLength);
            }
        } catch (MalformedURLException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
            closeInputStream(inputStream);
            closeOutputStream(fos);
        }
    }

    /**
     * Files are written beside their target under a name of this thread, then renamed into place,
     * so pages running in parallel that share a target never read it half-written.
     */
    private static File partFile(File target) {
        // For example, target /x/a.db on thread 12 gives /x/a.db.12.part. Two threads writing the
        // same target therefore never share a part file.
        return new File(target.getPath() + "." + Thread.currentThread().getId() + ".part");
    }

    /**
     * When the rename fails, the part file is removed so no stray .part file stays behind, and the
     * caller gets an IOException naming both paths.
     */
    private static void renameIntoPlace(File part, File target) throws IOException {
        if (!part.renameTo(target)) {
            part.delete();
            throw new IOException("CANNOT RENAME " + part + " TO " + target);
        }
    }

    /**
     * Copies the whole source with one FileChannel.transferFrom call at position 0 into the part
     * file. On an I/O error the part file is deleted and the error rethrown. The rename sits after
     * the finally block, so both channels are closed before the part file is moved over
     * destinationFile.
     */
    public static void copyFile(File sourceFile, File destinationFile) throws IOException {
        FileChannel source = null, destination = null;
        File part = partFile(destinationFile);
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(part).getChannel();
            destination.transferFrom(source, 0, source.size());
        } catch (IOException e) {
            part.delete();
            throw e;
        } finally {
            closeChannel(source);
            closeChannel(destination);
        }
        renameIntoPlace(part, destinationFile);
    }

    /**
     * Deletes the named file under getFilesDir() if it exists. The result of delete is not
     * reported.
     */
    public static void deleteInternalFile(Context ctx, String filename) {
        File fsDir = ctx.getFilesDir();
        File file = new File(fsDir, filename);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Reads back one object written by saveToInternal under the same filename in getFilesDir(). A
     * missing file returns null without an error. Every read or deserialization failure is logged
     * and rethrown as a ServiceException. A stored null also reads back as null, so null alone
     * does not show whether the file existed.
     */
    public static Object readFromInternal(Context ctx, String filename) throws ServiceException {
        ObjectInputStream input = null;
        Object object = null;
        File fsDir = ctx.getFilesDir();
        File file = new File(fsDir, filename);
        AppLog.logDebug(TAG, "readFromInternal-1: " + file.exists() + " " + filename);
        if (file.exists()) {
            try {
                input = new ObjectInputStream(new FileInputStream(file));
                object = input.readObject();
                AppLog.logDebug(TAG, "readFromInternal0: " + object);
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
                AppLog.logDebug(TAG, "readFromInternal1");
                throw new ServiceException(e);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                AppLog.logDebug(TAG, "readFromInternal2");
                throw new ServiceException(e);
            } catch (IOException e) {
                e.printStackTrace();
                AppLog.logDebug(TAG, "readFromInternal3");
                throw new ServiceException(e);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                AppLog.logDebug(TAG, "readFromInternal4");
                throw new ServiceException(e);
            } finally {
                closeInputStream(input);
            }
        }
        return object;
    }

    /**
     * Serializes one object into getFilesDir()/filename. FileOutputStream truncates an existing
     * file, so each save replaces the previous object instead of appending. A failure to create or
     * write the file is raised as an ApiException.
     */
    public static void saveToInternal(Context ctx, String filename, Object data) throws ApiException {
        ObjectOutputStream out = null;
        File fsDir = ctx.getFilesDir();
        File file = new File(fsDir, filename);
        try {
            // Because of short-circuit evaluation, createNewFile runs only when the file is
            // missing. A false result from it is turned into an ApiException.
            if (!file.exists() && !file.createNewFile()) {
                AppLog.logDebug(TAG, "saveToInternal0: " + filename);
                throw new ApiException("CANNOT CREATE INTERNAL FILE " + file.getAbsolutePath());
            }
            AppLog.logDebug(TAG, "saveToInternal1: " + filename);
            out = new ObjectOutputStream(new FileOutputStream(file));
            AppLog.logDebug(TAG, "saveToInternal2: " + filename);
            out.writeObject(data);
            out.flush();
            AppLog.logDebug(TAG, "saveToInternal3: " + filename);
        } catch (FileNotFoundException e) {
            AppLog.logDebug(TAG, "saveToInternal4: " + filename);
            e.printStackTrace();
            throw new ApiException(e);
        } catch (IOException e) {
            AppLog.logDebug(TAG, "saveToInternal5: " + filename);
            e.printStackTrace();
            throw new ApiException(e);
        } finally {
            closeOutputStream(out);
        }
    }

    /**
     * Closes a channel if it is non-null. An IOException is logged and not rethrown.
     */
    public static void closeChannel(FileChannel channel) {
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                AppLog.logException(LOG_TAG, e);
            }
        }
    }

    /**
     * Same null-tolerant, log-only close for input streams. It is used in finally blocks
     * throughout this class.
     */
    public static void closeInputStream(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                AppLog.logException(LOG_TAG, e);
            }
        }
    }

    /**
     * From API 17 the path is built on ApplicationInfo.dataDir. Older releases use the fixed
     * layout, e.g. package com.example gives /data/data/com.example/databases/pre_database.sqlite.
     */
    public static String getPreDatabasePath(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return context.getApplicationInfo().dataDir
                    + "/databases/pre_database.sqlite";
        } else {
            return "/data/data/" + context.getPackageName()
                    + "/databases/pre_database.sqlite";
        }
    }

    /**
     * The result ends in "/", so a database file name can be appended directly.
     */
    public static String getDatabaseDirectory(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return context.getApplicationInfo().dataDir + "/databases/";
        } else {
            return "/data/data/" + context.getPackageName() + "/databases/";
        }
    }

    /**
     * Files are copied byte for byte in 2 KiB chunks. Directories are created when missing, and
     * each child is copied by a recursive call. A missing source does nothing. The streams are
     * opened only in the file branch, so each call closes just its own pair.
     */
    public static void copyRecursively(final File sourceFile, final File destinationFile) throws IOException {
        FileInputStream in = null;
        FileOutputStream out = null;
        if (sourceFile.exists()) {
            try {
                if (!sourceFile.isDirectory()) {
                    in = new FileInputStream(sourceFile);
                    out = new FileOutputStream(destinationFile);
                    final byte[] buf = new byte[2048];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } else {
                    if (!destinationFile.exists()) {
                        destinationFile.mkdir();
                    }
                    for (final String child : sourceFile.list()) {
                        copyRecursively(new File(sourceFile, child), new File(destinationFile, child));
                    }
                }
            } catch (IOException e) {
                throw e;
            } finally {
                closeInputStream(in);
                closeOutputStream(out);
            }
        }
    }

    /**
     * The last dot counts as an extension only if fewer than 5 characters remain from it.
     * "a/photo.jpg" has length 11 and the dot at 7, giving 4, so it becomes "a/photo.png".
     * "a/photo.jpeg" gives 5, so ".png" is appended to the whole path.
     */
    public static String replaceExtension(String filePath, String newExtension) {
        int pos = filePath.lastIndexOf(".");
        if ((pos != -1) && ((filePath.length() - pos) < 5)) {
            return filePath.substring(0, pos) + "." + newExtension;
        } else {
            return filePath + "." + newExtension;
        }
    }

    /**
     * i is the index just past the last slash, or 0 when there is none. For example, "/d/x.tar.gz"
     * gives i=3, and the last dot is at 8, so without the extension the result is "x.tar".
     */
    public static String getFileName(String filePath, boolean keepExtension) {
        int i = filePath.lastIndexOf("/") + 1;
        if (keepExtension) {
            return filePath.substring(i, filePath.length());
        } else {
            // A name without a dot of its own is kept whole.
            int dot = filePath.lastIndexOf(".");
            return filePath.substring(i, dot < i ? filePath.length() : dot);
        }
    }

    /**
     * Flushes and then closes a non-null stream, logging any IOException instead of rethrowing it.
     */
    public static void closeOutputStream(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                AppLog.logException(LOG_TAG, e);
            }
        }
    }

    /**
     * Deletes children depth-first because a directory must be empty before delete succeeds. The
     * result is only that of the top-level delete. A child that could not be removed leaves the
     * directory non-empty, so the result is false, and a missing path also returns false.
     */
    public static boolean deleteRecursively(final File fileOrDirectory) {
        boolean deleteDone = false;
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    deleteRecursively(child);
                }
            }
            deleteDone = fileOrDirectory.delete();
        }
        return deleteDone;
    }

    public static boolean deleteOrClear(final File fileOrDirectory, boolean clearOnly) {
        // false when the file is missing, or when only clearing was asked for a non-directory
        boolean success = false;
        if (fileOrDirectory.exists()) {
            if (clearOnly) {
                if (fileOrDirectory.isDirectory()) {
                    // The directory itself is kept, and success is set to true whatever the child
                    // deletions returned.
                    for (File child : fileOrDirectory.listFiles()) {
                        deleteRecursively(child);
                    }
                    success = true;
                }
            } else {
                success = deleteRecursively(fileOrDirectory);
            }
        }
        return success;
    }

    /**
     * Copies the array through a 1 KiB buffer into the part file, which is deleted if writing
     * fails. The buffered stream is closed before the raw stream, so its remaining bytes reach the
     * file first. The rename runs only after every stream is closed.
     */
    public static void writeBytes(byte[] array, File file) throws IOException {
        ByteArrayInputStream input = null;
        BufferedOutputStream bufferedOutput = null;
        FileOutputStream output = null;
        File part = partFile(file);
        try {
            output = new FileOutputStream(part);
            bufferedOutput = new BufferedOutputStream(output);

            input = new ByteArrayInputStream(array);

            byte[] buffer = new byte[1024];
            int count;

            while ((count = input.read(buffer, 0, buffer.length)) != -1) {
                bufferedOutput.write(buffer, 0, count);
            }
            bufferedOutput.flush();
        } catch (IOException e) {
            part.delete();
            throw e;
        } finally {
            closeOutputStream(bufferedOutput);
            closeOutputStream(output);
            closeInputStream(input);
        }
        renameIntoPlace(part, file);
    }

    /**
     * Extracts every entry of zipFile beneath targetDirectory, creating parent directories as
     * needed and overwriting files that already exist. The file stream is opened before the try
     * block, so a missing zip raises FileNotFoundException directly.
     */
    public static void unzip(File zipFile, String targetDirectory) throws FileNotFoundException, IOException {
        int BUFFER_SIZE = 1024;
        FileInputStream fis = new FileInputStream(zipFile);
        ZipInputStream zis = new ZipInputStream(fis);
        try {
            // entries must stay inside the target directory
            String canonicalTarget = new File(targetDirectory).getCanonicalPath() + File.separator;
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[BUFFER_SIZE];
            while ((ze = zis.getNextEntry()) != null) {
                if (ze.isDirectory()) {
                    File dir = new File(targetDirectory + "/" + ze.getName());
                    // Directory entries are checked against the same prefix and then created, with
                    // no data to read.
                    if (!(dir.getCanonicalPath() + File.separator).startsWith(canonicalTarget)) {
                        throw new IOException("Zip entry outside target directory: " + ze.getName());
                    }
                    dir.mkdirs();
                    continue;
                }
                File f = new File(targetDirectory, ze.getName());
                if (!(f.getCanonicalPath() + File.separator).startsWith(canonicalTarget)) {
                    throw new IOException("Zip entry outside target directory: " + ze.getName());
                }
                if (!f.exists()) {
                    if (!f.getParentFile().exists()) {
                        f.getParentFile().mkdirs();
                    }
                    f.createNewFile();
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                FileOutputStream fout = new FileOutputStream(f);
                // Each chunk goes through baos and is written to the file. The reset keeps the
                // next chunk from writing the earlier bytes again.
                while ((count = zis.read(buffer)) != -1) {
                    baos.write(buffer, 0, count);
                    fout.write(baos.toByteArray());
                    baos.reset();
                }
                closeOutputStream(fout);
                // Closes the current entry so the next getNextEntry call starts on the following
                // entry.
                zis.closeEntry();
            }
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
            closeInputStream(fis);
            closeInputStream(zis);
        }
    }

    /**
     * Creates filePath if needed and overwrites fileName with data plus a line separator. Failures
     * are only logged, so callers cannot tell whether the file was written.
     */
    public static void writeTextFile(String data, String fileName, String filePath) {
        File root = new File(filePath);
        root.mkdirs();
        File logFile = new File(root, fileName);
        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(logFile);
            PrintWriter writer = new PrintWriter(outputStream);
            writer.println(data);
            writer.flush();
            writer.close();
            outputStream.close();
        } catch (FileNotFoundException e) {
            AppLog.logException("TAG_ERROR", e);
        } catch (IOException e) {
            AppLog.logException("TAG_ERROR", e);
        }
    }
}
