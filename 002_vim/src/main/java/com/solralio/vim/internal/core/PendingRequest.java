package com.solralio.vim.internal.core;

import com.solralio.vim.internal.protocol.ProtocolEventType;

/**
 * Immutable record of one outstanding request: its protocol event type, request id and optional
 * admin context.
 */
public class PendingRequest {
	private final ProtocolEventType protocol;
	private final String requestId;
	private final AdminRequestContext adminContext;

	public PendingRequest(ProtocolEventType protocol, String requestId, AdminRequestContext adminContext) {
		this.protocol = protocol;
		this.requestId = requestId;
		this.adminContext = adminContext;
	}
	
	public ProtocolEventType getProtocol() {
		return protocol;
	}
	
	public String getRequestId() {
		return requestId;
	}
	
	public AdminRequestContext getAdminContext() {
		return adminContext;
	}
	
}
