/*
 * Signs one fixed eRezept ID with an RSA key pair loaded from a PKCS12 resource, builds a barcode
 * string from it and then checks that string again. The constructor runs every step in order: it
 * loads the store, takes the private key and certificate under the alias "selfsigned", and signs
 * the UTF-8 bytes of the ID with SHA256WithRSA. It then joins "VA", the ID and the Base64
 * signature with colons, splits the string again and verifies the signature with the certificate's
 * public key. Any exception is caught and printed, so main never sees one.
 */
package de.zensanor.vollabsetzungbarcode.VollabsetzungBarcode;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Base64;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class VollabsetzungBarcodeMitFiveRXKeystore {

	public VollabsetzungBarcodeMitFiveRXKeystore() {
		try {
			// BouncyCastle Provider hinzuladen
			Security.addProvider(new BouncyCastleProvider());

			// Passwort für das Zertifikat aus der Datei
			String passwort = "123456";
			
			// Zertifikat als PKCS12 Datei einlesen
			InputStream stream = getClass().getResourceAsStream("./cert_and_key.p12");
			
			// The same password opens both the store and the key entry. If the resource is not
			// found, the stream is null and the store loads empty; the certificate is then null,
			// and getPublicKey throws into the catch block.
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (stream) {
				store.load(stream, passwort.toCharArray());
			}
			
			// Private Key und Zertifikat extrahieren
			PrivateKey privateKey = (PrivateKey) store.getKey("selfsigned", passwort.toCharArray());
			Certificate cert = store.getCertificate("selfsigned");
			PublicKey publicKey = cert.getPublicKey();
			
			// Die eRezept-ID des Testrezeptes festlegen
			String eRezeptID = "160.000.000.000.000.57";
			System.out.println("Beispiel eRezept-ID: " + eRezeptID);

			// Den Zufallsgenerator initialisieren
			SecureRandom secureRandom = new SecureRandom();
			
			// Signatur erzeugen mit SHA256
			Signature signature = Signature.getInstance("SHA256WithRSA", "BC");
			// The "BC" provider name only resolves because the provider was registered above, and
			// initSign must come before update and sign.
			signature.initSign(privateKey, secureRandom);

			// Signatur über die eRezept ID erzeugen
			byte[] eRezeptIDBytes = eRezeptID.getBytes("UTF-8");
			signature.update(eRezeptIDBytes);
			byte[] signatureBytes = signature.sign();

			// Base64 Enkodierung
			byte[] base64Signatur = Base64.getEncoder().encode(signatureBytes);

			// Barcodestring bilden
			String barcodeInhalt = "VA:" + eRezeptID + ":" + new String(base64Signatur, "UTF-8");
			System.out.println("Inhalt des Barcodes: " + barcodeInhalt);

			// Signatur prüfen - erst den Barcodestring aufdröseln:
			String[] komponenten = barcodeInhalt.split(":");
			// The ID holds only digits and dots, and Base64 never contains a colon, so split
			// yields exactly three parts: "VA", "160.000.000.000.000.57" and the signature.
			String eRezeptIDGelesen = komponenten[1];
			String signaturBase64 = komponenten[2];
			System.out.println("gelesene eRezept-ID: " + eRezeptIDGelesen);
			Signature signaturPruefen = Signature.getInstance("SHA256WithRSA", "BC");			
			signaturPruefen.initVerify(publicKey);			
			byte[] eRezeptIDGelesenBytes = eRezeptIDGelesen.getBytes("UTF-8");
			signaturPruefen.update(eRezeptIDGelesenBytes);
			// The check runs over the ID read from the barcode, not the original, so any change to
			// that ID or to the signature makes verify return false.
			boolean istOK = signaturPruefen.verify(Base64.getDecoder().decode(signaturBase64));	
			if (istOK) {			
				System.out.println("Signatur OK");
			} else {
				System.out.println("Signatur fehlerhaft");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Die main-Methode
	 */
	public static void main(String[] args) {
		new VollabsetzungBarcodeMitFiveRXKeystore();
	}
}
