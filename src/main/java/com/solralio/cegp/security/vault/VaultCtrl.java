/*
 * Offers static store, retrieve, remove, exists, status and key-listing calls over vaults obtained
 * from VaultFactory, which lazily creates one vault per VaultName. Every call resolves its vault
 * anew through the factory, so the default calls and the deprecated named calls reach separate
 * vault instances unless given DEF_NAME. Compound keys of the form block::attribute are split by
 * splitBlock before delegation, while the two-argument forms skip that check. The same sharedKey
 * array goes to every store, retrieve and remove; exists and the status calls take none, and
 * nothing here checks initialization before delegating.
 */
package com.solralio.cegp.security.vault;

import com.solralio.cegp.security.StringUtil;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.jboss.security.PicketBoxMessages;

/**
 * The main access point to vault data management.
 *
 */
public final class VaultCtrl {

    /**
     * The default vault name.
     */
    public static final VaultName DEF_NAME = VaultName.with("default");
    /**
     * Handed unchanged as the shared-key argument to every store, retrieve and remove call, so all
     * vault operations made through this class receive the same array instance.
     */
    private static final byte[] sharedKey = new byte[0];

    private VaultCtrl() {
        // static access only, not instantiable
    }

    /**
     * Init the code vault using default name and default configuration
     * @throws java.lang.Exception
     */
    public static void init() throws Exception {
        // Fetches, or on first use creates, the vault for DEF_NAME and supplies no options;
        // Collections.emptyMap is immutable, so the vault cannot add entries to it.
        VaultFactory.INSTANCE.get(DEF_NAME).init(Collections.emptyMap());
    }

    /**
     * Init the code vault using default configuration
     * @param name The name of the vault
     * @throws java.lang.Exception
     * @deprecated This method is deprecated use {@link #init()} instead
     */
    @Deprecated
    public static void init(VaultName name) throws Exception {
        // Same empty-options initialization, but for the vault keyed by name; a new name makes
        // VaultFactory create a distinct vault, so this does not touch DEF_NAME's vault.
        VaultFactory.INSTANCE.get(name).init(Collections.emptyMap());
    }

    /**
     * Init the vault with default name
     * @param options Configuration option
     * @throws java.lang.Exception
     */
    public static void init(Map<String, Object> options) throws Exception {
        // The caller's map goes straight to the default vault, neither copied nor validated here.
        VaultFactory.INSTANCE.get(DEF_NAME).init(options);
    }

    /**
     * Init the vault
     * @param name Reference to vault name
     * @param options Configuration option
     * @throws java.lang.Exception
     * @deprecated This method is deprecated use {@link #init(java.util.Map)} instead
     */
    @Deprecated
    public static void init(VaultName name, Map<String, Object> options) throws Exception {
        // Initializes the vault registered under name with the caller's options; each VaultName
        // maps to its own vault instance in the factory.
        VaultFactory.INSTANCE.get(name).init(options);
    }

    /**
     * This method handles secure Store operation to the default vault.  The term block is used to create a logical separation between different sets of data.
     * For example you can have a block named `App1`and another called `App2`,  the key `PromoCode` value can be stored for both
     * blocks without the name collision.  This would make the full name look something like `App1::PromoCode` or `App2::PromoCode`.  It uses a randomly chosen
     * shared key to encrypt the vault data based on block and key. If the combination of block and key  already exist in the vault, the existing value will be
     * overwritten. The shared key will be encrypted and stored in an encrypted keystore. This shared key can only be retrieved from it.
     * @param key the key combination for the vault, must be in the format: `vaultBlock::attributeName`.
     * @param attributeValue the value of the data to be stored.
     * @throws java.lang.Exception
     */
    public static void store(String key, char[] attributeValue) throws Exception {
        // splitBlock rejects a null, empty or separator-less key before any vault is touched;
        // `App1::PromoCode` yields block App1 and name PromoCode, and a third segment, as in
        // `a::b::c`, is dropped.
        String[] blockAndName = splitBlock(key);
        // The value array itself is passed, with no copy made here, together with the shared key;
        // the default vault is created by the factory if absent.
        VaultFactory.INSTANCE.get(DEF_NAME).store(blockAndName[0], blockAndName[1], attributeValue, sharedKey);
    }

    /**
     * This method handles secure Store operation to the vault.  The term block is used to create a logical separation between different sets of data.
     * For example you can have a block named `App1`and another called `App2`,  the key `PromoCode` value can be stored for both
     * blocks without the name collision.  This would make the full name look something like `App1::PromoCode` or `App2::PromoCode`.  It uses a randomly chosen
     * shared key to encrypt the vault data based on block and key. If the combination of block and key  already exist in the vault, the existing value will be
     * overwritten. The shared key will be encrypted and stored in an encrypted keystore. This shared key can only be retrieved from it.
     * @param vaultBlock the block of data in which this attribute will be saved.
     * @param attributeName the name of the parameter in the vault.
     * @param attributeValue the value of the data to be stored.
     * @throws java.lang.Exception
     */
    public static void store(String vaultBlock, String attributeName, char[] attributeValue) throws Exception {
        // Block and name reach the vault exactly as given: unlike the single-key form, no null,
        // empty or separator check runs here, so any validation is the vault's.
        VaultFactory.INSTANCE.get(DEF_NAME).store(vaultBlock, attributeName, attributeValue, sharedKey);
    }

    /**
     * This method handles secure Store operation to the provided vault.  The term block is used to create a logical separation between different sets of data.
     * For example you can have a block named `App1`and another called `App2`,  the key `PromoCode` value can be stored for both
     * blocks without the name collision.  This would make the full name look something like `App1::PromoCode` or `App2::PromoCode`.  It uses a randomly chosen
     * shared key to encrypt the vault data based on block and key. If the combination of block and key  already exist in the vault, the existing value will be
     * overwritten. The shared key will be encrypted and stored in an encrypted keystore. This shared key can only be retrieved from it.
     * @param name vault name
     * @param key the key combination for the vault, must be in the format: `vaultBlock::attributeName`.
     * @param attributeValue the value of the data to be stored.
     * @throws java.lang.Exception
     * @deprecated This method is deprecated use {@link #store(java.lang.String, java.lang.String, char[])} instead.
     */
    @Deprecated
    public static void store(VaultName name, String key, char[] attributeValue) throws Exception {
        // The key is split before the named vault is looked up, so a malformed key throws without
        // the factory creating a vault for name.
        String[] blockAndName = splitBlock(key);
        VaultFactory.INSTANCE.get(name).store(blockAndName[0], blockAndName[1], attributeValue, sharedKey);
    }

    /**
     * This method handles secure Store operation to the provided vault.  The term block is used to create a logical separation between different sets of data.
     * For example you can have a block named `App1`and another called `App2`,  the key `PromoCode` value can be stored for both
     * blocks without the name collision.  This would make the full name look something like `App1::PromoCode` or `App2::PromoCode`.  It uses a randomly chosen
     * shared key to encrypt the vault data based on block and key. If the combination of block and key  already exist in the vault, the existing value will be
     * overwritten. The shared key will be encrypted and stored in an encrypted keystore. This shared key can only be retrieved from it.
     * @param name vault name
     * @param vaultBlock the block of data in which this attribute will be saved.
     * @param attributeName the name of the parameter in the vault.
     * @param attributeValue the value of the data to be stored.
     * @throws java.lang.Exception
     * @deprecated This method is deprecated use {@link #store(java.lang.String, java.lang.String, char[])} instead.
     */
    @Deprecated
    public static void store(VaultName name, String vaultBlock, String attributeName, char[] attributeValue) throws Exception {
        // Delegates without validation to the vault registered under name, creating it if this is
        // the first use of that name.
        VaultFactory.INSTANCE.get(name).store(vaultBlock, attributeName, attributeValue, sharedKey);
    }

    /**
     * This method able to retrieve secure data stored in the default vault.
     * @param key the key combination for the vault, must be in the format: `vaultBlock::attributeName`.
     * @return The return value is a String representation of the vaulted data.
     * @throws java.lang.Exception
     */
    public static String retrieve(String key) throws Exception {
        // A malformed key throws here rather than producing a null result.
        String[] blockAndName = splitBlock(key);
        char[] value = VaultFactory.INSTANCE.get(DEF_NAME).retrieve(blockAndName[0], blockAndName[1], sharedKey);
        // The vault's char array is copied into a new String; a null result passes through as null
        // instead of failing in the String constructor.
        return value == null ? null : new String(value);
    }

    /**
     * This method is able to retrieve secure data stored in the default vault.
     * @param vaultBlock the block of data to be retrieved.
     * @param attributeName the unique name of the data to be retrieved.
     * @return The return value is a char array representation of the vaulted data.
     * @throws java.lang.Exception
     */
    public static char[] retrieve(String vaultBlock, String attributeName) throws Exception {
        // Returns the vault's array directly, null included, so the caller can overwrite the
        // contents after use, which the String-returning form does not allow.
        return VaultFactory.INSTANCE.get(DEF_NAME).retrieve(vaultBlock, attributeName, sharedKey);
    }

    /**
     * This method able to retrieve secure data stored in the provided vault.
     * @param name vault name.
     * @param key the key combination for the vault, must be in the format: `vaultBlock::attributeName`.
     * @return The return value is a String representation of the vaulted data.
     * @throws java.lang.Exception
     * @deprecated This method is deprecated use {@link #retrieve(java.lang.String)} instead.
     */
    @Deprecated
    public static String retrieve(VaultName name, String key) throws Exception {
        // Named counterpart of retrieve(String): the split runs first, so a bad key throws before
        // the vault for name is fetched or created.
        String[] blockAndName = splitBlock(key);
        char[] value = VaultFactory.INSTANCE.get(name).retrieve(blockAndName[0], blockAndName[1], sharedKey);
        // Null from the vault stays null; otherwise the chars are copied into a String.
        return value == null ? null : new String(value);
    }

    /**
     * Retrieve secure data stored in the provided vault.
     * @param name vault name.
     * @param vaultBlock the block of data to be retrieved.
     * @param attributeName the unique name of the data to be retrieved.
     * @return The return value is a char array representation of the vaulted data.
     * @throws java.lang.Exception
     * @deprecated This method is deprecated use {@link #retrieve(java.lang.String, java.lang.String)} instead.
     */
    @Deprecated
    public static char[] retrieve(VaultName name, String vaultBlock, String attributeName) throws Exception {
        // Passes block and name unchecked to the vault for name and returns its array as is.
        return VaultFactory.INSTANCE.get(name).retrieve(vaultBlock, attributeName, sharedKey);
    }

    /**
     * This method will remove the secure data from the vault.
     * @param key the key combination for the vault, must be in the format: `vaultBlock::attributeName`.
     * @return The return value is a boolean indicating the success (true) or failure (false) of the remove operation.
     * @throws java.lang.Exception
     */
    public static boolean remove(String key) throws Exception {
        // The boolean comes straight from the vault's remove; a malformed key throws instead of
        // returning false.
        String[] blockAndName = splitBlock(key);
        return VaultFactory.INSTANCE.get(DEF_NAME).remove(blockAndName[0], blockAndName[1], sharedKey);
    }

    /**
     * This method will remove the secure data from the vault.
     * @param vaultBlock the block of data to be removed.
     * @param attributeName vault block of the corresponding block attribute.
     * @return The return value is a boolean indicating the success (true) or failure (false) of the remove operation.
     * @throws java.lang.Exception
     */
    public static boolean remove(String vaultBlock, String attributeName) throws Exception {
        // No key validation here; block and name go to the default vault as given, with the shared
        // key.
        return VaultFactory.INSTANCE.get(DEF_NAME).remove(vaultBlock, attributeName, sharedKey);
    }

    /**
     * This method will remove the secure data from the vault.
     * @param name vault name.
     * @param key the key combination for the vault, must be in the format: `vaultBlock::attributeName`.
     * @return The return value is a boolean indicating the success (true) or failure (false) of the remove operation.
     * @throws java.lang.Exception
     * @deprecated This method is deprecated use {@link #remove(java.lang.String)} instead.
     */
    @Deprecated
    public static boolean remove(VaultName name, String key) throws Exception {
        // Splitting precedes the factory lookup, so a bad key throws without creating a vault for
        // name.
        String[] blockAndName = splitBlock(key);
        return VaultFactory.INSTANCE.get(name).remove(blockAndName[0], blockAndName[1], sharedKey);
    }

    /**
     * Remove the secure data from the provided vault.
     * @param name vault name.
     * @param vaultBlock the block of data to be removed.
     * @param attributeName vault block of the corresponding block attribute.
     * @return The return value is a boolean indicating the success (true) or failure (false) of the remove operation.
     * @throws java.lang.Exception
     * @deprecated This method is deprecated use {@link #remove(java.lang.String, java.lang.String)} instead.
     */
    @Deprecated
    public static boolean remove(VaultName name, String vaultBlock, String attributeName) throws Exception {
        // Returns the named vault's own remove result unchanged.
        return VaultFactory.INSTANCE.get(name).remove(vaultBlock, attributeName, sharedKey);
    }

    /**
     * This method will check if the vault data exists.
     * @param key the key combination for the vault, must be in the format: `vaultBlock::attributeName`.
     * @return The return value is a boolean indicating the existence (true) of the vault data, otherwise false.
     * @throws java.lang.Exception
     */
    public static boolean exists(String key) throws Exception {
        String[] blockAndName = splitBlock(key);
        // Unlike store, retrieve and remove, exists takes no shared key, so the check uses block
        // and name alone; a malformed key throws rather than answering false.
        return VaultFactory.INSTANCE.get(DEF_NAME).exists(blockAndName[0], blockAndName[1]);
    }

    /**
     * This method will check if the vault data exists.
     * @param vaultBlock the block of data in which this attribute will be saved.
     * @param attributeName the name of the parameter in the vault.
     * @return The return value is a boolean indicating the existence (true) of the vault data, otherwise false.
     * @throws java.lang.Exception
     */
    public static boolean exists(String vaultBlock, String attributeName) throws Exception {
        // Asks the default vault directly; null or empty arguments are not screened here.
        return VaultFactory.INSTANCE.get(DEF_NAME).exists(vaultBlock, attributeName);
    }

    /**
     * This method will check if the vault data exists.
     * @param name vault name.
     * @param key the key combination for the vault, must be in the format: `vaultBlock::attributeName`.
     * @return The return value is a boolean indicating the existence (true) of the vault data, otherwise false.
     * @throws java.lang.Exception
     * @deprecated This method is deprecated use {@link #exists(java.lang.String)} instead.
     */
    @Deprecated
    public static boolean exists(VaultName name, String key) throws Exception {
        // The split runs first, then the lookup in the vault for name, which the factory creates
        // if this name is new.
        String[] blockAndName = splitBlock(key);
        return VaultFactory.INSTANCE.get(name).exists(blockAndName[0], blockAndName[1]);
    }

    /**
     * This method will check if the vault data exists.
     * @param name of the vault.
     * @param vaultBlock the block of data in which this attribute will be saved.
     * @param attributeName the name of the parameter in the vault.
     * @return The return value is a boolean indicating the existence (true) of the vault data, otherwise false.
     * @throws java.lang.Exception
     * @deprecated This method is deprecated use {@link #exists(java.lang.String, java.lang.String)} instead.
     */
    @Deprecated
    public static boolean exists(VaultName name, String vaultBlock, String attributeName) throws Exception {
        // Unvalidated block and name go to the vault for name.
        return VaultFactory.INSTANCE.get(name).exists(vaultBlock, attributeName);
    }

    /**
     * This method tells us if the vault has been initialized.
     * @return True if vault is initialized, false otherwise.
     * @throws java.lang.Exception
     */
    public static boolean isInitialized() throws Exception {
        // Reports on DEF_NAME's vault only; calling it makes the factory create that vault if none
        // exists yet.
        return VaultFactory.INSTANCE.get(DEF_NAME).isInitialized();
    }

    /**
     * This method tells us if the vault has been initialized.
     * @param name vault name.
     * @return True if vault is initialized, false otherwise.
     * @throws java.lang.Exception
     * @deprecated This method is deprecated use {@link #isInitialized()} instead.
     */
    @Deprecated
    public static boolean isInitialized(VaultName name) throws Exception {
        // Checks only the vault for name; vaults under other names, DEF_NAME included, are
        // separate instances.
        return VaultFactory.INSTANCE.get(name).isInitialized();
    }

    /**
     * Return the list of data and block keys stored in the Security Vault
     * @return A set containing the entire list of data and block keys, sorted in ascending order according to the key
     * natural ordering.
     * @throws java.lang.Exception
     */
    public static Set<String> getVaultDataKeys() throws Exception {
        // Returns whatever set the default vault's keyList produces; nothing is sorted or copied
        // here, so the ordering described above rests on that vault.
        return VaultFactory.INSTANCE.get(DEF_NAME).keyList();
    }

    /**
     * Return the list of data and block keys stored in the Security Vault
     * @param name vault name.
     * @return A set containing the entire list of data and block keys, sorted in ascending order according to the key
     * natural ordering.
     * @throws java.lang.Exception
     * @deprecated This method is deprecated use {@link #getVaultDataKeys()} instead.
     */
    @Deprecated
    public static Set<String> getVaultDataKeys(VaultName name) throws Exception {
        // Lists the keys of the vault for name alone, not those of DEF_NAME's vault.
        return VaultFactory.INSTANCE.get(name).keyList();
    }

    /**
     * private method that split key into block and key parts.
     * @param key combination of block and key, must be in the format: `vaultBlock::attributeName`.
     * @return an arrays whit block and key.
     */
    private static String[] splitBlock(String key) {
        // String.split reads `::` as a regex, but it holds no special characters, so it matches
        // literally. Split drops trailing empty parts, so `App1::` yields one part and fails and
        // `::` yields none, while `::PromoCode` passes with an empty block. isNullOrEmpty runs
        // first, so contains never sees null.
        if (StringUtil.isNullOrEmpty(key) || !key.contains(StringUtil.PROPERTY_DEFAULT_SEPARATOR)
                || key.split(StringUtil.PROPERTY_DEFAULT_SEPARATOR).length < 2) {
            // The same exception, built by PicketBoxMessages with the argument name vaultKey, is
            // thrown for null, empty, separator-less and one-part keys alike.
            throw PicketBoxMessages.MESSAGES.invalidNullArgument("vaultKey");
        }
        // Splits again rather than reusing the checked result; callers read only index 0 as block
        // and index 1 as attribute, so extra segments are ignored.
        return key.split(StringUtil.PROPERTY_DEFAULT_SEPARATOR);
    }
}
