package com.calravio.webtop.server.fom;

/**
 * Floating-point numbers.
 */
public class FloatType extends DataType
{
}
