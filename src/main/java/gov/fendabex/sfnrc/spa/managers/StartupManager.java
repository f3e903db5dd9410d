/*
 * Sets up the main application window when the framework starts. The window size comes from a
 * constant, and the title carries the product version. The presenter collection is handed to the
 * framework; here it is an empty list because nothing is added to it.
 */
package gov.fendabex.sfnrc.spa.managers;

import com.google.common.collect.Lists;

import gov.fendabex.sfnrc.spa.Application;
import gov.fendabex.sfnrc.spa.constants.Constants;
import gov.usgs.jem.internal.manager.AbstractStartupManager;
import gov.usgs.jem.internal.model.interfaces.IModel;
import gov.usgs.jem.internal.presenter.interfaces.IPresenter;
import gov.usgs.jem.internal.view.interfaces.IView;

import java.util.Collection;

import org.eclipse.swt.graphics.Point;

public class StartupManager extends AbstractStartupManager<IModel, IView>
{
	@Override
	protected Point getInitialSize()
	{
		return Constants.APPLICATION_WINDOW_SIZE;
	}

	@Override
	public String getWindowTitle()
	{
		// For example, a version string of 1.2 gives the title "Spatial Position Analysis v1.2".
		return String.format("Spatial Position Analysis v%s", Application.getProductVersion());
	}

	@Override
	protected Collection<? extends IPresenter<IModel, IView>> initPresenters() throws Exception
	{
		Collection<IPresenter<? extends IModel, ? extends IView>> presenters = Lists.newArrayList();

		return (Collection<? extends IPresenter<IModel, IView>>) (Collection<?>) presenters;
	}
}
