/*
 * Login payload with operator and terminal identity, time, training-mode and language settings,
 * sale software and terminal data, plus _vf_VIM, _vf_POIProxySoftware and gateway login
 * credentials.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.login;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleTerminalData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common._vf_POIProxySoftware;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.credentials._vf_Credentials;

import java.io.Serializable;
import java.util.Date;

public class EpasLoginRequest implements Serializable {
    public String OperatorID;
    public String POISerialNumber;
    /**
     * java.util.Date is mutable, so changing a shared instance elsewhere also changes this
     * request.
     */
    public Date DateTime;
    public Boolean TrainingModeFlag;
    public String OperatorLanguage;
    public EpasSaleSoftware SaleSoftware;
    public String ShiftNumber;
    public SaleTerminalData SaleTerminalData;
    public _vf_VIM _vf_VIM;
    public _vf_POIProxySoftware _vf_POIProxySoftware;
    /**
     * Unlike the other fields, this field's name differs from its type name.
     */
    public _vf_Credentials _vf_GatewayLoginCredentials;
}
