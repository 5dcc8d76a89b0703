/*
 * Tests VaultCtrl through named and default vaults, each pointed by options at its own keystore
 * and data file in a temporary folder so tests do not read each other's files. Settings the
 * options leave out, such as key size and keystore password, come from Config. Several tests
 * re-run init with the same files to show that entries and keys persist on disk.
 */
package com.solralio.cegp.security.vault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.solralio.cegp.security.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VaultCtrlTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Sets only the two file paths; a prefix of store gives store.keystore and store.dat under the
     * folder root.
     */
    private Map<String, Object> options(final String prefix) {
        final Map<String, Object> options = new HashMap<>();
        options.put("vault.keystore", new File(folder.getRoot(), prefix + ".keystore").getPath());
        options.put("vault.dataFile", new File(folder.getRoot(), prefix + ".dat").getPath());
        return options;
    }

    @Test
    public void initUsesConfigUnlessOptionsAreGiven() throws Exception {
        final VaultName name = VaultName.with("init");
        // Expects this name to start uninitialized, so no other test may use init as a vault name.
        assertFalse(VaultCtrl.isInitialized(name));
        VaultCtrl.init(name, options("init"));
        assertTrue(VaultCtrl.isInitialized(name));
        // The file did not exist, so this first init made a key and saved the keystore.
        assertTrue(new File(folder.getRoot(), "init.keystore").exists());

        // Deletes the keystore at the Config path, outside the temporary folder, so the
        // no-argument init must create it again from the Config settings.
        final File keystore = new File(Config.INSTANCE.get("vault.keystore"));
        keystore.delete();
        VaultCtrl.init();
        assertTrue(VaultCtrl.isInitialized());
        assertTrue(keystore.exists());
    }

    @Test
    public void storeRetrievesAndOverwrites() throws Exception {
        // Init with options but no name sets up the default vault used by the unnamed calls below.
        VaultCtrl.init(options("store"));
        VaultCtrl.store("App1::PromoCode", "first".toCharArray());
        assertEquals("first", VaultCtrl.retrieve("App1::PromoCode"));
        // The split form writes the same entry as the joined form and overwrites it, and é checks
        // that non-ASCII text survives.
        VaultCtrl.store("App1", "PromoCode", "sécond".toCharArray());
        assertArrayEquals("sécond".toCharArray(), VaultCtrl.retrieve("App1", "PromoCode"));
        // A missing entry gives null in both forms rather than an exception.
        assertNull(VaultCtrl.retrieve("App2", "PromoCode"));
        assertNull(VaultCtrl.retrieve("App2::PromoCode"));
    }

    @Test
    public void existsAndRemove() throws Exception {
        VaultCtrl.init(options("remove"));
        VaultCtrl.store("App1::Code", "x".toCharArray());
        assertTrue(VaultCtrl.exists("App1::Code"));
        // Both the block and the name must match for an entry to exist.
        assertFalse(VaultCtrl.exists("App2", "Code"));
        assertFalse(VaultCtrl.exists("App1", "Other"));
        assertTrue(VaultCtrl.remove("App1::Code"));
        assertFalse(VaultCtrl.exists("App1", "Code"));
        // The second remove finds nothing and reports false.
        assertFalse(VaultCtrl.remove("App1", "Code"));
    }

    @Test
    public void keysAreSorted() throws Exception {
        VaultCtrl.init(options("keys"));
        VaultCtrl.store("b::x", "1".toCharArray());
        VaultCtrl.store("a::y", "2".toCharArray());
        VaultCtrl.store("a::x", "3".toCharArray());
        // Entries stored as b, a, a are expected back in sorted order.
        assertEquals(Arrays.asList("a::x", "a::y", "b::x"), Arrays.asList(VaultCtrl.getVaultDataKeys().toArray()));
    }

    @Test
    public void entriesOutliveTheVaultThatStoredThem() throws Exception {
        VaultCtrl.init(VaultName.with("before"), options("kept"));
        VaultCtrl.store(VaultName.with("before"), "App::Secret", "plain-value".toCharArray());

        final VaultName after = VaultName.with("after");
        // The after vault uses the same files as before, so it loads the saved key and can decrypt
        // what the other vault wrote.
        VaultCtrl.init(after, options("kept"));
        assertEquals("plain-value", VaultCtrl.retrieve(after, "App::Secret"));
        final String file = new String(Files.readAllBytes(new File(folder.getRoot(), "kept.dat").toPath()));
        // The data file holds the key name but not the plaintext value, since only ciphertext is
        // written.
        assertTrue(file.contains("App"));
        assertFalse(file.contains("plain-value"));

        assertTrue(VaultCtrl.remove(after, "App::Secret"));
        // Re-running init reloads the data file, so before sees the removal that after saved.
        VaultCtrl.init(VaultName.with("before"), options("kept"));
        assertFalse(VaultCtrl.exists(VaultName.with("before"), "App::Secret"));
    }

    @Test
    public void namedVaultsStayApart() throws Exception {
        // Asking the factory twice for the same name gives one instance.
        assertSame(VaultFactory.INSTANCE.get(VaultName.with("one")), VaultFactory.INSTANCE.get(VaultName.with("one")));
        final VaultName one = VaultName.with("one");
        final VaultName two = VaultName.with("two");
        VaultCtrl.init(one, options("one"));
        VaultCtrl.init(two, options("two"));
        VaultCtrl.store(one, "App", "Secret", "1".toCharArray());
        assertTrue(VaultCtrl.exists(one, "App", "Secret"));
        // Separate files keep vault two empty even after vault one stored an entry.
        assertFalse(VaultCtrl.exists(two, "App::Secret"));
        assertTrue(VaultCtrl.getVaultDataKeys(two).isEmpty());
    }

    @Test
    public void malformedKeysAreRefused() throws Exception {
        VaultCtrl.init(options("malformed"));
        // A key without the separator, a null key and an empty key are each refused with a message
        // naming vaultKey.
        for (final String key : new String[] {"NoSeparator", null, ""}) {
            final IllegalArgumentException ex = assertThrows(IllegalArgumentException.class,
                    () -> VaultCtrl.store(key, "x".toCharArray()));
            assertTrue(ex.getMessage().contains("vaultKey"));
        }
        // None of the refused calls left an entry behind.
        assertTrue(VaultCtrl.getVaultDataKeys().isEmpty());
    }
}
