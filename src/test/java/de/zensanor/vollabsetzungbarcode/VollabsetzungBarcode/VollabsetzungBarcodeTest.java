/*
 * Runs each of three barcode programs through its main method, captures what it prints, and checks
 * the four lines against fixed expectations; all three tests share the one helper.
 */
package de.zensanor.vollabsetzungbarcode.VollabsetzungBarcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Startet jedes Programm über seine main-Methode und prüft, was es ausgibt.
 */
class VollabsetzungBarcodeTest {

	@Test
	void mitRSA() {
		pruefeAusgabe(() -> VollabsetzungBarcodeMitRSA.main(new String[0]));
	}

	@Test
	void mitSignatur() {
		pruefeAusgabe(() -> VollabsetzungBarcodeMitSignatur.main(new String[0]));
	}

	@Test
	void mitFiveRXKeystore() {
		pruefeAusgabe(() -> VollabsetzungBarcodeMitFiveRXKeystore.main(new String[0]));
	}

	/**
	 * Erwartet die Beispiel-ID, den Barcode mit 344 Zeichen Base64 (2048-Bit-RSA-Block), die
	 * gelesene ID und "Signatur OK".
	 */
	private static void pruefeAusgabe(Runnable programm) {
		PrintStream original = System.out;
		ByteArrayOutputStream puffer = new ByteArrayOutputStream();
		// Autoflush sends each println straight into the buffer.
		System.setOut(new PrintStream(puffer, true, StandardCharsets.UTF_8));
		try {
			programm.run();
		} finally {
			// Restoring in finally keeps later output visible even if the program throws.
			System.setOut(original);
		}
		List<String> zeilen = puffer.toString(StandardCharsets.UTF_8).lines().toList();
		// On failure, the message shows every captured line.
		assertEquals(4, zeilen.size(), String.join("\n", zeilen));
		assertEquals("Beispiel eRezept-ID: 160.000.000.000.000.57", zeilen.get(0));
		// 342 Base64 characters plus "==" make 344, which decode to 344/4*3-2 = 256 bytes, one
		// 2048-bit block.
		assertTrue(zeilen.get(1).matches("Inhalt des Barcodes: VA:160\\.000\\.000\\.000\\.000\\.57:[A-Za-z0-9+/]{342}=="),
				zeilen.get(1));
		assertEquals("gelesene eRezept-ID: 160.000.000.000.000.57", zeilen.get(2));
		assertEquals("Signatur OK", zeilen.get(3));
	}
}
