/*
 * Protocol name and version pair, used by requests and responses.
 */
package com.solralio.vim.internal.terminal_identification.json.transport_objects.common;

public class TIPProtocol {
    public String Name;
    public String Version;
}
