/*
 * Holds one shared StartupManager for the framework; the first non-null manager passed to
 * setManager is kept and later calls are ignored.
 */
package gov.fendabex.sfnrc.spa.managers;

import gov.usgs.jem.internal.manager.ManagerHandler;

public class Handler implements ManagerHandler<StartupManager>
{
	protected static StartupManager MANAGER = null;

	@Override
	public StartupManager getManager()
	{
		return MANAGER;
	}

	@Override
	public void setManager(StartupManager p_Manager)
	{
		if (MANAGER == null)
		{
			MANAGER = p_Manager;
		}
	}
}
