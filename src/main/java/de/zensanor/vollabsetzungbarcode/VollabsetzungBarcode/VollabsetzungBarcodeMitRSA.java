/*
 * Builds and checks a barcode for one fixed eRezept ID using a 2048-bit RSA key pair that exists
 * only in memory for this run. The private key encrypts the UTF-8 bytes of the ID, and the Base64
 * result follows "VA:" and the ID in a colon-separated string. That string is split again, the
 * Base64 part is decrypted with the public key, and the result is compared with the ID read from
 * the barcode.
 */
package de.zensanor.vollabsetzungbarcode.VollabsetzungBarcode;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Base64;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class VollabsetzungBarcodeMitRSA {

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
		// A 2048-bit modulus gives 256 bytes of ciphertext, which Base64 turns into 344 characters
		// (86 groups of 4). PKCS1 padding allows at most 245 plaintext bytes, far more than the
		// 22-byte ID.
		bcRSAKeyPairGen.initialize(2048, secureRandomSHA1);
        KeyPair rsaKeyPair = bcRSAKeyPairGen.generateKeyPair();
        
		// Die eRezept-ID des Testrezeptes festlegen
		String eRezeptID = "160.000.000.000.000.57";
		System.out.println("Beispiel eRezept-ID: " + eRezeptID);
		
		// Die eRezept-ID verschlüsseln mit RSA/ECB/PKCS1Padding mit dem Private Key
	    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
	    cipher.init(Cipher.ENCRYPT_MODE, rsaKeyPair.getPrivate());

	    // Den verschlüsselten Text generieren
	    byte[] eRezeptIDBytes = eRezeptID.getBytes("UTF-8");				
	    byte[] encrypted = cipher.doFinal(eRezeptIDBytes);
	    
	    // Mit Base64 kodieren
	    byte[] base64Signatur = Base64.getEncoder().encode(encrypted);	    
		
	    // Barcodestring bilden
		String barcodeInhalt = "VA:" + eRezeptID + ":" + new String(base64Signatur, "UTF-8");
		System.out.println("Inhalt des Barcodes: " + barcodeInhalt);
		
		// Signatur prüfen - erst den Barcodestring aufdröseln:
		String[] komponenten = barcodeInhalt.split(":");
		// The ID contains no colon and Base64 has none either, so index 1 is the ID and index 2 is
		// the encrypted value.
		String eRezeptIDGelesen = komponenten[1];
		String signaturBase64 = komponenten[2];
		System.out.println("gelesene eRezept-ID: " + eRezeptIDGelesen);
		    
		// Den Text mit RSA und dem Public Key entschlüsseln
	    Cipher dcipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
	    dcipher.init(Cipher.DECRYPT_MODE, rsaKeyPair.getPublic());
	    byte[] verschluesselteERezeptID = Base64.getDecoder().decode(signaturBase64);
	    // A padding failure throws into the catch block, so only a successful decrypt reaches the
	    // comparison below.
	    byte[] decodierteERezeptID = dcipher.doFinal(verschluesselteERezeptID);
		
	    // Vergleich zu der Original-ID
	    if (eRezeptIDGelesen.equals(new String(decodierteERezeptID, "UTF-8"))) {
			System.out.println("Signatur OK");
		} else {
			System.out.println("Signatur fehlerhaft");
		}		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
