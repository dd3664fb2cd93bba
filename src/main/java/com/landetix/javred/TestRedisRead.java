/*
 * Reads recipe data from Redis and shows it in a Swing window. main connects the shared static
 * client and prints three things: the hash casio:wumpus ordered by numeric field, the set recettes
 * and the list Ktipiti. It then loads one recipe and builds the window on the event thread.
 * redisChargeRecette fills the fields recetteListe and icone, and construireIHM reads them,
 * calling redisChargeRecette again whenever the combo box selection changes. The TestRedisRead
 * instance only holds this data, while the window shown is a separate JFrame.
 */
package com.landetix.javred;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.codec.binary.Base64;

public class TestRedisRead extends JFrame {

	private static final long serialVersionUID = 1L;

	ImageIcon image = null;
	
	/**
	 * Ingredient lines of the current recipe, without the image element that ends the list.
	 */
	ArrayList<String> recetteListe = new ArrayList<String>();
	
	/**
	 * Recipe names from the set recettes, used to fill the combo box.
	 */
	Set<String> recettes;
	String premiereRecette = "";
	
	/**
	 * Image of the current recipe, replaced on each redisChargeRecette call.
	 */
	ImageIcon icone = new ImageIcon();

	/**
	 * One client shared by main, redisChargeRecette and the close button; it has no connection
	 * until main calls initConnection.
	 */
	static final SimpleRedis sRedis = new SimpleRedis();

	/**
	 * Classe interne qui hérite d'un TextArea et surcharge la méthode repaint.
	 */
	class RecetteArea extends TextArea {

		private static final long serialVersionUID = -7062610543664662894L;
		ArrayList<String> liste = new ArrayList<String>();

		public RecetteArea(int rows, int columns) {
			super(rows, columns);
		}

		public RecetteArea(int rows, int columns, ArrayList<String> recette) {
			super(rows, columns);
			this.liste.addAll(recette);
		}

		/**
		 * Rebuilds the whole text from liste, one element per line, so the area shows the current
		 * list and not text typed into it.
		 */
		@Override
		public void repaint() {
			super.repaint();
			this.setText("");
			Iterator<String> iterator = liste.iterator();
			while (iterator.hasNext()) {
				String element = iterator.next();
				this.setText(this.getText() + element + "\n");
			}
		}

		/**
		 * Copies lst rather than keeping it, then redraws.
		 */
		public void repaint(ArrayList<String> lst) {
			this.liste.clear();
			this.liste.addAll(lst);
			this.repaint();
		}
	}

	public static void main(String[] args) {

		TestRedisRead instance = new TestRedisRead();

		sRedis.initConnection("redis.example", 9003);

		final HashMap<String, String> listing = sRedis
				.hgetall("casio:wumpus");
		// Keys are parsed as integers so the TreeMap orders lines numerically, 10 after 9 and not
		// after 1 as text would. Keys with the same number, such as 1 and 01, merge to an empty
		// string, and a non-numeric key throws NumberFormatException.
		TreeMap<Integer, String> liste = listing
				.entrySet()
				.stream()
				.collect(
						Collectors.toMap(e -> Integer.parseInt(e.getKey()),
								e -> e.getValue(), (a, b) -> "",
								TreeMap::new));

		// Print to console
		Iterator<Integer> iterator = liste.keySet().iterator();
		while (iterator.hasNext()) {
			Integer numLigne = iterator.next();
			System.out.println(numLigne + "\t" + liste.get(numLigne));
		}

		System.out.println("Lecture d'un Set");
		final Set<String> listeRecettes = sRedis.smembers("recettes");
		Iterator<String> iterator1 = listeRecettes.iterator();
		while (iterator1.hasNext()) {
			String recette = iterator1.next();
			System.out.println(recette);
		}
		System.out.println("Lecture d'une Liste");
		final ArrayList<String> listeIngredients = sRedis.lrange("Ktipiti");
		Iterator<String> iterator2 = listeIngredients.iterator();
		while (iterator2.hasNext()) {
			String ingredient = iterator2.next();
			System.out.println(ingredient);
		}

		instance.recettes = listeRecettes;
		// HashSet order is unspecified, so which recipe shows first is not fixed; an empty set
		// makes next() throw NoSuchElementException.
		instance.premiereRecette = instance.recettes.iterator().next();

		// Runs before the window is built so construireIHM finds recetteListe and icone already
		// filled.
		redisChargeRecette(instance, instance.premiereRecette);

		// Swing components are created on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				construireIHM(instance);
			}
		});
	}

	/**
	 * The loop leaves ingredient holding the last element, the Base64 image that TestRedisWrite
	 * pushes last, and remove drops it from the text lines. Ktipiti, for example, has six text
	 * lines plus the image, so six lines remain. An empty list makes the index -1 and remove
	 * throws IndexOutOfBoundsException.
	 */
	public static void redisChargeRecette(TestRedisRead frame,
			String recette) {
		final List<String> ingredients = sRedis.lrange(recette);
		String ingredient = "";
		frame.recetteListe.clear();
		Iterator<String> iterator = ingredients.iterator();
		while (iterator.hasNext()) {
			ingredient = iterator.next();
			frame.recetteListe.add(ingredient);
		}
		frame.recetteListe.remove(frame.recetteListe.size() - 1);
		// decodeBase64 turns the text back into the image file's bytes, which ImageIcon reads as a
		// picture.
		frame.icone = new ImageIcon(Base64.decodeBase64(ingredient));
	}

	/**
	 * Stacks the steps title, text area and image vertically in the centre, with the recipe combo
	 * box and close button in a side panel to the east.
	 */
	public static void construireIHM(TestRedisRead instance) {
		final JFrame frame = new JFrame("Recette : ");
		JLabel labelEtapes;
		final JLabel labelImage = new JLabel();
		JPanel contentPane = new JPanel();
		JPanel optionPane = new JPanel();
		optionPane.setLayout(new BorderLayout());
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
		frame.setLayout(new BorderLayout());

		// Les Etapes
		labelEtapes = new JLabel("<html><h3>Les Etapes</h3></html>");
		labelEtapes.setHorizontalAlignment(SwingConstants.CENTER);
		labelEtapes.setAlignmentX(JFrame.CENTER_ALIGNMENT);

		contentPane.add(labelEtapes);

		JSeparator separateur1 = new JSeparator(SwingConstants.HORIZONTAL);
		contentPane.add(separateur1);

		// zone de texte
		final RecetteArea zoneTexte = instance.new RecetteArea(10, 14,
				instance.recetteListe);
		// Fills the area from the list copied when it was constructed.
		zoneTexte.repaint();

		JComboBox<String> comboRecettes = new JComboBox<String>();
		Iterator<String> iterator = instance.recettes.iterator();
		while (iterator.hasNext()) {
			String recette = iterator.next();
			comboRecettes.addItem(recette);
		}
		// The listener is added after the items, so the selection made by the first addItem
		// triggers no reload. Each later choice reloads the recipe from Redis on the event thread
		// and refreshes the text and image.
		comboRecettes.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				redisChargeRecette(instance, (String) comboRecettes
						.getSelectedItem());
				zoneTexte.repaint(instance.recetteListe);
				labelImage.setIcon(new ImageIcon());
				labelImage.setIcon(instance.icone);
				labelImage.repaint();
			}
		});
		optionPane.add(comboRecettes, BorderLayout.NORTH);

		contentPane.add(zoneTexte);

		optionPane.add(new JSeparator(SwingConstants.VERTICAL), BorderLayout.WEST);

		JSeparator separateur2 = new JSeparator(SwingConstants.HORIZONTAL);
		contentPane.add(separateur2);

		labelImage.setIcon(instance.icone);
		labelImage.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		labelImage.setHorizontalAlignment(SwingConstants.CENTER);
		contentPane.add(labelImage);

		// bouton fermer l'application
		JButton boutonFermer = new JButton("Fermer");
		// Closes the shared Redis connection as well as the window.
		boutonFermer.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				sRedis.closeConnection();
				frame.setVisible(false);
				frame.dispose();
			}
		});
		optionPane.add(boutonFermer, BorderLayout.SOUTH);

		frame.add(contentPane, BorderLayout.CENTER);
		frame.add(optionPane, BorderLayout.EAST);
		frame.setVisible(true);
		// pack reads preferred sizes, so a size set just before it still takes effect on the side
		// panel.
		optionPane.setPreferredSize(new Dimension(100, 550));
		frame.pack();
	}
}
