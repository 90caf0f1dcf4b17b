// Stand-in for the Dropbox Android SDK (com.dropbox.client2), written for this project.
package com.dropbox.client2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.Session;

/**
 * File operations kept in a local folder: the system property "dropbox.standin.dir", else
 * java.io.tmpdir + "/dropbox-standin". Paths are taken relative to that folder.
 */
public class DropboxAPI<SESS_T extends Session> {

    /** What a file operation returns. */
    public static class Entry {
        public final String path;
        public final long bytes;

        public Entry(String path, long bytes) {
            this.path = path;
            this.bytes = bytes;
        }
    }

    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        if (session == null) {
            throw new IllegalArgumentException("session must not be null");
        }
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    /** Writes length bytes of the stream to path, replacing any file there. */
    public Entry putFile(String path, InputStream is, long length, String parentRev, Object listener)
            throws DropboxException {
        // This stub ignores parentRev and listener, always overwrites the local file and reports
        // no progress, unlike the Dropbox SDK, which uploads to the account and reports progress
        // to the listener.
        File file = fileFor(path);
        file.getParentFile().mkdirs();
        long done = 0;
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            while (done < length) {
                int n = is.read(buf, 0, (int) Math.min(buf.length, length - done));
                if (n < 0) {
                    throw new DropboxException("stream ended after " + done + " of " + length + " bytes");
                }
                out.write(buf, 0, n);
                done += n;
            }
        } catch (IOException e) {
            throw new DropboxException("cannot write " + path, e);
        }
        return new Entry(normalize(path), done);
    }

    /** Copies the file at path to the stream; rev is ignored (only one revision is kept). */
    public Entry getFile(String path, String rev, OutputStream os, Object listener) throws DropboxException {
        File file = fileFor(path);
        if (!file.isFile()) {
            throw new DropboxException("not found: " + path);
        }
        long done;
        try (InputStream in = new FileInputStream(file)) {
            done = in.transferTo(os);
        } catch (IOException e) {
            throw new DropboxException("cannot read " + path, e);
        }
        return new Entry(normalize(path), done);
    }

    public void delete(String path) throws DropboxException {
        File file = fileFor(path);
        if (!file.exists()) {
            throw new DropboxException("not found: " + path);
        }
        if (!file.delete()) {
            throw new DropboxException("cannot delete " + path);
        }
    }

    private File fileFor(String path) throws DropboxException {
        // An unlinked session throws a plain DropboxException here, whereas the Dropbox SDK throws
        // its DropboxUnlinkedException subclass.
        if (!session.isLinked()) {
            throw new DropboxException("session is not linked");
        }
        String dir = System.getProperty("dropbox.standin.dir",
                System.getProperty("java.io.tmpdir") + "/dropbox-standin");
        Path root = Paths.get(dir).toAbsolutePath().normalize();
        Path file = root.resolve(normalize(path).substring(1)).normalize();
        if (!file.startsWith(root) || file.equals(root)) {
            throw new DropboxException("bad path: " + path);
        }
        return file.toFile();
    }

    private static String normalize(String path) {
        return path.startsWith("/") ? path : "/" + path;
    }
}
