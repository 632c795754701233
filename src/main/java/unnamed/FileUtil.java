package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers: existence, delete, copy and unzip.
 */
public class FileUtil {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /**
     * Copies src to dest; an existing dest is replaced only when overwrite is true.
     */
    public static boolean copyFile(String src, String dest, boolean overwrite) {
        File destFile = new File(dest);
        if (destFile.exists() && !overwrite) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            writeFile(in, destFile);
            return true;
        } catch (IOException e) {
            Logger.error("FileUtil", "copy " + src + " failed", e);
            return false;
        } finally {
            close(in);
        }
    }

    /**
     * Extracts every entry of the zip stream into dir, then closes the stream.
     */
    public static void unzip(InputStream zipStream, String dir) throws IOException {
        ZipInputStream zin = new ZipInputStream(zipStream);
        try {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                String target = file.getCanonicalPath();
                String base = new File(dir).getCanonicalPath();
                if (!target.equals(base) && !target.startsWith(base + File.separator)) {
                    throw new IOException("Entry outside target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    writeFile(zin, file);
                }
            }
        } finally {
            close(zin);
        }
    }

    private static void writeFile(InputStream in, File file) throws IOException {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
        }
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
