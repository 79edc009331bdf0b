/*
 * Describes a connection endpoint as one socket address, set through the nested Builder. Once
 * built, the endpoint cannot change, and it exposes only its address.
 */
package com.solralio.vim.internal.transport;

import java.net.InetSocketAddress;

/**
 * Class holds all information on connection endpoint
 */
public class SocketEndpoint {

    private final InetSocketAddress address;

    public final InetSocketAddress getAddress() {
        return address;
    }

    private SocketEndpoint(Builder builder) {
        address = builder.address;
    }

    public static final class Builder {
        private int port;
        private InetSocketAddress address;

        public final Builder setPort(int port) {
            this.port = port;
            return this;
        }

        public final Builder setAddress(InetSocketAddress address) {
            this.address = address;
            return this;
        }

        /**
         * Copies the builder's current address. Calling build again after more setter calls gives
         * a separate endpoint.
         */
        public final SocketEndpoint build() {
            return new SocketEndpoint(this);
        }
    }
}
