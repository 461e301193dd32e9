/*
 * Factory that creates a new JMSSpringQueueDAO each time one is requested, for callers that obtain
 * the JMS DAO through IQueueDAOFactory.
 */
package com.zaldetor.queueutil.dao.impl.jms;

import com.zaldetor.queueutil.dao.IQueueDAO;
import com.zaldetor.queueutil.dao.IQueueDAOFactory;
import com.zaldetor.queueutil.service.LocatorException;

public class JMSSpringDAOFactory implements IQueueDAOFactory {

	/**
	 * Returns a JMSSpringQueueDAO instance
	 * @return JMSSpringQueueDAO instance
	 */
	public IQueueDAO getQueueDAO() throws LocatorException {
		return new JMSSpringQueueDAO();
	}
}
