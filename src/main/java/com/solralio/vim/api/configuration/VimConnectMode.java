/*
 * Connection modes a VimConfig can hold; TerminalConnectMode is the builder's default.
 */
package com.solralio.vim.api.configuration;

public enum VimConnectMode {
    TerminalConnectMode, EcrConnectMode, MixedConnectMode
}
