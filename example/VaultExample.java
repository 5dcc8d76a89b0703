/*
 * Runs one store, retrieve, exists, list and remove cycle on the default vault, after init, with a
 * block::name key and a value taken from the command line.
 */
import com.solralio.cegp.security.vault.VaultCtrl;

/**
 * Stores a secret in the default vault, reads it back, then removes it.
 * Usage: VaultExample block::name value
 */
public class VaultExample {

    public static void main(final String[] args) throws Exception {
        // args[0] must hold a block and a name joined by the separator, since the tests show keys
        // without one are refused.
        final String key = args[0];
        VaultCtrl.init();
        VaultCtrl.store(key, args[1].toCharArray());
        System.out.println("retrieve: " + VaultCtrl.retrieve(key));
        System.out.println("exists: " + VaultCtrl.exists(key));
        System.out.println("keys: " + VaultCtrl.getVaultDataKeys());
        VaultCtrl.remove(key);
        System.out.println("exists after remove: " + VaultCtrl.exists(key));
    }
}
