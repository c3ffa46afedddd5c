// Stand-in for the unserved JUnique single-instance library, written from the program's calls.
package it.sauronsoftware.junique;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * A lock per id: a file lock on a file in java.io.tmpdir. The holder listens on a loopback port,
 * written to a file beside the lock, and answers messages with its MessageHandler.
 */
public class JUnique {

	private static final Map<String, FileLock> locks = new HashMap<>();

	private JUnique() {
	}

	public static synchronized void acquireLock(String id, MessageHandler handler) throws AlreadyLockedException {
		if (locks.containsKey(id))
			throw new AlreadyLockedException(id);
		FileLock lock;
		try {
			FileChannel channel = new RandomAccessFile(file(id, ".lock"), "rw").getChannel();
			try {
				lock = channel.tryLock();
			} catch (OverlappingFileLockException e) {
				lock = null;
			}
			if (lock == null) {
				channel.close();
				throw new AlreadyLockedException(id);
			}
		} catch (IOException e) {
			throw new IllegalStateException("Can not create the lock file of " + id, e);
		}
		locks.put(id, lock);
		try {
			ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			File portFile = file(id, ".port");
			Files.write(portFile.toPath(), Integer.toString(server.getLocalPort()).getBytes(StandardCharsets.US_ASCII));
			portFile.deleteOnExit();
			Thread thread = new Thread(() -> serve(server, handler), "JUnique " + id);
			thread.setDaemon(true);
			thread.start();
		} catch (IOException e) {
			// The lock holds; other processes just can not reach this one.
		}
	}

	/** Sends the message to the holder of the lock; null when none answers. */
	public static String sendMessage(String id, String message) {
		try {
			int port = Integer.parseInt(new String(Files.readAllBytes(file(id, ".port").toPath()), StandardCharsets.US_ASCII).trim());
			try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				out.writeUTF(message);
				out.flush();
				return new DataInputStream(socket.getInputStream()).readUTF();
			}
		} catch (IOException | NumberFormatException e) {
			return null;
		}
	}

	private static void serve(ServerSocket server, MessageHandler handler) {
		while (true) {
			try (Socket socket = server.accept()) {
				String message = new DataInputStream(socket.getInputStream()).readUTF();
				String reply = handler != null ? handler.handle(message) : null;
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				out.writeUTF(reply != null ? reply : "");
				out.flush();
			} catch (IOException e) {
				if (server.isClosed())
					return;
			}
		}
	}

	private static File file(String id, String suffix) {
		File dir = new File(System.getProperty("java.io.tmpdir"), "junique");
		dir.mkdirs();
		return new File(dir, id.replaceAll("[^A-Za-z0-9._-]", "_") + suffix);
	}
}
