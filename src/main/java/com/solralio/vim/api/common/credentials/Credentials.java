package com.solralio.vim.api.common.credentials;

/**
 * Base class for generic credentials.
 */
public abstract class Credentials {

}
