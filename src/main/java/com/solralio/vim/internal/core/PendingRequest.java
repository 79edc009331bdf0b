package com.solralio.vim.internal.core;

import com.solralio.vim.internal.protocol.ProtocolEventType;

/**
 * Immutable record of one outstanding request: its event type, load and optional
 * admin context.
 */
public class PendingRequest {
	private final ProtocolEventType type;
	private final String load;
	private final AdminRequestContext adminContext;

	public PendingRequest(ProtocolEventType type, String load, AdminRequestContext adminContext) {
		this.type = type;
		this.load = load;
		this.adminContext = adminContext;
	}
	
	public ProtocolEventType getType() {
		return type;
	}
	
	public String getLoad() {
		return load;
	}
	
	public AdminRequestContext getAdminContext() {
		return adminContext;
	}
	
}
