/*
 * A data source storage that routes visitors to visitBackendStorage and can take an id when built.
 */
package com.calravio.webtop.server.fom;

public class BackendStorage extends DataSourceStorage
{
	public BackendStorage()
	{
		super();
	}
	
	public BackendStorage(String an_id)
	{
		setId(an_id);
	}
	@Override
	public void accept(IDataSourceVisitor a_visitor)
	{
		a_visitor.visitBackendStorage(this);
	}

}
