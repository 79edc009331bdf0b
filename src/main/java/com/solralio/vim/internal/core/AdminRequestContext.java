/*
 * Holds what an admin request needs while it waits for a reply: the channel, the timeout in
 * seconds, the listener to notify and the ECR id. It also maps the admin exchange into API success
 * and failure results. Both static mappers read the service identification from the original
 * request, not from the response.
 */
package com.solralio.vim.internal.core;

import com.solralio.vim.api.common.ServiceIdentificationType;
import com.solralio.vim.api.listeners.TimeoutListener;
import com.solralio.vim.api.results.AdminFailureResult;
import com.solralio.vim.api.results.AdminResult;
import com.solralio.vim.internal.convert.ProtocolMapper;
import com.solralio.vim.internal.protocol.ChannelType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.admin.AdminRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.admin.AdminResponse;

public class AdminRequestContext {
	private final ChannelType channelType;
	private final TimeoutListener timeoutListener;
    /**
     * Seconds, not milliseconds; TimeoutManager multiplies by 1000 when scheduling.
     */
    private final int timeoutSeconds;
    private final String ecrId;
	
	public AdminRequestContext(ChannelType channelType, int timeoutSeconds, 
			TimeoutListener timeoutListener, String ecrId) {
		this.channelType = channelType;
		this.timeoutSeconds = timeoutSeconds;
		this.timeoutListener = timeoutListener;
		this.ecrId = ecrId;
	}
	
	public ChannelType getChannelType() {
		return channelType;
	}
	
	public int getTimeoutSeconds() {
		return timeoutSeconds;
	}
	
	public TimeoutListener getTimeoutListener() {
		return timeoutListener;
	}
	
	public String getEcrId() {
		return ecrId;
	}
	
	/**
	 * ServiceIdentificationType.valueOf needs the request's ServiceIdentification to match a
	 * constant name exactly; an unknown name throws IllegalArgumentException and null throws
	 * NullPointerException.
	 */
	public static AdminResult toAdminResult(AdminRequest request, MessageHeader header) {
		AdminResult.Builder builder = new AdminResult.Builder();
		
		builder.ecrId(header.SaleID);
		builder.terminalId(header.POIID);
		builder.serviceIdentification(ServiceIdentificationType.valueOf(request.ServiceIdentification));
		
		return builder.build();
	}
	
	/**
	 * ProtocolMapper derives the error type from the response's ErrorCondition, with the header
	 * passed along; the same valueOf rule as in toAdminResult applies.
	 */
	public static AdminFailureResult toAdminFailureResult(AdminRequest request, MessageHeader header,
			AdminResponse adminResponse) {
		AdminFailureResult.Builder builder = new AdminFailureResult.Builder();
		
		builder.ecrId(header.SaleID);
		builder.terminalId(header.POIID);
		builder.error(ProtocolMapper.toFailureErrorType(adminResponse.Response.ErrorCondition, header));
		builder.additionalReason(adminResponse.Response.AdditionalResponse);		
		builder.serviceIdentification(ServiceIdentificationType.valueOf(request.ServiceIdentification));		
		
		return builder.build();
	}
}
