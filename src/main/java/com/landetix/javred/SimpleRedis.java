/*
 * Wraps a Telnet connection to a Redis server and sends each command as an inline text line with
 * quoted, escaped arguments. Writing methods go through ack, which turns the first integer or +OK
 * reply line into a boolean. Reading methods append PING and go through one of the two
 * readAndParse overloads, which collect the bulk-string lines of the reply. Every method uses the
 * single telnet field, so initConnection must run before any command. Errors in initConnection,
 * ack and readAndParse print a stack trace and end the process with status 1.
 */
package com.landetix.javred;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.apache.commons.net.telnet.TelnetClient;

public class SimpleRedis {

	/**
	 * Null until initConnection runs; the no-argument constructor leaves it unset.
	 */
	TelnetClient telnet;

	/**
	 * Matches any reply text containing +OK, with Pattern.quote keeping the plus sign literal. ack
	 * applies it only after line breaks become #, since a dot does not match a line break by
	 * default.
	 */
	private String REPLY_SIMPLE_OK = new StringBuilder(".*")
			.append(Pattern.quote("+OK")).append(".*").toString();

	/**
	 * Matches any reply text holding a colon followed by digits, which is how integer replies such
	 * as :1 look.
	 */
	private String REPLY_RESP_INT = ".*:[0-9]+.*";

	public SimpleRedis() {
	}

	public SimpleRedis(String host, int port) {
		initConnection(host, port);
	}

	/**
	 * Echappe les caracteres speciaux d'un argument place entre guillemets
	 * dans une commande inline.
	 */
	private static String echapper(String texte) {
		if (texte == null)
			return null;
		// Backslashes are doubled first, so the backslashes added for quotes and line breaks are
		// not doubled again; for example a"b becomes a\"b, and a line break becomes the two
		// characters \n.
		return texte.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\r", "\\r").replace("\n", "\\n");
	}

	/**
	 * A failed connect prints the stack trace and ends the process instead of returning to the
	 * caller.
	 */
	public void initConnection(String host, int port) {
		this.telnet = new TelnetClient();
		try {
			telnet.connect(host, port);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * SET answers +OK, matched by REPLY_SIMPLE_OK, so true means the server stored the value.
	 */
	public boolean set(String nomCle, String valeur) {
		String commande = new StringBuilder("SET \"").append(echapper(nomCle))
				.append("\" \"").append(echapper(valeur)).append("\"\r\n").toString();
		return ack(commande, REPLY_SIMPLE_OK);
	}

	/**
	 * A missing key passes nothing and a stored empty value passes an empty line, so both come
	 * back as "".
	 */
	public String get(String cle) {
		StringBuilder resultat = new StringBuilder();
		String commande = new StringBuilder("GET \"").append(echapper(cle))
				.append("\"\r\nPING\r\n").toString();
		this.readAndParse(commande, valeur -> resultat.append(valeur));
		return resultat.toString();
	}

	/**
	 * DEL replies with the number of keys removed, so deleting a key that does not exist gives :0
	 * and returns false.
	 */
	public boolean del(final String nomCle) {
		String commande = new StringBuilder("DEL \"").append(echapper(nomCle))
				.append("\"\r\n").toString();
		return this.ack(commande, REPLY_RESP_INT);
	}

	/**
	 * HSET replies with the number of new fields, so overwriting an existing field returns false
	 * even though the value changed.
	 */
	public boolean hset(String nomHash, String cle, String valeur) {
		String commande = new StringBuilder("HSET \"").append(echapper(nomHash))
				.append("\" \"").append(echapper(cle)).append("\" \"").append(echapper(valeur))
				.append("\"\r\n").toString();
		return ack(commande, REPLY_RESP_INT);
	}

	public String hget(String nomHash, String cle) {
		StringBuilder resultat = new StringBuilder();
		String commande = new StringBuilder("HGET \"").append(echapper(nomHash))
				.append("\" \"").append(echapper(cle)).append("\"\r\nPING\r\n")
				.toString();
		this.readAndParse(commande, valeur -> resultat.append(valeur));
		return resultat.toString();
	}

	/**
	 * Fields and values arrive alternately and the BiConsumer overload pairs them; for example
	 * lines *4, $1, 1, $3, abc, $1, 2, $3, def, +PONG give {1=abc, 2=def}.
	 */
	public HashMap<String, String> hgetall(String nomMap) {
		HashMap<String, String> resultat = new HashMap<String, String>();
		final String commande = new StringBuilder("HGETALL \"").append(echapper(nomMap))
				.append("\"\r\nPING\r\n").toString();
		this.readAndParse(commande, (cle, valeur) -> resultat.put(cle, valeur));
		return resultat;
	}

	/**
	 * Members land in a HashSet, so the order the server sent them in is not kept.
	 */
	public Set<String> smembers(String nomSet) {
		Set<String> resultat = new HashSet<String>();
		final String commande = new StringBuilder("SMEMBERS \"").append(echapper(nomSet))
				.append("\"\r\nPING\r\n").toString();
		this.readAndParse(commande, valeur -> resultat.add(valeur));
		return resultat;
	}

	/**
	 * True only when the member was new; adding one already present gives :0 and false.
	 */
	public boolean sadd(String nomSet, String membre) {
		String commande = new StringBuilder("SADD \"").append(echapper(nomSet))
				.append("\" \"").append(echapper(membre)).append("\"\r\n").toString();
		return ack(commande, REPLY_RESP_INT);

	}

	/**
	 * RPUSH replies with the list length after the push, at least 1, so a push the server accepts
	 * returns true.
	 */
	public boolean rpush(String nomList, String membre) {
		String commande = new StringBuilder("RPUSH \"").append(echapper(nomList))
				.append("\" \"").append(echapper(membre)).append("\"\r\n").toString();
		return this.ack(commande, REPLY_RESP_INT);
	}

	/**
	 * Indexes 0 and -1 ask for the whole list, and the ArrayList keeps the server's order.
	 */
	public ArrayList<String> lrange(String nomList) {
		final ArrayList<String> resultat = new ArrayList<String>();
		String commande = new StringBuilder("LRANGE \"").append(echapper(nomList))
				.append("\" 0 -1 \r\nPING\r\n").toString();
		this.readAndParse(commande, valeur -> resultat.add(valeur));
		return resultat;
	}

	/**
	 * Every member gets the same score 1, so the server orders the set by member bytes alone.
	 */
	public boolean zadd(String nomSet, String membre) {
		String commande = new StringBuilder("ZADD \"").append(echapper(nomSet))
				.append("\" 1 \"").append(echapper(membre)).append("\"\r\n").toString();
		return this.ack(commande, REPLY_RESP_INT);
	}

	/**
	 * The TreeSet re-sorts the members by String natural order rather than keeping the order the
	 * server sent.
	 */
	public SortedSet<String> zrange(String nomSet) {
		final SortedSet<String> resultat = new TreeSet<String>();
		String commande = new StringBuilder("ZRANGE \"").append(echapper(nomSet))
				.append("\" 0 -1 \r\nPING\r\n").toString();
		this.readAndParse(commande, valeur -> resultat.add(valeur));
		return resultat;
	}

	/**
	 * from and to are inclusive positions, negatives counting from the end; 0 and 2 ask for the
	 * first three members before the TreeSet sorts them.
	 */
	public SortedSet<String> zrange(String nomSet, int from, int to) {
		final SortedSet<String> resultat = new TreeSet<String>();
		String commande = new StringBuilder("ZRANGE \"").append(echapper(nomSet))
				.append("\" ").append(from).append(" ").append(to)
				.append(" \r\nPING\r\n").toString();
		this.readAndParse(commande, valeur -> resultat.add(valeur));
		return resultat;
	}

	/**
	 * The line after the first $ header becomes the key and the line after the next header the
	 * value; then the pair is passed on and the key reset. Other lines, such as the *count header
	 * and +PONG, are skipped, and ++i steps over each content line so it is never read as a
	 * header.
	 */
	public void readAndParse(final String commande,
			final BiConsumer<String, String> action) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(20000);
		String buffer;
		try {
			// PING follows every read command, so the server's +PONG comes after the real reply,
			// and the predicate handed to IOUtil.readWrite looks for it.
			IOUtil.readWrite(telnet.getInputStream(), telnet.getOutputStream(),
					new ByteArrayInputStream(commande.getBytes()), baos,
					reponse -> reponse.contains("+PONG"));
			buffer = baos.toString();
			String[] lignes = buffer.split("\r\n");
			int valeurLongueur;
			String cle = null;
			String valeur = null;
			for (int i = 0; i < lignes.length; i++) {
				if (lignes[i].startsWith("$")) {
					valeurLongueur = Integer.parseInt(lignes[i].substring(1));
					if (cle == null)
						cle = lignes[i + 1];
					else {
						valeur = lignes[i + 1];
						action.accept(cle, valeur);
						cle = null;
					}
					++i;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Same scan as above, but each bulk value is passed on alone. A nil bulk ($-1, a missing key
	 * or field) has no value line and passes nothing.
	 */
	public void readAndParse(final String commande,
			final Consumer<String> action) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(20000);
		String buffer;
		try {
			IOUtil.readWrite(telnet.getInputStream(), telnet.getOutputStream(),
					new ByteArrayInputStream(commande.getBytes()), baos,
					reponse -> reponse.contains("+PONG"));
			buffer = baos.toString();
			String[] lignes = buffer.split("\r\n");
			int valeurLongueur;
			String valeur = null;
			for (int i = 0; i < lignes.length; i++) {
				if (lignes[i].startsWith("$")) {
					valeurLongueur = Integer.parseInt(lignes[i].substring(1));
					if (valeurLongueur < 0)
						continue;
					valeur = lignes[i + 1];
					action.accept(valeur);
					++i;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * The first line starting with : decides from its whole number, :0 giving false and any other
	 * count true, otherwise a +OK line gives true. Any other reply gives false.
	 */
	public boolean ack(final String commande, final String regexp) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(20000);
		String buffer;
		try {
			// Turning each CRLF into # lets the single-line patterns match a reply that spans
			// several lines.
			IOUtil.readWrite(telnet.getInputStream(), telnet.getOutputStream(),
					new ByteArrayInputStream(commande.getBytes()), baos,
					reponse -> reponse.replaceAll("\r\n", "#").matches(regexp));
			buffer = baos.toString();
			String[] lignes = buffer.split("\r\n");
			for (int i = 0; i < lignes.length; i++) {
				if(lignes[i].startsWith(":"))
					return Integer.parseInt(lignes[i].substring(1)) != 0;
				else 
					if (lignes[i].equals("+OK"))
						return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		return false;
	}
	
	/**
	 * The file's bytes go out unchanged as commands, and the predicate looks for +PONG, so the
	 * script must end with a PING. Replies are read as pairs of bulk strings, a line number then
	 * that line's text, put into listing ordered by number.
	 */
	public void execScript(String pathScript) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(20000);
		String buffer;
		TreeMap<Integer, String> listing = new TreeMap<Integer, String>();
		try {
			IOUtil.readWrite(telnet.getInputStream(), telnet.getOutputStream(),
					new FileInputStream(pathScript), baos,
					reponse -> reponse.contains("+PONG"));
			buffer = baos.toString();
			String[] lignes = buffer.split("\r\n");
			int numLigne = 0;
			String instructions = "";
			for (int i = 0; i < lignes.length; i++) {
				if (lignes[i].startsWith("$")) {
					final int valeurLongueur = Integer.parseInt(lignes[i].substring(1));
					// A number of 0 means no number is pending, so a line numbered 0 leaves the
					// next bulk string to be parsed as a number as well; a non-numeric one throws
					// NumberFormatException, which only-IOException handling does not catch.
					if (numLigne == 0)
						numLigne = Integer.parseInt(lignes[i + 1]);
					else {
						instructions = lignes[i + 1];
						listing.put(numLigne, instructions);
						numLigne = 0;
					}
					++i;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * A failed disconnect is only printed; unlike the other methods it does not end the process.
	 */
	public void closeConnection() {
		try {
			this.telnet.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
