/*
 * Keeps vault entries in a properties file, each value AES-encrypted with one shared key that
 * lives in a password-protected PKCS12 keystore. init must run first: it loads or creates that
 * key, then reads every entry of the data file into memory. After that, exists, retrieve and
 * keyList read only the in-memory data, while store and remove change it and then rewrite the
 * whole data file through save. Each setting comes from the options map first and from Config
 * otherwise.
 */
package com.solralio.cegp.security.vault;

import com.solralio.cegp.security.Config;
import com.solralio.cegp.security.EncryptionUtil;
import com.solralio.cegp.security.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.jboss.security.vault.SecurityVault;
import org.jboss.security.vault.SecurityVaultException;

/**
 * A vault that keeps its entries AES-encrypted in a properties file, under a random shared key that it keeps in a
 * password-protected keystore file.
 */
public class SecurityVaultImpl implements SecurityVault {

    private static final String KEY_SIZE = "vault.keySize";
    private static final String KEYSTORE = "vault.keystore";
    private static final String KEYSTORE_PASSWORD = "vault.keystorePassword";
    private static final String DATA_FILE = "vault.dataFile";
    /**
     * Alias of the single secret-key entry in the keystore; init reads and writes only this entry.
     */
    private static final String KEY_ALIAS = "sharedkey";

    /**
     * Maps block plus separator plus name to the Base64 of the encrypted value, mirroring the data
     * file after init.
     */
    private final Properties data = new Properties();
    private EncryptionUtil encryption;
    private SecretKeySpec sharedKey;
    private File dataFile;
    private boolean initialized;

    /**
     * Loads the shared key from the keystore, or makes one and saves it there on the first init, then loads the
     * entries of the data file.
     * @param options settings that take the place of those of the same name in config.properties
     */
    @Override
    public void init(final Map<String, Object> options) throws SecurityVaultException {
        try {
            // The key size setting must parse as an int, or NumberFormatException ends init
            // wrapped in SecurityVaultException.
            encryption = new EncryptionUtil(Integer.parseInt(setting(options, KEY_SIZE)));
            final File keystoreFile = new File(setting(options, KEYSTORE));
            final char[] password = setting(options, KEYSTORE_PASSWORD).toCharArray();
            final KeyStore.PasswordProtection protection = new KeyStore.PasswordProtection(password);
            final KeyStore keystore = KeyStore.getInstance("PKCS12");
            SecretKey key;
            if (keystoreFile.exists()) {
                try (InputStream in = new FileInputStream(keystoreFile)) {
                    keystore.load(in, password);
                }
                // If the keystore has no entry under the alias, getEntry gives null and the cast
                // call fails, so init throws instead of making a new key.
                key = ((KeyStore.SecretKeyEntry) keystore.getEntry(KEY_ALIAS, protection)).getSecretKey();
            } else {
                // Loading from null starts an empty keystore that the new key is added to and then
                // saved, so later inits take the branch above.
                keystore.load(null, password);
                key = encryption.generateKey();
                keystore.setEntry(KEY_ALIAS, new KeyStore.SecretKeyEntry(key), protection);
                try (OutputStream out = new FileOutputStream(keystoreFile)) {
                    keystore.store(out, password);
                }
            }
            // Rewraps the raw key bytes under the EncryptionUtil.AES name, so a loaded key and a
            // freshly generated one reach encrypt and decrypt in the same form.
            sharedKey = new SecretKeySpec(key.getEncoded(), EncryptionUtil.AES);
            dataFile = new File(setting(options, DATA_FILE));
            // Clearing first makes a repeated init replace, not merge, the entries held from an
            // earlier data file.
            data.clear();
            if (dataFile.exists()) {
                try (InputStream in = new FileInputStream(dataFile)) {
                    data.load(in);
                }
            }
            // Set only after every step has succeeded; any exception above skips it.
            initialized = true;
        } catch (Exception ex) {
            throw new SecurityVaultException(ex);
        }
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The shared key never leaves the keystore: callers get an empty one.
     */
    @Override
    public byte[] handshake(final Map<String, Object> handshakeOptions) {
        return new byte[0];
    }

    @Override
    public Set<String> keyList() {
        return new TreeSet<>(data.stringPropertyNames());
    }

    @Override
    public boolean exists(final String vaultBlock, final String attributeName) {
        return data.containsKey(key(vaultBlock, attributeName));
    }

    @Override
    public void store(final String vaultBlock, final String attributeName, final char[] attributeValue,
            final byte[] sharedKey) throws SecurityVaultException {
        final byte[] encrypted;
        try {
            // Always encrypts with the key set by init, whatever array the caller passes; before
            // init, encryption is null and the failure comes back as SecurityVaultException.
            encrypted = encryption.encrypt(new String(attributeValue).getBytes(StandardCharsets.UTF_8), this.sharedKey);
        } catch (Exception ex) {
            throw new SecurityVaultException(ex);
        }
        // Overwrites any earlier value for the same block and name.
        data.setProperty(key(vaultBlock, attributeName), Base64.getEncoder().encodeToString(encrypted));
        save();
    }

    @Override
    public char[] retrieve(final String vaultBlock, final String attributeName, final byte[] sharedKey)
            throws SecurityVaultException {
        // Before init, or for an unknown key, this finds nothing and the method returns null
        // instead of throwing.
        final String encrypted = data.getProperty(key(vaultBlock, attributeName));
        if (encrypted == null) {
            return null;
        }
        try {
            final byte[] decrypted = encryption.decrypt(Base64.getDecoder().decode(encrypted), this.sharedKey);
            // A fixed UTF-8 decoding matches store, so text with non-ASCII characters such as é
            // round-trips on any platform.
            return new String(decrypted, StandardCharsets.UTF_8).toCharArray();
        } catch (Exception ex) {
            throw new SecurityVaultException(ex);
        }
    }

    @Override
    public boolean remove(final String vaultBlock, final String attributeName, final byte[] sharedKey)
            throws SecurityVaultException {
        // An absent entry returns false without rewriting the file.
        if (data.remove(key(vaultBlock, attributeName)) == null) {
            return false;
        }
        save();
        return true;
    }

    private void save() throws SecurityVaultException {
        // Rewrites the whole file from the in-memory data each time, creating it if init found
        // none.
        try (OutputStream out = new FileOutputStream(dataFile)) {
            data.store(out, null);
        } catch (Exception ex) {
            throw new SecurityVaultException(ex);
        }
    }

    /**
     * Does no checking: string concatenation turns a null block or name into the text null.
     */
    private static String key(final String vaultBlock, final String attributeName) {
        return vaultBlock + StringUtil.PROPERTY_DEFAULT_SEPARATOR + attributeName;
    }

    /**
     * An option wins and is turned into text with toString, so an Integer keySize of 256 gives
     * 256; a null options map throws.
     */
    private static String setting(final Map<String, Object> options, final String name) {
        final Object value = options.get(name);
        return value == null ? Config.INSTANCE.get(name) : value.toString();
    }
}
