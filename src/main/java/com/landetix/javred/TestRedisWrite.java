/*
 * Seeds the server with the data TestRedisRead shows, printing each reply. It resets the string
 * key Unix and reads it back, then rebuilds the set recettes with two recipe names. For each name
 * it deletes the list and pushes ingredient lines, then a Base64 JPEG as the last element, which
 * the reader strips off as the image. Deleting each key before pushing lets the program run again
 * without appending duplicates.
 */
package com.landetix.javred;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.binary.Base64;

public class TestRedisWrite {

	/**
	 * Shared client, connected at the start of main and closed at the very end.
	 */
	static final SimpleRedis sRedis = new SimpleRedis();

	public static void main(String[] args) {

		sRedis.initConnection("redis.example", 9003);

		System.out.println(new StringBuilder("deleting key : ")
				.append(sRedis.del("Unix")).toString());

		System.out.println(new StringBuilder("setting key : ")
				.append(sRedis.set("Unix", "rocks")).toString());

		System.out.println(new StringBuilder("getting key : ")
				.append(sRedis.get("Unix")).toString());
		
		System.out.println(new StringBuilder("deleting key : ")
				.append(sRedis.del("recettes")).toString());
		
		System.out.println(sRedis.sadd("recettes", "Soupe de poivrons jaunes"));
		System.out.println(sRedis.sadd("recettes", "Ktipiti"));

		System.out.println(new StringBuilder("deleting key : ")
				.append(sRedis.del("Soupe de poivrons jaunes")).toString());

		System.out.println(new StringBuilder("deleting key : ")
				.append(sRedis.del("Ktipiti")).toString());

		
		System.out.println(sRedis.rpush("Ktipiti", "2 poivrons grilles"));
		System.out.println(sRedis.rpush("Ktipiti", "Fromage blanc"));
		System.out.println(sRedis.rpush("Ktipiti", "2 cuilleres a soupe d'huile d'olive"));
		System.out.println(sRedis.rpush("Ktipiti", "de l'ail"));
		System.out.println(sRedis.rpush("Ktipiti", "du sel et du poivre"));
		System.out.println(sRedis.rpush("Ktipiti", "Temps de preparation : 15 min"));
		try {
			final InputStream is = new FileInputStream("ktipiti.jpg");
			DataInputStream dis = new DataInputStream(is);
			// available() gives the bytes left in the file, so the buffer holds the whole image,
			// and readFully fills it completely.
			final byte[] buffer = new byte[is.available()];
			dis.readFully(buffer);
			is.close();
			// Base64 makes the binary image text with no quotes, backslashes or line breaks, so it
			// fits in one quoted inline argument.
			System.out.println(sRedis.rpush("Ktipiti", new String(Base64.encodeBase64(buffer))));
		} catch (IOException e) {
			// A missing image file is only printed; the list then ends with a text line, which the
			// reader takes for the image.
			e.printStackTrace();
		}
		
		
		System.out.println(sRedis.rpush("Soupe de poivrons jaunes", "4 poivrons jaunes"));
		System.out.println(sRedis.rpush("Soupe de poivrons jaunes", "1 oignon"));
		System.out.println(sRedis.rpush("Soupe de poivrons jaunes", "500 mL d'eau"));
		System.out.println(sRedis.rpush("Soupe de poivrons jaunes", "1 cube de bouillon"));
		System.out.println(sRedis.rpush("Soupe de poivrons jaunes", "une pincee de sel et de poivre"));
		System.out.println(sRedis.rpush("Soupe de poivrons jaunes", "1 boite de St Moret"));
		System.out.println(sRedis.rpush("Soupe de poivrons jaunes", "Temps de preparation : 5 min"));
		System.out.println(sRedis.rpush("Soupe de poivrons jaunes", "Temps de cuisson : 30 min"));

	try {
		final InputStream is = new FileInputStream("soupepoivrons.jpg");
		DataInputStream dis = new DataInputStream(is);
		final byte[] buffer = new byte[is.available()];
		dis.readFully(buffer);
		is.close();
		System.out.println(sRedis.rpush("Soupe de poivrons jaunes", new String(Base64.encodeBase64(buffer))));
	} catch (IOException e) {
		e.printStackTrace();
	}
	// Closes the connection after the last push.
	sRedis.closeConnection();
	}

}
