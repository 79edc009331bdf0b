/*
 * Carries the fields of a login message: proxy and sale software identity, terminal data, operator
 * and shift values, the POI serial number, a training flag, and gateway login credentials.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.login;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleTerminalData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common._vf_POIProxySoftware;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.credentials._vf_Credentials;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.login._vf_VIM;

import java.io.Serializable;
import java.util.Date;

/**
 * NEXO: LoginRequestModel
 */
public class NexoLoginRequest implements Serializable {
   public _vf_POIProxySoftware _vf_POIProxySoftware;
   public NexoSaleSoftware[] SaleSoftware;
   public SaleTerminalData SaleTerminalData;
   /**
    * This Date holds an instant with no time zone. Its text form on the wire depends on whichever
    * serializer handles this class.
    */
   public Date DateTime;
   public String ShiftNumber;
   public String OperatorLanguage;
   public String OperatorID;
   public String POISerialNumber;
   /**
    * The flag is boxed, so it can be null as well as true or false. Unboxing a null value throws
    * NullPointerException.
    */
   public Boolean TrainingModeFlag;
   public _vf_VIM _vf_VIM;
   public _vf_Credentials _vf_GatewayLoginCredentials;
}
