/*
 * Signs a fixed eRezept ID with SHA256WithRSA using a 2048-bit RSA key pair generated for this
 * run, and puts "VA", the ID and the Base64 signature into a colon-separated barcode string. The
 * string is then split again and the signature is verified against the ID read back, using the
 * public key of the same pair. All steps run in order inside main, and any exception is caught and
 * printed.
 */
package de.zensanor.vollabsetzungbarcode.VollabsetzungBarcode;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.util.Base64;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class VollabsetzungBarcodeMitSignatur {

	/**
	 * Die main-Methode
	 */
	public static void main(String[] args) {
		try {
			// Den Bouncycastle-Provider hinzuladen
			Security.addProvider(new BouncyCastleProvider());
			
			// Keypair generieren mit 2048 bit
			KeyPairGenerator bcRSAKeyPairGen = KeyPairGenerator.getInstance("RSA", "BC");
			SecureRandom secureRandomSHA1 = SecureRandom.getInstance("SHA1PRNG");
			// The SHA1PRNG instance only seeds key generation; signing below gets its own
			// SecureRandom.
			bcRSAKeyPairGen.initialize(2048, secureRandomSHA1);
	        KeyPair rsaKeyPair = bcRSAKeyPairGen.generateKeyPair();
	        
			// Die eRezept-ID des Testrezeptes festlegen
			String eRezeptID = "160.000.000.000.000.57";
			System.out.println("Beispiel eRezept-ID: " + eRezeptID);

			// Den Zufallsgenerator initialisieren
			SecureRandom secureRandom = new SecureRandom();
			
			// Signatur erzeugen mit SHA256
			Signature signature = Signature.getInstance("SHA256WithRSA", "BC");
			// The "BC" provider lookup works only because of the registration at the start, and
			// initSign must precede update and sign.
			signature.initSign(rsaKeyPair.getPrivate(), secureRandom);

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
			// Splitting on ":" gives three parts, "VA", the ID and the signature, because neither
			// the dotted ID nor Base64 contains a colon.
			String eRezeptIDGelesen = komponenten[1];
			String signaturBase64 = komponenten[2];
			System.out.println("gelesene eRezept-ID: " + eRezeptIDGelesen);

			Signature signaturPruefen = Signature.getInstance("SHA256WithRSA", "BC");			
			signaturPruefen.initVerify(rsaKeyPair.getPublic());			
			byte[] eRezeptIDGelesenBytes = eRezeptIDGelesen.getBytes("UTF-8");
			signaturPruefen.update(eRezeptIDGelesenBytes);
			// Verification uses the ID taken from the barcode, so any change to it or to the
			// signature yields false.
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
}
