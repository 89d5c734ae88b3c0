package com.calravio.webtop.client;

/**
 * What a {@link Command} does when it is triggered.
 */
public interface IExecutable
{
  /**
   * Command passes the triggering ActionEvent as a_source.
   */
  void execute(Object a_source);
}
