/*
 * Keeps one SecurityVaultImpl per VaultName, creating it on first request; the synchronized get
 * gives concurrent first lookups a single shared instance.
 */
package com.solralio.cegp.security.vault;

import java.util.HashMap;

import org.jboss.security.vault.SecurityVault;

public enum VaultFactory {

    INSTANCE;

    final private HashMap<VaultName, SecurityVault> instances = new HashMap<>();

    public synchronized SecurityVault get(final VaultName name) {
        if (!instances.containsKey(name)) {
            instances.put(name, new SecurityVaultImpl());
        }
        return instances.get(name);
    }
}
