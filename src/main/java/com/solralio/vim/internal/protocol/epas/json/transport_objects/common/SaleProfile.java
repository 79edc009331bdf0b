/*
 * Pairs one GenericProfile level with an array of ServiceProfiles; either may be null.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

import java.io.Serializable;

public class SaleProfile implements Serializable {

    public GenericProfile GenericProfile;
    public ServiceProfiles[] ServiceProfiles;

}
