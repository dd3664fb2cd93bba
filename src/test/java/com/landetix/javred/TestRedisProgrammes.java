/*
 * Runs the two recipe programs against a live server and checks what they leave behind. The tests
 * use the client held by TestRedisRead; setup connects it once before any test, and teardown
 * deletes the scratch key and closes it after all tests. One test seeds recipes through
 * TestRedisWrite and reads them back; the other pushes a list and loads it into a frame.
 */
package com.landetix.javred;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import static org.hamcrest.core.IsCollectionContaining.hasItems;
import org.apache.commons.codec.binary.Base64;
import org.junit.AfterClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the two programs, through their own code, against the server. The frame needs a
 * display.
 */
public class TestRedisProgrammes {

	static final SimpleRedis sRedis = TestRedisRead.sRedis;

	@BeforeClass
	public static void setup() {
		sRedis.initConnection("redis.example", 9003);
	}

	/**
	 * Encodes a file's raw bytes as one Base64 string, the form the image entries are compared
	 * against.
	 */
	private static String base64(String fichier) throws IOException {
		return Base64.encodeBase64String(Files.readAllBytes(Paths.get(fichier)));
	}

	@Test
	public void testWriteSeedsRecipes() throws IOException {
		TestRedisWrite.main(new String[0]);
		assertThat(sRedis.smembers("recettes"), hasItems("Ktipiti", "Soupe de poivrons jaunes"));
		final ArrayList<String> ktipiti = sRedis.lrange("Ktipiti");
		// The image is expected as the final list entry.
		assertEquals(base64("ktipiti.jpg"), ktipiti.get(ktipiti.size() - 1));
		final ArrayList<String> soupe = sRedis.lrange("Soupe de poivrons jaunes");
		assertEquals(base64("soupepoivrons.jpg"), soupe.get(soupe.size() - 1));
	}

	@Test
	public void testReadLoadsRecipe() throws IOException {
		// Clears an earlier run's list so it holds exactly the three pushed values.
		sRedis.del("uneRecette");
		sRedis.rpush("uneRecette", "1 oignon");
		sRedis.rpush("uneRecette", "Temps de cuisson : 30 min");
		sRedis.rpush("uneRecette", base64("ktipiti.jpg"));
		final TestRedisRead frame = new TestRedisRead();
		TestRedisRead.redisChargeRecette(frame, "uneRecette");
		// The image entry must not appear among the text lines.
		assertEquals(Arrays.asList("1 oignon", "Temps de cuisson : 30 min"), frame.recetteListe);
		assertEquals(120, frame.icone.getIconWidth());
		frame.dispose();
	}

	@AfterClass
	public static void teardown() {
		sRedis.del("uneRecette");
		sRedis.closeConnection();
	}
}
