/*
 * Describes a TCP/IP terminal connection that cannot be changed once built. The nested Builder
 * collects the socket address, initiation side and management type in any order, and build()
 * checks them before calling the private constructor. Every instance therefore has all three
 * values set and an address that was resolved, with a nonzero port, when it was built.
 */
package com.solralio.vim.api.terminal_information.terminal_connection;

import java.net.InetSocketAddress;

/**
 * Defines the TCP connection details between the Terminal and the Client. This
 * should be used if the communication will be done using TCP/IP.
 */
public class TcpTerminalConnection extends TerminalConnection {

    private final InetSocketAddress socketAddress;
    private final ConnectionInitiationType connectionInitiationType;
    private final ConnectionManagementType connectionManagementType;

    /**
     * Gets the socket address of the connection.
     * @return the socket address
     */
    public InetSocketAddress getSocketAddress() {
        return socketAddress;
    }

    /**
     * Gets if the connection is initiated by the ECR, or the Terminal.
     * @return the connection initiation type
     */
    public ConnectionInitiationType getConnectionInitiationType() {
        return connectionInitiationType;
    }

    /**
     * Connection management type.
     * @return connection life cycle scope
     */
    public ConnectionManagementType getConnectionManagementType() {
        return connectionManagementType;
    }

    @Override
    public String toString() {
        return "TcpTerminalConnection{" +
                "socketAddress=" + socketAddress +
                ", connectionInitiationType=" + connectionInitiationType +
                ", connectionManagementType=" + connectionManagementType +
                '}';
    }

    /**
     * Only build() reaches this constructor, after validation, so it copies the values without
     * checking them again.
     */
    private TcpTerminalConnection(Builder builder) {
        this.socketAddress = builder.socketAddress;
        this.connectionInitiationType = builder.connectionInitiationType;
        this.connectionManagementType = builder.connectionManagementType;
    }


    /**
     * Its fields have no defaults, so all three setters must be called before build(), or it
     * throws.
     */
    public static class Builder {

        private InetSocketAddress socketAddress;
        private ConnectionInitiationType connectionInitiationType;
        private ConnectionManagementType connectionManagementType;

        public Builder socketAddress(InetSocketAddress socketAddress) {
            this.socketAddress = socketAddress;
            return this;
        }

        public Builder connectionInitiationType(ConnectionInitiationType connectionInitiationType) {
            this.connectionInitiationType = connectionInitiationType;
            return this;
        }

        public Builder connectionManagementType(ConnectionManagementType connectionManagementType) {
            this.connectionManagementType = connectionManagementType;
            return this;
        }

        /**
         * Validation runs before construction, so an incomplete builder throws
         * IllegalArgumentException and never yields a partial object.
         */
        public TcpTerminalConnection build() {
            validateParameters();
            return new TcpTerminalConnection(this);
        }

        /**
         * The checks run in this order and stop at the first failure, so an empty builder reports
         * the missing socket address first.
         */
        private void validateParameters() {
            validateSocketAddress();
            validateConnectionInitiationType();
            validateConnectionManagementType();
        }

        private void validateSocketAddress() {
            if (this.socketAddress == null) {
                throw new IllegalArgumentException("SocketAddress is mandatory");
            } else if (this.socketAddress.isUnresolved()) {
                throw new IllegalArgumentException("SocketAddress is unresolved");
            } else if (this.socketAddress.getPort() == 0) {
                throw new IllegalArgumentException("SocketAddress port cannot be 0");
            }
        }

        private void validateConnectionInitiationType() {
            if (this.connectionInitiationType == null) {
                throw new IllegalArgumentException("ConnectionInitiationType is mandatory");
            }
        }

        private void validateConnectionManagementType() {
            if (this.connectionManagementType == null) {
                throw new IllegalArgumentException("ConnectionManagementType is mandatory");
            }
        }
    }
}
