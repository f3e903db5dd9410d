/*
 * Stand-in for the gov.usgs.jem.internal framework: a small working replacement of its presenter
 * interface. A presenter listens to its model and its view and keeps the view showing the model.
 */
package gov.usgs.jem.internal.presenter.interfaces;

import gov.usgs.jem.internal.model.interfaces.IModel;
import gov.usgs.jem.internal.view.interfaces.IView;

import java.beans.PropertyChangeListener;

/**
 * A presenter that connects a model with a view.
 *
 * @param <M>
 *            the model type
 * @param <V>
 *            the view type
 */
public interface IPresenter<M extends IModel, V extends IView> extends PropertyChangeListener {

    /**
     * Gets the model.
     *
     * @return the model
     */
    M getModel();

    /**
     * Gets the view.
     *
     * @return the view
     */
    V getView();

    /**
     * Writes the model's values into the view.
     */
    void refreshView();
}
