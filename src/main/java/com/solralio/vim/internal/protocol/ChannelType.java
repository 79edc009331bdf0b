/*
 * Selects which timer cancelTimeout and extendTimeout of MessageSender act on.
 */
package com.solralio.vim.internal.protocol;

/**
 * The dialogue channel a timeout belongs to: service requests and device requests are timed
 * separately.
 */
public enum ChannelType {
    SERVICE,
    DEVICE
}
