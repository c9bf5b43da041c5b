import com.zalvaza.adfcore.encryption.DesEncryptor;

/**
 * Encrypts or decrypts one text with a pass phrase and prints the result.
 * Usage: java -cp adfcore-encryption/target/classes adfcore-encryption/example/DesEncryptorExample.java encrypt|decrypt PASS_PHRASE TEXT
 */
public class DesEncryptorExample {

	public static void main(String[] args) {
		DesEncryptor encryptor = new DesEncryptor(args[1]);
		System.out.println(args[0].equals("decrypt") ? encryptor.decryptString(args[2]) : encryptor.encryptString(args[2]));
	}
}
