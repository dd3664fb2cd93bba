/*
 * JUnit tests that run a SimpleRedis client against a live server, checking strings, hashes, sets,
 * sorted sets, lists and script execution. Each test runs between setup, which opens the
 * connection, and teardown, which deletes the five keys the tests use and then closes it. Tests
 * that count results delete their key first, so only the values they write are counted.
 */
package com.landetix.javred.test;

import com.landetix.javred.SimpleRedis;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import static org.hamcrest.core.IsCollectionContaining.hasItems;
import org.junit.After;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import org.junit.Before;
import org.junit.Test;

public class TestJavred {

	/**
	 * JUnit 4 builds a new instance for each test method, so each test gets its own client.
	 */
	final SimpleRedis sRedis = new SimpleRedis();
	
	@Before
	public void setup() {
	    	// Every test needs a server reachable at this host and port, and the connection must
	    	// be open before any command is sent.
	    	sRedis.initConnection("redis.example", 9003);
	}

	@Test
	public void testDel() {
	    	sRedis.set("Test", "success");
	    	// The key was just written, so del is expected to report a removal.
	    	assertTrue(sRedis.del("Test"));
	}

	@Test
	public void testSet() {
		// Deleting first means set writes to a missing key.
		sRedis.del("Test");
		assertTrue(sRedis.set("Test", "success"));
	}

	@Test
	public void testGet() {
	    	sRedis.set("Test", "success");	 
	    	assertEquals(sRedis.get("Test"), "success");
}	

    	@Test
	public void testHsetOnUnknownSet() {
		// Teardown removes unHash after each test, so this hset creates the hash.
		assertTrue(sRedis.hset("unHash", "cle1", "pizza"));
	}
    
    	@Test
	public void testHgetOnNonEmptySet() {
		sRedis.hset("unHash", "cle1", "pizza");
		assertEquals("pizza", sRedis.hget("unHash", "cle1"));
	}
	
    	@Test
	public void testHgetallOnNonEmptySet() {
    		// Deleting first keeps the size check at exactly the two fields written below.
    		sRedis.del("unHash");
		sRedis.hset("unHash", "cle1", "pizza");
		sRedis.hset("unHash", "cle2", "Blanquette");
		final Map<String, String> resultat = sRedis.hgetall("unHash");
		assertEquals(resultat.get("cle1"), "pizza");
		assertEquals(resultat.get("cle2"), "Blanquette");
		assertEquals(resultat.size(), 2);
	}
	
    	@Test
	public void testSaddOnUnknownSet() {
		assertTrue(sRedis.sadd("unSetSansDoublons", "Element 1"));
	}

    	@Test
	public void testSaddOnNonEmptySet() {
    		sRedis.del("unSetSansDoublons");
		sRedis.sadd("unSetSansDoublons", "Element 1");
		sRedis.sadd("unSetSansDoublons", "Element 2");
		final Set<String> resultat = sRedis.smembers("unSetSansDoublons");
		assertThat(resultat, hasItems("Element 1", "Element 2"));
		// The two members are distinct, so nothing is merged and the size is 2.
		assertEquals(resultat.size(), 2);
	}
	
    	@Test
	public void testSmembersOnNonEmptySet() {
    		sRedis.del("unSetSansDoublons");
		sRedis.sadd("unSetSansDoublons", "Element 1");
		sRedis.sadd("unSetSansDoublons", "Element 2");
		final Set<String> resultat = sRedis.smembers("unSetSansDoublons");
		assertTrue(resultat.size() > 0);
	}
	
	@Test
	public void testZaddOnUnknownSet() {
		assertTrue(sRedis.zadd("unSetOrdonne", "Element 1"));
	}
	
	@Test
	public void testZaddOnNonEmptySet() {
		sRedis.del("unSetOrdonne");
		sRedis.zadd("unSetOrdonne", "Youpala");
		sRedis.zadd("unSetOrdonne", "Tomato");
		sRedis.zadd("unSetOrdonne", "Camembert");
		sRedis.zadd("unSetOrdonne", "ficelle picarde");
		sRedis.zadd("unSetOrdonne", "wapiti");
		sRedis.zadd("unSetOrdonne", "dromadaire");
		// With no bounds, zrange returns all six members.
		final SortedSet<String> resultat = sRedis.zrange("unSetOrdonne");
		assertThat(resultat, hasItems("Camembert", "wapiti"));
		assertEquals(resultat.size(), 6);
	}
	
	@Test
	public void testZrangeOnNonEmptySet() {
		sRedis.del("unSetOrdonne");
		sRedis.zadd("unSetOrdonne", "Youpala");
		sRedis.zadd("unSetOrdonne", "Tomato");
		sRedis.zadd("unSetOrdonne", "Camembert");
		sRedis.zadd("unSetOrdonne", "ficelle picarde");
		sRedis.zadd("unSetOrdonne", "wapiti");
		sRedis.zadd("unSetOrdonne", "dromadaire");
		final SortedSet<String> resultat = sRedis.zrange("unSetOrdonne");
		// With equal scores the order is by bytes, so capitals come first: Camembert, Tomato,
		// Youpala, dromadaire, ficelle picarde, wapiti.
		assertTrue(resultat.first().equals("Camembert"));
		assertTrue(resultat.last().equals("wapiti"));
	}
	
	@Test
	public void testZrangeFromTo() {
		sRedis.del("unSetOrdonne");
		sRedis.zadd("unSetOrdonne", "Youpala");
		sRedis.zadd("unSetOrdonne", "Tomato");
		sRedis.zadd("unSetOrdonne", "Camembert");
		sRedis.zadd("unSetOrdonne", "wapiti");
		// All scores are equal, so the server orders members by their bytes: capitals first.
		final SortedSet<String> resultat = sRedis.zrange("unSetOrdonne", 0, 1);
		// Indices 0 and 1 are both included, which gives the first two members.
		assertThat(resultat, hasItems("Camembert", "Tomato"));
		assertEquals(2, resultat.size());
	}

	@Test
	public void testExecScript() throws IOException {
		// The file is removed when the JVM exits.
		final File script = File.createTempFile("script", ".redis");
		script.deleteOnExit();
		// Commands are separated by CRLF, and each quoted value holds a space, so "GOTO 10" must
		// come back as one value without its quotes.
		Files.write(script.toPath(), new StringBuilder("HSET unHash 10 \"PRINT\"\r\n")
				.append("HSET unHash 20 \"GOTO 10\"\r\nPING\r\n").toString().getBytes());
		sRedis.execScript(script.getPath());
		final Map<String, String> resultat = sRedis.hgetall("unHash");
		assertEquals("PRINT", resultat.get("10"));
		assertEquals("GOTO 10", resultat.get("20"));
	}

	@Test
	public void testRpushOnUnknownList() {
		// Teardown deleted the list, so this push creates it.
		assertTrue(sRedis.rpush("uneListeOrdonnee", "Element 1"));
	}
	
	@Test
	public void testLrangeOnNonEmptyList() {
		sRedis.del("uneListeOrdonnee");
		sRedis.rpush("uneListeOrdonnee", "Youpala");
		sRedis.rpush("uneListeOrdonnee", "Tomato");
		sRedis.rpush("uneListeOrdonnee", "Camembert");
		sRedis.rpush("uneListeOrdonnee", "ficelle picarde");
		sRedis.rpush("uneListeOrdonnee", "wapiti");
		sRedis.rpush("uneListeOrdonnee", "dromadaire");
		// A list keeps push order, so Youpala is at index 0 and dromadaire is last.
		final ArrayList<String> resultat = sRedis.lrange("uneListeOrdonnee");
		assertEquals(resultat.get(0), "Youpala");
		assertEquals(resultat.get(resultat.size()-1), "dromadaire");
	}
	
	@Test
	public void testTenthRpushAndMissingValues() {
		sRedis.del("uneListeOrdonnee");
		// The tenth push answers :10, a count that ends in 0.
		for (int i = 1; i <= 10; i++)
			assertTrue(sRedis.rpush("uneListeOrdonnee", "Element " + i));
		// A missing key reads back as an empty string, not null.
		sRedis.del("Test");
		assertEquals("", sRedis.get("Test"));
		sRedis.hset("unHash", "cle1", "pizza");
		// A missing field in an existing hash also gives an empty string.
		assertEquals("", sRedis.hget("unHash", "cle2"));
	}

	@After
	public void teardown() {
		// Each key used by any test is removed before the connection closes, so the next test
		// starts without old data.
		sRedis.del("Test");
		sRedis.del("unHash");
		sRedis.del("unSetSansDoublons");
		sRedis.del("unSetOrdonne");
		sRedis.del("uneListeOrdonnee");
		sRedis.closeConnection();
	}

}
