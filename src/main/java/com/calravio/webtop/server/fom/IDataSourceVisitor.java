package com.calravio.webtop.server.fom;

/**
 * Visits the storages of the data-source tree.
 */
public interface IDataSourceVisitor
{
	/**
	 * The only kind of storage a visitor handles.
	 */
	void visitBackendStorage(BackendStorage a_backendStorage);
}
