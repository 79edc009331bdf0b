/*
 * Kinds of sub-device a terminal can list: hardware or logical.
 */
package com.solralio.vim.internal.terminal_identification.json.transport_objects.request;

public enum TIPSubDeviceType {
    Hardware, Logical
}
