/*
 * Reply to a logout; whether the logout succeeded is read from Response alone.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.logout;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;

import java.io.Serializable;

/**
 * Reply carries only the common Response block.
 */
public class LogoutResponse implements Serializable {

    public Response Response;
}
