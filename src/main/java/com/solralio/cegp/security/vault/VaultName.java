/*
 * Record equality makes two separately built VaultName values with the same text count as one
 * name.
 */
package com.solralio.cegp.security.vault;

/**
 * The name of a vault: {@link VaultFactory} keeps one vault per name.
 */
public record VaultName(String name) {

    public static VaultName with(final String name) {
        return new VaultName(name);
    }
}
