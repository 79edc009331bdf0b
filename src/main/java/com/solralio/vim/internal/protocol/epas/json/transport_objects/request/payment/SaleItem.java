/*
 * One line item of a sale: its identifiers, amount, quantity with unit and unit price, tax code,
 * channel, extra info and paid status.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment;

import java.io.Serializable;
import java.math.BigDecimal;

public class SaleItem implements Serializable {
    /**
     * ItemID is a boxed Integer, so an item may carry no ID at all.
     */
    public Integer ItemID;
    public String EanUpc;
    public BigDecimal ItemAmount;
    public String ProductCode;
    public BigDecimal Quantity;
    public UnitOfMeasure UnitOfMeasure;
    public BigDecimal UnitPrice;
    public String TaxCode;
    public String SaleChannel;
    public String AdditionalProductInfo;
    public _vf_ItemStatus _vf_ItemStatus;
}
