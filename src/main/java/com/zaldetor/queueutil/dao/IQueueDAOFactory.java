package com.zaldetor.queueutil.dao;

import com.zaldetor.queueutil.service.LocatorException;

/**
 * Provides abstraction over the resources related to the persistence of data
 * associated with the Queue management
 */
public interface IQueueDAOFactory {

	/**
	 * This method is used to return a concrete instance of the
	 * <code>IQueueDAO </code> object which can be used to interact with the
	 * messaging system
	 * 
	 * @return Returns the <code>IQueueDAO </code> object of the persistence
	 *         store that is used for this instance of the
	 *         <code> IQueueDAOFactory</code>
	 * @throws LocatorException
	 */
	IQueueDAO getQueueDAO() throws LocatorException;
}
