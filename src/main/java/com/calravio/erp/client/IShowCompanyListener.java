package com.calravio.erp.client;

/**
 * Listener for showing or changing the ERP company; the ERP {@link Backend} is one.
 */
public interface IShowCompanyListener
{
}
