package com.landetix.javred;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.Predicate;

/**
 * Copies a command to a remote stream and its reply back, over a connection that stays open.
 */
public class IOUtil {

	/**
	 * Sends all of localInput to remoteOutput, then copies remoteInput to localOutput until the
	 * predicate holds for the reply text read so far, or the remote stream ends. No stream is
	 * closed.
	 */
	public static void readWrite(InputStream remoteInput, OutputStream remoteOutput,
			InputStream localInput, OutputStream localOutput, Predicate<String> fin)
			throws IOException {
		byte[] tampon = new byte[8192];
		int lus;
		while ((lus = localInput.read(tampon)) != -1)
			remoteOutput.write(tampon, 0, lus);
		remoteOutput.flush();
		ByteArrayOutputStream reponse = new ByteArrayOutputStream();
		while ((lus = remoteInput.read(tampon)) != -1) {
			localOutput.write(tampon, 0, lus);
			reponse.write(tampon, 0, lus);
			if (fin.test(reponse.toString()))
				break;
		}
	}
}
