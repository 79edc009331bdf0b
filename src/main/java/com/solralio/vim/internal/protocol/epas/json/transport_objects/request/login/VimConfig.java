/*
 * Wraps one Logger settings object as the configuration nested in _vf_VIM.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.login;

import java.io.Serializable;

public class VimConfig implements Serializable {
    public Logger Logger;
}
